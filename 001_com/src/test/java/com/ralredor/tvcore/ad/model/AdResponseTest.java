package com.ralredor.tvcore.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.util.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The ad config parses as AdManager parses it, and survives the cache file AdManager writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // LiveApplication is not in the build yet
public class AdResponseTest {
    private static final String RESPONSE = "{\"errcode\":0,\"data\":{"
            + "\"quit\":[{\"name\":\"q\",\"type\":1,\"bgPicUrl\":\"http://127.0.0.1/q.png\",\"jumpType\":1,"
            + "\"jumpChannelId\":\"cctv5\",\"deliveryType\":1,\"tagCode\":[\"unlogin\"]}],"
            + "\"right\":{\"delayTime\":1000,\"interval\":2000,\"totalCount\":3,"
            + "\"materials\":[{\"type\":2,\"bgPicUrl\":\"http://127.0.0.1/r.png\",\"duration\":500}]},"
            + "\"drainage\":[{\"picUrl\":\"http://127.0.0.1/d.png\",\"jump\":{\"apkName\":\"com.example.app\","
            + "\"apkUrl\":\"http://127.0.0.1/a.apk\",\"apkMd5\":\"0a1b\",\"apkSize\":1024}}],"
            + "\"userTagCode\":[\"newuser\"]}}";

    @Test
    public void responseParsesAndSurvivesTheCache() {
        ServerTime.initPrefs(RuntimeEnvironment.getApplication());
        AdResponse response = JsonUtil.fromJson(RESPONSE, AdResponse.class);
        assertEquals(0, response.getErrcode());

        // AdManager caches the data as JSON and reads it back on the next start
        Ad ad = JsonUtil.fromJson(JsonUtil.toJson(response.getData()), Ad.class);

        ExitRecommend quit = ad.getQuit().get(0);
        assertTrue(quit.isSingle());
        assertFalse(quit.isCollection());
        assertTrue(quit.isLoginAd());
        assertEquals("cctv5", quit.getJumpChannelId());
        assertEquals(1000L, ad.getRight().getDelayTime());
        assertEquals(2, ad.getRight().getMaterials().get(0).getType());
        Drainage drainage = ad.getDrainage().get(0);
        assertEquals("com.example.app", AdJumpHelper.getPackageName(drainage.getJump()));
        assertEquals(1024L, AdJumpHelper.getFileSize(drainage.getJump()));
        assertEquals("0a1b", drainage.getLabel());
        assertEquals("newuser", ad.getUserTagCode().get(0));
    }
}
