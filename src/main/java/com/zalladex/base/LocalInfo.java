/*
 * Serializable holder for one user's account, payment, position and lock-pattern values, with
 * plain getters and setters and no logic. Every String field starts non-null except fptt and
 * jyqbtjm. Java serialization writes all of these fields, and field initializers run only for
 * newly constructed objects, so a restored object keeps its stored values, tempid included.
 */
package com.zalladex.base;

import java.io.Serializable;
import java.util.UUID;

public class LocalInfo implements Serializable {

	/**
	 * Built as "anroid-" plus a random UUID's 32 hex digits with the dashes removed, 39 characters
	 * in all. Each new object gets a fresh value.
	 */
	private String tempid = "anroid-" + UUID.randomUUID().toString().replace("-", "");
	private String localaddr = "";
	/**
	 * Both coordinates default to 0 until set.
	 */
	private double localx = 0;
	private double localy = 0;
	/**
	 * Returned by getCity until setCity replaces it.
	 */
	private String city = "北京";
	private String dqbm = "";
	private String ccm = "";
	private String zcyqzl = "";
	private String uid = "";
	private String yhm = "";
	/**
	 * Stored as the text "0" rather than as numbers, and the setters accept any string.
	 */
	private String wdjf = "0";
	private String wdmb = "0";
	private String jsbm = "";
	private String sjhm = "";
	private String cph = "";
	private String yhxm = "";
	private String versionName = "";
	private String djmc = "油米";
	private String txblanknum = "";
	private String txblankcode = "";
	private String txblankxm = "";
	/**
	 * Like yhje, czsx and czsxzsje, this is a primitive double, so it defaults to 0 and can never
	 * be null.
	 */
	private double zhye = 0;// 用户账户余额
	private String adminYzid = "";// 用户归属油站id
	private String adminYqbm = "";// 用户归属油企编码(1,2,3,4,5)
	private double yhje = 0;// 优惠后的充值金额
	/**
	 * Unlike zhye, these are boxed, so setZszje and setCzzje accept null.
	 */
	private Double zszje = 0.0;//赠送账户原金额
	private Double czzje = 0.0;//手机APP充值账户原金额
	private String cphlist = "";//车牌号列表
	private String szmmbh= "0";//设置了支付密码，则值为1，否则为0
	/**
	 * Also boxed: after setDjqCount(null) the getter returns null, and unboxing that into an int
	 * throws NullPointerException.
	 */
	private Integer djqCount = 0;
	private String czMsg = "";
	private String sfzh="";//身份证号
	private String token = "";
	private double czsx = 0; //充值送升数
	private double czsxzsje = 0; //充值送升赠送金额
	private String kfdh = "客服电话：010-12345678";
	private String czjeTip = "";
	private String czjeBL = "";
	/**
	 * Empty string rather than null until setLockPattern is called.
	 */
	private String lockPattern = "";
	/**
	 * Lock-pattern tries left; starts at 5.
	 */
	private int lockerror = 5; //连续输错密码次数
	private String defzfmm = "1";
	private String payjyzid = "";
	/**
	 * fptt and jyqbtjm are the only String fields with no initializer, so their getters return
	 * null until set.
	 */
	private String fptt;
	private String jyqbtjm;

	/**
	 * All state comes from the field initializers, including a fresh tempid.
	 */
	public LocalInfo() {
	}

	public String getJyqbtjm() {
		return jyqbtjm;
	}

	public void setJyqbtjm(String jyqbtjm) {
		this.jyqbtjm = jyqbtjm;
	}

	public void setZszje(Double zszje) {
		this.zszje = zszje;
	}
	public void setCzzje(Double czzje) {
		this.czzje = czzje;
	}
	public String getTempid() {
		return tempid;
	}

	public void setLocaladdr(String localaddr) {
		this.localaddr = localaddr;
	}

	public double getLocalx() {
		return localx;
	}

	public void setLocalx(double localx) {
		this.localx = localx;
	}

	public double getLocaly() {
		return localy;
	}

