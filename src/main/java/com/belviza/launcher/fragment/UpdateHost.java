package com.belviza.launcher.fragment;

import com.belviza.launcher.core.UpdateChoice;

/**
 * The activity that shows the launcher's update and copyright screens.
 */
public interface UpdateHost {

    StateMachine getStateMachine();

    /**
     * Leaves the app, as a declined forced update requires.
     */
    void forceExit();

    /**
     * Takes the host's start-up on to its next step once a screen is answered.
     */
    interface StateMachine {
        void select(UpdateChoice choice);
    }
}
