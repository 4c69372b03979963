/*
 * A display-less entry point that forwards the intent it was launched with to IntentService and
 * then closes itself. Forwarding happens in onResume, so both a fresh launch and a relaunch
 * handled through onNewIntent are passed on, each followed by finish.
 */
package com.ralredor.newlive.console;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.entry.SplashActivity;
import com.ralredor.tvcore.ui.BaseActivity;

public class ThirdLauncherSplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void startMainFlow() {

    }

    @Override
    public void onResume() {
        super.onResume();
        forwardToPlayer();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the forward in the next onResume sends the new request,
        // not the first one.
        setIntent(intent);
    }

    private void forwardToPlayer() {
        // While the splash screen shows, nothing is forwarded and onResume still finishes, so that
        // request is dropped.
        if (SplashActivity.isSplashShowing()) {
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Intent service = new Intent();
        service.setClass(getApplicationContext(), IntentService.class);
        Logger.info("ThirdLauncherSplashActivity", "action:" + intent.getAction());
        String action = TextUtils.isEmpty(intent.getAction()) ? "com.ralredor.newlive.PlayChannelId" : intent.getAction();
        // Maps launcher actions to IntentService ones. For example,
        // "com.ralredor.newlive.NextChannel" becomes
        // "com.ralredor.newlive.player.NextChannel". An empty action plays the channel_id it carries
        // from its data_source.
        action = action.replace("com.ralredor.newlive", "com.ralredor.newlive.player");
        service.setAction(action);
        service.putExtras(intent);
        // Without "from", IntentService treats the request as coming from another app, so
        // suppression and the channel refresh apply.
        service.removeExtra("from");
        startService(service);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
