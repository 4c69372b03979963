/*
 * Receives the coin info a fetch produced, or null when it produced none.
 */
package com.ralredor.newlive.coin;

import com.ralredor.newlive.coin.entity.CoinInfo;

public interface CoinInfoCallback {
    void onCoinInfoLoaded(CoinInfo coinInfo);
}
