/*
 * Decides whether the app runs on particular device and build combinations. It compares the
 * package name, Build fields and the market channel from AppInfoHolder, and for some checks
 * compares ServerTime with a date parsed from the app flavor. isSpecialDevice combines those
 * checks. isRomAllowed scans installed packages, and hasRomFlag and createRomFlag manage an empty
 * marker file named "rom" at the external storage root.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.ralredor.appengine.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PartnerUtils {
    private static final String[] FORBIDDEN_PACKAGES = new String[]{
            "com.cibn.tv", "com.douyu.xl.douyutv", "com.gitvdemo.video", "com.moretv.android",
            "com.ktcp.video"
    };


    public static boolean isPartnerDevice(Context context) {
        boolean result = false;
        // The do/while(false) block lets any failed check break out to return false; a null
        // context also ends as false.
        do {
            if (null != context) {
                if (!"com.ralredor.partners".equals(context.getPackageName()))
                    break;
                if (("Q3011".equals(Build.MODEL) || "XDH-1F-A4".equals(Build.MODEL))
                        && "baiduxiaominoad".equals(AppInfoHolder.getMarketChannelName())) {
                    result = true;
                    break;
                }
            }
        } while (false);
        return result;
    }

    public static boolean isDalsariaDevice(Context context) {
        boolean result = false;
        do {
            if (null != context) {
                if (!"com.ralredor.newlive".equals(context.getPackageName()))
                    break;
                if ("Dalsaria".equals(Build.BRAND) && "dalsaria_os".equals(AppInfoHolder.getMarketChannelName())) {
                    result = true;
                    break;
                }
            }
        } while (false);
        return result;
    }

    public static boolean isHisiliconDevice(Context context) {
        boolean result = false;
        do {
            // A blank channel is rejected first, so the later contains call only runs on a
            // non-blank channel name.
            if (null != context && !StringUtils.isBlank(AppInfoHolder.getMarketChannelName())) {
                if (!"com.ralredor.newlive".equals(context.getPackageName()))
                    break;
                if ("KOT49H".equals(Build.ID) && "HiSTBAndroidV6".equals(Build.BRAND) && AppInfoHolder.getMarketChannelName().contains("bWJveA")) {
                    result = true;
                    break;
                }
            }
        } while (false);
        return result;
    }

    public static boolean isRestrictedDevice(Context context) {
        // All three must hold; with short-circuit evaluation, the package scan in isRomAllowed
        // runs only for a matching beta build.
        return isTvlive2BetaDevice(context) && isRomAllowed(context) && hasRomFlag();
    }

    public static boolean isTvlive2BetaDevice(Context context) {
        boolean result = false;
        do {
            if (null != context && !StringUtils.isBlank(AppInfoHolder.getMarketChannelName())) {
                if (!"com.belviza.tvlive2.beta".equals(context.getPackageName()))
                    break;
                // Server time and the parsed flavor date are compared directly, so they must share
                // a unit; the check stays true up to and including that date.
                if (AppInfoHolder.getMarketChannelName().contains("cm9t") && ServerTime.getServerTime() <= DateUtils.parseCompactDate(AppInfoHolder.getAppFlavor())) {
                    result = true;
                    break;
                }
            }
        } while (false);
        return result;
    }

    /**
     * 检查ROM是否允许：禁止列表中的App不能安装在 /system/ 之外
     *
     * @param context 上下文Context
     * @return 返回 {@code true} 检查成功 否则返回 {@code false}
     */
    public static boolean isRomAllowed(Context context) {
        do {
            // A device whose Build.USER differs is rejected outright, before any package is
            // examined.
            if (!"tvhome_cd888".equals(Build.USER)) {
                Logger.verbose("PartnersUtils", "app rom forbidden");
                break;
            }

            List<PackageInfo> packages = AppManager.getInstalledPackages2(context);
            for (PackageInfo pkg : packages) {
                String pkgName = "";
                String sourceDir = "";
                // The catch covers a package whose applicationInfo is null; such entries keep
                // blank fields and are skipped below.
                try {
                    pkgName = pkg.packageName;
                    sourceDir = pkg.applicationInfo.sourceDir;
                } catch (Exception e) {
                }
                if (StringUtils.isBlank(pkgName)
                        || StringUtils.isBlank(sourceDir)) {
                    continue;
                }
                for (String p : FORBIDDEN_PACKAGES) {
                    // A forbidden package installed outside /system/ fails the check, e.g. one
                    // under /data/app/ returns false while the same package under /system/app/ is
                    // accepted.
                    if (p.equals(pkgName)
                            && !sourceDir.startsWith("/system/")) {
                        Logger.verbose("PartnersUtils", "app recommend forbidden: " + pkgName);
                        return false;
                    }
                }
            }

            // Reached only when no forbidden package was found outside /system/.
            return true;
        } while (false);

        return false;
    }


    /**
     * 旗标文件 rom
     */
    public static boolean hasRomFlag() {
        File file = new File(Environment.getExternalStorageDirectory(), "rom");
        return file.exists();
    }

    public static void createRomFlag() {
        File file = new File(Environment.getExternalStorageDirectory(), "rom");
        if (!file.exists()) {
            try {
                // An IOException is only printed, so the flag may still be absent afterwards.
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    public static boolean isSpecialDevice(Context context) {
        // Since && binds tighter than ||, this reads as Dalsaria, or HiSilicon with the flavor
        // date still after server time, or restricted; the comparison here is strict > while
        // isTvlive2BetaDevice uses <=.
        return isDalsariaDevice(context) ||
                isHisiliconDevice(context) && DateUtils.parseCompactDate(AppInfoHolder.getAppFlavor()) > ServerTime.getServerTime()
                || isRestrictedDevice(context);
    }
}
