package com.elbemex.jrc.plantgame.common;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Addresses of the game server and the push server, and what every request carries. The
 * addresses come from the system properties plantgame.server and plantgame.push.
 */
public class NetCenter {
	/**
	 * Read once, when the class loads. Setting the property later changes neither this address nor
	 * BASEPATH and SRCPATH built from it.
	 */
	public static String URL_BASE = System.getProperty("plantgame.server",
			"http://game.example");
	/** Every request is posted here. */
	public static String BASEPATH = URL_BASE + "/api";
	/** Prefix of the server's picture paths such as "/Uploads/a.jpg". */
	public static String SRCPATH = URL_BASE;
	public static String PUSH_URL = System.getProperty("plantgame.push",
			"http://push.example");
	public static final String SIGN_KEY = "plantgame";
	/** Session id given at login, sent as the cookie. */
	public static String PHPSESSID = "";

	public List<NameValuePair> getDefaultParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_type", "android"));
		params.add(new BasicNameValuePair("timestamp", ""
				+ System.currentTimeMillis() / 1000));
		return params;
	}

	/** Adds "sign": the MD5 of the parameters sorted by name and the key. */
	public static List<NameValuePair> paramEncrypt(List<NameValuePair> params) {
		// Only the copy is sorted, so the caller's list keeps its order. "sign" is added to the
		// caller's list, which must therefore accept add.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : sorted) {
			// Values are not encoded. {timestamp=1430000000, app_type=android} gives
			// "app_type=android&timestamp=1430000000&key=plantgame". The sort is stable, so
			// repeated names keep their input order.
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		sb.append("key=").append(SIGN_KEY);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					sb.toString().getBytes("UTF-8"));
			// %032x puts back the leading zeros that BigInteger drops, so the sign is always 32
			// lowercase hex digits.
			params.add(new BasicNameValuePair("sign", String.format("%032x",
					new BigInteger(1, md5))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return params;
	}
}
