package com.zalladex.util;

import android.util.Log;

/**
 * 日志类
 * 
 */
public class L {

    /**
     * 错误信息
     * 
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        // Any exception from logging is swallowed, so logging can never interrupt the caller.
        try {
            Log.e(tag, msg);
        } catch (Exception e) {
        }
    }
}
