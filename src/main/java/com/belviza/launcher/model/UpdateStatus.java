/*
 * Status codes 0 to 2 for no, yes and network error.
 */
package com.belviza.launcher.model;

public interface UpdateStatus {
    int NO = 0;

    int YES = 1;

    int NETWORK_ERROR = 2;
}
