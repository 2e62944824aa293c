// Stand-in for the Tencent QQ Connect SDK: QQToken, the session of one signed-in QQ user.
package com.tencent.connect.auth;

/**
 * Empty until a sign-in completes. The stand-in also keeps the profile given at sign-in here, so
 * UserInfo can answer for the same identity.
 */
public class QQToken {

	private String m_openId;
	private String m_accessToken;
	private String m_nickname;
	private String m_pictureUrl;

	public QQToken() {
	}

	/**
	 * Used by Tencent: sets the signed-in identity; all null signs out.
	 */
	public void setIdentity(String openId, String accessToken, String nickname, String pictureUrl) {
		m_openId = openId;
		m_accessToken = accessToken;
		m_nickname = nickname;
		m_pictureUrl = pictureUrl;
	}

	/** Null while nobody is signed in. */
	public String getOpenId() {
		return m_openId;
	}

	public String getAccessToken() {
		return m_accessToken;
	}

	public String getNickname() {
		return m_nickname;
	}

	public String getPictureUrl() {
		return m_pictureUrl;
	}
}
