/*
 * Holds the payment fields appid, noncestr, partnerid, prepayid and timestamp together with the
 * signature fields, all as strings.
 */
package com.elbemex.jrc.plantgame.data;

public class WxPayParam {
	public String appid;
	public String noncestr;
	public String partnerid;
	public String prepayid;
	/**
	 * 签名的方式
	 */
	public String signType;
	/**
	 * 服务器返回来的签名
	 */
	public String paySign;
	public String timestamp;
}
