/*
 * Stand-in for the SA statistics SDK (package stats): the reporter the client would hold. It
 * keeps the settings it is given and sends nothing.
 */
package stats;

import java.util.Map;

public class StatisticsReporter {
    public volatile boolean configChanged;
    public String terminalType;
    public long sendInterval;
    public String ebuyId;
    public String ppId;
    public String loginId;
    public String userTag;

    public void setAppInfo(String appId, String appVersion) {
    }

    public void setMode(String mode) {
    }

    public void setCpuAbi(String cpuAbi) {
    }

    public void setMac(String mac) {
    }

    public void setUserId(String userId) {
    }

    public void sendExtData(Map<String, String> data) {
    }

    public void runTask(StatisticsInitCallback callback) {
    }
}
