/*
 * Holds the identity and metadata of one plugin archive, read from the APK's manifest meta-data
 * through PackageManager, and passes it between components as a Parcelable. fromArchive and
 * verifyArchive both parse the archive with getPackageArchiveInfo and fill a new Plugin through
 * the package-private setters; verifyArchive also checks that the file exists and that id, name
 * and activator are present, throwing PluginException if not. The runtime context and activator
 * instance are attached later through setContext and setActivator and are never written to a
 * parcel. Equality and hashing use only the plugin id.
 */
package com.plugin.framework.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.plugin.framework.PluginActivator;
import com.plugin.framework.exception.PluginException;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.util.StringUtils;

import java.io.File;

/**
 * plugin class
 */
public final class Plugin implements Parcelable {

    /**
     * Activator instance attached after loading; it is not parceled, so it is null in a copy
     * rebuilt from a Parcel.
     */
    private PluginActivator mActivator;

    /**
     * Full package info from the archive; only fromArchive fills it.
     */
    private PackageInfo mPackageInfo;
    /**
     * Context through which the plugin's classes and resources are reached; attached from outside
     * through setContext and not parceled.
     */
    private Context mPluginContext;
    private String mActivatorName;
    private String mLocation;
    private String mName;
    private String mUpdateUrl;
    private String mVersionName;
    private int mMinFrameworkVersion;
    private String mExtraInfo;
    private int mPluginId;
    private int mVersionCode;

    /**
     * Parcelable requires a static CREATOR; the system uses it to rebuild instances from a Parcel.
     */
    public static final Creator<Plugin> CREATOR = new PluginCreator();

