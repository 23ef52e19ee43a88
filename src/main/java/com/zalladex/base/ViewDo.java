/*
 * A callback that takes a View; BaseFragment's back button uses one.
 */
package com.zalladex.base;

import android.view.View;

public abstract class ViewDo {

	public abstract void toDo(View v);
}
