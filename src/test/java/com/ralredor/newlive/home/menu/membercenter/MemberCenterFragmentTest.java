package com.ralredor.newlive.home.menu.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ralredor.login.ExclusiveLoginManager;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MainMenuListener;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import host.AppHost;

/**
 * The member entry of the menu against the backend stand-in's sign-in, task and coin endpoints:
 * the login QR, a phone scan that logs in, a task claim, a task QR closed, logout and a bad ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberCenterFragmentTest {
    private BackendServer server;
    private MenuHost host;
    private File data;

    /** The menu that hosts a content page as a child fragment. */
    public static class MenuHost extends Fragment implements MainMenuListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(View.generateViewId());
            return layout;
        }

        @Override
        public void refreshMenu() {
        }

        @Override
        public void onContentStart() {
        }

        @Override
        public void onContentPause() {
        }

        @Override
        public void drawBg(Canvas canvas) {
        }

        @Override
        public void onFocusReturned() {
        }
    }

    /** The stand-in with a user, one claimable task, a mall and 100 coins; the app started against it. */
    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        Files.copy(new File("stubs/backend/data/channels.textproto").toPath(), new File(data, "channels.textproto").toPath());
        write(data, "user.json", "{\"userid\":\"u1\",\"nickname\":\"Tester\",\"headImgUrl\":\"\",\"loginDays\":3,\"continuousLoginDays\":2}");
        write(data, "tasks.json", "[{\"name\":\"签到\",\"subTitle\":\"每日看电视\",\"code\":\"TvDailyActive\",\"coin\":10,\"getCoin\":0,\"doneStatus\":1}]");
        write(data, "coins.json", "{\"coin\":100,\"tempCoin\":[]}");
        // The member page's layout document: one group holding the task, and the mall with an
        // item to exchange and a reward (cateType 6).
        write(data, "api/pc/v2/list.json", "{\"errcode\":0,\"data\":[{\"name\":\"任务\",\"adapterType\":2,\"orientation\":1,"
                + "\"columns\":1,\"space\":10,\"baseWidth\":300,\"baseHeight\":150,\"items\":[{\"startIndex\":1,\"columns\":1,"
                + "\"rows\":1,\"attribute\":{\"type\":5,\"code\":\"TvDailyActive\"}}]},"
                + "{\"name\":\"商城\",\"adapterType\":4,\"orientation\":1,\"columns\":2,\"space\":10,\"baseWidth\":300,"
                + "\"baseHeight\":150,\"items\":[{\"startIndex\":1,\"columns\":1,\"rows\":1,\"attribute\":{\"type\":2,\"name\":\"兑换\"}},"
                + "{\"startIndex\":2,\"columns\":1,\"rows\":1,\"attribute\":{\"type\":2,\"name\":\"奖励\",\"cateType\":6}}]}]}");
        server = BackendServer.start(data);
        AppHost.pointAt(server.getHostPort());
        RuntimeEnvironment.getApplication();
        // LiveApplication's ApiConfig.init fetches the endpoints from the stand-in.
        waitFor(() -> ApiConfig.getInstance().getWxQrcodeUrl().startsWith("http://127.0.0.1"));
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().clearLoginState();
        server.stop();
    }

    @Test
    public void notLoggedIn_showsLoginQr_andScanLogsInToUserCoinsAndTasks() throws Exception {
        final View root = showMemberCenter();
        waitFor(() -> qrShown(root) && polledTicket() != null);
        assertTrue(server.getRequests().contains("GET /api/v2/user/wx/qrcode?ticket=&type=vipCenter&code="));
        // Stopping the exclusive-equity poll leaves the QR login poll running.
        ExclusiveLoginManager.getInstance().stopPolling();

        AppStart.get(server, "/scan?ticket=" + polledTicket());
        waitFor(() -> "Tester".equals(text(root, R.id.tv_member_name)));
        assertEquals("u1", LoginManager.getInstance().getUserId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_member_has_logged).getVisibility());
        waitFor(() -> "金币：100".equals(text(root, R.id.tv_member_coin_info)));
        waitFor(() -> "每日看电视".equals(text(root, R.id.tv_coin_event_title)));
        assertEquals("领取", text(root, R.id.tv_coin_event_state));
    }

    @Test
    public void claimingTask_callsEndpointAndRefreshes() throws Exception {
        logIn();
        final View root = showMemberCenter();
        waitFor(() -> "领取".equals(text(root, R.id.tv_coin_event_state)));

        ((View) root.findViewById(R.id.iv_bg_coin_event).getParent()).performClick();
        waitFor(() -> "已完成".equals(text(root, R.id.tv_coin_event_state)));
        assertTrue(server.getRequests().contains("GET /api/task/gainRewards?code=TvDailyActive"));
        waitFor(() -> "金币：110".equals(text(root, R.id.tv_member_coin_info)));
    }

    @Test
    public void closingATasksQr_refreshesThatTask() throws Exception {
        write(data, "tasks.json", "[" + jumpTask("TaskA") + "," + jumpTask("TaskB") + "]");
        write(data, "api/pc/v2/list.json", "{\"errcode\":0,\"data\":[{\"name\":\"任务\",\"adapterType\":2,\"orientation\":1,"
                + "\"columns\":2,\"space\":10,\"baseWidth\":300,\"baseHeight\":150,\"items\":[{\"startIndex\":1,\"columns\":1,"
                + "\"rows\":1,\"attribute\":{\"type\":5,\"code\":\"TaskA\"}},{\"startIndex\":2,\"columns\":1,"
                + "\"rows\":1,\"attribute\":{\"type\":5,\"code\":\"TaskB\"}}]}]}");
        logIn();
        final View root = showMemberCenter();
        waitFor(() -> "未完成".equals(text(root, R.id.tv_coin_event_state)));
        ViewGroup tasks = (ViewGroup) root.findViewById(R.id.iv_bg_coin_event).getParent().getParent();
        for (int i = 0; i < 2; i++) {
            final Fragment[] dialog = new Fragment[1];
            tasks.getChildAt(i).performClick();
            waitFor(() -> (dialog[0] = host.getChildFragmentManager().findFragmentByTag("MemberTaskDialogFragment")) != null
                    && ((DialogFragment) dialog[0]).getDialog() != null);
            ((DialogFragment) dialog[0]).getDialog().cancel();
            // Closing the QR refreshes the task it showed.
            final String refresh = "GET /api/task/get?code=Task" + (char) ('A' + i);
            waitFor(() -> server.getRequests().contains(refresh));
        }
    }

    private static String jumpTask(String code) {
        return "{\"name\":\"" + code + "\",\"subTitle\":\"scan\",\"code\":\"" + code + "\",\"coin\":10,\"getCoin\":0,"
                + "\"doneStatus\":3,\"jumpUrl\":\"http://127.0.0.1/" + code + "\"}";
    }

    @Test
    public void rewardAfterTheExchangeDialogClosed_refreshesWithoutIt() throws Exception {
        // The channel list the reward's login refresh reloads, as the splash loads it.
        AppStart.loadChannels(RuntimeEnvironment.getApplication());
        logIn();
        final View root = showMemberCenter();
        waitFor(() -> root.findViewById(R.id.iv_bg_mall) != null);
        ViewGroup mall = (ViewGroup) root.findViewById(R.id.iv_bg_mall).getParent().getParent();
        final Fragment[] dialog = new Fragment[1];
        mall.getChildAt(0).performClick();
        waitFor(() -> (dialog[0] = host.getChildFragmentManager().findFragmentByTag("ExchangeDialogFragment")) != null);
        ((DialogFragment) dialog[0]).dismiss();

        mall.getChildAt(1).performClick();
        waitFor(() -> (dialog[0] = host.getChildFragmentManager().findFragmentByTag("RewardDialogFragment")) != null);
        ((DialogFragment) dialog[0]).getDialog().findViewById(R.id.btn_member_dialog_ok).performClick();
        // The login is refreshed; the ad config is asked for just before the result is posted.
        waitFor(() -> server.getRequests().stream().anyMatch(request -> request.startsWith("GET /api/v4/ad/config")));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金币：100", text(root, R.id.tv_member_coin_info));
    }

    @Test
    public void logout_clearsSession() throws Exception {
        logIn();
        final View root = showMemberCenter();
        waitFor(() -> "Tester".equals(text(root, R.id.tv_member_name)));

        ((View) root.findViewById(R.id.tv_member_name).getParent().getParent()).performClick();
        final Fragment[] dialog = new Fragment[1];
        waitFor(() -> (dialog[0] = host.getChildFragmentManager().findFragmentByTag("MemberLogoutDialogFragment")) != null);
        ((DialogFragment) dialog[0]).getDialog().findViewById(R.id.btn_member_dialog_ok).performClick();

        waitFor(() -> qrShown(root));
        // (NanoHTTPD logs a request without a query with the one before it on the same connection.)
        assertTrue(server.getRequests().stream().anyMatch(request -> request.startsWith("POST /api/v1/user/logout")));
        assertEquals("", LoginManager.getInstance().getUserId());
        assertTrue(!LoginManager.getInstance().hasLoginCapability());
        assertEquals(View.GONE, root.findViewById(R.id.layout_member_has_logged).getVisibility());
    }

    @Test
    public void badTicket_keepsUserLoggedOut() throws Exception {
        final View root = showMemberCenter();
        waitFor(() -> qrShown(root) && polledTicket() != null);
        // Another poll takes the scanned ticket first, so the server no longer knows the one the TV
        // polls with.
        String ticket = polledTicket();
        AppStart.get(server, "/scan?ticket=" + ticket);
        AppStart.get(server, "/api/v1/user/wx/login?ticket=" + ticket);

        waitFor(() -> "二维码获取失败，请稍后重试".equals(text(root, R.id.tv_member_login_state_tip)));
        assertEquals("", LoginManager.getInstance().getUserId());
        assertTrue(!LoginManager.getInstance().hasLoginCapability());
        assertEquals(View.GONE, root.findViewById(R.id.layout_member_has_logged).getVisibility());
    }

    private View showMemberCenter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new MenuHost();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        host.getChildFragmentManager().beginTransaction()
                .add(host.getView().getId(), MemberCenterFragment.newInstance()).commitNow();
        return host.getView();
    }

    /** A stored session, as a finished QR login leaves it: a ticket scanned and polled at the stand-in. */
    private void logIn() throws Exception {
        JSONObject login = AppStart.logIn(server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("user_id", login.getString("userid")).putString("authorization", login.getString("authorization"))
                .putString("nickname", "Tester").commit();
    }

    /** The ticket the TV polls the login with, once it does. */
    private String polledTicket() {
        String poll = "GET /api/v1/user/wx/login?ticket=";
        for (String request : server.getRequests()) {
            if (request.startsWith(poll)) {
                return request.substring(poll.length());
            }
        }
        return null;
    }

    private static void write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean qrShown(View root) {
        ImageView qr = root.findViewById(R.id.iv_member_login_qr);
        return qr != null && qr.isShown() && qr.getDrawable() != null;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
