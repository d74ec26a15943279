/*
 * Each thread class gathers its request data and calls send from its run method; send builds a GET
 * or a POST, runs it, and hands back the body. The only state shared between requests is
 * Configs.cookie: it is copied into each new client before the request and replaced afterwards
 * when the client has cookies. Callers must start the thread, not call run, so that the network
 * work leaves the UI thread.
 */
package com.nordano.common;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求线程：结果交给Handler，msg.what为调用者给的代码，msg.obj为返回内容（网络异常时为""）。
 * 请求带上Configs.cookie，返回设置的cookie存回Configs.cookie。
 */
public class NetThread {

	private static final String TAG = "NetThread";

	/** GET请求 */
	public static class carDataThread extends Thread {
		private Handler handler;
		private String url;
		private int what;

		public carDataThread(Handler handler, String url, int what) {
			this.handler = handler;
			this.url = url;
			this.what = what;
		}

		@Override
		public void run() {
			// A null entity makes send issue a GET.
			send(handler, url, null, what);
		}
	}

	/** GET请求 (日常检查记录) */
	public static class GetDataThread extends carDataThread {
		/**
		 * Behaves exactly like carDataThread; only the type differs.
		 */
		public GetDataThread(Handler handler, String url, int what) {
			super(handler, url, what);
		}
	}

	/** GET请求 (车辆状态列表) */
	public static class CarsStatusDataThread extends carDataThread {
		public CarsStatusDataThread(Handler handler, String url, int what) {
			super(handler, url, what);
		}
	}

	/** POST表单 (application/x-www-form-urlencoded, UTF-8) */
	public static class OrderpostThread extends Thread {
		private Handler handler;
		private String url;
		private List<NameValuePair> params;
		private int what;

		public OrderpostThread(Handler handler, String url, List<NameValuePair> params, int what) {
			this.handler = handler;
			this.url = url;
			this.params = params;
			this.what = what;
		}

		@Override
		public void run() {
			// The form fields are encoded as UTF-8.
			send(handler, url, new UrlEncodedFormEntity(params, Consts.UTF_8), what);
		}
	}

	/** POST JSON (application/json, UTF-8) */
	public static class postDataThread extends Thread {
		private Handler handler;
		private String url;
		private JSONObject json;
		private int what;

		public postDataThread(Handler handler, String url, JSONObject json, int what) {
			this.handler = handler;
			this.url = url;
			this.json = json;
			this.what = what;
		}

		@Override
		public void run() {
			// json must be non-null, since run calls toString on it.
			send(handler, url, new StringEntity(json.toString(), ContentType.APPLICATION_JSON), what);
		}
	}

	/**
	 * 发送请求（entity为null时GET，否则POST；带上Configs.cookie），保存返回的cookie，把返回内容交给handler
	 */
	private static void send(Handler handler, String url, HttpEntity entity, int what) {
		// Stays "" after any exception or non-200 status, so the handler always receives exactly
		// one message.
		String result = "";
		try {
			HttpUriRequest request;
			if (entity == null) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				request = post;
			}
			// A fresh client for each request, so cookies carry from one request to the next only
			// through Configs.cookie.
			DefaultHttpClient client = new DefaultHttpClient();
			// Waits up to 10 s to connect and up to 20 s for data.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
			// Loads the saved session cookies into this client before the request goes out.
			if (Configs.cookie != null) {
				for (Cookie cookie : Configs.cookie) {
					client.getCookieStore().addCookie(cookie);
				}
			}
			HttpResponse response = client.execute(request);
			// 只在有cookie时保存，一个不带cookie的请求不会清掉另一个请求带回的会话
			if (!client.getCookieStore().getCookies().isEmpty()) {
				Configs.cookie = client.getCookieStore().getCookies();
			}
			// A non-200 body is not read; the status line is logged and result stays "".
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				Log.e(TAG, url + " -> " + response.getStatusLine());
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + url, e);
		}
		// Posted from this worker thread; handleMessage runs on the thread whose looper the
		// handler uses, with what as given and obj as the body.
		handler.sendMessage(handler.obtainMessage(what, result));
	}
}
