/*
 * Fetches a channel's carousel program schedule for yesterday, today and tomorrow over HTTP, and
 * hands the parsed result to a listener. createUrl puts the channel_id from mParams into a
 * configured URL template. doRequest sends a GET for that URL on a new thread, parses the body
 * with parseJson, and folds each run of videoType 1 entries into the entry before it. It then
 * reports querySucceed or queryFailed with a numeric code. mParams, client, mResponse and listener
 * are inherited fields, and the worker thread reads and writes them.
 */
package com.ixraren.ottplayer.epg.data.remote;

import com.ixraren.ottplayer.epg.UrlConfig;
import com.ixraren.protocols.databean.epg.bean.OTTCarouselProgramListBean;
import com.ixraren.protocols.databean.epg.bean.OTTWrapperBean;
import com.ixraren.protocols.databean.epg.bean.SimpleVideoBean;
import com.ixraren.protocols.error.ApiError;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import textutil.LogTextBuilder;
import okhttp3.Request;
import com.google.gson.reflect.TypeToken;

/**
 * 获取多天的节目单数据
 */

public class OTTCarouselProgramListReader extends RemoteReader<OTTCarouselProgramListBean>  {
    public static final String TAG = OTTCarouselProgramListReader.class.getSimpleName();

    public Gson gson = new Gson();
    /**
     * These are the JSON keys under data, read in this order, so yesterday's programs come first
     * in the flattened list.
     */
    public static final String[] THREEDAY = {"yesterday", "today", "tomorrow"};

    @Override
    public String createUrl(String[] params) {
        String result;
        // The template's format specifier receives the channel id.
        String ottProgramListUrls = UrlConfig.getOTTCarsouleProgramList();
        String channelId = null;
        if (this.mParams != null) {
            if (this.mParams.containsKey("channel_id")) {
                channelId = (String) this.mParams.get("channel_id");
            }
        }
        // When mParams is null or has no channel_id, channelId stays null and String.format writes
        // the text null into the URL.
        result = String.format(ottProgramListUrls, channelId);
        LogTextBuilder.log("ott carouse url=", result, TAG);
        return result;
    }

