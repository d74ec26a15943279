/*
 * Keeps cookies in an in-memory BasicCookieStore and mirrors the whole store into one
 * SharedPreferences string as a JSON array. The constructor rebuilds the store from that string.
 * Every method that changes the store then rewrites the full array, and all public methods are
 * synchronized on the instance.
 */
package com.nordano.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存在SharedPreferences中的Cookie，应用重启后可以恢复登录会话
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY_COOKIES = "cookies";

	private final SharedPreferences prefs;
	private final BasicCookieStore store = new BasicCookieStore();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			// The "[]" default gives an empty store on first run.
			JSONArray array = new JSONArray(prefs.getString(KEY_COOKIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				// If an entry fails to decode, the exception ends the loop; cookies read before it
				// stay loaded.
				store.addCookie(decode(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		store.addCookie(cookie);
		// Every added cookie rewrites the whole saved list.
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		// Reads do not touch the preferences.
		return store.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = store.clearExpired(date);
		// Saves even when nothing expired.
		save();
		return cleared;
	}

	@Override
	public synchronized void clear() {
		store.clear();
		save();
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Cookie cookie : store.getCookies()) {
				array.put(encode(cookie));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes to disk on the calling thread before returning.
		prefs.edit().putString(KEY_COOKIES, array.toString()).commit();
	}

	private static JSONObject encode(Cookie cookie) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("name", cookie.getName());
		o.put("value", cookie.getValue());
		o.put("domain", cookie.getDomain());
		o.put("path", cookie.getPath());
		o.put("secure", cookie.isSecure());
		o.put("version", cookie.getVersion());
		// Cookies with no expiry leave out the key, and decode then leaves their expiry unset.
		if (cookie.getExpiryDate() != null) {
			o.put("expiry", cookie.getExpiryDate().getTime());
		}
		return o;
	}

	private static Cookie decode(JSONObject o) throws JSONException {
		// name is required, since getString throws when it is missing; value, domain and path fall
		// back to null.
		BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value", null));
		cookie.setDomain(o.optString("domain", null));
		cookie.setPath(o.optString("path", null));
		cookie.setSecure(o.optBoolean("secure"));
		// A missing version gives 0, and a missing secure flag gives false.
		cookie.setVersion(o.optInt("version"));
		if (o.has("expiry")) {
			cookie.setExpiryDate(new Date(o.getLong("expiry")));
		}
		return cookie;
	}
}
