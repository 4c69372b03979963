package com.ixraren.protocols.sender;

import com.ixraren.protocols.databean.AuthBeanNew;
import com.ixraren.protocols.sender.anno.HeaderParam;
import com.ixraren.protocols.sender.anno.HttpProtocolParam;
import com.ixraren.protocols.sender.anno.HttpSenderCommand;

/**
 * 网关接口，由HttpSenderProxy执行
 */
public interface TvSportsSender {

    /**
     * SDK认证，签名见ThirdProofUtils.doAuthNew
     */
    @HttpSenderCommand(url = "http://gateway.service.example", url_br = "/api/sdk/auth",
            responseBean = AuthBeanNew.class, parseDataField = true)
    void doSDKAuth(HttpSenderCallback callback,
                   @HeaderParam(fieldName = "ssgw-channel") String source,
                   @HeaderParam(fieldName = "ssgw-timestamp") String timestamp,
                   @HeaderParam(fieldName = "ssgw-sign") String sign,
                   @HttpProtocolParam(fieldName = "source") String playerId,
                   @HttpProtocolParam(fieldName = "channelKey") String channelKey);
}
