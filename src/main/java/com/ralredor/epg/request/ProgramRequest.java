package com.ralredor.epg.request;

/**
 * One programme-list request, answered once: onSuccess with the reply's text, or onFailure.
 */
public interface ProgramRequest {
    void onSuccess(String result);

    void onFailure();
}
