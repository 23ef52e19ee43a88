/*
 * Static helpers for an Android app: picking a storage directory, parsing query strings, turning
 * Serializable objects into hex text and back, reading JSON fields with fallback values, finding
 * drawable IDs by name through reflection, hashing, regex checks, network checks and number
 * formatting. getObjectToBytes and getBytesToObject undo each other, and M uses them to keep its
 * local info in preferences. getYzppID builds a name and passes it to getImageID, and fd builds on
 * format.
 */
package com.zalladex.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zalladex.base.encode.Hex;
import com.ok619.jyqb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通用工具类
 * 
 */
public class CommonUtil {

    /**
     * 获取缓存目录
     * 
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskDir(final Context context, final String uniqueName) {
        // Uses the external storage root when media is mounted, otherwise the app's internal cache
        // dir. uniqueName is appended as a child path, and the directory is not created here.
        final String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取请求参数列表
     * 
     * @param url
     * @return
     */
    public static Map<String, String> getParameterMap(String url) {

        // Always returns a map, which is empty when url is null, empty or the text "null" (see
        // isEmpty).
        Map<String, String> parmMap = new HashMap<String, String>();

        if (!isEmpty(url)) {

            if (url.startsWith("http://") && url.indexOf("?") > 0) {
                url = url.substring(url.indexOf("?") + 1);
            }

            String[] temp = url.split("&");

            for (int i = 0; i < temp.length; i++) {

                String[] parm = temp[i].split("=");

                // Pieces that don't split into exactly two parts are dropped: "a", "a=" (split
                // drops the trailing empty string) and "a=b=c" are all skipped. A later duplicate
                // name overwrites an earlier one.
                if (parm.length == 2) {
                    String parmName = parm[0];
                    String parmValue = parm[1];
                    parmMap.put(parmName, parmValue);
                }
            }
        }

        return parmMap;
    }

    /**
     * Serializes obj with Java serialization and returns the bytes as hex text from Hex.encode;
     * null in gives null out. Throws if obj, or anything it references, is not serializable.
     */
    public static String getObjectToBytes(Object obj) throws Exception {
        String result;
        if (null == obj) {
            result = null;
        } else {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(obj);
            byte[] buff = bout.toByteArray();
            bout.close();
            out.close();
            result = new String(Hex.encode(buff));
        }

        return result;
    }

