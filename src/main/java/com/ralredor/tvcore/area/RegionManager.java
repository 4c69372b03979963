package com.ralredor.tvcore.area;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.entity.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The province-level regions by their area codes (the codes AppSettings keeps as ADDRESS_CODE),
 * and the region of this device.
 */
public class RegionManager {
    private static final String[][] REGIONS = {
            {"110000", "\u5317\u4eac"}, {"120000", "\u5929\u6d25"}, {"130000", "\u6cb3\u5317"},
            {"140000", "\u5c71\u897f"}, {"150000", "\u5185\u8499\u53e4"}, {"210000", "\u8fbd\u5b81"},
            {"220000", "\u5409\u6797"}, {"230000", "\u9ed1\u9f99\u6c5f"}, {"310000", "\u4e0a\u6d77"},
            {"320000", "\u6c5f\u82cf"}, {"330000", "\u6d59\u6c5f"}, {"340000", "\u5b89\u5fbd"},
            {"350000", "\u798f\u5efa"}, {"360000", "\u6c5f\u897f"}, {"370000", "\u5c71\u4e1c"},
            {"410000", "\u6cb3\u5357"}, {"420000", "\u6e56\u5317"}, {"430000", "\u6e56\u5357"},
            {"440000", "\u5e7f\u4e1c"}, {"450000", "\u5e7f\u897f"}, {"460000", "\u6d77\u5357"},
            {"500000", "\u91cd\u5e86"}, {"510000", "\u56db\u5ddd"}, {"520000", "\u8d35\u5dde"},
            {"530000", "\u4e91\u5357"}, {"540000", "\u897f\u85cf"}, {"610000", "\u9655\u897f"},
            {"620000", "\u7518\u8083"}, {"630000", "\u9752\u6d77"}, {"640000", "\u5b81\u590f"},
            {"650000", "\u65b0\u7586"}, {"710000", "\u53f0\u6e7e"}, {"810000", "\u9999\u6e2f"},
            {"820000", "\u6fb3\u95e8"}};

    private static RegionManager sInstance;
    private List<Region> mRegions;
    private String mCurrentAreaCode;

    private RegionManager() {
    }

    public static synchronized RegionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RegionManager();
        }
        return sInstance;
    }

    public void load() {
        if (mRegions == null) {
            List<Region> regions = new ArrayList<>();
            for (String[] region : REGIONS) {
                regions.add(new Region(region[0], region[1]));
            }
            mRegions = regions;
        }
    }

    /**
     * Takes the area code AppSettings holds now.
     */
    public void refresh() {
        mCurrentAreaCode = AppSettings.getInstance().getAddressCode();
    }

    public String getCurrentAreaCode() {
        if (mCurrentAreaCode == null) {
            refresh();
        }
        return mCurrentAreaCode;
    }

    public List<Region> getRegions() {
        load();
        return mRegions;
    }

    /**
     * Null for an empty or unknown code.
     */
    public Region getRegion(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (Region region : getRegions()) {
            if (code.equals(region.getCode())) {
                return region;
            }
        }
        return null;
    }

    /**
     * The IP lookup ids are codes already (LocationAreaAgent.requestAreaInfo saves them as they
     * are): the country id is the country code, the region id the area code, the city id the
     * city code.
     */
    public String getCountryCode(String countryId) {
        return countryId;
    }

    public String getRegionCode(String regionId) {
        return regionId;
    }

    public String getCityCode(String cityId, String regionId) {
        return cityId;
    }
}
