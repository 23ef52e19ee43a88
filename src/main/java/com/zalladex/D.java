package com.zalladex;

public class D {
	// Loads the 'ndk' library when the class is first used.
	static {
		System.loadLibrary("ndk");
	}
	/**
	 * Both methods are implemented in the native library, which the static block loads on first
	 * use.
	 */
	static public native String d();

	static public native String e();
}
