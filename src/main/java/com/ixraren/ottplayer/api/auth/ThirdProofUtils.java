/*
 * Keeps the SDK's authentication state and answers permission and play-parameter queries from it.
 * doAuths runs Authenticate, and on success the callback stores the returned AuthBean in the
 * static authBean. desToStr, onAuthResult, getCatagoryId, getImageCode, getPlayParams and
 * hasSdkAuthed all read that field, so they depend on a finished doAuths. Until then they throw
 * PlayErrorException, return empty strings or report false. doAuthNew signs its request the same
 * way but sends it through SenderManager and hands its AuthBeanNew only to the callbacks, leaving
 * authBean untouched. Callers get the shared object through getThirdProof.
 */
package com.ixraren.ottplayer.api.auth;

import com.ixraren.ottplayer.epg.data.remote.RemoteDataReaderListener;
import com.ixraren.protocols.databean.AuthBean;
import com.ixraren.protocols.databean.AuthBeanNew;
import com.ixraren.protocols.exception.PlayErrorException;
import com.ixraren.protocols.iplayer.OnAuthCallback;
import com.ixraren.protocols.iplayer.OnAuthListener;
import com.ixraren.protocols.sender.ErrorResponseModel;
import com.ixraren.protocols.sender.HttpSenderCallback;
import com.ixraren.protocols.sender.SenderManager;
import com.ixraren.protocols.utils.DesUtil;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.apache.common.codec.digest.HmacUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Description：  认证工具类
 */

public class ThirdProofUtils {

    /**
     * Created on the first getThirdProof call and reused until release clears it.
     */
    public static ThirdProofUtils instance;//单例
    /**
     * These five codes are the values onAuthResult accepts; any other value makes it return false.
     */
    public static final int OTT_SDK_LOOP = 0;//循环直播
    public static final int OTT_SDK_VOD_LIVE = 1;//直播、点播
    public static final int OTT_SDK_BIP = 2;//BIP
    public static final int OTT_SDK_QOS = 3;//qos开关
    public static final int OTT_SDK_SHOP = 4;//购买

    /**
     * Static, so it survives release(), which clears only instance; hasSdkAuthed keeps returning
     * true afterwards.
     */
    public static AuthBean authBean;//接收认证成功后返回的数据
    public Authenticate authenticate;//认证类
    public RemoteDataReaderListener remoteDataReaderListener;

    public static ThirdProofUtils getThirdProof(){
        if (instance == null){
            instance = new ThirdProofUtils();
        }
        return instance;
    }

    /**
     * After this call, the next getThirdProof builds a new object, while authBean keeps its value.
     */
    public void release() {
        if (instance != null){
            instance = null;
        }
    }

    /**
     * 解密函数
     * @param sStr
     * @return
     * @throws PlayErrorException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String desToStr(String sStr) throws PlayErrorException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Decrypts with configBean.validate from the stored auth result as the key; without that
        // result it throws instead of trying.
        LogUtils.i("PLAYER--", "[ThirdProofUtils][desToStr] sStr =" + sStr);
        if (authBean != null && authBean.configBean != null) {
            return DesUtil.decrypt(sStr, authBean.configBean.validate);
        }
        throw new PlayErrorException("It must be verified before playing");
    }

    /**
     * 开始认证
     * @param sourceId
     * @param channelKey
     * @param channel
     * @param validate
     * @param listener
     */
    public boolean doAuths(String sourceId, String channelKey, String channel, String validate
            ,final OnAuthListener listener,final OnAuthCallback onAuthCallback) {
        // authBean is stored before either callback runs, so code inside onAuthSuccessCallback or
        // onAuthSuccess can already query permissions and parameters.
        remoteDataReaderListener = new RemoteDataReaderListener() {

            @Override
            public void querySucceed(Object o, String responseData) {
                authBean = (AuthBean) o;

                if (onAuthCallback != null) {
                    //回调ＳＤＫ自己对应的认证数据
                    onAuthCallback.onAuthSuccessCallback(o);
                }

                if (listener != null) {
                    // Reports the fixed code 200, not the server's 1000.
                    listener.onAuthSuccess(200, "认证成功");
                }
            }

            @Override
            public void queryFailed(int statusCode, String msg, String errorMsg) {
                LogUtils.i("PLAYER--", "[ThirdProofUtils][doAuths][queryFailed] code = " + statusCode + "  msg = " +msg);
                if (listener != null) {
                    listener.onAuthError(statusCode, msg);
                }
            }
        };
        authenticate = new Authenticate(remoteDataReaderListener);
        // An empty sourceId or channelKey throws out of this call. Otherwise it returns true at
        // once while the request continues in the background, so true does not mean authentication
        // succeeded.
        authenticate.doAuth(sourceId, channelKey, channel, validate);
        return true;
    }

