/*
 * Holds a set of payment parameters as strings, from total_fee and out_trade_no to notify_url,
 * sign_type and sign.
 */
package com.elbemex.jrc.plantgame.data;

public class PayParam {
	 public String total_fee;
	 public String body;
	 public String subject;
	 public String _input_charset;
	 public String notify_url;
	 public String partner;
	 public String payment_type;
	 public String out_trade_no;
	 public String seller_id;
	 public String service;
	 /**
	  * 签名的方式
	  */
	 public String sign_type;
	 public String sign;
}
