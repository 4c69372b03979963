/*
 * Gathers player error details and rebuilds a code string from them into code_third on each
 * getErrorCodeMsg call. getErrorMsg appends msg to that code.
 */
package com.ixraren.protocols.error;

import android.text.TextUtils;

public class SdkError {

	public int code_status = -1;
	public String code_player = "";
	public int code_real;
	public String msg;
	public String sourceUrl;
	public String serverCode;
	public String urlEnum;
	public Type code_type= Type.TYPE_CONN;
	public String code_third;

	/***
	 * 拼接错误码 code_third
	 * */
	private void buildThirdCodeStr(){
		// The first branch appends code_player. The other appends code_real and any non-empty
		// serverCode, e.g. urlEnum "E2", code_real 404 and no serverCode give "E2404".
		if (urlEnum == "E0" || urlEnum == "E1"|| urlEnum =="S0") {
			code_third = urlEnum + code_player;
		} else {
			code_third = urlEnum+""+code_real + (TextUtils.isEmpty(serverCode) ? "" : "" + serverCode + "");
		}
	}

	public String getErrorCodeMsg() {
		buildThirdCodeStr();
		return code_third;
	}

	public String getErrorMsg() {
		String codeString = getErrorCodeMsg();
		return codeString + msg;
	}
}
