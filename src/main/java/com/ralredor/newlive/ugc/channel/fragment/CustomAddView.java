/*
 * Drives a share-code entry panel for D-pad input, with a numeric keyboard plus a second panel
 * that shows the U-disk introduction. Keyboard positions map to digits, a delete key and a submit
 * key; the submit key or a completed ShareCodeView sends the code to the server with a GET
 * request. On a valid reply it stores the file info and a random six-digit local code, then
 * broadcasts the file type, URL and size locally and sends a global broadcast to close the custom
 * dialog. The submitting flag and any stored file info stop a second request while one is pending
 * or done. At every edge, a D-pad key either hands focus to the FocusLeaveListener or plays a
 * slide animation.
 */
package com.ralredor.newlive.ugc.channel.fragment;

import okhttp3.Request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.NumberKeyBoard;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.entity.proto.ChannelShare;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.tracking.ShareCodeActions;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.entity.ShareCodeFileInfo;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ui.widget.ShareCodeView;

public class CustomAddView {
  private Context context;
  private FocusLeaveListener focusLeaveListener;
  /**
   * True from submitShareCode until the request succeeds or onSubmitFailed runs; both submit paths
   * check it.
   */
  private boolean submitting = false;

  private View rootView;

  LinearLayout shareAddContent;
  LinearLayout upanAddContent;

  ShareCodeView shareCodeView;
  Button searchShareCodeButton;
  Button upanIntroButton;
  NumberKeyBoard shareCodeKeyboard;

  public CustomAddView(View root, Context context, CursorController cursorController) {
    this.rootView = root;
    this.context = context;

    initViews();
    resetInput();
  }

  public interface FocusLeaveListener {
    void onFocusLeave();
  }

  public void setFocusLeaveListener(FocusLeaveListener focusLeaveListener) {
    this.focusLeaveListener = focusLeaveListener;
  }

  private void initViews() {
    shareAddContent = findView(rootView, R.id.linear_share_add_content);
    upanAddContent = findView(rootView, R.id.linear_upan_add_content);

    shareCodeView = findView(rootView, R.id.scv_share_code);
    searchShareCodeButton = findView(rootView, R.id.btn_search_share_code);
    upanIntroButton = findView(rootView, R.id.btn_see_upan_introduction);

    shareCodeKeyboard = findView(rootView, R.id.nkb_share_code);
    // -1 means no key is highlighted; the keyboard is given a selection only when it takes focus.
    shareCodeKeyboard.setSelection(-1);

    setupKeyboardFocus();
    setupButtonClicks();
    setupKeyListeners();
  }


  public void resetInput() {
    shareCodeView.clearCode();
  }

  /**
   * 请求初始焦点
   */
  public void requestInitialFocus() {
    // The keyboard is made focusable again here because showShareCodeAdd turns that off; selection
    // 4 is the key that types "5".
    if (shareAddContent.getVisibility() == View.VISIBLE) {
      setKeyboardFocusable(true);
      shareCodeKeyboard.requestFocusFromTouch();
      shareCodeKeyboard.setSelection(4);
    } else {
      upanAddContent.requestFocusFromTouch();
    }
  }

