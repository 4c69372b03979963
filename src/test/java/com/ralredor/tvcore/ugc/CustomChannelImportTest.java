package com.ralredor.tvcore.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.epg.model.VideoStream;
import com.ralredor.tvcore.ugc.channelcheck.ChannelCheckManager;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ugc.sdcard.SdCardChannelImporter;
import com.ralredor.tvcore.ugc.upan.UPanMountReceiver;
import com.ralredor.tvcore.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Channel files from the SD card and a USB drive are imported into the official channels of the
 * same name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomChannelImportTest {
    private BackendServer server;
    private Context context;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singletons keep the context of an earlier test's application.
        for (Class<?> c : new Class<?>[]{CustomChannelManager.class, CustomChannelPrefs.class, ChannelCheckManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        File data = Files.createTempDirectory("backend").toFile();
        write(new File(data, "channels.textproto"), "err_code: 0\n"
                + "data { id: 1 name: \"央视\" type: \"cctv\"\n"
                + "  channels { id: \"c1\" name: \"CCTV-1\" device_mask: 3 streams { url: \"http://127.0.0.1/live/cctv1.m3u8\" } }\n"
                + "  channels { id: \"c2\" name: \"CCTV-2\" device_mask: 3 streams { url: \"http://127.0.0.1/blocked/cctv2.m3u8\" } } }\n");
        server = BackendServer.start(data);

        AppStart.apiPrefs(context).edit()
                .putString("channels", "http://" + server.getHostPort() + "/api/v3/channels")
                .commit();
        AppStart.initNetwork(context);
        AppStart.loadChannels(context);

        IntentFilter filter = new IntentFilter("com.ralredor.base.action.SHOW_ADD_MODE_SELECT");
        filter.addAction("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the broadcast of that action and source type. */
    private Intent await(String action, int type) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : new ArrayList<>(received)) {
                if (action.equals(intent.getAction())
                        && intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", -2) == type) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action + " of type " + type);
    }

    private static List<String> urls(Channel channel) {
        List<String> urls = new ArrayList<>();
        for (VideoStream stream : channel.getStreams()) {
            urls.add(stream.getUrl());
        }
        return urls;
    }

    @Test
    public void sdCardChannelFileIsOfferedAndMergedIntoOfficialChannels() throws Exception {
        write(new File(FileUtils.getStorageDir(context, "channel"), "channel.txt"),
                "央视,#genre#\nCCTV-1,http://127.0.0.1/sd/cctv1.m3u8\n我的频道,http://127.0.0.1/sd/mine.m3u8\n");

        SdCardChannelImporter.promptAddMode(context);
        await("com.ralredor.base.action.SHOW_ADD_MODE_SELECT", 2);
        // "retain" in the add-mode dialog of the main screen
        CustomChannelManager.getInstance(context).setChannelType(0);
        assertEquals(1, await("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS", 2)
                .getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", -1));
        await("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS", -1);

        Channel official = ChannelManager.getInstance().getChannelById("c1");
        assertTrue(official.isImport());
        assertEquals("[http://127.0.0.1/sd/cctv1.m3u8]", urls(official).toString());
        assertFalse(ChannelManager.getInstance().getChannelById("c2").isImport());
        assertEquals(2, CustomChannelManager.getInstance(context).getImportedChannels().size());

        // The same files don't ask again.
        received.clear();
        SdCardChannelImporter.promptAddMode(context);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void mountedUsbDriveTvTxtImports() throws Exception {
        File drive = Files.createTempDirectory("usb").toFile();
        write(new File(drive, "tv/tv.txt"), "CCTV-2,http://127.0.0.1/usb/cctv2.m3u8#http://127.0.0.1/usb/cctv2b.m3u8\n");

        new UPanMountReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        await("com.ralredor.base.action.SHOW_ADD_MODE_SELECT", 0);
        // "delete" in the add-mode dialog: the drive's channels replace the saved ones
        CustomChannelManager.getInstance(context).setShareCodeType(1);
        assertEquals(1, await("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS", 0)
                .getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", -1));
        await("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS", -1);

        assertEquals("[http://127.0.0.1/usb/cctv2.m3u8, http://127.0.0.1/usb/cctv2b.m3u8]",
                urls(ChannelManager.getInstance().getChannelById("c2")).toString());
    }
}
