package com.ralredor.tvcore.ad.drainage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * The app promotion dialog: the promotion picture with install, remind and "not a phone" buttons
 * and the download progress. Every choice goes to the listener.
 */
public class DrainageDialog extends BaseDialogFragment {
    private DrainageEvents.Listener listener;
    private ImageView picImage;
    private Button installButton;
    private Button remindButton;
    private Button notPhoneButton;
    private ProgressBar progressBar;

    public void setListener(DrainageEvents.Listener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_drainage, null);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        picImage = findView(rootView, R.id.iv_drainage_pic);
        installButton = findView(rootView, R.id.btn_drainage_install);
        remindButton = findView(rootView, R.id.btn_drainage_remind);
        notPhoneButton = findView(rootView, R.id.btn_drainage_not_phone);
        progressBar = findView(rootView, R.id.pb_drainage);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInstall();
            }
        });
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.remindNextWeek();
            }
        });
        notPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotPhone();
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onBackKey();
                }
                return true;
            }
        });
        // 视图已就绪，由监听者填充内容
        listener.showContent();
    }

    /**
     * Ignored until the views exist; they ask the listener for the content once they do.
     */
    public void setContent(String picUrl, boolean isMobile, boolean installed, boolean isPhone) {
        if (picImage == null) {
            return;
        }
        ImageLoader.load(context, picImage, picUrl);
        installButton.setText(installed ? R.string.drainage_ok_watch : R.string.drainage_ok_install);
        remindButton.setText(isPhone ? R.string.drainage_remind_next_week : R.string.drainage_remind_next_time);
        notPhoneButton.setVisibility(isMobile && isPhone ? View.VISIBLE : View.GONE);
        installButton.requestFocus();
    }

    public void setProgress(int percent) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
    }
}
