package com.ralredor.newlive.ugc.channel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * 分享码频道下载弹框
 * Downloads and imports the saved share code file while showing the progress, and closes when the
 * import is done. The result is broadcast by the importer. state is the choice of the confirm
 * dialog (0 keeps the custom channels saved before, 1 replaces them); type is the report value.
 */
public class DownloadShareDialogFragment extends BaseDialogFragment {
    private int state;
    private int type;
    private TextView progressText;

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_share, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        progressText = findView(rootView, R.id.tv_download_share_progress);
        progressText.setText(context.getString(R.string.download_share_channel_progress, 0));
        CustomChannelManager.getInstance(context).loadShareCodeFile(state, new CustomChannelManager.ImportListener() {
            @Override
            public void onComplete() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onProgress(int index) {
                progressText.setText(context.getString(R.string.download_share_channel_progress, index));
            }
        }, type);
    }
}
