package com.ralredor.newlive.coin.entity;

import java.util.List;

/**
 * The user's coins and the temporary coins still waiting to be exchanged ("data" of
 * /api/coin/info).
 */
public class CoinInfo {
    private int coin;
    private List<TempCoinInfo> tempCoin;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public List<TempCoinInfo> getTempCoin() {
        return tempCoin;
    }

    public void setTempCoin(List<TempCoinInfo> tempCoin) {
        this.tempCoin = tempCoin;
    }
}
