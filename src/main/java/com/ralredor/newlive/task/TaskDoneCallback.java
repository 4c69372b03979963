/*
 * Reports the outcome of claimTask, which succeeds only after the task's refreshed status has
 * changed.
 */
package com.ralredor.newlive.task;

public interface TaskDoneCallback {

    void onSuccess();

    void onFailure();
}
