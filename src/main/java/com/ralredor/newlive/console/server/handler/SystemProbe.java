package com.ralredor.newlive.console.server.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads memory, CPU and storage figures of the device.
 */
class SystemProbe {

    public long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /**
     * Number of CPU cores.
     */
    public int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Maximum frequency of the first core in kHz, 0 when it cannot be read.
     */
    public long getCpuFrequency() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                return Long.parseLong(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public long getAvailableStorage() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    public long getTotalStorage() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    private ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
