// Stand-in for the Tencent QQ Connect SDK: IUiListener, the result callback of sign-in and profile requests.
package com.tencent.tauth;

public interface IUiListener {
	/** response is an org.json.JSONObject. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
