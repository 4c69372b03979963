/*
 * Fetches carousel program lists through a lazily created VideoLoaderImpl and relays the outcome
 * to an OTTCarouselInfoCallback. Each request method builds a new RemoteDataReaderListener that
 * passes a successful OTTCarouselProgramListBean through unchanged and wraps a failure in a
 * connection-type SdkError before calling onFailed. The listener is kept in a shared public field,
 * so a later request replaces the reference from the earlier one. The loader is created once and
 * reused by both request methods.
 */
package com.ixraren.ottplayer.api.carousel;

import com.ixraren.ottplayer.api.carousel.contract.IOTTCarouselProgramData;
import com.ixraren.ottplayer.api.carousel.contract.OTTCarouselInfoCallback;
import com.ixraren.ottplayer.epg.data.loader.impl.VideoLoaderImpl;
import com.ixraren.ottplayer.epg.data.remote.RemoteDataReaderListener;
import com.ixraren.protocols.databean.epg.bean.OTTCarouselProgramListBean;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.error.Type;

import textutil.LogTextBuilder;

public class OTTCarouselProgramDataImp implements IOTTCarouselProgramData {

    public VideoLoaderImpl loader;
    public RemoteDataReaderListener remoteDataReaderListener;

    @Override
    public void getOTTCarouselProgramListInfo(int id, final OTTCarouselInfoCallback carouselInfoCallback) {

        // Assigned to the field before the loader is called, so the field always refers to the
        // listener of the most recent request.
        remoteDataReaderListener = new RemoteDataReaderListener<OTTCarouselProgramListBean>() {

            @Override
            public void querySucceed(OTTCarouselProgramListBean data, String url) {
                carouselInfoCallback.onSuccess(data);
            }

            @Override
            public void queryFailed(int errorCode, String msg, String url) {
                // Failure mapping: connection type, urlEnum "L1", and the loader's error code,
                // message and URL copied as they arrive.
                SdkError sdkError = new SdkError();
                sdkError.code_type = Type.TYPE_CONN;
                sdkError.urlEnum = "L1";
                sdkError.code_real = errorCode;
                sdkError.msg = msg;
                sdkError.sourceUrl = url;
                carouselInfoCallback.onFailed(sdkError);
            }
        };

        // The numeric id is handed to the loader as text built with LogTextBuilder.concat.
        getVideoImpLoader().getOTTCarouselProgramList(LogTextBuilder.concat(id, ""), remoteDataReaderListener);
    }

    @Override
    public void getOttSDkCarouseProgramListInfo(String isLive, String sid, String beginTime,
                                                String endTime,
                                                String start_time, String size, final OTTCarouselInfoCallback carouselInfoCallback) {

        // Same forwarding and error mapping as the id-based request; only the loader method
        // differs.
        remoteDataReaderListener = new RemoteDataReaderListener<OTTCarouselProgramListBean>() {

            @Override
            public void querySucceed(OTTCarouselProgramListBean data, String url) {
                carouselInfoCallback.onSuccess(data);
            }

            @Override
            public void queryFailed(int errorCode, String msg, String url) {
                SdkError sdkError = new SdkError();
                sdkError.code_type = Type.TYPE_CONN;
                sdkError.urlEnum = "L1";
                sdkError.code_real = errorCode;
                sdkError.msg = msg;
                sdkError.sourceUrl = url;
                carouselInfoCallback.onFailed(sdkError);
            }
        };

        // The six string arguments go to the loader unchanged, in the same order.
        getVideoImpLoader().getOTTCarouselProgramListByFake(isLive, sid, beginTime, endTime, start_time, size, remoteDataReaderListener);
    }

    /**
     * Creates the loader on first use and returns that instance afterwards; because the field is
     * public, a loader assigned from outside is used instead.
     */
    public VideoLoaderImpl getVideoImpLoader() {
        if (loader == null) {
            loader = new VideoLoaderImpl();
        }
        return loader;
    }
}
