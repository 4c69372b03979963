/*
 * Contract of the loaded SDK: init with a key-value map, then get live and info APIs, then
 * release.
 */
package com.ralrebex.sdk.api;

import com.ralrebex.sdk.api.info.IKyInfoApi;
import com.ralrebex.sdk.api.live.IKyLiveApi;

import java.util.HashMap;

public interface IKyApi {

    int KY_SDK_API_VERSION = 1;

    void init(HashMap<String, Object> initInfo);

    IKyLiveApi getLiveApi();

    IKyInfoApi getInfoApi();

    void release();
}
