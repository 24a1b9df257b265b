/*
 * Base for screens that talk to the server through AQuery. ajaxPost signs a parameter map, ajaxGet
 * sends a ready url, and both add headers and deliver the text reply through one callback carrying
 * the request's ajaxId. success parses the reply envelope and calls the dataSuccess overload
 * matching the type of "data", or dataError when result is not "200". Subclasses override the
 * hooks they need.
 */
package com.cn.sc.activity;

import android.app.Activity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.AsciiSorting;
import com.cn.sc.util.Logger;
import com.cn.sc.util.UUIDGenerator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求界面基类：每个回复带着它自己请求的ajaxId交给success
 */
public class AjaxActivity extends Activity {

	protected AQuery aq = new AQuery(this);
	protected Activity act = this;

	/**
	 * POST表单，加上公用签名参数(signId, uuid, sign)
	 */
	public void ajaxPost(int ajaxId, String url, Map<String, Object> params,
			Map<String, String> headers) {
		// Writes into the caller's map. sign is computed last over the map that already holds
		// signId and uuid, so any key added after this call would not be covered by the signature.
		params.put("signId", "YOUR_SIGN_ID");
		params.put("uuid", UUIDGenerator.generate());
		params.put("sign", AsciiSorting.asciiSorting(params));
		Logger.i(url + ":params:" + params.toString());
		AjaxCallback<String> cb = callback(ajaxId);
		cb.url(url).params(params).type(String.class);
		ajax(cb, headers);
	}

	/**
	 * GET请求，参数已在url中
	 */
	public void ajaxGet(int ajaxId, String url, Map<String, String> headers) {
		Logger.i(url);
		AjaxCallback<String> cb = callback(ajaxId);
		cb.url(url).type(String.class);
		ajax(cb, headers);
	}

	/**
	 * headers may be null, in which case no header is added.
	 */
	private void ajax(AjaxCallback<String> cb, Map<String, String> headers) {
		if (headers != null) {
			for (String key : headers.keySet()) {
				cb.header(key, headers.get(key));
			}
		}
		aq.ajax(cb);
	}

	private AjaxCallback<String> callback(final int ajaxId) {
		return new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// A null reply is only logged; neither success nor dataError runs.
				if (json == null) {
					Logger.e(url + ":" + "返回数据为null");
				} else {
					success(ajaxId, json);
				}
			}
		};
	}

	/**
	 * 解析 {"result":200,"desc":..,"data":..}
	 */
	public void success(int ajaxId, String result) {
		try {
			JSONObject data = new JSONObject(result);
			// optString turns a numeric result into text, so both {"result":200} and
			// {"result":"200"} pass.
			if (data.optString("result", "").equals("200")) {
				// A missing "data" calls the String overload with desc. An explicit JSON null is
				// not Java null and falls through to the format error log.
				Object object = data.opt("data");
				if (object == null) {
					dataSuccess(ajaxId, data.optString("desc"));
				} else if (object instanceof JSONObject) {
					dataSuccess(ajaxId, data.getJSONObject("data"));
				} else if (object instanceof JSONArray) {
					dataSuccess(ajaxId, data.getJSONArray("data"));
				} else {
					Logger.e("data返回格式错误");
				}
			} else {
				dataError(ajaxId, result);
			}
		} catch (Exception e) {
			// Exceptions thrown inside a subclass's dataSuccess are caught here as well and only
			// logged.
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	public void dataSuccess(int ajaxId, JSONObject data) {
	}

	public void dataSuccess(int ajaxId, JSONArray data) {
	}

	public void dataSuccess(int ajaxId, String desc) {
	}

	/**
	 * 默认把服务器的desc提示给用户，回复读不出或没有desc时提示数据加载失败
	 */
	public void dataError(int ajaxId, String result) {
		try {
			Toast.makeText(act, new JSONObject(result).optString("desc", "数据加载失败"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.e(e.getMessage());
			Toast.makeText(act, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}

}
