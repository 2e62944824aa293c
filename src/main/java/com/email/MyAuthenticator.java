/*
 * Supplies fixed credentials to JavaMail: the session calls getPasswordAuthentication whenever the
 * server asks for a login, and receives the stored user name and password.
 */
package com.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyAuthenticator extends Authenticator{
	private String m_serName = null;
	private String m_password = null;

	public MyAuthenticator() {
	}

	public MyAuthenticator(String sername, String passwrod) {
		m_serName = sername;
		m_password = passwrod;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(m_serName, m_password);
	}
}
