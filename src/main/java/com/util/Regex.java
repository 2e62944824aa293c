package com.util;

import java.util.regex.Pattern;

/**
 * Input checks for the registration screens. A null text fails every check.
 */
public class Regex {
	// IMEI: exactly 15 digits.
	private static final Pattern IMEI = Pattern.compile("[0-9]{15}");
	// Activation code (the device key): exactly 6 characters, as AppUsrRegister checks the key.
	private static final int ACTIVATE_CODE_LEN = 6;
	private static final Pattern DIGITS = Pattern.compile("[0-9]+");

	public static boolean checkImei(String szImei) {
		return null != szImei && IMEI.matcher(szImei).matches();
	}

	public static boolean checkActivateCode(String szCode) {
		return null != szCode && ACTIVATE_CODE_LEN == szCode.length();
	}

	/**
	 * True when the text is one or more digits and nothing else.
	 */
	public static boolean checkDigit(String szText) {
		return null != szText && DIGITS.matcher(szText).matches();
	}
}
