package com.lansario.scloud.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 设备信息和SCE升级用到的网络、文件工具
 */
public class DeviceInfo
{
    public static String getHardwareType()
    {
        return Build.HARDWARE;
    }

    public static String getBrand()
    {
        return Build.BRAND;
    }

    public static String getVendor()
    {
        return Build.MANUFACTURER;
    }

    /**
     * 打开连接，headers作为请求头；失败返回null
     */
    public static HttpURLConnection openConnection(String url, Map<String, String> headers)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (headers != null)
            {
                for (Map.Entry<String, String> entry : headers.entrySet())
                {
                    if (entry.getValue() != null)
                    {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            return conn;
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.openConnection] " + e.toString());
            return null;
        }
    }

    /**
     * GET请求，返回响应内容；非200或失败返回null
     */
    public static String requestString(String url, Map<String, String> headers)
    {
        HttpURLConnection conn = openConnection(url, headers);
        if (conn == null)
        {
            return null;
        }
        try
        {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.requestString] " + e.toString());
            return null;
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * POST JSON内容，返回是否成功(200)
     */
    public static boolean post(String url, String content)
    {
        HttpURLConnection conn = openConnection(url, null);
        if (conn == null || content == null)
        {
            return false;
        }
        try
        {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes("UTF-8"));
            os.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.post] " + e.toString());
            return false;
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * 小写十六进制MD5，数据为空返回null
     */
    public static String md5(byte[] data)
    {
        if (data == null || data.length == 0)
        {
            return null;
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.md5] " + e.toString());
            return null;
        }
    }

    /**
     * 解压GZIP数据，失败返回null
     */
    public static byte[] gunzip(byte[] data)
    {
        try
        {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.gunzip] " + e.toString());
            return null;
        }
    }

    public static boolean writeFile(String path, byte[] data)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(path);
            fos.write(data);
            fos.flush();
            return true;
        }
        catch (Exception e)
        {
            SceLog.error("[DeviceInfo.writeFile] " + e.toString());
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                    SceLog.error("[DeviceInfo.writeFile] " + e.toString());
                }
            }
        }
    }

    /**
     * 随应用发布的SCE插件版本；版本号在native库中，读不到时为0
     */
    public static int getSoVersion(Context context)
    {
        return 0;
    }

    /**
     * 无线网卡MAC地址，取不到返回空串
     */
    public static String getWifiDeviceId()
    {
        try
        {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null)
            {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac)
            {
                if (sb.length() > 0)
                {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * 移动网络设备号，取不到返回空串
     */
    public static String getMobileDeviceId(Context context)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
        finally
        {
            is.close();
        }
    }
}
