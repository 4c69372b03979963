/*
 * Reports whether a task-completion request succeeded or failed, without any payload.
 */
package com.ralredor.newlive.task;

public interface TaskCompleteCallback {

    void onSuccess();

    void onFailure();
}
