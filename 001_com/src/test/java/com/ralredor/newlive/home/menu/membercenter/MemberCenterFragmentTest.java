package com.ralredor.newlive.home.menu.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.ralredor.appengine.net.HttpEngine;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MainMenuListener;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The member entry of the menu against local sign-in, task and coin endpoints: the login QR, a
 * phone scan that logs in, a task claim, logout and a bad ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1920dp-h1080dp-mdpi") // LiveApplication is not in the build yet
public class MemberCenterFragmentTest {
    private MemberBackend backend;
    private MenuHost host;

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

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend = new MemberBackend();
        backend.pointApiConfigHere(context);
        // As LiveApplication starts them.
        AppInfoHolder.init(context, "com.belviza.tvlive2.beta", "YOUR_APP_KEY", "1.8.7", 164, "0");
        InstallInfo.getInstance().init(context, "fresh");
        HttpEngine.getInstance().setClient(null);
        LoginManager.getInstance().init(context, "YOUR_APP_KEY");
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().clearLoginState();
        backend.stop();
    }

    @Test
    public void notLoggedIn_showsLoginQr_andScanLogsInToUserCoinsAndTasks() throws Exception {
        final View root = showMemberCenter();
        waitFor(() -> qrShown(root) && polling(backend.lastTicket()));
        assertTrue(backend.requests.contains("GET /api/v2/user/wx/qrcode?ticket=&type=vipCenter&code="));

        scan(backend.lastTicket());
        waitFor(() -> "Tester".equals(text(root, R.id.tv_member_name)));
        assertEquals("u1", LoginManager.getInstance().getUserId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_member_has_logged).getVisibility());
        waitFor(() -> "金币：100".equals(text(root, R.id.tv_member_coin_info)));
        waitFor(() -> "每日看电视".equals(text(root, R.id.tv_coin_event_title)));
        assertEquals("领取", text(root, R.id.tv_coin_event_state));
    }

    @Test
    public void claimingTask_callsEndpointAndRefreshes() throws Exception {
        logInAs("u1");
        final View root = showMemberCenter();
        waitFor(() -> "领取".equals(text(root, R.id.tv_coin_event_state)));

        ((View) root.findViewById(R.id.iv_bg_coin_event).getParent()).performClick();
        waitFor(() -> "已完成".equals(text(root, R.id.tv_coin_event_state)));
        assertTrue(backend.requests.contains("GET /api/task/gainRewards?code=TvDailyActive"));
        waitFor(() -> "金币：110".equals(text(root, R.id.tv_member_coin_info)));
    }

    @Test
    public void logout_clearsSession() throws Exception {
        logInAs("u1");
        final View root = showMemberCenter();
        waitFor(() -> "Tester".equals(text(root, R.id.tv_member_name)));

        ((View) root.findViewById(R.id.tv_member_name).getParent().getParent()).performClick();
        final Fragment[] dialog = new Fragment[1];
        waitFor(() -> (dialog[0] = host.getChildFragmentManager().findFragmentByTag("MemberLogoutDialogFragment")) != null);
        ((DialogFragment) dialog[0]).getDialog().findViewById(R.id.btn_member_dialog_ok).performClick();

        waitFor(() -> qrShown(root));
        assertTrue(backend.requests.contains("POST /api/v1/user/logout"));
        assertEquals("", LoginManager.getInstance().getUserId());
        assertTrue(!LoginManager.getInstance().hasLoginCapability());
        assertEquals(View.GONE, root.findViewById(R.id.layout_member_has_logged).getVisibility());
    }

    @Test
    public void badTicket_keepsUserLoggedOut() throws Exception {
        final View root = showMemberCenter();
        waitFor(() -> qrShown(root) && polling(backend.lastTicket()));
        // The server no longer knows the ticket the TV polls with.
        backend.tickets.clear();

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

    /** A stored session, as a finished QR login leaves it. */
    private void logInAs(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("authorization", "auth-1")
                .putString("nickname", "Tester").commit();
    }

    /** The phone's request after scanning the QR. */
    private void scan(String ticket) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url("/scan?ticket=" + ticket)).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The QR of a ticket from the server is up and the TV polls with that ticket. */
    private boolean polling(String ticket) {
        return backend.requests.contains("GET /api/v1/user/wx/login?ticket=" + ticket);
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

    /**
     * The sign-in, task and coin endpoints on 127.0.0.1, answered from the state below: a QR ticket
     * that a request to /scan marks scanned (as a phone would), user info for the scanned ticket's
     * user, one claimable task and the user's coins.
     */
    static class MemberBackend {
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        /** Issued tickets and whether a phone has scanned them; a ticket not here is bad. */
        final Map<String, Boolean> tickets = new ConcurrentHashMap<>();
        private final HttpServer server;
        private int ticketCount;
        private int coin = 100;
        private int taskStatus = 1; // 1 claimable, 2 done

        MemberBackend() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } finally {
                    exchange.close();
                }
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        String lastTicket() {
            return "T" + ticketCount;
        }

        void stop() {
            server.stop(0);
        }

        /** Points ApiConfig's endpoint keys at this server, as the settings the app reads them from. */
        void pointApiConfigHere(Context context) throws Exception {
            SharedPreferences prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("wxQrcode", url("/api/v2/user/wx/qrcode?"))
                    .putString("wxLogin", url("/api/v1/user/wx/login?"))
                    .putString("wxUserInfo", url("/api/v1/user/info"))
                    .putString("wxLogout", url("/api/v1/user/logout"))
                    .putString("pcList", url("/api/pc/v2/list"))
                    .putString("taskFetch", url("/api/task/get"))
                    .putString("coinGet", url("/api/task/gainRewards"))
                    .putString("tempCoinInfo", url("/api/coin/info"))
                    .commit();
            // ApiConfig.init would also fetch the remote config; only its settings are wanted here.
            Field field = ApiConfig.class.getDeclaredField("prefs");
            field.setAccessible(true);
            field.set(ApiConfig.getInstance(), prefs);
        }

        private synchronized void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            String ticket = param(query, "ticket");
            String body;
            switch (path) {
                case "/api/v2/user/wx/qrcode":
                    ticketCount++;
                    tickets.put(lastTicket(), false);
                    body = "{\"errCode\":0,\"data\":{\"ticket\":\"" + lastTicket() + "\",\"url\":\""
                            + url("/scan?ticket=" + lastTicket()) + "\",\"code\":\"c1\",\"pollingTime\":1}}";
                    break;
                case "/scan":
                    tickets.replace(ticket, true);
                    body = "ok";
                    break;
                case "/api/v1/user/wx/login":
                    Boolean scanned = ticket == null ? null : tickets.get(ticket);
                    body = scanned == null ? "{\"errCode\":5}" : !scanned ? "{\"errCode\":1}"
                            : "{\"errCode\":0,\"data\":{\"authorization\":\"auth-1\",\"userid\":\"u1\",\"loginTime\":1000}}";
                    break;
                case "/api/v1/user/info":
                    body = "u1".equals(exchange.getRequestHeaders().getFirst("userid"))
                            ? "{\"errCode\":0,\"data\":{\"userid\":\"u1\",\"nickname\":\"Tester\",\"headImgUrl\":\"\",\"loginDays\":3,\"continuousLoginDays\":2}}"
                            : "{\"errCode\":401}";
                    break;
                case "/api/v1/user/logout":
                    body = "{\"errCode\":0}";
                    break;
                case "/api/coin/info":
                    body = "{\"errcode\":0,\"data\":{\"coin\":" + coin + ",\"tempCoin\":[]}}";
                    break;
                case "/api/task/get":
                    body = "{\"errcode\":0,\"data\":[{\"name\":\"签到\",\"subTitle\":\"每日看电视\",\"code\":\"TvDailyActive\","
                            + "\"coin\":10,\"getCoin\":" + (taskStatus == 2 ? 10 : 0) + ",\"doneStatus\":" + taskStatus + "}]}";
                    break;
                case "/api/task/gainRewards":
                    boolean claimed = "TvDailyActive".equals(param(query, "code")) && taskStatus == 1;
                    if (claimed) {
                        taskStatus = 2;
                        coin += 10;
                    }
                    body = "{\"errcode\":" + (claimed ? 0 : 1) + "}";
                    break;
                case "/api/pc/v2/list":
                    body = "{\"errcode\":0,\"data\":[{\"name\":\"任务\",\"adapterType\":2,\"orientation\":1,\"columns\":1,"
                            + "\"space\":10,\"baseWidth\":300,\"baseHeight\":150,\"items\":[{\"startIndex\":1,\"columns\":1,"
                            + "\"rows\":1,\"attribute\":{\"type\":5,\"code\":\"TvDailyActive\"}}]}]}";
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static String param(String query, String name) {
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith(name + "=")) {
                        return pair.substring(name.length() + 1);
                    }
                }
            }
            return null;
        }
    }
}
