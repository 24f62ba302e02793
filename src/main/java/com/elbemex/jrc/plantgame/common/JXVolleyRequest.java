/*
 * Sends a form POST through Volley and passes the reply, parsed as a JSON object, to the listener,
 * with the params map as the form body. Volley calls parseNetworkResponse first and
 * deliverResponse afterwards with the parsed object. Failures go to the ErrorListener, and
 * getErrorInfomation turns such a failure into a message for the user.
 */
package com.elbemex.jrc.plantgame.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * A form POST whose answer is a JSON object.
 */
public class JXVolleyRequest extends Request<JSONObject> {
	private final Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public JXVolleyRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
		// Each answer is fetched fresh and never served from Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Any failure here, whether an unsupported charset or text that is not a JSON object,
			// becomes a ParseError for the error listener.
			String json = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	/** A readable message for a failed request. */
	public static String getErrorInfomation(VolleyError error) {
		// The error classes are checked in order and each gets its own fixed message; any other
		// VolleyError gets the last one.
		if (error instanceof TimeoutError)
			return "网络连接超时";
		if (error instanceof NoConnectionError)
			return "无法连接服务器";
		if (error instanceof ServerError || error instanceof AuthFailureError)
			return "服务器出错了";
		if (error instanceof ParseError)
			return "数据解析出错";
		return "网络出错了";
	}
}
