package com.ralredor.tvcore.event.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * Equity tip: the configured background, the date text (start tip only) and one button. The
 * button closes it, back cancels it; both go to the listener, which dismisses it.
 */
public class EventDialog extends BaseDialogFragment {

    private EventDialogCallbacks.Listener listener;
    private ImageView bgView;
    private TextView dateView;
    private Button okButton;

    private String bgUrl;
    private String date;
    private String btnText;
    private boolean equity;

    public void setListener(EventDialogCallbacks.Listener listener) {
        this.listener = listener;
    }

    /**
     * May be called before the views exist; they take the content when they are made.
     */
    public void setContent(String bgUrl, String date, String btnText, boolean equity) {
        this.bgUrl = bgUrl;
        this.date = date;
        this.btnText = btnText;
        this.equity = equity;
        if (okButton != null) {
            showContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        bgView = findView(rootView, R.id.iv_event_bg);
        dateView = findView(rootView, R.id.tv_event_date);
        okButton = findView(rootView, R.id.btn_event_ok);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        showContent();
    }

    private void showContent() {
        ImageLoader.load(context, bgView, bgUrl);
        dateView.setText(date);
        dateView.setVisibility(equity ? View.VISIBLE : View.GONE);
        okButton.setText(btnText);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
