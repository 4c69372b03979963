/*
 * Asks the server whether an inject channel file should be applied, sending install and usage
 * counters plus the import and inject preferences as a JSON query parameter. The inner parser
 * turns the response into InjectFileInfo; when its MD5 equals the one saved in preferences the
 * work counts as done, otherwise a background task downloads the file, filters it, merges it into
 * the custom channel list, saves it and stores the new MD5. The static injectDone flag is cleared
 * at the start of each request and set when no update is needed, when no file is offered, or after
 * a download is applied. Each outcome is reported as an analytics event.
 */
package com.ralredor.tvcore.ugc.inject;

import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ParseException2;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonResponseParser;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.net.json.ActionJson;
import com.ralredor.tvcore.net.json.ResponseJson;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.entity.InjectConditions;
import com.ralredor.tvcore.ugc.entity.InjectFileInfo;
import com.ralredor.tvcore.ugc.manager.ChannelFileParser;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class InjectManager {
    /**
     * Static, so shared by every InjectManager instance; it stays false after a network failure or
     * a failed download until a later request succeeds.
     */
    private static boolean injectDone = false;
    private Context context;

    public InjectManager(Context context) {
        this.context = context;
    }

    public static boolean isInjectDone() {
        return injectDone;
    }

    public void start() {
        requestInjectFile(false);
    }

    /**
     * The flag is passed to applyInjectFile as refresh, where it can suppress the success
     * broadcast.
     */
    public void requestInjectFile(final boolean reportWhenNodata) {
        injectDone = false;
        // Runs first because it increments the launch counter, so the launch count sent below
        // already includes this launch.
        boolean hasInstallTime = ensureInstallTime();
        Logger.info("InjectManager", "initSuccess:" + hasInstallTime);
        InjectConditions conditions = new InjectConditions();
        // -1 tells the server that no install time is known, e.g. on a first launch before the
        // server time offset has been obtained.
        conditions.setInstallTime(hasInstallTime?InstallInfo.getInstance().getInstallTime():-1);
        conditions.setWatchDuration(InstallInfo.getInstance().getWatchDuration());
        conditions.setRestoreTimes(InstallInfo.getInstance().getRestoreTimes());
        conditions.setLaunchTimes(InstallInfo.getInstance().getLaunchTimes());
        conditions.setImport(CustomChannelPrefs.getInstance(context).isImportCustomChannel());
        conditions.setInject(CustomChannelPrefs.getInstance(context).isInjectEnabled());

        // The query value is the JSON text of the conditions object appended after the parameter
        // name.
        final Request request = ApiConfig.getInstance().buildInjectRequest("?injectConditions=" + JSON.toJSONString(conditions));
        UmengEventTracker.reportIfNotEmpty(context, "inject_send_request");
        HttpHelper.enqueueConverted(request, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                UmengEventTracker.reportIfNotEmpty(context, "check_inject_fail");
                InjectManager.this.reportFailure(e);
            }

            @Override
            public void onSuccess(Object obj) {
                // A null result means the parser found a nonzero error code or no action; that is
                // treated like "no inject needed" and also marks the work as done.
                if (obj != null && obj instanceof InjectFileInfo) {
                    InjectFileInfo info = (InjectFileInfo)obj;
                    InjectManager.this.reportInjectResult(info);
                    // An MD5 equal to the last applied file means the file is already in place, so
                    // nothing is downloaded.
                    if (!TextUtils.isEmpty(info.getFileMd5())
                            &&  info.getFileMd5().equals(CustomChannelPrefs.getInstance(context).getInjectFileMd5())) {
                        injectDone = true;
                    } else {
                        applyInjectFile(info, reportWhenNodata);
                    }
                } else {
                    injectDone = true;

                    InjectManager.this.reportNoInjectNeeded();
                }
            }
        }, new InjectFileParser());
    }

    /**
     * Returns true when an install time exists or can be set now. With no stored time and no
     * server time offset it returns false and stores nothing. Otherwise it stores the package's
     * first-install time when the restore count is zero or less, or the current server time after
     * any restore.
     */
    private boolean ensureInstallTime() {
        InstallInfo.getInstance().incrementLaunchTimes();

        if(InstallInfo.getInstance().getInstallTime() > 0) {
            return true;
        } else if(!ServerTime.hasServerTimeDiff()) {
            return false;
        }

        long currentTime = ServerTime.getServerTime();

        long installTime = currentTime;
        if(InstallInfo.getInstance().getRestoreTimes() <= 0) {
            installTime = SystemInfo.getFirstInstallTime(context);
        }

        InstallInfo.getInstance().setInstallTime(installTime);

        return true;
    }

    private void reportParseErrorCode(int errcode) {
        UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "fail_inject_parse_errcode_" + errcode);
    }

    /**
     * The event value depends on the failure type: timeouts and parse errors append the exception
     * message, anything else appends its simple class name, and a null exception appends nothing.
     */
    private void reportFailure(Exception e) {
        if(e != null && e instanceof SocketTimeoutException) {
            UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "fail_inject_time_out_" + e.getMessage());
        } else if(e != null && e instanceof ParseException2) {
            UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "fail_inject_parse_fail_" + e.getMessage());
        } else {
            UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "fail_inject" + (e != null ?
                    "_" + e.getClass().getSimpleName() : ""));
        }
    }

    private void reportNoInjectNeeded() {
        UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "success_inject_no");
    }

    /**
     * Uses the same MD5 comparison as the success callback, so the reported event matches whether
     * a download follows.
     */
    private void reportInjectResult(InjectFileInfo info) {
        if (!TextUtils.isEmpty(info.getFileMd5())
                && info.getFileMd5().equals(CustomChannelPrefs.getInstance(context).getInjectFileMd5())) {

            UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "success_inject_no_update");
        } else {
            UmengEventTracker.reportValueIfNotEmpty(context, "check_inject", "success_inject");
        }
    }

    /**
     * Null info is ignored. Download and merge run on a background task, so injectDone becomes
     * true only after they finish, not when this method returns.
     */
    public void applyInjectFile(final InjectFileInfo info, final boolean refresh) {
        if (info != null) {
            new BackgroundTask2<Void, Integer, Void>(){

                @Override
                protected Void doInBackground() {
                    ArrayList<Channel> injectList = ChannelFileParser.downloadChannels(info.getFileUrl(), info.getFileSize(), null, null);
                    // An empty or failed download stops here without touching the custom channels
                    // or the stored MD5, so a later request offering the same file will download
                    // it again.
                    if (!ChannelFileParser.hasChannels(injectList)) {
                        reportDownloadFail();

                        return null;
                    }

                    List<Channel> startToApplyList = ChannelFileParser.filterInjectChannels(injectList);
                    // The filtered inject channels are merged with the existing custom channels;
                    // the result replaces the in-memory list and is written to the custom channel
                    // file.
                    List<Channel> injectDataList = ChannelFileParser.mergeChannels(startToApplyList, CustomChannelManager.getInstance(context).getCustomChannels(), context);

                    CustomChannelManager.getInstance(context).setCustomChannels(injectDataList);

                    CustomChannelManager.getInstance(context).saveChannelsToFile(injectDataList, CustomChannelManager.getInstance(context).getCustomChannelFile());

                    if (!ChannelFileParser.hasChannels(injectList)) {
                        reportDownloadDealFail();
                        CustomChannelManager.getInstance(context).broadcastCustomFailure(3);
                    } else {
                        // The MD5 is stored only after the merged list has been saved, so a later
                        // response with the same MD5 skips the download.
                        CustomChannelPrefs.getInstance(context).setInjectFileMd5(info.getFileMd5());
                        CustomChannelManager.getInstance(context).applyImportIfEnabled();

                        reportDownloadSuccess();
                        injectDone = true;

                        // With refresh true and channels already loaded in ChannelManager, no
                        // success broadcast is sent.
                        if(refresh && ChannelManager.getInstance().hasChannels())
                            return null;

                        // Files with 1000 or more channels send the share-success broadcast
                        // instead of the inject-success one, e.g. 1200 channels go to
                        // broadcastShareSuccess, 999 to broadcastInjectSuccess.
                        if (injectList.size() >= 1000) {
                            CustomChannelManager.getInstance(context).broadcastShareSuccess(3);
                        } else {
                            CustomChannelManager.getInstance(context).broadcastInjectSuccess(3);
                        }
                    }

                    return null;
                }
            }.execute(new Void[0]);

        }
    }

    private void reportDownloadDealFail() {
        UmengEventTracker.reportValueIfNotEmpty(context, "download_inject", "download_inject_deal_inject_fail");
    }

    private void reportDownloadSuccess() {
        UmengEventTracker.reportValueIfNotEmpty(context, "download_inject", "download_inject_success");
    }

    private void reportDownloadFail() {
        UmengEventTracker.reportValueIfNotEmpty(context, "download_inject", "download_inject_fail");
    }

    /**
     * Parses the whole HTTP response itself: a nonzero errcode is reported and yields null, as
     * does a missing or empty action list; otherwise the first action's data becomes the
     * InjectFileInfo.
     */
    class InjectFileParser extends JsonResponseParser {

        @Override
        public Object parse(Response response) throws IOException, ParseException2 {
            return parseResponse(response);
        }

        @Override
        public Object parseData(String data, String timestamp) {
            return parseInfo(data, timestamp);
        }
        public InjectFileInfo parseResponse(Response response) throws IOException, ParseException2 {
            // An empty body raises ParseException2 here, before the try block, so it is not
            // wrapped a second time.
            String content = response.body().string();
            if (TextUtils.isEmpty(content)) {
                throw new ParseException2("The json content is empty");
            }
            try {
                ResponseJson responseJson = JsonUtil.fromJson(content, ResponseJson.class);

                // Any exception inside this block, including one from a null responseJson or from
                // JSON conversion, is caught below and rethrown wrapped in ParseException2.
                if(responseJson.getErrcode() != 0) {
                    reportParseErrorCode(responseJson.getErrcode());
                    return null;
                }

                List<ActionJson> actions = responseJson.getActions();
                if (actions == null || actions.size() == 0) {
                    return null;
                }
                // Only the first action is used; any further actions are ignored.
                ActionJson actionJson = actions.get(0);
                if (actionJson == null) return null;
                // the action's version is kept as the file timestamp
                String timestamp = actionJson.getVersion();
                return parseInfo(actionJson.getData(), timestamp);
            } catch (Exception e) {
                throw new ParseException2(e);
            }
        }

        /**
         * Also reached through parseData, where the timestamp comes from the caller rather than
         * from an action version.
         */
        public InjectFileInfo parseInfo(String json, String timestamp) {
            InjectFileInfo info = JsonUtil.fromJson(json, InjectFileInfo.class);

            info.setTimestamp(timestamp);

            return info;
        }
    }
}
