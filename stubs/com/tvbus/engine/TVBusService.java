/*
 * Stand-in for the TVBus P2P live engine (com.tvbus.engine.TVBusService): no engine runs here,
 * so there is never a play to stop.
 */
package com.tvbus.engine;

public class TVBusService {
    private static final TVBusService INSTANCE = new TVBusService();

    public static TVBusService getInstance() {
        return INSTANCE;
    }

    public void stopPlay() {
    }
}
