package com.belviza.launcher.core;

/**
 * The user's answer that ends an update step: NO declines the update, OVER ends the step.
 */
public enum UpdateChoice {
    NO,
    OVER
}
