package com.util;

import com.ixdevel.tracker.R;

/**
 * Maps the account power code of the user-info reply to the string id of its role name.
 */
public class AccountAuth {
	public static final String POWER_USER = "1";
	public static final String POWER_DEALER = "3";

	/**
	 * "1" is an ordinary user and "3" a dealer; any other code, or none, is shown as unknown.
	 */
	public static int getNameId(String szPower) {
		String szCode = (null == szPower) ? "" : szPower.trim();
		if (POWER_USER.equals(szCode)) {
			return R.string.str_account_auth_user;
		} else if (POWER_DEALER.equals(szCode)) {
			return R.string.str_account_auth_dealer;
		}
		return R.string.str_account_auth_unknown;
	}
}
