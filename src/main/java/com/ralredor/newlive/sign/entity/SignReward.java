/*
 * Mutable holder for one reward: a name, an image string, a count, a price and an int type code,
 * exposed both as public fields and through getters and setters.
 */
package com.ralredor.newlive.sign.entity;

public class SignReward {
    public int count;
    public String imgTv;
    public String name;
    public int price;
    /**
     * Stored as a plain int; nothing here limits which values it can hold.
     */
    public int rewardsType;

    public int getCount() {
        return count;
    }

    public String getImgTv() {
        return imgTv;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getRewardsType() {
        return rewardsType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImgTv(String imgTv) {
        this.imgTv = imgTv;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRewardsType(int rewardsType) {
        this.rewardsType = rewardsType;
    }
}
