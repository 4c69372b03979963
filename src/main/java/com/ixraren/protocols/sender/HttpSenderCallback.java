package com.ixraren.protocols.sender;

import java.util.Date;

/**
 * Sender接口的请求结果，在主线程回调
 */
public interface HttpSenderCallback {

    /**
     * @param model        解析后的responseBean(String时为原始内容)
     * @param responseDate 服务器时间(响应头Date)，没有时为本地时间
     */
    void onSuccess(Object model, Date responseDate);

    void onError(ErrorResponseModel errorResponseModel);
}