    @Override
    public void doRequest() {
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.tag(this);
        builder.url(createUrl(null));
        request = builder.build();

        final Request mRequest = request;
        // The request runs on the worker thread started below, so every listener callback also
        // arrives on that thread and not on the caller's.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mResponse = CloudyTraceUtil.getResponse(client, mRequest);
                    // A null response is reported like a socket error, with code 111.
                    if (mResponse == null) {
                        if (listener != null) {
                            LogUtils.e(TAG, "callback fail because exception:mResponse=null");
                            listener.queryFailed(111, "网络连接异常", null);
                        }
                    } else if (mResponse.isSuccessful()) {
                        new TypeToken<OTTCarouselProgramListBean>() {
                        }.getType();
                        // The whole body is read into a string here. The finally block closes it
                        // on both the success and the error paths.
                        String body = mResponse.body().string();
                        final JSONObject jsonObject = new JSONObject(body);
                        OTTCarouselProgramListBean result = parseJson(jsonObject);
                        // parseJson only returns null for a null object, so in practice this
                        // branch fires when the response has no data object.
                        if (result == null || result.getData() == null) {
                            if (listener != null) {
                                listener.queryFailed(126, "接口返回数据为空或者异常", null);
                            }
                        } else {
                            List<SimpleVideoBean> lstSimpleVideoBean = result.getData().getList();
                            if (lstSimpleVideoBean != null && lstSimpleVideoBean.size() > 0) {
                                //包装结构，跳过 videoType 为 1 的条目，并取其后连续此类条目的 extra[1]
                                List<OTTWrapperBean> wrapperBeanList = new ArrayList<>();
                                int itemSize = lstSimpleVideoBean.size();
                                OTTWrapperBean wrapperBean;
                                // Worked example: with videoTypes [0,1,1,0] and extra[1] values
                                // a,b,c,d, two wrappers are built. One has index 0 and extra[1]=c,
                                // because the last entry of the run wins. The other has index 3
                                // and extra[1]=d. Type-1 entries before the first other entry get
                                // no wrapper at all.
                                for (int i = 0; i < itemSize; i++) {
                                    if (lstSimpleVideoBean.get(i).videoType != 1) {
                                        wrapperBean = new OTTWrapperBean();
                                        // The index is the position in the full list, including
                                        // the skipped type-1 entries.
                                        wrapperBean.index = i;
                                        wrapperBean.data = lstSimpleVideoBean.get(i);
                                        for (int j = i + 1; j < itemSize; j++) {
                                            if (lstSimpleVideoBean.get(j).videoType != 1) {
                                                break;
                                            } else {
                                                // wrapperBean.data is the same object that sits in
                                                // the list, so this overwrite also changes extra[1]
                                                // of that list element.
                                                wrapperBean.data.extra[1] = lstSimpleVideoBean.get(j).extra[1];
                                            }
                                        }
                                        wrapperBeanList.add(wrapperBean);
                                    }
                                }
                                result.getData().setWrapperData(wrapperBeanList);
                            }
                            if (listener != null) {
                                // A data object whose list is empty reaches this point with no
                                // wrapper data set, and it is reported as failure 136.
                                if (result.getData().getList().size() > 0) {
                                    listener.querySucceed(result, body);
                                } else {
                                    listener.queryFailed(136, "轮播节目单数据非法，或者已经下线", null);
                                }
                            }
                        }
                    } else {
                        if (listener != null) {
                            // Non-2xx responses pass the HTTP status code as the failure code.
                            listener.queryFailed(mResponse.code(), "服务器响应异常", null);
                        }
                    }
                } catch (SocketException t) {
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + t.toString());
                        listener.queryFailed(111, "网络连接异常", null);
                    }
                } catch (SocketTimeoutException t) {
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + t.toString());
                        listener.queryFailed(111, "网络连接异常", null);
                    }
                } catch (UnknownHostException t) {
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + t.toString());
                        listener.queryFailed(114, "网络环境异常", null);
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, e.toString());
                    if (listener != null) {
                        listener.queryFailed(ApiError.getExceptionCode(e), "数据解析错误", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.queryFailed(126, "接口返回数据为空或者异常", null);
                    }
                } finally {
                    if (mResponse != null) {
                        mResponse.body().close();
                    }
                }
            }
        };

        // Each call starts its own thread. Nothing here waits for or cancels it.
        new Thread(runnable).start();

    }

    private OTTCarouselProgramListBean parseJson(JSONObject jsonObject) {
        OTTCarouselProgramListBean result = null;
        if (jsonObject != null) {
            result = new OTTCarouselProgramListBean();
            // optString gives an empty string and optInt gives 0 when a key is missing, so the
            // bean never holds nulls for these fields.
            result.setSuccess(jsonObject.optString("success"));
            result.setCode(jsonObject.optInt("code"));
            result.setMsg(jsonObject.optString("msg"));

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                OTTCarouselProgramListBean.DataBean mDataBean = new OTTCarouselProgramListBean.DataBean();
                // Only non-empty days are added, so the positions in this list do not line up with
                // THREEDAY when a day is missing.
                ArrayList<JSONArray> dataJSONArray = new ArrayList<>(3);

                //3天的数据
                int[] daySize = new int[3];
                for (int i = 0; i < 3; i++) {
                    JSONArray item = dataObject.optJSONArray(THREEDAY[i]);

                    // A day that is absent, not an array, or empty is skipped and keeps size 0.
                    if (item != null && item.length() > 0) {
                        dataJSONArray.add(dataObject.optJSONArray(THREEDAY[i]));
                        daySize[i] = item.length();
                    }
                }

                // Example: 0 yesterday, 5 today and 4 tomorrow give a total of 9, used only as the
                // starting capacity of the list.
                int totalSize = 0;
                for (int size : daySize) {
                    totalSize += size;
                }

                List<SimpleVideoBean> videoBeanList = new ArrayList<>(totalSize);
                JSONArray videoJSONArray;
                JSONObject videoObject;
                for (int i = 0, daySizeLength = dataJSONArray.size(); i < daySizeLength; i++) {
                    videoJSONArray = dataJSONArray.get(i);

                    //解析每一天的数据
                    for (int j = 0; j < videoJSONArray.length() ; j++) {
                        // Array elements that are not objects are skipped, so the final list can
                        // be shorter than totalSize.
                        videoObject = videoJSONArray.optJSONObject(j);

                        if (videoObject != null) {
                            SimpleVideoBean simpleVideoBean = new SimpleVideoBean();
                            simpleVideoBean.url = videoObject.optString("third_id");
                            simpleVideoBean.title = videoObject.optString("title");
                            // schdule_class becomes videoType, the value that doRequest compares
                            // with 1 when it builds wrappers.
                            simpleVideoBean.videoType = videoObject.optInt("schdule_class");
                            simpleVideoBean.vt = videoObject.optInt("vt");
                            simpleVideoBean.coverUrl = videoObject.optString("hthumb");
                            simpleVideoBean.beginTime = videoObject.optString("begin_time");
                            simpleVideoBean.endTime = videoObject.optString("end_time");
                            // Six slots are filled in the fixed order noted below. doRequest later
                            // overwrites slot 1 from the type-1 entries that follow.
                            simpleVideoBean.extra = new String[6];
                            //0:epgId
                            simpleVideoBean.extra[0] = videoObject.optString("id");
                            //1:adDuration
                            simpleVideoBean.extra[1] = videoObject.optString("ad_duration");
                            //2:durationSecond
                            simpleVideoBean.extra[2] = videoObject.optString("duration_second");
                            //3:stationId
                            simpleVideoBean.extra[3] = videoObject.optString("station_id");
                            //4:programId
                            simpleVideoBean.extra[4] = videoObject.optString("program_id");
                            //5:playDay
                            simpleVideoBean.extra[5] = videoObject.optString("play_day");

                            videoBeanList.add(simpleVideoBean);
                        }
                    }
                }

                // The list is set even when it is empty, which lets doRequest tell an empty
                // schedule (136) apart from a missing data object (126).
                mDataBean.setList(videoBeanList);
                result.setData(mDataBean);
            }
        }

        return result;
    }
}
