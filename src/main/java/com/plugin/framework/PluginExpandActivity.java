package com.plugin.framework;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description: 定制 Activity, 注入插件 Context 后将调用转发给代理的 Activity 或插件 Context
 */
public class PluginExpandActivity extends Activity {
    /**
     * The real activity that owns the window. It is read only when pluginContext is non-null, and
     * it throws NullPointerException from the view-forwarding methods if the plugin context was
     * injected without it.
     */
    protected Activity proxyActivity;
    /**
     * The mode switch for every override: null means plain Activity behaviour, non-null means
     * forwarding. Nothing in the class sets it back to null, so once injected the instance
     * forwards for good.
     */
    protected Context pluginContext;


    /**
     * 注入代理的Activity
     *
     * @param proxyActivity: 被代理的Activity
     */
    public void setProxyActivity(Activity proxyActivity) {
        // Null is rejected with IllegalStateException, so the proxy can be replaced but never
        // cleared.
        if (proxyActivity == null) {
            throw new IllegalStateException("The proxy activity is not injected");
        } else {
            this.proxyActivity = proxyActivity;
        }
    }

    /**
     * 注入插件Context
     *
     * @param pluginContext: 插件 Context
     */
    public void setPluginContext(Context pluginContext) {
        // The same null check applies here. Injecting a context is what turns plugin mode on, so
        // the proxy should be set first.
        if (pluginContext == null) {
            throw new IllegalStateException("The plugin context is not injected");
        } else {
            this.pluginContext = pluginContext;
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Added views go to the proxy because it, not this object, holds the visible window.
        if (pluginContext == null) {
            super.addContentView(view, params);
        } else {
            proxyActivity.addContentView(view, params);
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // A connection bound through the plugin context must be released through the same context.
        // unbindService below does that only while pluginContext is still set.
        if (pluginContext == null) {
            return super.bindService(service, conn, flags);
        } else {
            return pluginContext.bindService(service, conn, flags);
        }
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        // Permission checks are answered for the plugin context instead of for this activity. The
        // returned value is the platform's granted or denied constant.
        if (pluginContext == null) {
            return super.checkCallingOrSelfPermission(permission);
        } else {
            return pluginContext.checkCallingOrSelfPermission(permission);
        }
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        if (pluginContext == null) {
            return super.checkCallingOrSelfUriPermission(uri, modeFlags);
        } else {
            return pluginContext.checkCallingOrSelfUriPermission(uri, modeFlags);
        }
    }

    @Override
    public int checkCallingPermission(String permission) {
        // Checks that depend on the calling IPC identity are also delegated to the plugin context,
        // with the same results contract as the superclass.
        if (pluginContext == null) {
            return super.checkCallingPermission(permission);
        } else {
            return pluginContext.checkCallingPermission(permission);
        }
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        if (pluginContext == null) {
            return super.checkCallingUriPermission(uri, modeFlags);
        } else {
            return pluginContext.checkCallingUriPermission(uri, modeFlags);
        }
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // An explicit pid and uid are checked the same way, only through the plugin context.
        if (pluginContext == null) {
            return super.checkPermission(permission, pid, uid);
        } else {
            return pluginContext.checkPermission(permission, pid, uid);
        }
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        if (pluginContext == null) {
            return super.checkUriPermission(uri, pid, uid, modeFlags);
        } else {
            return pluginContext.checkUriPermission(uri, pid, uid, modeFlags);
        }
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission,
                                  int pid, int uid, int modeFlags) {
        // The overload with separate read and write permissions forwards all six arguments
        // unchanged.
        if (pluginContext == null) {
            return super.checkUriPermission(uri, readPermission, writePermission,
                    pid, uid, modeFlags);
        } else {
            return pluginContext.checkUriPermission(uri, readPermission, writePermission,
                    pid, uid, modeFlags);
        }
    }

    @Override
    public void clearWallpaper() throws IOException {
        if (pluginContext == null) {
            // Wallpaper operations, including the checked IOException, pass straight through to
            // the plugin context.
            super.clearWallpaper();
        } else {
            pluginContext.clearWallpaper();
        }
    }

    @Override
    public Context createPackageContext(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // A NameNotFoundException for an unknown package propagates from whichever context handles
        // the call.
        if (pluginContext == null) {
            return super.createPackageContext(packageName, flags);
        } else {
            return pluginContext.createPackageContext(packageName, flags);
        }
    }

    @Override
    public String[] databaseList() {
        // databaseList, deleteDatabase, getDatabasePath and openOrCreateDatabase all use the same
        // context in each mode, so they see one consistent set of databases.
        if (pluginContext == null) {
            return super.databaseList();
        } else {
            return pluginContext.databaseList();
        }
    }

    @Override
    public boolean deleteDatabase(String name) {
        if (pluginContext == null) {
            return super.deleteDatabase(name);
        } else {
            return pluginContext.deleteDatabase(name);
        }
    }

    @Override
    public boolean deleteFile(String name) {
        // File deletion, listing, paths and streams all use the plugin context in plugin mode. A
        // file written before injection lives under this activity's storage and may not be visible
        // afterwards.
        if (pluginContext == null) {
            return super.deleteFile(name);
        } else {
            return pluginContext.deleteFile(name);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In plugin mode the event is reported as unhandled. It is not passed on to the proxy.
        if (pluginContext == null) {
            return super.dispatchKeyEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String errorMsg) {
        // The enforce methods throw SecurityException where the matching check method would report
        // denial, evaluated against the plugin context.
        if (pluginContext == null) {
            super.enforceCallingOrSelfPermission(permission, errorMsg);
        } else {
            pluginContext.enforceCallingOrSelfPermission(permission, errorMsg);
        }
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String errorMsg) {
        if (pluginContext == null) {
            super.enforceCallingOrSelfUriPermission(uri, modeFlags, errorMsg);
        } else {
            pluginContext.enforceCallingOrSelfUriPermission(uri, modeFlags, errorMsg);
        }
    }

    @Override
    public void enforceCallingPermission(String permission, String errorMsg) {
        if (pluginContext == null) {
            super.enforceCallingPermission(permission, errorMsg);
        } else {
            pluginContext.enforceCallingPermission(permission, errorMsg);
        }
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String errorMsg) {
        // URI enforcement for the calling identity follows the same forwarding rule as the
        // permission variants above.
        if (pluginContext == null) {
            super.enforceCallingUriPermission(uri, modeFlags, errorMsg);
        } else {
            pluginContext.enforceCallingUriPermission(uri, modeFlags, errorMsg);
        }
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String errorMsg) {
        if (pluginContext == null) {
            super.enforcePermission(permission, pid, uid, errorMsg);
        } else {
            pluginContext.enforcePermission(permission, pid, uid, errorMsg);
        }
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String errorMsg) {
        if (pluginContext == null) {
            super.enforceUriPermission(uri, pid, uid, modeFlags, errorMsg);
        } else {
            pluginContext.enforceUriPermission(uri, pid, uid, modeFlags, errorMsg);
        }
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission,
                                     int pid, int uid, int modeFlags, String errorMsg) {
        // All seven arguments are forwarded in order. errorMsg becomes part of the
        // SecurityException message.
        if (pluginContext == null) {
            super.enforceUriPermission(uri, readPermission, writePermission,
                    pid, uid, modeFlags, errorMsg);
        } else {
            pluginContext.enforceUriPermission(uri, readPermission, writePermission,
                    pid, uid, modeFlags, errorMsg);
        }
    }

    @Override
    public String[] fileList() {
        if (pluginContext == null) {
            return super.fileList();
        } else {
            return pluginContext.fileList();
        }
    }

    @Override
    public View findViewById(int id) {
        // Views are searched in the proxy's content, which is where setContentView placed them in
        // plugin mode.
        if (pluginContext == null) {
            return super.findViewById(id);
        } else {
            return proxyActivity.findViewById(id);
        }
    }

    @Override
    public void finish() {
        // Finishing closes the proxy activity. This object itself is never marked as finishing.
        if (pluginContext == null) {
            super.finish();
        } else {
            proxyActivity.finish();
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returns the plugin context object itself, not its getApplicationContext(), so callers
        // get exactly the injected context.
        if (pluginContext == null) {
            return super.getApplicationContext();
        } else {
            return pluginContext;
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // Application info comes from the plugin context, so fields such as data directories and
        // flags describe whatever that context reports.
        if (pluginContext == null) {
            return super.getApplicationInfo();
        } else {
            return pluginContext.getApplicationInfo();
        }
    }

    @Override
    public AssetManager getAssets() {
        // Assets and resources come from the plugin context, which lets the plugin's own asset
        // files and resource ids resolve.
        if (pluginContext == null) {
            return super.getAssets();
        } else {
            return pluginContext.getAssets();
        }
    }

    @Override
    public File getCacheDir() {
        if (pluginContext == null) {
            return super.getCacheDir();
        } else {
            return pluginContext.getCacheDir();
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        // Reflection or class lookups made through this activity use the plugin context's class
        // loader.
        if (pluginContext == null) {
            return super.getClassLoader();
        } else {
            return pluginContext.getClassLoader();
        }
    }

    @Override
    public ContentResolver getContentResolver() {
        // Content resolver queries run through the plugin context.
        if (pluginContext == null) {
            return super.getContentResolver();
        } else {
            return pluginContext.getContentResolver();
        }
    }

    @Override
    public View getCurrentFocus() {
        // Focus is tracked by the proxy's window, so the focused view is taken from there.
        if (pluginContext == null) {
            return super.getCurrentFocus();
        } else {
            return proxyActivity.getCurrentFocus();
        }
    }

    @Override
    public File getDatabasePath(String name) {
        if (pluginContext == null) {
            return super.getDatabasePath(name);
        } else {
            return pluginContext.getDatabasePath(name);
        }
    }

    @Override
    public File getDir(String name, int mode) {
        if (pluginContext == null) {
            return super.getDir(name, mode);
        } else {
            return pluginContext.getDir(name, mode);
        }
    }

    @Override
    public File getExternalCacheDir() {
        // External storage directories are requested from the plugin context and may be null when
        // that storage is unavailable, as in the superclass.
        if (pluginContext == null) {
            return super.getExternalCacheDir();
        } else {
            return pluginContext.getExternalCacheDir();
        }
    }

    @Override
    public File getExternalFilesDir(String type) {
        if (pluginContext == null) {
            return super.getExternalFilesDir(type);
        } else {
            return pluginContext.getExternalFilesDir(type);
        }
    }

    @Override
    public File getFileStreamPath(String name) {
        if (pluginContext == null) {
            return super.getFileStreamPath(name);
        } else {
            return pluginContext.getFileStreamPath(name);
        }
    }

    @Override
    public File getFilesDir() {
        if (pluginContext == null) {
            return super.getFilesDir();
        } else {
            return pluginContext.getFilesDir();
        }
    }

    @Override
    public FragmentManager getFragmentManager() {
        // Fragments added through this manager attach to the proxy activity's views and lifecycle.
        if (pluginContext == null) {
            return super.getFragmentManager();
        } else {
            return proxyActivity.getFragmentManager();
        }
    }

    @Override
    public Intent getIntent() {
        // Returns the intent that started the proxy, since this object is not launched by the
        // system in plugin mode.
        if (pluginContext == null) {
            return super.getIntent();
        } else {
            return proxyActivity.getIntent();
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // A new inflater is bound to the plugin context on each call. setContentView(int) relies
        // on it to resolve layout ids against the plugin's resources.
        if (pluginContext == null) {
            return super.getLayoutInflater();
        } else {
            return LayoutInflater.from(pluginContext);
        }
    }

    @Override
    public LoaderManager getLoaderManager() {
        // Loaders are managed by the proxy, so they follow its lifecycle rather than this object's
        // no-op callbacks.
        if (pluginContext == null) {
            return super.getLoaderManager();
        } else {
            return proxyActivity.getLoaderManager();
        }
    }

    @Override
    public Looper getMainLooper() {
        // The main looper is asked of the plugin context. Handlers built from it post to the same
        // looper as in normal mode.
        if (pluginContext == null) {
            return super.getMainLooper();
        } else {
            return pluginContext.getMainLooper();
        }
    }

    @Override
    public File getObbDir() {
        if (pluginContext == null) {
            return super.getObbDir();
        } else {
            return pluginContext.getObbDir();
        }
    }

    @Override
    public String getPackageCodePath() {
        // The package code and resource paths report the plugin context's values, which identify
        // where its code and resources are loaded from.
        if (pluginContext == null) {
            return super.getPackageCodePath();
        } else {
            return pluginContext.getPackageCodePath();
        }
    }

    @Override
    public PackageManager getPackageManager() {
        if (pluginContext == null) {
            return super.getPackageManager();
        } else {
            return pluginContext.getPackageManager();
        }
    }

    @Override
    public String getPackageName() {
        // The package name is the one reported by the plugin context. Intents or lookups that use
        // getPackageName() therefore target that package.
        if (pluginContext == null) {
            return super.getPackageName();
        } else {
            return pluginContext.getPackageName();
        }
    }

    @Override
    public String getPackageResourcePath() {
        if (pluginContext == null) {
            return super.getPackageResourcePath();
        } else {
            return pluginContext.getPackageResourcePath();
        }
    }

    @Override
    public Resources getResources() {
        if (pluginContext == null) {
            return super.getResources();
        } else {
            return pluginContext.getResources();
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Preferences with the same name in the two modes may refer to different files, because
        // the storing context differs.
        if (pluginContext == null) {
            return super.getSharedPreferences(name, mode);
        } else {
            return pluginContext.getSharedPreferences(name, mode);
        }
    }

    @Override
    public Object getSystemService(String name) {
        // System services are looked up through the plugin context. Window-related objects are
        // available separately through getWindow and getWindowManager, which use the proxy.
        if (pluginContext == null) {
            return super.getSystemService(name);
        } else {
            return pluginContext.getSystemService(name);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // The theme belongs to the plugin context, and setTheme below changes that same theme, so
        // the two stay consistent in plugin mode.
        if (pluginContext == null) {
            return super.getTheme();
        } else {
            return pluginContext.getTheme();
        }
    }

    @Override
    public Drawable getWallpaper() {
        if (pluginContext == null) {
            return super.getWallpaper();
        } else {
            return pluginContext.getWallpaper();
        }
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        if (pluginContext == null) {
            return super.getWallpaperDesiredMinimumHeight();
        } else {
            return pluginContext.getWallpaperDesiredMinimumHeight();
        }
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        if (pluginContext == null) {
            return super.getWallpaperDesiredMinimumWidth();
        } else {
            return pluginContext.getWallpaperDesiredMinimumWidth();
        }
    }

    @Override
    public Window getWindow() {
        // The proxy's window is returned because this object has no window of its own in plugin
        // mode.
        if (pluginContext == null) {
            return super.getWindow();
        } else {
            return proxyActivity.getWindow();
        }
    }

    @Override
    public WindowManager getWindowManager() {
        // The window manager also comes from the proxy, matching getWindow.
        if (pluginContext == null) {
            return super.getWindowManager();
        } else {
            return proxyActivity.getWindowManager();
        }
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        if (pluginContext == null) {
            super.grantUriPermission(toPackage, uri, modeFlags);
        } else {
            pluginContext.grantUriPermission(toPackage, uri, modeFlags);
        }
    }

    @Override
    public boolean isFinishing() {
        // Reflects whether the proxy is finishing, consistent with finish() closing the proxy.
        if (pluginContext == null) {
            return super.isFinishing();
        } else {
            return proxyActivity.isFinishing();
        }
    }

    @Override
    public boolean isRestricted() {
        // Restriction status is whatever the plugin context reports.
        if (pluginContext == null) {
            return super.isRestricted();
        } else {
            return pluginContext.isRestricted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In plugin mode the result is dropped: nothing is forwarded and nothing is handled.
        if (pluginContext == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses do nothing in plugin mode. Handling them is left to subclasses or to the
        // proxy.
        if (pluginContext == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Public here, as are the lifecycle methods below. In plugin mode the base-class creation
        // is skipped, so subclasses must not depend on Activity state set up by super.onCreate.
        if (pluginContext == null) {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown is skipped in plugin mode, mirroring the skipped creation.
        if (pluginContext == null) {
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key down, long press and key up all return false in plugin mode, meaning the event was
        // not consumed.
        if (pluginContext == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (pluginContext == null) {
            return super.onKeyLongPress(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pluginContext == null) {
            return super.onKeyUp(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent is ignored in plugin mode. getIntent keeps returning the proxy's intent.
        if (pluginContext == null) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        // The pause, restart, resume, start and stop callbacks are all no-ops in plugin mode.
        // Calling them keeps the Activity superclass from running its own lifecycle bookkeeping.
        if (pluginContext == null) {
            super.onPause();
        }
    }

    @Override
    public void onRestart() {
        if (pluginContext == null) {
            super.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (pluginContext == null) {
            super.onResume();
        }
    }

    @Override
    public void onStart() {
        if (pluginContext == null) {
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        // This is the last of the skipped lifecycle callbacks, following the same rule as onPause
        // through onStart.
        if (pluginContext == null) {
            super.onStop();
        }
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        if (pluginContext == null) {
            return super.openFileInput(name);
        } else {
            return pluginContext.openFileInput(name);
        }
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        // The output file is created in the plugin context's files directory, with the given mode
        // flags passed through unchanged.
        if (pluginContext == null) {
            return super.openFileOutput(name, mode);
        } else {
            return pluginContext.openFileOutput(name, mode);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        if (pluginContext == null) {
            return super.openOrCreateDatabase(name, mode, factory);
        } else {
            return pluginContext.openOrCreateDatabase(name, mode, factory);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The overload with a DatabaseErrorHandler forwards the handler as is, so corruption
        // handling runs against the plugin context's database.
        if (pluginContext == null) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        } else {
            return pluginContext.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
    }

    @Override
    public Drawable peekWallpaper() {
        if (pluginContext == null) {
            return super.peekWallpaper();
        } else {
            return pluginContext.peekWallpaper();
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver must be unregistered in the same mode it was registered in. One registered
        // before the plugin context was injected lives on this activity and is not known to the
        // plugin context.
        if (pluginContext == null) {
            return super.registerReceiver(receiver, filter);
        } else {
            return pluginContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                   String broadcastPermission, Handler scheduler) {
        if (pluginContext == null) {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        } else {
            return pluginContext.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        }
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        // Sticky broadcasts are removed through the plugin context, matching where
        // sendStickyBroadcast posts them in plugin mode.
        if (pluginContext == null) {
            super.removeStickyBroadcast(intent);
        } else {
            pluginContext.removeStickyBroadcast(intent);
        }
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        // URI grants and revokes both go through the plugin context, so a grant made in plugin
        // mode is revoked in the same place.
        if (pluginContext == null) {
            super.revokeUriPermission(uri, modeFlags);
        } else {
            pluginContext.revokeUriPermission(uri, modeFlags);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Broadcasts are sent from the plugin context, with or without a receiver permission.
        if (pluginContext == null) {
            super.sendBroadcast(intent);
        } else {
            pluginContext.sendBroadcast(intent);
        }
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        if (pluginContext == null) {
            super.sendBroadcast(intent, receiverPermission);
        } else {
            pluginContext.sendBroadcast(intent, receiverPermission);
        }
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        if (pluginContext == null) {
            super.sendOrderedBroadcast(intent, receiverPermission);
        } else {
            pluginContext.sendOrderedBroadcast(intent, receiverPermission);
        }
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
                                     BroadcastReceiver resultReceiver, Handler scheduler,
                                     int initialCode, String initialData, Bundle initialExtras) {
        // The ordered broadcast with a result receiver forwards every argument. initialCode,
        // initialData and initialExtras seed the result passed along the receiver chain.
        if (pluginContext == null) {
            super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver,
                    scheduler, initialCode, initialData, initialExtras);
        } else {
            pluginContext.sendOrderedBroadcast(intent, receiverPermission, resultReceiver,
                    scheduler, initialCode, initialData, initialExtras);
        }
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        if (pluginContext == null) {
            super.sendStickyBroadcast(intent);
        } else {
            pluginContext.sendStickyBroadcast(intent);
        }
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
                                           Handler scheduler, int initialCode, String initialData,
                                           Bundle initialExtras) {
        // The sticky ordered variant follows the same forwarding rule as the ordered broadcast
        // above.
        if (pluginContext == null) {
            super.sendStickyOrderedBroadcast(intent, resultReceiver,
                    scheduler, initialCode, initialData, initialExtras);

        } else {
            pluginContext.sendStickyOrderedBroadcast(intent, resultReceiver,
                    scheduler, initialCode, initialData, initialExtras);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (pluginContext == null) {
            super.setContentView(layoutResID);
        } else {
            // The id is inflated with the plugin inflater from getLayoutInflater, so it resolves
            // against plugin resources. The resulting view is placed in the proxy. The null root
            // means the view gets no parent layout params.
            proxyActivity.setContentView(getLayoutInflater().inflate(layoutResID, null));
        }
    }

    @Override
    public void setContentView(View view) {
        if (pluginContext == null) {
            super.setContentView(view);
        } else {
            // A ready-made view goes directly into the proxy's window, both with and without
            // explicit layout params.
            proxyActivity.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (pluginContext == null) {
            super.setContentView(view, params);
        } else {
            proxyActivity.setContentView(view, params);
        }
    }

    @Override
    public void setTheme(int resid) {
        if (pluginContext == null) {
            super.setTheme(resid);
        } else {
            // The theme change applies to the plugin context, which getTheme above reads back.
            pluginContext.setTheme(resid);
        }
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        if (pluginContext == null) {
            super.setWallpaper(bitmap);
        } else {
            pluginContext.setWallpaper(bitmap);
        }
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        if (pluginContext == null) {
            super.setWallpaper(data);
        } else {
            pluginContext.setWallpaper(data);
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (pluginContext == null) {
            super.startActivities(intents);
        } else {
            // Activities are started from the plugin context, so launch flags and task placement
            // follow that context's rules.
            pluginContext.startActivities(intents);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (pluginContext == null) {
            super.startActivity(intent);
        } else {
            pluginContext.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // In plugin mode nothing is started at all. No result will arrive, and onActivityResult
        // ignores results anyway.
        if (pluginContext == null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        if (pluginContext == null) {
            return super.startInstrumentation(className, profileFile, arguments);
        } else {
            return pluginContext.startInstrumentation(className, profileFile, arguments);
        }
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
                                  int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        // A SendIntentException propagates from whichever context handles the call.
        if (pluginContext == null) {
            super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
        } else {
            pluginContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    @Override
    public ComponentName startService(Intent intent) {
        if (pluginContext == null) {
            // Services are started and stopped through the plugin context, so a service started in
            // plugin mode should be stopped while still in plugin mode.
            return super.startService(intent);
        } else {
            return pluginContext.startService(intent);
        }
    }

    @Override
    public boolean stopService(Intent name) {
        if (pluginContext == null) {
            return super.stopService(name);
        } else {
            return pluginContext.stopService(name);
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // This must match the context used by bindService. A connection bound before injection was
        // bound on this activity, not on the plugin context.
        if (pluginContext == null) {
            super.unbindService(conn);
        } else {
            pluginContext.unbindService(conn);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The receiver is unregistered from the plugin context. The matching registerReceiver must
        // also have run in plugin mode.
        if (pluginContext == null) {
            super.unregisterReceiver(receiver);
        } else {
            pluginContext.unregisterReceiver(receiver);
        }
    }
}
