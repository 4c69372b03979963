/*
 * Static helpers that build and show the dialogs of the share-code flow, all using the application
 * context for strings, tracking and CustomChannelManager. The confirm dialog maps its two buttons
 * to state 0 or 1 and, depending on type, opens the download dialog or stores that value as a
 * channel or share-code type. The result dialog turns the mode and result code into a message; in
 * download mode it opens the success dialog, which records the user's import choice and either
 * imports asynchronously or finishes through the callback.
 */
package com.ralredor.newlive.ugc.channel.fragment;

import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.fragment.CommonDialogFragment;
import com.ralredor.newlive.home.fragment.CustomShareSuccessDialogFragment;
import com.ralredor.newlive.main.LiveApplication;
import com.ralredor.tvcore.tracking.ShareCodeActions;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.entity.ShareCodeFileInfo;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ui.CompletionCallback;

public class ShareCodeDialogs {

    /**
     * 展示分享码处理提示
     */
    public static void showShareCodeConfirm(final String shareCode, final int type, final FragmentManager manager) {
        // Type 1 needs stored file info with a URL, since its buttons lead to the download dialog;
        // without it no dialog is shown.
        ShareCodeFileInfo fileInfo = CustomChannelManager.getInstance(LiveApplication.getAppContext()).getShareCodeFileInfo();
        if (type == 1 && (fileInfo == null || TextUtils.isEmpty(fileInfo.getFileUrl()))) {
            return;
        }

        final CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setContent(LiveApplication.getAppContext().getResources().getString(R.string.download_share_code_channel),
                LiveApplication.getAppContext().getResources().getString(R.string.retain), LiveApplication.getAppContext().getResources().getString(R.string.delete));
        dialog.setOnButtonClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First button (R.string.retain label) gives 0: download state 0 for type 1,
                // channel type 0 for type 2, share-code type 0 for any other type.
                UmengEventTracker.reportValueIfNotEmpty(LiveApplication.getAppContext(), ShareCodeActions.ShareCodeAction.ACTION_CONFIRM_SHARE_CODE_OK.getActionName(), shareCode);
                dialog.dismissAllowingStateLoss();

                if (type == 1) {
                    ShareCodeDialogs.showDownloadShareDialog(0, manager);
                } else if (type == 2){
                    CustomChannelManager.getInstance(LiveApplication.getAppContext()).setChannelType(0);
                } else {
                    CustomChannelManager.getInstance(LiveApplication.getAppContext()).setShareCodeType(0);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second button (R.string.delete label) gives the same actions with value 1.
                UmengEventTracker.reportValueIfNotEmpty(LiveApplication.getAppContext(), ShareCodeActions.ShareCodeAction.ACTION_CONFIRM_SHARE_CODE_CANCEL.getActionName(), shareCode);
                dialog.dismissAllowingStateLoss();
                if (type == 1) {
                    ShareCodeDialogs.showDownloadShareDialog(1, manager);
                } else if (type == 2) {
                    CustomChannelManager.getInstance(LiveApplication.getAppContext()).setChannelType(1);
                } else {
                    CustomChannelManager.getInstance(LiveApplication.getAppContext()).setShareCodeType(1);
                }
            }
        });

        dialog.setCompletionCallback(new CompletionCallback() {
            @Override
            public void onComplete() {
                // When the completion callback fires, the stored share-code file info is cleared,
                // so a later submit in CustomAddView is no longer blocked by it.
                CustomChannelManager.getInstance(LiveApplication.getAppContext()).clearShareCodeFile();
                UmengEventTracker.reportValueIfNotEmpty(LiveApplication.getAppContext(), ShareCodeActions.ShareCodeAction.ACTION_CONFIRM_SHARE_CODE_BACK.getActionName(), shareCode);
            }
        });
        dialog.showDialog(manager, dialog.getTag());
    }

    /**
     * 展示分享码下载弹框
     */
    public static void showDownloadShareDialog(int state, FragmentManager manager) {
        final DownloadShareDialogFragment downloadDialog = new DownloadShareDialogFragment();
        // Type 2 is fixed here; the caller chooses only the state, 0 or 1, from the confirm
        // dialog.
        downloadDialog.setType(2);
        downloadDialog.setState(state);
        downloadDialog.showDialog(manager, downloadDialog.getTag());
    }

    /**
     * 展示分享码下载失败弹框
     */
    public static void showDownloadFailDialog(FragmentManager manager) {
        String message = LiveApplication.getAppContext().getString(R.string.download_share_channel_fail);
        final CommonDialogFragment dialog = new CommonDialogFragment();
        // A null second label and a null second listener leave only an OK button that dismisses.
        dialog.setContent(message, LiveApplication.getAppContext().getResources().getString(R.string.ok),null);
        dialog.setOnButtonClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        }, null);

        dialog.showDialog(manager, dialog.getTag());
    }


    public static void showShareResultDialog(int modeType, int resultCode, FragmentManager manager,
                                             final CustomChannelManager.Callback callback) {
        // Read from CustomChannelManager and used only in the modeType 1 success text.
        String shareCode = CustomChannelManager.getInstance(LiveApplication.getAppContext()).getShareCode();
        String message;
        // resultCode 2 gives the overrun message whatever modeType is.
        if (resultCode == 2) {
            message = LiveApplication.getAppContext().getResources()
                    .getString(R.string.user_defined_update_overrun_success);
        } else {
            if (modeType == 1) {
                String successTips;
                if (TextUtils.isEmpty(shareCode)) {
                    successTips = LiveApplication.getAppContext().getString(
                            R.string.download_share_channel_success, "0", "0");
                } else {
                    successTips = LiveApplication.getAppContext().getString(
                            R.string.download_share_channel_success, shareCode.charAt(shareCode.length() - 1),
                            shareCode.charAt(0));
                }
                showShareSuccessDialog(successTips, manager, callback);
                // Returns early because the success dialog handles the callback itself; the plain
                // message dialog is not shown.
                return;

            } else {
                message = LiveApplication.getAppContext().getString(R.string.user_defined_update_success);
            }
        }

        final CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setContent(message, LiveApplication.getAppContext().getResources().getString(R.string.ok), null);
        dialog.setOnButtonClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                // The callback runs only after OK, and is skipped when it is null.
                if (callback != null) {
                    callback.onDone();
                }
            }
        }, null);
        dialog.showDialog(manager, dialog.getTag());
    }

    private static void showShareSuccessDialog(String content, FragmentManager manager,
                                               final CustomChannelManager.Callback callback) {
        final CustomShareSuccessDialogFragment shareSuccessDialogFragment = new CustomShareSuccessDialogFragment();
        shareSuccessDialogFragment.setContent(content, LiveApplication.getAppContext().getResources().getString(R.string.ok));
        shareSuccessDialogFragment.setOnResultListener(new CustomShareSuccessDialogFragment.OnResultListener() {
            @Override
            public void onResult(boolean success, View v) {
                shareSuccessDialogFragment.dismissAllowingStateLoss();
                if (success) {
                    // Accepting saves the import flag as true and hands the callback and view to
                    // importAsync, which decides when onDone is called.
                    CustomChannelPrefs.getInstance(LiveApplication.getAppContext()).setImportCustomChannel(true);
                    CustomChannelManager.getInstance(LiveApplication.getAppContext()).importAsync(callback, v);
                } else {
                    // Declining saves the flag as false and finishes the flow straight away
                    // through the callback, if one was given.
                    CustomChannelPrefs.getInstance(LiveApplication.getAppContext()).setImportCustomChannel(false);
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        });
        shareSuccessDialogFragment.showDialog(manager, shareSuccessDialogFragment.getTag());
    }
}
