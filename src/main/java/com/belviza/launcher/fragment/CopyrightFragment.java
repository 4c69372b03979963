package com.belviza.launcher.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belviza.launcher.core.ConfigManager;
import com.belviza.launcher.core.UpdateChoice;
import com.belviza.launcher.model.CopyrightInfo;
import com.belviza.tvlive2.beta.R;
import com.ralredor.tvcore.util.PrefsHelper;

public class CopyrightFragment extends BaseFragment {

    private Button okButton, cancelButton;
    /**
     * Non-null only between onAttach and onDetach.
     */
    UpdateHost host;
    private CopyrightInfo info;
    private Bitmap bitmap;

    /**
     * Stores the touch flag under "IS_SUPPORT_TOUCH" in the "SYSTEM_INFO" preferences.
     */
    final void enableTouchSupport() {
        new PrefsHelper(appContext, "SYSTEM_INFO").putBoolean("IS_SUPPORT_TOUCH", true);
    }

    /**
     * Reads host, so calling it after onDetach would throw NullPointerException.
     */
    public void onOkClicked() {
        // The shown flag is cleared before the state machine completes with OVER.
        ConfigManager.getInstance().setCopyrightShown(false);
        host.getStateMachine().select(UpdateChoice.OVER);
    }

    protected void bindViews(View root) {
        okButton = findView(root, R.id.btn_state_ok);
        cancelButton = findView(root, R.id.btn_state_cancel);
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnTouchListener(new OkTouchListener(this));
        okButton.setOnTouchListener(new OkFocusTouchListener(this));
        okButton.requestFocusFromTouch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement UpdateHost.
        host = (UpdateHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves info null, and a value of another type makes the cast throw
            // ClassCastException.
            info = (CopyrightInfo) args.get("key_copyright_info");
        }
        View view = inflater.inflate(R.layout.activity_state_dialog, container, false);
        // Runs on every view creation, so each new view gets its own listeners and starts with
        // focus on OK.
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled only once; clearing the field makes a later call do nothing.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
