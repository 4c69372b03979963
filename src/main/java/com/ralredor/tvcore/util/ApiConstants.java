/*
 * Holds shared request constants: a JSON media type for OkHttp bodies and a text value decoded
 * from Base64 when the interface is first loaded.
 */
package com.ralredor.tvcore.util;

import android.util.Base64;

public interface ApiConstants {

    okhttp3.MediaType jsonMediaType =
            okhttp3.MediaType.parse("application/json; charset=utf-8"); // 请求类型为json

    String textValue = new String(Base64.decode("bGV0dg==", Base64.DEFAULT));
}
