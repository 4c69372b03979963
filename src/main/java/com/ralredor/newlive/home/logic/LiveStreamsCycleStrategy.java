/*
 * Counts passes over the live stream sources and allows at most maxCycles of them; the limit comes
 * from StrategyBuilder or defaults to one, and reset starts the count again.
 */
package com.ralredor.newlive.home.logic;

import com.ralredor.appengine.log.Logger;

/**
 * 用于循环所有直播源的策略.
 */

public class LiveStreamsCycleStrategy {
    /**
     * 最大循环遍数.
     */
    private int maxCycles = 1;

    /**
     * 循环次数.
     */
    private int cycleCount = 0;

    private int resultCount = 0;

    public LiveStreamsCycleStrategy() {
    }

    /**
     * Only maxCycles is taken from the builder; both counters start at zero.
     */
    public LiveStreamsCycleStrategy(StrategyBuilder builder) {
        maxCycles = builder.maxCycles;
    }

    /**
     * 当前循环次数.
     *
     * @return 循环次数.
     */
    public int getCycleCount() {
        return cycleCount;
    }

    /**
     * 重置.
     */
    public void reset() {
        cycleCount = 0;
        resultCount = 0;
    }

    public int getResultCount() {
        return resultCount;
    }

    /**
     * 循环尝试是否满足策略，并记录次数.
     *
     * @return 返回1 继续循环;0 停止.
     */
    @LiveCycleStrategyResult
    public int tryCycle() {
        Logger.debug("LiveController", "CycleTimes:" + maxCycles);
        cycleCount++;
        if (cycleCount <= maxCycles) {
            return 1;
        } else {
            return 0;
        }
    }

    @interface LiveCycleStrategyResult {
    }

    /**
     * 策略建造者.
     */
    public static class StrategyBuilder {
        int maxCycles = 1;

        public StrategyBuilder() {
        }

        /**
         * 最大循环遍数设置.
         *
         * @param count 遍数.
         * @return 设置完后的对象.
         */
        public StrategyBuilder setMaxCycles(int count) {
            this.maxCycles = count;
            return this;
        }

        public LiveStreamsCycleStrategy build() {
            return new LiveStreamsCycleStrategy(this);
        }
    }
}
