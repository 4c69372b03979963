package com.plugin.framework.updater;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an update check for one plugin, passed between components as a Parcelable.
 */
public class PluginUpdateInfo implements Parcelable {

    private String mApkMd5;
    private boolean mDelta;
    private boolean mHasUpdate;
    private int mMinFrameworkVersion;
    private String mPatchMd5;
    private int mPluginId;
    private String mPath;
    private long mSize;
    private int mVersionCode;
    private String mVersionName;

    public static final Creator<PluginUpdateInfo> CREATOR = new PluginUpdateInfoCreator();

    /**
     * The read order must match writeToParcel exactly, including the two booleans stored as bytes.
     */
    public PluginUpdateInfo(Parcel in) {
        mPluginId = in.readInt();
        // Any nonzero byte reads as true.
        mHasUpdate = in.readByte() != 0;
        mVersionCode = in.readInt();
        mVersionName = in.readString();
        mPath = in.readString();
        mApkMd5 = in.readString();
        mSize = in.readLong();
        mDelta = in.readByte() != 0;
        mPatchMd5 = in.readString();
        mMinFrameworkVersion = in.readInt();
    }

    /**
     * plugin archive file md5
     * @return plugin archive file md5
     */
    public String getApkMd5() {
        return mApkMd5;
    }

    /**
     * This plugin required min framework version when runtime.
     * @return min framework version
     */
    public int getMinFrameworkVersion() {
        return mMinFrameworkVersion;
    }

    /**
     * plugin upgrade patch file md5
     * @return plugin upgrade patch file md5
     */
    public String getPatchMd5() {
        return mPatchMd5;
    }

    /**
     * plugin download path
     * @return plugin download path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * plugin id
     * @return plugin id
     */
    public int getPluginId() {
        return mPluginId;
    }

    /**
     * plugin file size
     * @return plugin file size
     */
    public long getSize() {
        return mSize;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * plugin display version name
     * @return plugin display version name
     */
    public String getVersionName() {
        return mVersionName;
    }

    /**
     * whether plugin have delta patch
     * @return whether plugin have delta patch
     */
    public boolean isDelta() {
        return mDelta;
    }

    /**
     * whether plugin have update
     * @return whether plugin have update
     */
    public boolean isHasUpdate() {
        return mHasUpdate;
    }

    /**
     * The setters are package-private, so only the updater package fills them in; setHasUpdate is
     * the exception.
     */
    void setApkMd5(String apkMd5) {
        mApkMd5 = apkMd5;
    }

    void setDelta(boolean delta) {
        mDelta = delta;
    }

    public void setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
    }

    void setMinFrameworkVersion(int minFrameworkVersion) {
        mMinFrameworkVersion = minFrameworkVersion;
    }

    void setPatchMd5(String patchMd5) {
        mPatchMd5 = patchMd5;
    }

    void setPath(String path) {
        mPath = path;
    }

    void setPluginId(int pluginId) {
        mPluginId = pluginId;
    }

    void setSize(long size) {
        mSize = size;
    }

    void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    @Override
    public String toString() {
        // The delta flag, patch md5 and min framework version are not included.
        return "pluginId[" + mPluginId + "] " +
                "hasUpdate[" + mHasUpdate + "] " +
                "path[" + mPath + "] " +
                "version[" + mVersionName + "] " +
                "apkMD5[" + mApkMd5 + "] " +
                "size[" + mSize + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here requires the same change in the Parcel constructor.
        dest.writeInt(this.mPluginId);
        // Parcel has no boolean write here, so true is stored as 1 and false as 0.
        dest.writeByte((byte) (mHasUpdate ? 1 : 0));
        dest.writeInt(this.mVersionCode);
        dest.writeString(this.mVersionName);
        dest.writeString(this.mPath);
        dest.writeString(this.mApkMd5);
        dest.writeLong(this.mSize);
        dest.writeByte((byte) (mDelta ? 1 : 0));
        dest.writeString(this.mPatchMd5);
        dest.writeInt(this.mMinFrameworkVersion);
    }
}
