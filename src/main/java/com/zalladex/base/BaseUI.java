/*
 * Layout id and setup hook: the base classes load the layout first, then call initUI.
 */
package com.zalladex.base;

public interface BaseUI {

	public void initUI();
	
	public int getLayoutViewId();
}
