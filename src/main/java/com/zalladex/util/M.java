/*
 * Adds and removes support fragments, and keeps a LocalInfo in the app's "data" SharedPreferences.
 * getLocalInfo loads the stored value and caches it in the static localInfo field. saveLocalInfo
 * writes that field back as hex-serialized text through CommonUtil, and isLogin reads it, so
 * getLocalInfo must run before isLogin.
 */
package com.zalladex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalladex.base.LocalInfo;
import com.ok619.jyqb.JyqbApp;

public class M {

    /** Fragment */
    public static int add(FragmentActivity from, int id, Fragment to ,boolean back) {
    	return add(from,id,to,back,0);
    }

    /** Fragment */
    public static int add(FragmentActivity from, int id, Fragment to ,boolean back,int anim) {
        // The fragment's simple class name becomes its tag, so two fragments of one class get
        // equal tags.
        String toName = to.getClass().getSimpleName();
        FragmentManager fm = from.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(id, to, toName);
        if (back)
            ft.addToBackStack(null);
        // Commits while allowing state loss, so it still runs after the activity has saved its
        // state. Returns the back-stack entry id when back is true, otherwise a negative value.
        return ft.commitAllowingStateLoss();
    }

    /** Fragment */
    public static void remove(Fragment target,int anim) {
        // Does nothing when target is null or not attached to an activity.
        if (target != null&& target.getActivity()!=null) {
        	FragmentManager fm = target.getActivity().getSupportFragmentManager();
        	FragmentTransaction ft = fm.beginTransaction();
            ft.remove(target);
            ft.commitAllowingStateLoss();
        }
    }

    /** Fragment */
    public static void remove(Fragment target) {
    	remove(target,0);
    }
    
    /** 本地信息 */
    public static LocalInfo localInfo;    

    /**
     * 保存本地信息
     */
    public static void saveLocalInfo() {
        try {
            // Stores localInfo as hex text; a serialization failure is only logged and leaves the
            // old stored value in place.
            saveSp("localInfo", CommonUtil.getObjectToBytes(localInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveSp(String key ,String value){
        SharedPreferences.Editor sharedata =JyqbApp.instance.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putString(key, value);
        // commit writes synchronously before it returns.
        sharedata.commit();
    }
    
    public static String getSp(String key){
        // A missing key reads as "", which getLocalInfo treats as no saved info.
        return  JyqbApp.instance.getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 获取本地信息
     * 
     * @return
     */
    public static LocalInfo getLocalInfo() {
        // Always replaces the static field: a missing or unreadable stored value, or one of
        // another class, yields a fresh LocalInfo.
        String localInfo_str = getSp("localInfo");

        if (CommonUtil.isNotEmpty(localInfo_str)) {
            try {
                localInfo = (LocalInfo) CommonUtil.getBytesToObject(localInfo_str);
            } catch (Exception e) {
                localInfo = new LocalInfo();
            }
        } else {
            localInfo = new LocalInfo();
        }

        return localInfo;
    }
    
    /**
     * 是否已登录
     * 
     * @return
     */
    public static boolean isLogin() {
        // Requires localInfo to be set first by getLocalInfo; both uid and yhm must be non-empty.
        return CommonUtil.isNotEmpty(localInfo.getUid()) && CommonUtil.isNotEmpty(localInfo.getYhm());
    }
    
    
}
