// Stand-in for the Tencent QQ Connect SDK: Tencent, the QQ sign-in entry point; sign-ins are completed or cancelled by test hooks.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * There is no QQ app or server: login() only records the request as pending, and
 * completeLogin/cancelLogin/failLogin answer it, on the caller's thread.
 */
public class Tencent {

	private static Tencent s_pendingTencent;
	private static IUiListener s_pendingListener;

	private final QQToken m_token = new QQToken();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Starts nothing; the request waits for completeLogin, cancelLogin or failLogin. A newer
	 * login replaces a pending one. Returns 0.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		synchronized (Tencent.class) {
			s_pendingTencent = this;
			s_pendingListener = listener;
		}
		return 0;
	}

	public void logout(Context context) {
		m_token.setIdentity(null, null, null, null);
	}

	public QQToken getQQToken() {
		return m_token;
	}

	/**
	 * Test hook: the pending login succeeds as this QQ user. Its listener gets onComplete with
	 * {"ret":0,"openid":openId,"access_token":new token}; afterwards UserInfo answers with nickname
	 * and pictureUrl. Returns false when no login is pending.
	 */
	public static boolean completeLogin(String openId, String nickname, String pictureUrl) {
		Tencent tencent;
		IUiListener listener;
		synchronized (Tencent.class) {
			tencent = s_pendingTencent;
			listener = s_pendingListener;
			s_pendingTencent = null;
			s_pendingListener = null;
		}
		if (null == listener) {
			return false;
		}
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		tencent.m_token.setIdentity(openId, accessToken, nickname, pictureUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(json);
		return true;
	}

	/**
	 * Test hook: the user cancels the pending login (onCancel). Returns false when none is pending.
	 */
	public static boolean cancelLogin() {
		IUiListener listener = takePending();
		if (null == listener) {
			return false;
		}
		listener.onCancel();
		return true;
	}

	/**
	 * Test hook: the pending login fails (onError with this code and message). Returns false when
	 * none is pending.
	 */
	public static boolean failLogin(int errorCode, String errorMessage) {
		IUiListener listener = takePending();
		if (null == listener) {
			return false;
		}
		listener.onError(new UiError(errorCode, errorMessage));
		return true;
	}

	private static synchronized IUiListener takePending() {
		IUiListener listener = s_pendingListener;
		s_pendingTencent = null;
		s_pendingListener = null;
		return listener;
	}
}
