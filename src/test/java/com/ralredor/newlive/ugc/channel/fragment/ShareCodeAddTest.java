package com.ralredor.newlive.ugc.channel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.NumberKeyBoard;
import com.ralredor.newlive.home.fragment.CommonDialogFragment;
import com.ralredor.newlive.home.menu.addcustom.AddCustomFragment;
import com.ralredor.newlive.main.LiveApplication;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.manager.ChannelFileParser;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.uicompat.scale.ScaleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A share code typed on the keypad of the menu's "add custom" page is looked up on the backend
 * stand-in; a known code downloads and imports its file, an unknown one shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareCodeAddTest {
    private BackendServer server;
    private FragmentActivity activity;
    private NumberKeyBoard keyBoard;
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{CustomChannelManager.class, CustomChannelPrefs.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field appContext = LiveApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, context);
        ScaleHelper.init(RuntimeEnvironment.getApplication());

        File data = Files.createTempDirectory("backend").toFile();
        File share = new File(data, "share/123456.txt");
        share.getParentFile().mkdirs();
        Files.write(share.toPath(), "CCTV-1,http://127.0.0.1/share/cctv1.m3u8\n我的频道,http://127.0.0.1/share/mine.m3u8\n"
                .getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);
        AppStart.apiPrefs(context).edit()
                .putString("channelShared", "http://" + server.getHostPort() + "/api/v2/channelShared").commit();
        HttpHelper.init(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request());
            }
        });

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddCustomFragment page = AddCustomFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        page.onFragmentFocus();
        keyBoard = activity.findViewById(R.id.nkb_share_code);
        assertTrue(keyBoard.hasFocus());

        // The main screen's part: the add-mode choice, then the import result.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ShareCodeDialogs.showShareCodeConfirm(CustomChannelManager.getInstance(context).getShareCode(),
                        intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 0), activity.getSupportFragmentManager());
            }
        }, new IntentFilter("com.ralredor.base.action.SHOW_ADD_MODE_SELECT"));
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(String code) {
        for (char digit : code.toCharArray()) {
            int keyCode = KeyEvent.KEYCODE_0 + (digit - '0');
            keyBoard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            keyBoard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private CommonDialogFragment confirmDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialogFragment) {
                return (CommonDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void knownShareCodeDownloadsAndImportsItsFile() throws Exception {
        type("123456");
        for (int i = 0; i < 250 && confirmDialog() == null; i++) {
            idle();
        }
        // "retain" the custom channels saved before
        confirmDialog().getView().findViewById(R.id.btn_common_dialog_ok).performClick();
        // the share code import's result (type 1), not the rebuild's (type -1)
        Intent result = null;
        for (int i = 0; i < 250 && result == null; i++) {
            idle();
            for (Intent intent : results) {
                if (intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", -2) == 1) {
                    result = intent;
                }
            }
        }
        assertEquals(1, result.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", -1));
        assertTrue(server.getRequests().contains("GET /api/v2/channelShared?code=123456"));
        assertTrue(server.getRequests().toString().contains("GET /share/123456.txt"));
        List<String> names = new ArrayList<>();
        for (Channel channel : ChannelFileParser.parseFile(ChannelFileParser.getChannelFile(activity))) {
            names.add(channel.getName());
        }
        assertEquals("[CCTV-1, 我的频道]", names.toString());
    }

    @Test
    public void unknownShareCodeShowsTheFailure() throws Exception {
        type("654321");
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_txt);
        assertEquals(activity.getString(R.string.share_code_error_tio), text.getText().toString());
        assertEquals(null, confirmDialog());
    }
}
