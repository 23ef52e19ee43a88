package com.ok619.jyqb;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Shadows with no methods, registered in robolectric.properties, so the real TabHost switches tabs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The nested shadow also has no methods, so tab specs run as the real class.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