    public Plugin() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, name, version name, version
     * code, activator, location, extra info, update url, min framework version); reordering either
     * side misaligns every later field.
     */
    public Plugin(Parcel in) {
        mPluginId = in.readInt();
        mName = in.readString();
        mVersionName = in.readString();
        mVersionCode = in.readInt();
        mActivatorName = in.readString();
        mLocation = in.readString();
        mExtraInfo = in.readString();
        mUpdateUrl = in.readString();
        mMinFrameworkVersion = in.readInt();
    }

    /**
     * get plugin information from archive
     * @param context host context
     * @param pluginFile plugin archive file
     * @return plugin include plugin information
     * @throws PluginException PluginException
     */
    public static Plugin fromArchive(Context context, File pluginFile) throws PluginException {
        // Parses the archive without installing it; the meta-data flag is what makes
        // applicationInfo.metaData available below.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(pluginFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);

        // All plugin keys live in the meta-data, so an archive without it fails with code 1, the
        // same as one that cannot be parsed.
        if (packageInfo == null || packageInfo.applicationInfo == null
                || packageInfo.applicationInfo.metaData == null) {
            throw new PluginException(1);
        }

        Bundle metaData = packageInfo.applicationInfo.metaData;
        Plugin plugin = new Plugin();
        // Bundle.getInt returns 0 and getString returns null for an absent key, so fromArchive
        // accepts archives that lack these entries without error.
        plugin.setPluginId(metaData.getInt("plugin_id"));
        plugin.setName(metaData.getString("plugin_name"));
        plugin.setVersionCode(packageInfo.versionCode);
        plugin.setVersionName(packageInfo.versionName);
        // The absolute path is stored so the archive can be found again regardless of the working
        // directory.
        plugin.setLocation(pluginFile.getAbsolutePath());
        plugin.setActivatorName(metaData.getString("plugin_activator"));
        plugin.setUpdateUrl(metaData.getString("plugin_update"));
        plugin.setPackageInfo(packageInfo);
        plugin.setMinFrameworkVersion(metaData.getInt("min_framework_version"));
        Logger.info(Plugin.class.getSimpleName(), "Plugin information : " + plugin);
        return plugin;
    }

    /**
     * verify plugin file and get plugin information
     * @param context host context
     * @param pluginFile plugin archive file
     * @return plugin include plugin information
     * @throws PluginException PluginException include error information
     */
    public static Plugin verifyArchive(Context context, File pluginFile) throws PluginException {
        // Checked before parsing, so a null path, a missing file or a directory fails with code 19
        // instead of reaching the package manager.
        if (pluginFile == null || !pluginFile.exists() || !pluginFile.isFile()) {
            throw new PluginException(19);
        }

        // verify plugin package file
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(pluginFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);

        if (packageInfo == null || packageInfo.applicationInfo == null
                || packageInfo.applicationInfo.metaData == null) {
            throw new PluginException(1);
        }

        // verify plugin id
        Bundle metaData = packageInfo.applicationInfo.metaData;
        // Only the exact value -1 is rejected; an absent key reads as 0 and passes.
        int id = metaData.getInt("plugin_id");
        if (id == -1) {
            throw new PluginException(2);
        }

        // verify plugin name
        String name = metaData.getString("plugin_name");
        // Name and activator are both required; a null or empty string fails, each with its own
        // code.
        if (StringUtils.isEmpty(name)) {
            throw new PluginException(3);
        }

        // verify plugin activator
        String activatorName = metaData.getString("plugin_activator");
        if (StringUtils.isEmpty(activatorName)) {
            throw new PluginException(4);
        }

        // Fills the same fields as fromArchive, except that no PackageInfo is stored and the min
        // framework version stays 0.
        Plugin plugin = new Plugin();
        plugin.setPluginId(metaData.getInt("plugin_id"));
        plugin.setName(metaData.getString("plugin_name"));
        plugin.setVersionCode(packageInfo.versionCode);
        plugin.setVersionName(packageInfo.versionName);
        plugin.setActivatorName(metaData.getString("plugin_activator"));
        plugin.setUpdateUrl(metaData.getString("plugin_update"));
        plugin.setLocation(pluginFile.getAbsolutePath());
        Logger.info(Plugin.class.getSimpleName(), "Verify plugin information : " + plugin);
        return plugin;
    }

    /**
     * @return plugin context
     */
    public Context getContext() {
        return mPluginContext;
    }

    void setPluginId(int pluginId) {
        mPluginId = pluginId;
    }

    /**
     * set plugin context
     * @param pluginContext plugin context
     */
    public void setContext(Context pluginContext) {
        // Public so the code that builds the plugin's context can attach it; ProxyActivity reads
        // it back through getContext.
        mPluginContext = pluginContext;
    }

    void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    void setActivator(PluginActivator activator) {
        mActivator = activator;
    }

    void setName(String name) {
        mName = name;
    }

    /**
     * plugin id that should be unique
     * @return plugin id
     */
    public int getPluginId() {
        return mPluginId;
    }

    void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * plugin name
     * @return plugin name
     */
    public String getName() {
        return mName;
    }

    void setMinFrameworkVersion(int minFrameworkVersion) {
        mMinFrameworkVersion = minFrameworkVersion;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getVersionName() {
        return mVersionName;
    }

    void setActivatorName(String activatorName) {
        mActivatorName = activatorName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    void setUpdateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the plugin id alone: two records of one plugin with different versions or
        // locations are equal, so a set or map keyed by Plugin keeps one entry per id.
        return o instanceof Plugin && ((Plugin) o).getPluginId() == mPluginId;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the id, so equal plugins hash alike.
        return mPluginId;
    }

    /**
     * plugin archive location
     * @return plugin archive file path
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * plugin activator class name
     * @return plugin activator class name
     */
    public String getActivatorName() {
        return mActivatorName;
    }

    /**
     * instance of activator
     * @return PluginActivator
     */
    public PluginActivator getActivator() {
        return mActivator;
    }

    /**
     * local plugin package information
     * @return PackageInfo
     */
    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    @Override
    public String toString() {
        // Id and name are left out of this string; it shows only update url, location, activator
        // and version name.
        return "mUpdateUrl[" + mUpdateUrl + "] " +
                "mLocation[" + mLocation + "] " +
                "mActivatorName[" + mActivatorName + "] " +
                "versionName[" + mVersionName + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Plugin(Parcel) constructor; context, activator and package info
        // are not written.
        dest.writeInt(mPluginId);
        dest.writeString(mName);
        dest.writeString(mVersionName);
        dest.writeInt(mVersionCode);
        dest.writeString(mActivatorName);
        dest.writeString(mLocation);
        dest.writeString(mExtraInfo);
        dest.writeString(mUpdateUrl);
        dest.writeInt(this.mMinFrameworkVersion);
    }
}