    /**
     * Reverses getObjectToBytes: it hex-decodes the text and reads one object back. It throws when
     * the bytes don't read as a serialized object; null in gives null out.
     */
    public static Object getBytesToObject(String bytesStr) throws Exception {
        Object obj;
        if (null == bytesStr) {
            obj = null;
        } else {
            byte[] buff = Hex.decode(bytesStr.getBytes());
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buff));
            obj = in.readObject();
            in.close();
        }
        return obj;
    }

    /**
     * 字符是否非空, 不为null并且长度大于0
     */
    public static final boolean isNotEmpty(final String s) {
        return (s != null) && (s.length() > 0);
    }

    /**
     * 集合是否非空, 不为null并且大小大于0
     */
    public static final boolean isNotEmpty(final Collection<?> s) {
        return (s != null) && (s.size() > 0);
    }

    /**
     * 字符是否为空或者"null"
     */
    public static final boolean isEmpty(final String s) {
        // Unlike isNotEmpty, this also treats the literal text "null" as empty, so "null" counts
        // as both empty and not empty.
        return (s == null) || (s.length() == 0) || s.equals("null");
    }

    /**
     * Decodes a raw resource as RGB_565 (2 bytes per pixel, no alpha) to save memory. The stream
     * is closed in finally even if decoding throws.
     */
    public static Bitmap readBitMap(Context context, int resId) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得原型的Integer类型
     * 
     * @param o
     * @param name
     * @return
     */
    public static Integer getInt(JSONObject o, String name) {
        // Any lookup or conversion failure, including a null o, is logged and mapped to -1, so a
        // failure can't be told apart from a stored -1.
        Integer result = null;
        try {
            result = o.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == result) result = -1;

        return result;
    }

    /**
     * 取得原型的Double类型
     * 
     * @param o
     * @param name
     * @return
     */
    public static Double getDouble(JSONObject o, String name) {
        Double result = null;
        try {
            // Failures are swallowed without logging and give 0.0, unlike getInt.
            result = o.getDouble(name);
        } catch (Exception e) {
        }
        if (null == result) result = 0d;

        return result;
    }

    /**
     * 取得原型的String类型
     * 
     * @param o
     * @param name
     * @return
     */
    public static String getString(JSONObject o, String name) {
        String str = null;
        try {
            str = o.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing key, any failure and the text "null" all become "", so callers never get null.
        if (isEmpty(str)) str = "";

        return str;
    }

    /**
     * Class object of R.drawable, whose static fields getImageID reads by reflection.
     */
    public static final Class<?> draw  = R.drawable.class;
    
    public static int getImageID(String pic) {
        try {
            if (pic == null || pic.trim().equals("")) return R.drawable.ic_launcher;
            // Looks up a static int field named pic, so "ic_launcher" returns
            // R.drawable.ic_launcher. A blank name, or one with no such field, falls back to
            // ic_launcher.
            Field field = draw.getDeclaredField(pic);
            return field.getInt(pic);
        } catch (Exception e) {
            return R.drawable.ic_launcher;
        }
    }

    /**
     * 格式判断
     * 
     * @param reg
     * @param str
     * @return
     */
    public static boolean matches(String reg, String str) {
        // Compiles reg on every call and requires the whole of str to match, not just a part of
        // it; a null str throws.
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * MD5密码
     * 
     * @param str
     * @return
     * @throws Exception
     */
    public static String md5(String str) throws Exception {
        // Hashes the bytes of str in the platform default charset and returns the digest as hex
        // text from Hex.encode.
        MessageDigest m = MessageDigest.getInstance("MD5");
        byte[] buff = m.digest(str.getBytes());
        return new String(Hex.encode(buff));
    }

    /**
     * 车牌判断
     * 
     * @param str
     * @return
     */
    public static boolean isCph(String str) {
        // Accepts exactly seven characters: one CJK character in U+4E00..U+9FA5 followed by six
        // ASCII letters or digits.
        String reg = "^[\u4e00-\u9fa5]{1}[a-zA-Z0-9]{6}$";
        return matches(reg, str);
    }

    /**
     * 网络是否连接
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            // A null context or no active network gives false. Only the active network's
            // isAvailable is checked.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取颜色
     * 
     * @param context
     * @param id
     * @return
     */
    public static ColorStateList getColor(Context context, int id) {
        return context.getResources().getColorStateList(id);
    }

    /**
     * 获取像素
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel for positive values: 10dp at density 1.5 gives
        // (int)(15.0+0.5)=15, and 3.3dp gives (int)(4.95+0.5)=5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * double格式化（keep 2）
     * 
     * @param d
     * @return
     */
    public static String format(double d) {
        // Always gives two decimals and at least one integer digit: 3.456 gives "3.46" and 0.5
        // gives "0.50".
        DecimalFormat dcf = new DecimalFormat("#0.00");
        return dcf.format(d);
    }

    public static String fd(double value, String def) {
        return fd(value, "", "", def);
    }

    public static String fd(double value, String prefix, String suffix, String def) {
        // Zero, negative and NaN values all return def as it is, without prefix or suffix.
        if (value > 0) {
            String result = format(value);
            // Trims trailing zeros from the two-decimal text: 5.0 gives "5", 2.5 gives "2.5" (from
            // "2.50"), and 2.25 stays "2.25".
            if (result.endsWith(".00")) {
                result = result.substring(0, result.length() - 3);
            } else if (result.indexOf(".") > 0 && result.endsWith("0")) {
                result = result.substring(0, result.length() - 1);
            }
            return prefix + result + suffix;
        }
        return def;
    }

    /**
     * 油站图片资源ID
     * 
     * @param yzpp
     * @return
     */
    public static int getYzppID(String yzpp) {

        // Maps four inputs (case-insensitive) to shorter keys before building the name; yzpp must
        // be non-null. For example, "kunlunshiyou" looks up yzpp_zsy_map, and a name with no
        // drawable falls back to ic_launcher.
        if (yzpp.equalsIgnoreCase("beijingshihua") || yzpp.equalsIgnoreCase("zhongshihua")) {
            yzpp = "zsh";
        } else if (yzpp.equalsIgnoreCase("zhonghuadaodaer")) {
            yzpp = "daodaer";
        } else if (yzpp.equalsIgnoreCase("kunlunshiyou")) {
            yzpp = "zsy";
        }

        String pic = "yzpp_" + yzpp.toLowerCase().trim() + "_map";
        return getImageID(pic);
    }

}