    /**
     * 请求接口，获取数据字段（新方案）
     * @param playerId
     * @param channelKey
     * @param source
     * @param validate
     * @param onAuthListener
     * @param onAuthCallback
     */
    public void doAuthNew(String playerId, String channelKey, String source, String validate
            , final OnAuthListener onAuthListener, final OnAuthCallback onAuthCallback) {

        // Same signature layout as Authenticate.setHeaders, with playerId in the source slot and
        // source in the ssgw-channel slot, keyed with validate by HMAC-SHA1.
        String timestamp = System.currentTimeMillis() + "";//时间戳
        //签名根据接口规则排序
        String signSraw = "channelKey" + channelKey + "source"
                + playerId + "ssgw-channel" + source +
                "ssgw-timestamp" + timestamp;//签名
        LogUtils.d("test", "Authenticate sign is " + signSraw);
        String sign = signSraw;
        // If hashing throws, the raw string is sent as the sign.
        try {
            sign = HmacUtils.hmacSha1Hex(validate, signSraw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SenderManager.getTvSportsSender().doSDKAuth(new HttpSenderCallback() {
            @Override
            public void onSuccess(Object o, Date responseDate) {
                // The result is kept only in this local variable and passed on; the static
                // authBean is not updated.
                AuthBeanNew authBean = (AuthBeanNew) o;
                handleAuthSuccess(authBean);
            }

            @Override
            public void onError(ErrorResponseModel errorResponseModel) {
                if (onAuthListener != null) {
                    onAuthListener.onAuthError(errorResponseModel.code, errorResponseModel.message);
                }
            }

            private void handleAuthSuccess(AuthBeanNew authBean) {
                //new doAuth&&回调SDK数据
                if (authBean != null) {
                    if (onAuthCallback != null) {
                        //回调ＳＤＫ自己对应的认证数据
                        onAuthCallback.onAuthSuccessCallback(authBean);
                    }
                    if (onAuthListener != null) {
                        onAuthListener.onAuthSuccess(200, "认证成功");
                    }
                }
            }

        },source, timestamp, sign, playerId, channelKey);
    }

    /**
     * 该方法用于比较信号源是否有该ａｐｐｌｔｙｔｅ权限
     * @param appltytpe
     * @return
     * @throws PlayErrorException
     */
    public boolean onAuthResult(int appltytpe) throws PlayErrorException {
        LogUtils.i("PLAYER--", "[ThirdProofUtils][onAuthResult] methodType = " + appltytpe);
        if (authBean == null ) {
            throw new PlayErrorException("It must be verified before playing");
        }
        // A case returns true only when its permission flag equals exactly 1. For example, type 2
        // with permission_bip 0 breaks out and returns false; an unknown type also returns false.
        switch (appltytpe) {
            case ThirdProofUtils.OTT_SDK_LOOP:// 循环直播
                if (authBean.configBean.permission_loop == 1) {
                    return true;
                }
                break;

            case ThirdProofUtils.OTT_SDK_VOD_LIVE:// 点播直播
                if (authBean.configBean.permission_vod_live == 1) {
                    return true;
                }
                break;

            case ThirdProofUtils.OTT_SDK_BIP: // BIP
                if (authBean.configBean.permission_bip == 1) {
                    return true;
                }
                break;

            case ThirdProofUtils.OTT_SDK_QOS: // qos开关
                if (authBean.configBean.permission_qos == 1) {
                    return true;
                }
                break;

            case ThirdProofUtils.OTT_SDK_SHOP: //购买
                if (authBean.configBean.permission_shop == 1) {
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 获取循环直播分类id
     * @return
     * @throws PlayErrorException
     */
    public String getCatagoryId() throws PlayErrorException {
        if (authBean == null) {
            throw new PlayErrorException("It must be verified before playing");
        }
        // A missing config gives an empty id rather than an exception, unlike a missing authBean.
        if (authBean.configBean == null) {
            LogUtils.i("PLAYER--", "[ThirdProofUtils][getCatagoryId] configBean = null");
            return "";
        }
        return authBean.configBean.loop_category_id;
    }

    /**
     * 获取配置中的imageCode
     * @return
     */
    public String getImageCode() {
        if (authBean == null) {
            LogUtils.e("PLAYER--", "[ThirdProofUtils][getImageCode][It must be verified before playing]");
            return "";
        }
        if (authBean.configBean == null) {
            LogUtils.i("PLAYER--", "[ThirdProofUtils][getImageCode] configBean = null");
            return "";
        }
        return authBean.configBean.imageCode;
    }

    /**
     * Fills the caller's map in place and returns the same map.
     */
    public HashMap<String, String> getPlayParams(HashMap<String, String> interver_params) throws PlayErrorException {
        if (interver_params == null){
            throw new PlayErrorException("playParam can not be empty");
        }
        if (authBean == null){
            throw new PlayErrorException("It must be verified before playing");
        }
        // Later puts with the same key replace earlier ones, so "appplt" ends as "atv" from below.
        interver_params.put("appplt", authBean.configBean.appplt);
        interver_params.put("appid", authBean.configBean.appid);
        interver_params.put("appname", authBean.configBean.app_name);
        // "appcate" is put again below with app_cate, so mac does not remain under this key.
        interver_params.put("appcate", authBean.configBean.mac);
        interver_params.put("appnumber", authBean.configBean.app_number);
        interver_params.put("ppi", authBean.configBean.play_ppi);
        interver_params.put("channel_id", authBean.configBean.channel_id);
        interver_params.put("appswtype", authBean.configBean.app_version_type);
        interver_params.put("appcate", authBean.configBean.app_cate);
        interver_params.put("apptec", authBean.configBean.app_tec);
        interver_params.put("channel", authBean.configBean.ad_channel_id);
        interver_params.put("ad_platform", authBean.configBean.ad_platform);
        // mac also goes under terminal_catagory, where it is not replaced.
        interver_params.put("terminal_catagory", authBean.configBean.mac);
        interver_params.put("channel_str", authBean.configBean.bip_channel_id);
        interver_params.put("appplt", "atv");
        interver_params.put("type", "box.android");
        return interver_params;
    }

    /**
     * Becomes true only through doAuths succeeding; doAuthNew does not change it.
     */
    public boolean hasSdkAuthed() {
        if (authBean != null) {
            return true;
        }
        return false;
    }

}