	public void setLocaly(double localy) {
		this.localy = localy;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getYhm() {
		return yhm;
	}

	public void setYhm(String yhm) {
		this.yhm = yhm;
	}

	public void setWdjf(String wdjf) {
		this.wdjf = wdjf;
	}

	public void setWdmb(String wdmb) {
		this.wdmb = wdmb;
	}

	public String getJsbm() {
		return jsbm;
	}

	public void setJsbm(String jsbm) {
		this.jsbm = jsbm;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getCph() {
		return cph;
	}

	public void setCph(String cph) {
		this.cph = cph;
	}

	public void setYhxm(String yhxm) {
		this.yhxm = yhxm;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDjmc(String djmc) {
		this.djmc = djmc;
	}

	/**
	 * firstPayTip is declared below the methods, but field initializers run before the constructor
	 * body, so a new object returns "" here, not null.
	 */
	public String getFirstPayTip() {
		return firstPayTip;
	}

	public void setFirstPayTip(String firstPayTip) {
		this.firstPayTip = firstPayTip;
	}

	public void setPayTip(String payTip) {
		this.payTip = payTip;
	}

	public double getZhye() {
		return zhye;
	}

	public void setZhye(double zhye) {
		this.zhye = zhye;
	}

	public String getAdminYzid() {
		return adminYzid;
	}

	public void setAdminYzid(String adminYzid) {
		this.adminYzid = adminYzid;
	}

	public double getYhje() {
		return yhje;
	}

	public void setYhje(double yhje) {
		this.yhje = yhje;
	}
	
	public double getCzsx() {
		return czsx;
	}

	public void setCzsx(double czsx) {
		this.czsx = czsx;
	}
	
	public double getCzsxzsje() {
		return czsxzsje;
	}

	public void setCzsxzsje(double czsxzsje) {
		this.czsxzsje = czsxzsje;
	}

	public String getAdminYqbm() {
		return adminYqbm;
	}

	public void setAdminYqbm(String adminYqbm) {
		this.adminYqbm = adminYqbm;
	}

	public String getKfdh() {
		return kfdh;
	}

	public void setKfdh(String kfdh) {
		this.kfdh = kfdh;
	}

	public String getCzjeTip() {
		return czjeTip;
	}

	public void setCzjeTip(String czjeTip) {
		this.czjeTip = czjeTip;
	}

	public String getCzjeBL() {
		return czjeBL;
	}

	public void setCzjeBL(String czjeBL) {
		this.czjeBL = czjeBL;
	}

	public String getLockPattern() {
		return lockPattern;
	}

	public void setLockPattern(String lockPattern) {
		this.lockPattern = lockPattern;
	}

	public int getLockerror() {
		return lockerror;
	}

	/**
	 * Takes any int with no range check, so negative values are stored as given.
	 */
	public void setLockerror(int lockerror) {
		this.lockerror = lockerror;
	}

	public String getDefzfmm() {
		return defzfmm;
	}

	public void setDefzfmm(String defzfmm) {
		this.defzfmm = defzfmm;
	}

	public String getPayjyzid() {
		return payjyzid;
	}

	public void setPayjyzid(String payjyzid) {
		this.payjyzid = payjyzid;
	}

	public String getCphlist() {
		return cphlist;
	}

	public void setCphlist(String cphlist) {
		this.cphlist = cphlist;
	}

	public String getFptt() {
		return fptt;
	}

	public void setFptt(String fptt) {
		this.fptt = fptt;
	}

	/**
	 * Returns the text exactly as stored; the setter does not limit it to "0" or "1".
	 */
	public String getSzmmbh() {
		return szmmbh;
	}

	public void setSzmmbh(String szmmbh) {
		this.szmmbh = szmmbh;
	}

	public Integer getDjqCount() {
		return djqCount;
	}

	public void setDjqCount(Integer djqCount) {
		this.djqCount = djqCount;
	}

	public String getCzMsg() {
		return czMsg;
	}

	public void setCzMsg(String czMsg) {
		this.czMsg = czMsg;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private String firstPayTip = "";
	private String payTip = "";
	private String channel_id = "";
	private String user_id = "";

}
