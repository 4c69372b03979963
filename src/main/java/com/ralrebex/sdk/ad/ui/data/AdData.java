package com.ralrebex.sdk.ad.ui.data;

import androidx.annotation.NonNull;

import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.ui.AdStatus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Most getters read the first material of the placement, so they throw when that list is empty.
 * materials here is a separate list, and materialIndex starts at -1.
 */
public class AdData implements Serializable {

    private AdPlacement advertisement;
    private AdStatus collector;
    private int materialIndex = -1;
    private ArrayList<AdMaterial> materials = new ArrayList<>();

    public AdData(@NonNull AdPlacement advertisement) {
        this.advertisement = advertisement;
    }

    public AdPlacement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(AdPlacement advertisement) {
        this.advertisement = advertisement;
    }

    public AdStatus getCollector() {
        return collector;
    }

    public void setCollector(AdStatus collector) {
        this.collector = collector;
    }

    public int getMaterialIndex() {
        return materialIndex;
    }

    public void setMaterialIndex(int materialIndex) {
        this.materialIndex = materialIndex;
    }

    public boolean isSplashAd() {
        return AdSlot.SPLASH_AD.getValue() == advertisement.placementId;
    }

    /**
     * True only when the flag equals 1.
     */
    public boolean isCountDownEnabled() {
        return advertisement.advertisement.showCountDown == 1;
    }

    public int getDuration() {
        return advertisement.advertisement.materials.get(0).displayTime;
    }

    /**
     * Changes displayTime only when the first material is non-null with type 2. Otherwise the call
     * is ignored.
     */
    public void setDuration(int duration) {
        AdMaterial material = advertisement.advertisement.materials.get(0);
        if (isValidMaterial(material)) {
            material.displayTime = duration;
        }
    }

    public AdMaterial getMaterial() {
        return advertisement.advertisement.materials.get(0);
    }

    public int getCountDown() {
        return advertisement.advertisement.skipTime;
    }

    /**
     * Needs a non-zero countdown shorter than the duration. For example, countdown 5 with duration
     * 15 is skippable, while countdown 15 or 0 is not.
     */
    public boolean isSkippable() {
        int countDown = advertisement.advertisement.skipTime;
        return (countDown != 0 && countDown < getDuration());
    }

    private boolean isValidMaterial(AdMaterial material) {
        return (material != null && material.type == 2);
    }

    public void addMaterial(AdMaterial item) {
        materials.add(item);
    }

    public ArrayList<AdMaterial> getMaterials() {
        return materials;
    }
}
