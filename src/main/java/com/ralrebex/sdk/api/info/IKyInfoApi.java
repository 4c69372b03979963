package com.ralrebex.sdk.api.info;

import java.util.HashMap;

/**
 * Device info upload, given by the loaded api.
 */
public interface IKyInfoApi {

    boolean uploadAroundDeviceInfo(HashMap<String, String> info);
}
