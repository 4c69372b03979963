package com.ralredor.tvcore.riskuser;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.riskuser.entity.ScanWifiInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class RiskUtils {

    static List<ScanWifiInfo> getWifiList(Context context) {
        List<ScanWifiInfo> ret = null;
        if (null == context) {
            return ret;
        }
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return ret;
            }
            List<ScanResult> resultList = wifiManager.getScanResults();
            if (null == resultList || resultList.size() <= 0) {
                return ret;
            }
            for (ScanResult result : resultList) {
                if (null == result) {
                    continue;
                }
                if (null == ret) {
                    ret = new ArrayList<ScanWifiInfo>();
                }
                ScanWifiInfo scanWifiInfo = new ScanWifiInfo();
                scanWifiInfo.setSsid(result.SSID);
                scanWifiInfo.setBssid(TextUtils.isEmpty(result.BSSID) ? "" : result.BSSID.replace(":", ""));
                ret.add(scanWifiInfo);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("RiskUtils", "wifi list error", e);
        }
        return ret;
    }

    static ScanWifiInfo getWifiInfo(Context context) {
        ScanWifiInfo ret = null;
        if (null == context) {
            return ret;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return ret;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null == wifiInfo) {
                return ret;
            }
            ret = new ScanWifiInfo();
            ret.setBssid(TextUtils.isEmpty(wifiInfo.getBSSID()) ? "" : wifiInfo.getBSSID().replace(":", ""));
            ret.setSsid(wifiInfo.getSSID());
        } catch (Exception e) {
            Logger.errorWithThrowable("RiskUtils", "wifi mac error", e);
        }
        return ret;
    }

    static void writeFile(String content, File file) {
        if (null == file) {
            return;
        }
        content = TextUtils.isEmpty(content) ? "" : content;
        byte[] contentByte = content.getBytes(Charset.forName("UTF-8"));
        if (null == contentByte) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(contentByte);
        } catch (Exception e) {
            Logger.warn("RiskUtils", e.getMessage());
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    static String readFile(File file) {
        String ret = "";
        if (null == file || !file.exists()) {
            return ret;
        }
        StringBuffer contentSB = new StringBuffer();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = "";
            while ((line = br.readLine()) != null) {
                contentSB.append(line);
            }
        } catch (Exception e) {
            Logger.warn("RiskUtils", e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
            }
        }
        ret = contentSB.toString();
        return ret;
    }

    // Returns a file in the "rui" folder on external storage, creating the folder if needed.
    static File getRiskFile(String fileName) {
        File ret = null;
        if (TextUtils.isEmpty(fileName)) {
            return ret;
        }
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            if (null != sdcard) {
                File riskPath = new File(sdcard.getAbsolutePath(), "rui");
                if (!riskPath.exists()) {
                    riskPath.mkdirs();
                    riskPath.setWritable(true);
                    riskPath.setReadable(true);
                    riskPath.setExecutable(true);
                }
                ret = new File(riskPath, fileName);
            }
        } catch (Exception e) {
        }
        return ret;
    }

}
