package com.ok619.jyqb.bean;

import com.zalladex.util.CommonUtil;

import java.util.Comparator;

import org.json.JSONObject;

/** 
* 功能描述：按distance排序  
*/
public class EntitySorter implements Comparator
{
    /**
     * Orders by the JSON "distance" field, nearest first: d1 = 3.0, d2 = 1.5 returns 1, so obj2
     * sorts ahead. Non-JSONObject first arguments always compare equal.
     */
    public int compare(Object obj1, Object obj2)
    {
        double d1 = 999,d2 = 999;
        if(obj1 instanceof JSONObject){
        	JSONObject jsonobject1 = (JSONObject)obj1;
        	JSONObject jsonobject2 = (JSONObject)obj2;
        	// Only obj1 is type-checked, so a non-JSONObject obj2 makes the cast above throw
        	// ClassCastException.
        	d1 = CommonUtil.getDouble(jsonobject1,"distance");
        	d2 = CommonUtil.getDouble(jsonobject2,"distance");
        }
        return d2 == d1 ? 0 : (d2 < d1 ? 1 : -1);
    }
}
