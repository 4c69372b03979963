/*
 * Turns raw figures from SystemProbe into short display strings, sharing one formatter that prints
 * at most two decimal places.
 */
package com.ralredor.newlive.console.server.handler;

import android.content.Context;

import java.text.DecimalFormat;

class DeviceStats {
    private DecimalFormat formatter;
    private SystemProbe probe;

    public DeviceStats() {
        formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(0);

        probe = new SystemProbe();
    }

    public String getMemoryInfo(Context context) {
        if (context == null) {
            return "NA";
        }

        long total = probe.getTotalMemory(context);
        // Used memory is total minus available. With 4294967296 bytes total and 2147483648
        // available, the text is 2GB/4GB.
        long cost = total - probe.getAvailableMemory(context);
        return formatter.format(cost / 1024D / 1024D / 1024D) + "GB/"
                + formatter.format(total / 1024D / 1024D / 1024D) + "GB";
    }

    public String getCpuInfo() {
        // Frequency is divided by 1,000,000, so a value of 1800000 prints as 1.8GHZ after the core
        // count.
        return probe.getCpuCoreCount() + "核 " + formatter.format(probe.getCpuFrequency() / 1000000D) + "GHZ";
    }

    public String getStorageInfo() {
        long available = probe.getAvailableStorage();
        long total = probe.getTotalStorage();
        return "空闲:" + formatter.format(available / 1024D / 1024D / 1024D) + "GB 总共:" + formatter.format(total / 1024D / 1024D / 1024D) + "GB";
    }
}
