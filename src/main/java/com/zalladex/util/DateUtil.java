/*
 * Converts between text and Date with SimpleDateFormat, building a new formatter on each call.
 */
package com.zalladex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 字符串转换为date
     * 
     * @param date 日期字符
     * @param style 字符格式
     * @return Date
     */
    public static Date toDate(String date, String style) {
        Date date1 = null;

        // A null style, a null or empty date and unparseable text all return null; parse errors
        // are only logged.
        if (style != null && date != null && !date.equals("")) {
            SimpleDateFormat sf = new SimpleDateFormat(style);

            try {
                date1 = sf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return date1;
    }

    /**
     * 转换date格式
     * 
     * @param dateValue date对象
     * @param style 字符格式
     * @return 日期字符
     */
    public static String formateDate(Date dateValue, String style) {
        // A null date gives "" but a null style gives null, so the two cases return different
        // empty results.
        if (dateValue == null) {
            return "";
        }

        if (style == null) {
            return null;
        }
        SimpleDateFormat sf = new SimpleDateFormat(style);
        return sf.format(dateValue);
    }
}
