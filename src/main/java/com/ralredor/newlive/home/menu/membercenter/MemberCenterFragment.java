/*
 * Shows the member centre menu page, switching between a logged panel and a login panel according
 * to LoginManager's login capability. onCreateView builds the logged panel once and re-checks
 * login state on each view creation, and onHiddenChanged, refresh and a completed login re-check
 * it again. The login panel is built lazily the first time the user is found without login
 * capability, and only one of the two panels is visible at a time. A local sign-in broadcast,
 * listened for between onResume and onStop, asks the logged presenter to refresh.
 */
package com.ralredor.newlive.home.menu.membercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralredor.login.UserInfoCallback;
import com.ralredor.login.model.LoginProfile;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MenuContentFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.MemberPresenter2;
import com.ralredor.newlive.home.menu.membercenter.logged.MemberView;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.LoginPanel;
import com.ralredor.tvcore.login.member.MemberLoginView;
import com.ralredor.tvcore.common.UserCenterReporter.UserCenterEvents;

public class MemberCenterFragment extends MenuContentFragment implements Refreshable {
    /**
     * Stays null until login state is first checked without login capability, so every use checks
     * it for null.
     */
    private MemberLoginView loginView;
    private MemberView loggedView;
    private FrameLayout loggedContainer;
    /**
     * Created on the first onResume and reused for every later registration.
     */
    private SignInReceiver signInReceiver;
    private MemberPresenter2 loggedPresenter;

    public static MemberCenterFragment newInstance() {
        Bundle args = new Bundle();
        MemberCenterFragment fragment = new MemberCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so the inflate and the logged panel wiring happen
        // only on the first call, while login state is still re-checked every time.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_member_center, container, false);
            initLoggedView(rootView);
        }
        refreshLoginState();
        return rootView;
    }

    /**
     * Wires the logged panel and its presenter to each other. The listener's focus leave only
     * returns to the menu.
     */
    private void initLoggedView(View layout) {
        loggedContainer = layout.findViewById(R.id.layout_member_has_logged);
        loggedView = new MemberView(loggedContainer, context, getFragmentManager());
        loggedView.setListener(new MemberPanel.MemberPanelListener() {
            @Override
            public void onFocusLeave() {
                backToMenu();
            }

            @Override
            public void onLogoutClick() {
                MemberLogoutDialogFragment.newInstance(MemberCenterFragment.this)
                        .showDialog(getFragmentManager(), "MemberLogoutDialogFragment");
            }
        });
        loggedPresenter = new MemberPresenter2(context);
        loggedPresenter.setView(loggedView);
        loggedView.setPresenter(loggedPresenter);
    }

    /**
     * With login capability, the login panel is hidden if it was built, the logged panel is shown
     * and a login event is reported. Otherwise a not-logged event is reported, the logged
     * container is set to GONE, and the login panel is built if needed and refreshed.
     */
    private void refreshLoginState() {
        if (LoginManager.getInstance().hasLoginCapability()) {
            if (loginView != null) {
                loginView.hide();
            }
            loggedView.show();
            UserCenterEvents.reportLogin(context);
        } else {
            UserCenterEvents.reportNotLogin(context);
            loggedContainer.setVisibility(View.GONE);
            // Must run before the refresh call below, because loginView is null until
            // initLoginView first builds it.
            initLoginView();
            loginView.refresh();
        }
    }

    private void initLoginView() {
        if (loginView == null) {
            loginView = new MemberLoginView(context, rootView.findViewById(R.id.frame_container));
            loginView.setLoginCallback(new LoginPanel.LoginSuccessListener() {
                @Override
                public void onLoginSuccess() {
                    onLoginSucceeded();
                }
            });
            // Example: a key-down of DPAD_LEFT returns to the menu and is consumed. A key-down of
            // DPAD_RIGHT returns false and passes on. Any key-up is consumed without action.
            loginView.setLoginListener(new LoginPanel.KeyListener() {
                @Override
                public boolean onKey(KeyEvent event, int keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                backToMenu();
                                return true;
                        }
                        return false;
                    }
                    // Events other than key-down are consumed
                    return true;
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding only hides the login panel. Showing again re-runs the full login check so the
        // visible panel matches the current login capability.
        if (hidden) {
            if (loginView != null) {
                loginView.hide();
            }
        } else {
            refreshLoginState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signInReceiver == null) {
            signInReceiver = new SignInReceiver();
        }
        // Registration here in onResume is paired with unregistration in onStop, not in onPause.
        LocalBroadcastManager.getInstance(context).registerReceiver(signInReceiver,
                new IntentFilter("com.ralredor.base.action.SIGN_IN"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loginView != null) {
            loginView.hide();
        }
        // Covers onStop arriving before any onResume has created the receiver.
        if (signInReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(signInReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        menuHost.onContentStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        menuHost.onContentPause();
    }

    /**
     * With login capability, focus moves into the logged panel's grid. Otherwise the login panel
     * is only queried, and nothing happens when it was never built.
     */
    @Override
    public void onFragmentFocus() {
        if (LoginManager.getInstance().hasLoginCapability()) {
            loggedView.requestGridFocus();
        } else if (loginView != null) {
            loginView.isLoginShowing();
        }
    }

    /**
     * Re-checks which panel shows, then asks the menu host to rebuild the menu and returns focus
     * to the menu.
     */
    @Override
    public void refresh() {
        refreshLoginState();
        menuHost.refreshMenu();
        backToMenu();
    }

    /**
     * Called from the login panel's success listener, and re-reads the user profile before
     * switching panels. On success the menu is refreshed, the panels are switched, focus returns
     * to the menu and the equity time is saved. On failure or an error code, only the panels are
     * re-checked.
     */
    public void onLoginSucceeded() {
        LoginManager.getInstance().refreshUser(new UserInfoCallback() {
            @Override
            public void onSuccess(LoginProfile profile) {
                menuHost.refreshMenu();
                refreshLoginState();
                backToMenu();
                LoginManager.getInstance().saveEquityTime();
            }

            @Override
            public void onFailure() {
                refreshLoginState();
            }

            @Override
            public void onError(int code) {
                refreshLoginState();
            }
        });
    }

    /**
     * A sign-in broadcast refreshes the logged presenter.
     */
    private class SignInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loggedPresenter.refresh();
        }
    }

    /**
     * Reloads the QR code only on a login panel that has already been built; before the first
     * not-logged state this does nothing.
     */
    public void resetLoginView() {
        if (loginView != null) {
            loginView.reloadQr();
        }
    }
}
