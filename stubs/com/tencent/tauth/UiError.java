// Stand-in for the Tencent QQ Connect SDK: UiError, the error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
