package com.ralredor.epg.request;

import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sends programme-list requests to the endpoint ApiConfig resolves for key "program".
 */
public class ProgramRequestManager {
    private static ProgramRequestManager instance = new ProgramRequestManager();

    public static ProgramRequestManager getInstance() {
        return instance;
    }

    /**
     * Asks for the programmes of one channel on one day (yyyyMMdd). The request hears back on the
     * network thread: an unsuccessful reply or a broken connection counts as a failure.
     */
    public void request(String channelId, String date, final ProgramRequest request) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildProgramRequest(channelId, date),
                new HttpHelper.SafeCallback() {
                    @Override
                    public void onResponseSafely(Call call, Response response) {
                        String result;
                        try {
                            result = response.isSuccessful() ? response.body().string() : null;
                        } catch (IOException e) {
                            result = null;
                        }
                        if (result != null) {
                            request.onSuccess(result);
                        } else {
                            request.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        request.onFailure();
                    }
                });
    }
}
