package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric as this app's host. Creates the manifest's Application, launches the
 * launcher activity and runs the main looper in real time, taking commands on standard input:
 * key, screen, shot, am, wait, quit. The backend stand-in is started first and the app is pointed
 * at it through its api_domain setting. As the device, it lets any stream URL play and creates the
 * surfaces of the SurfaceViews on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {
    public static final String PACKAGE = "com.belviza.tvlive2.beta";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<SurfaceView, Boolean> surfaces = new IdentityHashMap<>();
    private final PrintStream out;
    private Application app;
    private long lastTick;
    private int startId;
    private int consolePort;

    public AppHost() {
        this.out = System.out;
    }

    @Test
    public void run() throws Exception {
        String data = System.getProperty("backend.data", "stubs/backend/data");
        backend.BackendServer server = backend.BackendServer.start(new File(data));
        out.println("backend: http://" + server.getHostPort() + " (" + data + ")");
        start(server.getHostPort());
        // Endless view animations (a pulsing button) run frame by frame with the clock, not all in one idle.
        ShadowChoreographer.setPaused(true);
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.put(line);
                }
            } catch (Exception ignored) {
            }
            commands.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = commands.poll(16, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            out.println("> " + line);
            if (!command(line.trim().split("\\s+"))) {
                break;
            }
        }
        finishAll();
        server.stop();
        out.println("bye");
    }

    /** Writes the app's api_domain setting before its Application exists. */
    public static void pointAt(String hostPort) throws IOException {
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve("LIVE_CONFIG.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"api_domain\">" + hostPort + "</string>\n</map>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Points the app at the backend, lets any stream play, creates the app and its launcher activity. */
    public Application start(String backendHostPort) throws IOException {
        pointAt(backendHostPort);
        if (Boolean.getBoolean("host.log")) {
            ShadowLog.stream = out;
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            out.println("player: " + describe(source));
            return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
        });
        // As the device: alarms go off when their time comes.
        ShadowAlarmManager.setAutoSchedule(true);
        lastTick = System.nanoTime();
        app = RuntimeEnvironment.getApplication();
        // As after a first run: the endpoints the Application fetches from the stand-in are in
        // place before the launcher activity asks for them (else they would go to built-in hosts).
        for (int i = 0; i < 500 && !com.ralredor.tvcore.net.ApiConfig.getInstance().getApkUpdateUrl().contains(backendHostPort); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // As a TV: no touch screen, so the windows that show are out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        launch(launch);
        tick();
        return app;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the real time that passed, then launches what the app started. */
    public void tick() {
        long now = System.nanoTime();
        long ms = Math.max(0, (now - lastTick) / 1_000_000);
        lastTick += ms * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (consolePort == 0 && com.ralredor.newlive.console.server.ConsoleServer.getContext() != null) {
            consolePort = com.ralredor.newlive.console.server.ConsoleServer.getPort();
            out.println("console: port " + consolePort);
        }
        // Wall-clock alarms go off at their time (auto-schedule reads every trigger time as elapsed time).
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ((alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP)
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        ShadowApplication shadowApp = shadowOf(app);
        for (int i = 0; i < 20; i++) {
            boolean changed = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                launch(intent);
                changed = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                stopService(intent);
                changed = true;
            }
            changed |= reapFinished();
            createSurfaces();
            if (!changed) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ticks in real time for the given milliseconds. */
    public void waitFor(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) {
            Thread.sleep(Math.min(16, Math.max(1, (end - System.nanoTime()) / 1_000_000)));
            tick();
        }
    }

    private boolean command(String[] args) throws Exception {
        switch (args[0]) {
            case "key":
                for (int i = 1; i < args.length; i++) {
                    key(args[i]);
                }
                break;
            case "screen":
                screen();
                break;
            case "shot":
                shot(new File(args.length > 1 ? args[1] : "shot.png"));
                break;
            case "am":
                am(args);
                break;
            case "wait":
                waitFor(Long.parseLong(args[1]));
                break;
            case "quit":
                return false;
            default:
                out.println("commands: key <KEYCODE>, screen, shot <file.png>, am <service|activity|broadcast> <action> [-d <uri>] [k=v ...], wait <ms>, quit");
        }
        return true;
    }

    /** Sends a key press to the focused window: the top dialog if one shows, else the top activity. */
    public void key(String name) {
        String code = name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name;
        int keyCode = KeyEvent.keyCodeFromString(code);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            out.println("unknown key " + name);
            return;
        }
        long time = android.os.SystemClock.uptimeMillis();
        dispatch(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        tick();
        dispatch(new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0));
        tick();
    }

    private void dispatch(KeyEvent event) {
        View root = focusedRoot();
        if (root == null) {
            return;
        }
        ViewRootImpl viewRoot = root.getViewRootImpl();
        if (viewRoot != null) {
            if (!root.hasWindowFocus()) {
                // The window with key focus has the window focus too; without it its keys are dropped.
                ((ShadowViewRootImpl) Shadow.extract(viewRoot)).callWindowFocusChanged(true);
            }
            viewRoot.dispatchInputEvent(event);
        } else {
            root.dispatchKeyEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the window manager: the topmost window that can take key focus. */
    private View focusedRoot() {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
                    && roots.get(i).getVisibility() == View.VISIBLE) {
                return roots.get(i);
            }
        }
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The root views of the windows on screen, bottom first. */
    public static List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isAttachedToWindow()) {
                roots.add(root);
            }
        }
        // As the window manager: an activity's own window lies under the dialogs it shows, also
        // under those added before it (a dialog shown as the activity starts).
        for (int i = 0; i < roots.size(); i++) {
            ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                for (int j = 0; j < i; j++) {
                    ViewGroup.LayoutParams other = roots.get(j).getLayoutParams();
                    if (other instanceof WindowManager.LayoutParams
                            && ((WindowManager.LayoutParams) other).token == ((WindowManager.LayoutParams) params).token) {
                        roots.add(j, roots.remove(i));
                        break;
                    }
                }
            }
        }
        return roots;
    }

    /** Prints the windows' view trees: class, id name, text, focus and visibility. */
    public void screen() {
        Activity top = top();
        out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        for (View root : rootViews()) {
            out.println("window: " + root.getClass().getSimpleName()
                    + (root.hasWindowFocus() ? " [window focus]" : ""));
            print(root, "  ");
        }
    }

    private void print(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                sb.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isFocused()) {
            sb.append(" [focused]");
        }
        if (view.getVisibility() == View.GONE) {
            sb.append(" (gone)");
            out.println(sb);
            return;
        } else if (view.getVisibility() == View.INVISIBLE) {
            sb.append(" (invisible)");
        }
        out.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws the windows on screen into a PNG. */
    public void shot(File file) throws IOException {
        List<View> roots = rootViews();
        if (roots.isEmpty()) {
            out.println("nothing on screen");
            return;
        }
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("shot: " + file.getAbsolutePath());
    }

    /** am service|activity|broadcast ACTION [-d URI] [key=value ...]: an intent from another app. */
    public void am(String[] args) throws Exception {
        if (args.length < 3) {
            out.println("am <service|activity|broadcast> <action> [-d <uri>] [key=value ...]");
            return;
        }
        Intent intent = new Intent(args[2]);
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if ("-d".equals(args[i]) && i + 1 < args.length) {
                intent.setData(Uri.parse(args[++i]));
            } else if (eq > 0) {
                intent.putExtra(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        if ("activity".equals(args[1])) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else if ("service".equals(args[1])) {
            // as the device's am, which resolves the service in the package it names
            intent.setPackage(PACKAGE);
            app.startService(intent);
        } else {
            app.sendBroadcast(intent);
            // Robolectric registers the manifest's receivers by their actions alone, which match no
            // intent with data: these get it from their full filters, as on the device.
            if (intent.getData() != null) {
                for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
                }
            }
        }
        tick();
    }

    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                out.println("no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Activity top = top();
        int flags = intent.getFlags();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.getClass().getName().equals(component.getClassName())
                    && ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
                    || launchMode(activity) != 0)) {
                while (stack.size() - 1 > i) {
                    destroy(stack.remove(stack.size() - 1));
                }
                ActivityController<? extends Activity> controller = stack.get(i);
                if (activity != top) {
                    controller.restart();
                }
                controller.newIntent(intent);
                controller.resume().windowFocusChanged(true);
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            if (previous != null) {
                previous.windowFocusChanged(false);
            }
            controller.setup();
            // one frame, so the window is laid out before it takes focus
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            controller.windowFocusChanged(true);
            if (previous != null) {
                previous.stop();
            }
            out.println("activity: " + cls.getName());
        } catch (ClassNotFoundException e) {
            out.println("no class " + component.getClassName());
        }
    }

    private int launchMode(Activity activity) {
        try {
            return app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean reapFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                destroy(controller);
                out.println("finished: " + controller.get().getClass().getName());
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
                }
                changed = true;
            }
        }
        return changed;
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (Exception e) {
            out.println("destroy " + controller.get().getClass().getName() + ": " + e);
        }
    }

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                out.println("no service for " + intent);
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        try {
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
                out.println("service: " + cls.getName());
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            out.println("no class " + component.getClassName());
        }
    }

    private void stopService(Intent intent) {
        ServiceController<? extends Service> controller = intent.getComponent() == null ? null
                : services.remove(intent.getComponent().getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /** As the device: gives each SurfaceView that is on screen its surface. */
    private void createSurfaces() {
        for (View root : rootViews()) {
            collectSurfaces(root);
        }
    }

    private void collectSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SurfaceView && !surfaces.containsKey(view) && view.isAttachedToWindow()) {
            surfaces.put((SurfaceView) view, true);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSurfaces(group.getChildAt(i));
            }
        }
    }

    private void finishAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
    }

    private static String describe(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (Exception e) {
            return String.valueOf(source);
        }
    }
}
