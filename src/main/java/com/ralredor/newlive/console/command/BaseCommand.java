/*
 * Abstract base for console commands: each subclass holds the Context and a parameter map given at
 * construction and does its work in execute().
 */
package com.ralredor.newlive.console.command;

import android.content.Context;

import java.util.Map;

public abstract class BaseCommand {
    protected Context context;
    protected Map<String, String> params;

    public BaseCommand(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
    }

    public abstract void execute();
}