  private void setupKeyboardFocus() {
    shareCodeKeyboard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          // Clears the highlighted key once focus moves away, so the keyboard shows no selection
          // while it is not focused.
          shareCodeKeyboard.setSelection(-1);
        }
      }
    });
  }

  private void setupButtonClicks() {
    searchShareCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SEARCH_SHARE_CODE_CLICK.getActionName(), "2");
        openSearchPage();
      }
    });
    upanIntroButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SEE_U_PAN_METHOD_CLICK.getActionName(), "2");
        showUpanIntroduction();
      }
    });
  }

  private void setupKeyListeners() {
    shareCodeKeyboard.setOnKeyboardItemClick(new NumberKeyBoard.OnKeyboardItemClickListener() {
      @Override
      public void onKeyClick(int position) {
        String keyStr = "";
        // Positions 0 to 8 type "1" to "9", 9 deletes, 10 types "0" and 11 submits.
        switch (position) {
          case 0:
            keyStr = "1";
            break;
          case 1:
            keyStr = "2";
            break;
          case 2:
            keyStr = "3";
            break;
          case 3:
            keyStr = "4";
            break;
          case 4:
            keyStr = "5";
            break;
          case 5:
            keyStr = "6";
            break;
          case 6:
            keyStr = "7";
            break;
          case 7:
            keyStr = "8";
            break;
          case 8:
            keyStr = "9";
            break;
          case 9: {
            // Delete on an empty code returns at once; otherwise it removes one character and
            // falls through to appendCode with an empty keyStr.
            if (TextUtils.isEmpty(shareCodeView.getText())) {
              return;
            } else {
              shareCodeView.deleteLast();
            }
            break;
          }
          case 10: {
            keyStr = "0";
            break;
          }
          case 11: {
            UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SUBMIT_SHARE_CODE.getActionName(), "2");
            String code = shareCodeView.getText();
            // Codes shorter than six characters give the format-error toast and break, which also
            // reaches appendCode with an empty keyStr.
            if (TextUtils.isEmpty(code) || (code.length() < 6)) {
              UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SUBMIT_SHARE_CODE_FORMAT_ERROR.getActionName(), "2");
              ToastUtils.showToast(context, R.string.share_code_format_error_tip);
              break;
            } else {
              // Nothing is sent while a request is pending or once file info is already stored for
              // a share code.
              if (!submitting && CustomChannelManager.getInstance(context).getShareCodeFileInfo() == null) {
                submitShareCode(code);
              }
            }
            // Returns so the submit key adds no text to the code.
            return;
          }
          default:
            break;
        }

        shareCodeView.appendCode(keyStr);
      }
    });
    shareCodeKeyboard.setDiscardFocus(new NumberKeyBoard.DiscardFocusListener() {
      @Override
      public void onLeft() {
        notifyFocusLeave();
      }

      @Override
      public void onRight() {
        ToastUtils.startSlideAnimation(context, shareCodeKeyboard.getSelectedView(), KeyEvent.KEYCODE_DPAD_RIGHT);
      }

      @Override
      public void onUp() {
        ToastUtils.startSlideAnimation(context, shareCodeKeyboard.getSelectedView(), KeyEvent.KEYCODE_DPAD_UP);
      }

      @Override
      public void onDown() {
        searchShareCodeButton.requestFocusFromTouch();
      }
    });
    searchShareCodeButton.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up from the search button goes back to the keyboard on the submit key (position 11),
            // and the keyboard is made focusable first.
            setKeyboardFocusable(true);
            shareCodeKeyboard.requestFocusFromTouch();
            shareCodeKeyboard.setSelection(11);
            handled = true;
          } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            ToastUtils.startSlideAnimation(context, view, keyCode);
            handled = true;
          } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            notifyFocusLeave();
            handled = true;
          } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            ToastUtils.startSlideAnimation(context, view, keyCode);
            handled = true;
          }
        }
        return handled;
      }
    });
    upanIntroButton.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          // Up is not handled here, so the system's own focus search moves focus from the intro
          // button.
          if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            ToastUtils.startSlideAnimation(context, view, keyCode);
            handled = true;
          } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            notifyFocusLeave();
            handled = true;
          }
        }
        return handled;
      }
    });
    upanAddContent.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          // Back on the introduction panel returns to the share-code panel instead of leaving the
          // screen.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            showShareCodeInput();
            handled = true;
          } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            notifyFocusLeave();
            handled = true;
          }
        }
        return handled;
      }
    });

    shareCodeView.setTextOperationListener(new ShareCodeView.TextOperationListener() {
      @Override
      public void onComplete() {
        // Fires when ShareCodeView reports its code complete, so a full code is sent without
        // pressing submit, under the same guards as key 11.
        if (!submitting && CustomChannelManager.getInstance(context).getShareCodeFileInfo() == null) {
          submitShareCode(shareCodeView.getText());
        }
      }
    });
  }

  private void notifyFocusLeave() {
    if (focusLeaveListener != null) {
      focusLeaveListener.onFocusLeave();
    }
  }

  private void submitShareCode(final String shareCode) {
    submitting = true;
    String shareCodeUrl = ApiConfig.getInstance().getCustomSharedUrl();
    // The code is added to the query string as it is; keyboard input holds only digits.
    HttpHelper.enqueueParser(new Request.Builder().url(shareCodeUrl + "?code=" + shareCode).get().build(),
      ChannelShare.ChannelShareCodeResponse.parser(), new ResultCallback() {
        @Override
        public void onFailure(Exception e) {
          onSubmitFailed();
        }

        @Override
        public void onSuccess(Object response) {
          if (response == null || !(response instanceof ChannelShare.ChannelShareCodeResponse)) {
            onSubmitFailed();
            return;
          }

          ChannelShare.ChannelShareCodeResponse shareResponse = (ChannelShare.ChannelShareCodeResponse) response;
          // Success needs errCode 0, a data object and a non-empty file URL; anything else is
          // handled as a failed lookup.
          if (shareResponse.getErrCode() == 0 && shareResponse.getData() != null && !TextUtils.isEmpty(shareResponse.getData().getFileUrl())) {
            UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SUBMIT_SHARE_CODE_SUCCESS.getActionName(), "2");
            ShareCodeFileInfo fileInfo = new ShareCodeFileInfo();
            ChannelShare.ChannelShareCodeDto dto = shareResponse.getData();
            fileInfo.setCode(shareCode);
            fileInfo.setFileUrl(dto.getFileUrl());
            fileInfo.setFileSize(dto.getFileSize());
            fileInfo.setFileMd5(dto.getFileMd5());
            CustomChannelManager.getInstance(context).saveShareCodeFileInfo(fileInfo);

            // Saves a fresh random code, not the code the user typed; the typed code goes only
            // into the file info.
            CustomChannelManager.getInstance(context).saveShareCode(generateLocalCode());

            long fileSize = fileInfo.getFileSize();
            String url = fileInfo.getFileUrl();
            // The type is the text after the last dot, so "path/list.txt" gives "txt"; with no
            // dot, lastIndexOf returns -1 and the whole URL is used.
            int typeFlagIndex = url.lastIndexOf(".");
            String type = url.substring(typeFlagIndex + 1);
            Intent intent = new Intent("com.ralredor.base.action.SHOW_ADD_MODE_SELECT");
            intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 1);
            intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_FROM", "2");
            intent.putExtra("SHARE_CODE_TYPE", type);
            intent.putExtra("SHARE_CODE_URL", url);
            intent.putExtra("SHARE_CODE_FILE_SIZE", fileSize);
            // Sent with LocalBroadcastManager, so only receivers in this process get it; the close
            // intent just below goes through context.sendBroadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            Intent closeIntent = new Intent("INTENT_FILTER_CLOSE_CUSTOM_DIALOG");
            context.sendBroadcast(closeIntent);

            submitting = false;
          } else {
            onSubmitFailed();
          }
        }
      });
  }
  private void onSubmitFailed() {
    submitting = false;
    // Used for network errors, bad responses and unmatched codes alike, so all of them report the
    // no-match event and show the same toast.
    UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_SUBMIT_SHARE_CODE_NO_MATCH.getActionName(), "2");
    ToastUtils.showToast(context, R.string.share_code_error_tio);
  }

  private String generateLocalCode() {
    // Math.random() is in [0,1), so the value is in [1,10) times 100000 and truncates to 100000
    // through 999999, always six digits.
    int code = (int) ((Math.random() * 9 + 1) * 100000);
    return String.valueOf(code);
  }

  /**
   * 重置分享码
   */
  public void showShareCodeAdd() {
    // Switches back to the share-code panel with an empty code and a keyboard that cannot take
    // focus until a focus method enables it.
    shareCodeView.clearCode();

    setKeyboardFocusable(false);
    shareCodeKeyboard.setSelection(-1);
    // Posting clears the selection again after any work already queued on the keyboard's message
    // queue.
    shareCodeKeyboard.post(new Runnable() {
      @Override
      public void run() {
        shareCodeKeyboard.setSelection(-1);;
      }
    });

    shareAddContent.setVisibility(View.VISIBLE);
    upanAddContent.setVisibility(View.GONE);
  }

  /**
   * The code is cleared and key 4 ("5") selected in posted runnables, so both run after the focus
   * request is handled.
   */
  public void focusShareCode() {
    shareCodeView.post(new Runnable() {
      @Override
      public void run() {
        shareCodeView.clearCode();
      }
    });

    setKeyboardFocusable(true);
    shareCodeKeyboard.requestFocusFromTouch();
    shareCodeKeyboard.post(new Runnable() {
      @Override
      public void run() {
        shareCodeKeyboard.setSelection(4);;
      }
    });
  }

  private void setKeyboardFocusable(boolean focusable) {
    // 对键盘端进行特殊化处理
    shareCodeKeyboard.setFocusable(focusable);
  }

  private void showUpanIntroduction() {
    shareAddContent.setVisibility(View.GONE);
    upanAddContent.setVisibility(View.VISIBLE);

    // The introduction panel takes focus itself, so its key listener receives Back and Left.
    upanAddContent.requestFocusFromTouch();
  }

  private void showShareCodeInput() {
    shareAddContent.setVisibility(View.VISIBLE);
    upanAddContent.setVisibility(View.GONE);

    upanIntroButton.requestFocusFromTouch();
  }

  private void openSearchPage() {
    try {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(GlobalSwitchConfig.getInstance(context).getSearchShareCodeUrl()));
      // NEW_TASK lets the VIEW intent start from a context that may not be an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (ActivityNotFoundException anf) {
      // A missing browser handler and any other failure show the same toast; only the general case
      // is logged.
      ToastUtils.showToast(context, R.string.mobile_search);
    } catch (Exception e) {
      ToastUtils.showToast(context, R.string.mobile_search);
      Log.e("CustomAddView", "", e);
    }
  }

  /**
   * The return type is inferred from the assignment target, so each field lookup needs no cast.
   */
  protected final<E extends View> E findView(View parent, int id) {
    return parent.findViewById(id);
  }
}
