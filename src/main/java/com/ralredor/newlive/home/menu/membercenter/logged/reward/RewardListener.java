/*
 * Declares one no-argument callback, onReward, that returns nothing to callers.
 */
package com.ralredor.newlive.home.menu.membercenter.logged.reward;

public interface RewardListener {
    public void onReward();
}
