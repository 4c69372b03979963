package com.plugin.framework.core;

import android.os.Parcel;
import android.os.Parcelable;

class PluginCreator implements Parcelable.Creator<Plugin> {

    @Override
    public Plugin createFromParcel(Parcel source) {
        return new Plugin(source);
    }

    @Override
    public Plugin[] newArray(int size) {
        return new Plugin[size];
    }
}
