package com.ralredor.newlive.coin.entity;

/**
 * One batch of temporary coins: its id for the exchange request, the amount, where it came from
 * and whether it has expired.
 */
public class TempCoinInfo {
    private String id;
    private int coin;
    private String from;
    private boolean overdue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }
}
