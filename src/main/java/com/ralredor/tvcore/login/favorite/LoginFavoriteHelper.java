/*
 * Keeps the user's channel favorites in step with a server and queues any change that fails so it
 * can be replayed later. Failed adds and deletes are stored as keys in two in-memory sets,
 * mirrored into a preferences store under "FAVORITE_ADD" and "FAVORITE_DEL", and reloaded by the
 * constructor. The constructor then replays both queues in the background, and a two-count latch
 * makes fetchFavorites wait until both replays report back. The fetch merges the server list with
 * the queues, and a separate path turns a Base64 JSON asset of legacy favorites into a key map.
 */
package com.ralredor.tvcore.login.favorite;

import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResponseParser;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.epg.model.BaseJson;
import com.ralredor.tvcore.login.favorite.entity.FavoriteAddInfo;
import com.ralredor.tvcore.login.favorite.entity.FavoriteInfo;
import com.ralredor.tvcore.login.favorite.entity.ResponseGetInfo;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFavoriteHelper {
    /**
     * The constructor's Context parameter; migrateOldFavorites and readAssetFile use the Context
     * passed to them instead.
     */
    private Context context;
    /**
     * Keys of adds that failed to reach the server; null until something is stored or queued, so
     * every reader checks for null first.
     */
    private Set<String> pendingAdds;
    /**
     * Keys of deletes that failed to reach the server; addChannel and addChannels drop any key
     * here that a later add undoes.
     */
    private Set<String> pendingDels;
    private PrefsHelper cache;

    /**
     * Two counts, one for the add replay and one for the delete replay; it only counts down, so
     * once both replays report back every later fetchFavorites call goes straight through.
     */
    private final CountDownLatch latch = new CountDownLatch(2);


    public LoginFavoriteHelper(Context context) {
        this.context = context;
        this.cache = new PrefsHelper(context, "NEW_FAVORITE");
        Set<String> storedAdds = cache.getStringSet("FAVORITE_ADD");
        // The stored set is copied into a CopyOnWriteArraySet because the background replay and
        // later callbacks iterate and change it on different threads.
        this.pendingAdds = storedAdds == null ? null : new CopyOnWriteArraySet<>(storedAdds);
        Set<String> storedDels = cache.getStringSet("FAVORITE_DEL");
        this.pendingDels = storedDels == null ? null : new CopyOnWriteArraySet<>(storedDels);

        Logger.info("LoginFavoriteHelper", "add cache:" + pendingAdds);
        Logger.info("LoginFavoriteHelper", "del cache:" + pendingDels);

        // Each branch below counts the latch down once when there is nothing to send, or once from
        // the request callback when there is, whether that request succeeds or fails.
        new BackgroundTask2<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {
                if (pendingAdds != null && !pendingAdds.isEmpty()) {
                    List<FavoriteInfo> pendingAddsList = new ArrayList<>();
                    for (String pendingAdd : pendingAdds) {
                        if (!TextUtils.isEmpty(pendingAdd)) {
                            // Keys that FavoriteConverter cannot turn back into a FavoriteInfo are
                            // skipped rather than sent.
                            FavoriteInfo favoriteInfo = FavoriteConverter.fromKey(pendingAdd);
                            if (favoriteInfo != null) {
                                pendingAddsList.add(favoriteInfo);
                            }
                        }
                    }
                    // If no stored key could be converted, no request is made, so the count is
                    // released here instead of by a callback.
                    if (pendingAddsList.isEmpty()) {
                        latch.countDown();
                    } else {
                    addChannels(pendingAddsList, new FavoriteCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // Only an errcode of 0 clears the queue and its stored copy; on any
                            // other result the keys stay queued for the next start.
                            if (response != null && ((BaseJson) response).getErrcode() == 0) {
                                pendingAdds.clear();
                                cache.removeKey("FAVORITE_ADD");
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailure() {
                            latch.countDown();
                        }
                    });
                    }
                } else {
                    latch.countDown();
                }
                if (pendingDels != null && !pendingDels.isEmpty()) {
                    List<FavoriteInfo> pendingDelsList = new ArrayList<>();
                    for (String pendingDel : pendingDels) {
                        if (!TextUtils.isEmpty(pendingDel)) {
                            FavoriteInfo favoriteInfo = FavoriteConverter.fromKey(pendingDel);
                            if (favoriteInfo != null) {
                                pendingDelsList.add(favoriteInfo);
                            }
                        }
                    }

                    if (pendingDelsList.isEmpty()) {
                        latch.countDown();
                    } else {
                    deleteChannels(pendingDelsList, new FavoriteCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (response != null && ((BaseJson) response).getErrcode() == 0) {
                                pendingDels.clear();
                                cache.removeKey("FAVORITE_DEL");
                            }
                            pendingDels.clear();
                            latch.countDown();
                        }

                        @Override
                        public void onFailure() {
                            latch.countDown();
                        }
                    });
                    }
                } else {
                    latch.countDown();
                }
                return null;
            }
        }.execute();
    }


    /**
     * Waits for the startup replay, then requests the server list and passes the callback a set of
     * favorite keys or a failure.
     */
    public void fetchFavorites(FavoriteCallback callback) {
        new BackgroundTask2<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
                    // If the wait is interrupted, the fetch still goes ahead without waiting for
                    // the replay to finish.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ResultCallback response = new ResultCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }

                        ResponseGetInfo getInfo = (ResponseGetInfo) response;

                        if (getInfo.getErrcode() != 0) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        // The result holds queued adds plus each server item whose key is not
                        // queued for deletion, so changes that have not reached the server still
                        // show up; for example, server keys {A, B}, pending adds {C} and pending
                        // deletes {B} give {A, C}.
                        Set<String> result = new HashSet<>();
                        if (pendingAdds != null && !pendingAdds.isEmpty()) {
                            result.addAll(pendingAdds);
                        }
                        List<FavoriteAddInfo> data = getInfo.getData();
                        if (data != null && !data.isEmpty()) {
                            for (FavoriteInfo item : data) {
                                String favoriteKey = FavoriteConverter.toKey(item);
                                if (!TextUtils.isEmpty(favoriteKey) && (pendingDels == null || !pendingDels.contains(favoriteKey))) {
                                    result.add(favoriteKey);
                                }

                            }
                        }

                        // 成功结果，包括空列表
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                };
                // ResponseGetInfoParser returns null for a body it cannot parse, which onSuccess
                // above reports as a failure.
                HttpHelper.enqueueConverted(ApiConfig.getInstance().buildFavoriteGetRequest(), response, new ResponseGetInfoParser());
                return null;
            }
        }.execute();
    }

    /**
     * Turns the HTTP body into a ResponseGetInfo; any exception while reading or parsing gives
     * null instead of an error.
     */
    class ResponseGetInfoParser implements ResponseParser {

        @Override
        public ResponseGetInfo parse(Response httpResponse) {
            ResponseGetInfo responseGetInfo = null;
            try {
                responseGetInfo = JsonUtil.fromJson(httpResponse.body().string(), ResponseGetInfo.class);
            } catch (Exception e) {
            }
            return responseGetInfo;
        }
    }

    /**
     * Adds one channel on the server; the channel id and name go into the request builder, and the
     * body is empty JSON.
     */
    public void addChannel(FavoriteInfo channel, FavoriteCallback callback) {
        if (channel == null) {
            return;
        }
        // 当前操作已经删除，则删除保存冲突的删除操作
        if (pendingDels != null && !pendingDels.isEmpty()) {
            pendingDels.remove(FavoriteConverter.toKey(channel));
            cache.putStringSet("FAVORITE_DEL", pendingDels);
        }

        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, "");
        final ResultCallback response = new ResultCallback() {
            // Called on a network error, a null result or a non-zero errcode: it queues the key
            // and saves the queue, so the next constructor run sends it again through addChannels.
            private void fail() {
                Logger.info("LoginFavoriteHelper", "add channel fail");
                // add到本地
                if (pendingAdds == null) {
                    pendingAdds = new CopyOnWriteArraySet<>();
                }
                pendingAdds.add(FavoriteConverter.toKey(channel));
                cache.putStringSet("FAVORITE_ADD", pendingAdds);

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Exception e) {
                fail();
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    fail();
                } else {
                    if (((BaseJson) response).getErrcode() != 0) {
                        fail();
                    } else {
                        //add成功
                        Logger.info("LoginFavoriteHelper", "add channel success");
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
            }
        };
        HttpHelper.enqueueConverted(ApiConfig.getInstance().buildFavoriteAddRequest(channel.getChannelId(), channel.getChannelName(), requestBody), response, new BaseJsonParser());
    }

    /**
     * Sends several channels in one sync request, with the list serialized as the JSON body; a
     * null or empty list returns without calling the callback.
     */
    public void addChannels(List<FavoriteInfo> channels, FavoriteCallback callback) {
        if (channels == null || channels.isEmpty()) {
            return;
        }

        if (pendingDels != null && !pendingDels.isEmpty()) {
            for (FavoriteInfo channel : channels) {
                if (channel != null) {

                    pendingDels.remove(FavoriteConverter.toKey(channel));
                }
            }

            // The trimmed delete queue is saved before the request, so the conflict removal holds
            // even if the app stops before a reply arrives.
            cache.putStringSet("FAVORITE_DEL", pendingDels);
        }
        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, JsonUtil.toJson(channels));
        final ResultCallback response = new ResultCallback() {
            private void fail() {
                Logger.info("LoginFavoriteHelper", "add channels fail");
                // add到本地
                if (pendingAdds == null)
                    pendingAdds = new CopyOnWriteArraySet<>();
                // Every non-null channel of the batch is queued, so one failed batch request
                // re-queues the whole batch.
                for (FavoriteInfo channel : channels) {
                    if (channel == null) {
                        continue;
                    }
                    pendingAdds.add(FavoriteConverter.toKey(channel));
                }
                cache.putStringSet("FAVORITE_ADD", pendingAdds);

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Exception e) {
                fail();
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    fail();
                } else {
                    if (((BaseJson) response).getErrcode() != 0) {
                        fail();
                    } else {
                        //add成功
                        Logger.info("LoginFavoriteHelper", "add channels success");
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
            }
        };
        HttpHelper.enqueueConverted(ApiConfig.getInstance().buildFavoriteSyncRequest(requestBody), response, new BaseJsonParser());
    }

    /**
     * Deletes channels in one request that carries their ids as one comma-joined string; a null or
     * empty list returns without calling the callback.
     */
    public void deleteChannels(List<FavoriteInfo> channels, FavoriteCallback callback) {
        if (channels == null || channels.isEmpty()) {
            return;
        }

        StringBuilder favoriteId = new StringBuilder();
        for (FavoriteInfo channel : channels) {
            if (channel != null) {
                // Each id is followed by a comma, so ids 12 and 34 give "12,34," with a trailing
                // comma.
                favoriteId.append(channel.getChannelId() + ",");

                if (pendingAdds != null && !pendingAdds.isEmpty()) {
                    // A queued add for a channel being deleted is dropped, so the replay cannot
                    // restore it.
                    pendingAdds.remove(FavoriteConverter.toKey(channel));
                }
            }
        }
        if (pendingAdds != null) {
            cache.putStringSet("FAVORITE_ADD", pendingAdds);
        }

        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, "");
        final ResultCallback response = new ResultCallback() {
            // Queues the key of every non-null channel in the batch so the constructor's replay
            // retries the delete.
            private void fail() {
                Logger.info("LoginFavoriteHelper", "del channels fail");

                if (pendingDels == null) {
                    pendingDels = new CopyOnWriteArraySet<>();
                }

                for (FavoriteInfo channel : channels) {
                    if (channel == null) {
                        continue;
                    }
                    pendingDels.add(FavoriteConverter.toKey(channel));
                }
                cache.putStringSet("FAVORITE_DEL", pendingDels);

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Exception e) {
                fail();
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    fail();
                } else {
                    if (((BaseJson) response).getErrcode() != 0) {
                        fail();
                    } else {
                        //del成功
                        Logger.info("LoginFavoriteHelper", "del channels success");
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
            }
        };
        HttpHelper.enqueueConverted(ApiConfig.getInstance().buildFavoriteDelRequest(requestBody, favoriteId.toString()), response, new BaseJsonParser());
    }

    /**
     * Turns the HTTP body into a BaseJson for the add, sync and delete calls; any exception gives
     * null, which the callbacks handle as a failure.
     */
    class BaseJsonParser implements ResponseParser {

        @Override
        public BaseJson parse(Response httpResponse) {
            BaseJson baseJson = null;
            try {
                baseJson = JsonUtil.fromJson(httpResponse.body().string(), BaseJson.class);
            } catch (Exception e) {
            }
            return baseJson;
        }
    }

    /**
     * Empties both in-memory queues and asks the preferences helper to clear everything it holds;
     * the latch is untouched, so fetches are not held back again.
     */
    public void clear() {
        if (pendingAdds != null) {
            pendingAdds.clear();
        }
        if (pendingDels != null) {
            pendingDels.clear();
        }
        cache.clearAll();
    }


    public interface OldFavoritesCallback {
        void onSuccess(Map<String, String> channels);

        void onFailure();
    }

    /**
     * Runs on the shared thread pool and reports on onPostExecute, where a null or empty map goes
     * to onFailure and anything else goes to onSuccess.
     */
    public void migrateOldFavorites(final Context context, final OldFavoritesCallback callback) {
        new BackgroundTask2<Void, Void, Map<String, String>>() {

            @Override
            protected Map<String, String> doInBackground() {
                Map<String, String> maps = null;
                try {
                    // The asset text is Base64 decoded into a JSON array of objects that have
                    // "id", "name" and "num" fields.
                    String string = readAssetFile(context, "oldFavorite");
                    String json = new String(Base64.decode(string, Base64.NO_WRAP));
                    Log.e("LoginFavoriteHelper", "json:" + json);
                    // An empty decode result ends the work with null, which onPostExecute reports
                    // as a failure.
                    if (TextUtils.isEmpty(json)) {
                        return null;
                    }
                    JSONArray jsonArray = new JSONArray(json);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Map<String, String> parsed = new HashMap<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject favorite = jsonArray.getJSONObject(i);
                            if (favorite == null) {
                                continue;
                            }

                            // getString and getInt throw when a field is missing, and the catch
                            // below then drops the whole map, not only that entry.
                            String id = favorite.getString("id");
                            String name = favorite.getString("name");
                            int position = favorite.getInt("num");
                            // The key is the int sum of three String hash codes, with overflow
                            // wrapping around, turned into decimal text; the int addition is done
                            // before the string concatenation because the expression is evaluated
                            // left to right.
                            int keyPre = ("" + id).hashCode() + ("" + name).hashCode();
                            int keyM = ("" + position).hashCode();
                            String key = keyPre + keyM + "";
                            if (!TextUtils.isEmpty(key)) {
                                // Each value is "id:name"; entries whose keys collide overwrite
                                // each other, and the last one wins.
                                parsed.put(key, id + ":" + name);
                            }

                        }
                        maps = parsed;
                    }
                } catch (Exception e) {
                    Log.e("LoginFavoriteHelper", "", e);
                }
                return maps;
            }

            @Override
            protected void onPostExecute(Map<String, String> response) {
                if (response == null || response.size() <= 0) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
                super.onPostExecute(response);
            }
        }.executeOnExecutor(BackgroundTask2.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the asset's lines joined with no separators between them, or null if the file cannot
     * be opened or read; both streams are closed in every case.
     */
    private String readAssetFile(Context context, String filename) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            String result = null;
            in = context.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuffer sb = new StringBuffer();
            try {
                // Dropping line breaks leaves the Base64 text in one piece for the NO_WRAP decode
                // in migrateOldFavorites.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (IOException e) {
                Logger.errorWithThrowable("LoginFavoriteHelper", "", e);
            }
            return result;
        } catch (IOException e) {
            Logger.errorWithThrowable("LoginFavoriteHelper", "", e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(reader);
        }
        return null;
    }
}
