// Stand-in for the Tencent QQ Connect SDK: UserInfo, the profile request of the signed-in user.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken m_token;

	public UserInfo(Context context, QQToken token) {
		m_token = token;
	}

	/**
	 * Answers at once: onComplete with {"ret":0,"nickname":..,"figureurl_qq_2":..} for the identity
	 * given to Tencent.completeLogin, or onError when nobody is signed in.
	 */
	public void getUserInfo(IUiListener listener) {
		if (null == m_token || null == m_token.getOpenId()) {
			listener.onError(new UiError(-1, "not signed in"));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("nickname", m_token.getNickname());
			json.put("figureurl_qq_2", m_token.getPictureUrl());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(json);
	}
}
