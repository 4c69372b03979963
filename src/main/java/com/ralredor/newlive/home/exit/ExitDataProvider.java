/*
 * Supplies the exit prompt content. It first applies a cached JSON copy from the app's files
 * directory, then asks the server for a fresh document and, on success, caches and applies that
 * instead. Both paths end in saveResponse, which hands the parsed ExitResponse to ExitConfigStore
 * and marks it available. The request carries the document name and a version derived from the
 * exit URL, and one shared instance serves the whole app.
 */
package com.ralredor.newlive.home.exit;

import okhttp3.RequestBody;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.base.callback.ResultCallback;
import com.ralredor.base.log.Logger;
import com.ralredor.base.task.AsyncTaskCompat;
import com.ralredor.newlive.config.ConfigManager;
import com.ralredor.newlive.core.AppConstants;
import com.ralredor.newlive.home.logic.BaseDataProvider;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.net.NetworkManager;
import com.ralredor.tvcore.net.ResponseHelper;

import java.io.File;
import java.io.IOException;

/**
 * 退出提示.
 */
public class ExitDataProvider extends BaseDataProvider<ExitResponse> {

  private static ExitDataProvider instance;

  private ExitDataProvider(Context context) {
    super(context);
  }

  /**
   * Double-checked lazy creation; the Context passed on the first call is the one kept, and later
   * arguments are ignored.
   */
  public static ExitDataProvider getInstance(Context context) {
    if (instance == null) {
      synchronized (ExitDataProvider.class) {
        if (instance == null) {
          instance = new ExitDataProvider(context);
        }
      }
    }
    return instance;
  }

  public String getExitUrl() {
    return NetworkManager.getInstance().getExitUrl();
  }

  /**
   * The cache load comes first so a stored prompt can be applied before the network answers; a
   * read failure is logged and the request still goes out.
   */
  public void loadData() {
    try {
      String cacheData = readCache();
      if (!TextUtils.isEmpty(cacheData)) {
        // Malformed cached JSON yields null here, which saveResponse then skips.
        ExitResponse result = parseResponse(cacheData);
        saveResponse(result);
        Logger.info("ExitDataProvider", "Load from cache.");
      }
    } catch (IOException e) {
      Logger.error("ExitDataProvider", "load", e);
    }
    requestExitPrompt();
  }

  private void requestExitPrompt() {
    CustomServiceBody customServiceBody = new CustomServiceBody();
    customServiceBody.setDocument("exit_prompt");
    customServiceBody.setVersion(VersionUtils.getVersion(getExitUrl()));
    RequestBody customBody = RequestBody.create(AppConstants.MEDIA_TYPE_JSON,
        JsonUtil.toJson(customServiceBody));
    ResponseHelper
        .enqueue(NetworkManager.getInstance().customServiceRequest(customBody), ExitResponse.class,
            new ResultCallback() {
          // Request failures are dropped without action; only a successful ExitResponse changes
          // anything.
          @Override
          public void onError(Exception e) {

          }

          @Override
          public void onResult(Object result) {
            if (result != null && result instanceof ExitResponse) {
              final ExitResponse response = (ExitResponse) result;
              new AsyncTaskCompat() {

                @Override
                protected Object runInBackground() {
                  return saveAndApply();
                }

                // The cache is written before the response is applied. If writing fails, the value
                // stored under the exit URL key in ConfigManager is set to an empty string, and
                // the response is still applied.
                protected Void saveAndApply() {
                  try {
                    ExitDataProvider.this.saveCache(JsonUtil.toJson(response));
                  } catch (Exception e) {
                    Logger.info("ExitDataProvider", "", e);
                    ConfigManager.getInstance().put(ExitDataProvider.this.getExitUrl(), "");
                  }

                  ExitDataProvider.this.saveResponse(response);
                  return null;
                }
              }.execute(new Void[0]);
            }
          }
        });
  }

  public void saveResponse(ExitResponse result) {
    if (result != null) {
      ExitConfigStore.getInstance()
          .setExitResponse(result, context);
      ExitConfigStore.getInstance().setAvailable(true);
    }
  }

  @Override
  protected String getCachePath() {
    // The cache file lives in the app's internal files directory as exit_document.data and is read
    // and written through the base provider's readCache and saveCache.
    return context.getFilesDir().toString() + File.separator + "exit_document.data";
  }

  protected ExitResponse parseResponse(String cacheJson) {
    ExitResponse response = null;

    try {
      response = JsonUtil.fromJson(cacheJson, ExitResponse.class);
    } catch (Exception e) {
      Logger.error("ExitDataProvider", "", e);
    }
    return response;
  }

  /**
   * Serialized with JsonUtil into the JSON request body, naming the requested document and its
   * version.
   */
  public static class CustomServiceBody {

    private String document;
    private String version;

    public String getDocument() {
      return document;
    }

    public void setDocument(String document) {
      this.document = document;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }
  }
}
