/*
 * Row of fixed-size boxes that displays a code one character at a time. It has no input handling
 * of its own, so callers feed characters through appendCode and deleteLast. The constructor reads
 * styling attributes, inflates the container layout and builds one TextView per box before any
 * public method can run. Characters fill boxes left to right and are removed right to left, so the
 * filled boxes always form a prefix. getText joins that prefix, and the listener hears when the
 * last box is filled.
 */
package com.ralredor.tvcore.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.util.ScreenUtils;
import com.ralredor.uicompat.scale.ScaleFrameLayout;
import com.ralredor.uicompat.scale.ScaleHelper;

/**
 * description ：分享码输入框
 */
public class ShareCodeView extends ScaleFrameLayout {

    private LinearLayout container;
    /* 输入框的数量 */
    private int codeLength;
    /* 输入框的尺寸 */
    private int boxSize;
    /* 输入框之间的分隔 */
    private Drawable divider;
    /* 输入框字体大小 */
    private float textSize;
    /* 输入框字体颜色 */
    private int textColor;

    private TextView[] codeViews;

    private TextOperationListener operationListener;

    public ShareCodeView(Context context) {
        this(context, null);
    }

    public ShareCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * 读取相关属性的值
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults when attributes are absent: 6 boxes, 20dp boxes, 16sp text, black text and no
        // divider. Sizes become pixels here, and the array is recycled because every value has
        // already been copied into a field.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShareCodeView, defStyleAttr, 0);
        codeLength = array.getInteger(R.styleable.ShareCodeView_scv_et_number, 6);
        boxSize = array.getDimensionPixelSize(R.styleable.ShareCodeView_scv_et_size,
                (int)ScreenUtils.dpToPx(20f));
        divider = array.getDrawable(R.styleable.ShareCodeView_scv_et_divider);
        textSize = array.getDimensionPixelSize(R.styleable.ShareCodeView_scv_et_text_size,
                (int) ScreenUtils.spToPx(16f));
        textColor = array.getColor(R.styleable.ShareCodeView_scv_et_text_color, Color.BLACK);
        array.recycle();
        // Inflated into this view; et_container must be a LinearLayout or the cast fails.
        LayoutInflater.from(context).inflate(R.layout.view_share_code, this);
        container = (LinearLayout) findViewById(R.id.et_container);
        createCodeViews(context);
    }

    /**
     * 创建输入框
     */
    private void createCodeViews(Context context) {
        if (divider != null) {
            container.setDividerDrawable(divider);
        }
        // codeLength comes straight from the attribute. With 0 no boxes are made, so getText
        // returns an empty string and appendCode does nothing.
        codeViews = new TextView[codeLength];
        for (int i = 0; i < codeLength; i++) {
            TextView codeView = new TextView(context);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            codeView.setTextColor(textColor);
            // Box width and height are scaled through ScaleHelper, while the text size is used as
            // read, in raw pixels.
            codeView.setWidth(ScaleHelper.getInstance().scale(boxSize));
            codeView.setHeight(ScaleHelper.getInstance().scale(boxSize));
            codeView.setGravity(Gravity.CENTER);
            codeViews[i] = codeView;
            container.addView(codeView);
        }
    }

    /**
     * 添加输入文本
     */
    public void appendCode(String text) {
        // Accepts exactly one non-whitespace character; null, blank and multi-character strings
        // are ignored.
        if (text == null || TextUtils.isEmpty(text.trim()) || text.length() != 1) {
            return;
        }
        for (int i = 0; i < codeViews.length; i++) {
            TextView codeView = codeViews[i];
            String code = codeView.getText().toString().trim();
            // Only the first empty box is filled. With boxes 1, 2, empty and empty, appending 3
            // fills the third box. Once every box holds text, further characters are dropped.
            if (TextUtils.isEmpty(code)) {
                codeView.setText(text);
                // onComplete fires only when the character lands in the last box; with six boxes,
                // the sixth accepted character triggers it.
                if (i == codeViews.length - 1) {
                    if (operationListener != null) {
                        operationListener.onComplete();
                    }
                }
                return;
            }
        }
    }

    /**
     * 删除最后一个已输入的内容
     */
    public void deleteLast() {
        // Scans from the right so the most recently filled box is cleared; when every box is empty
        // nothing happens.
        for (int i = codeViews.length - 1; i >= 0; i--) {
            TextView codeView = codeViews[i];
            String code = codeView.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                codeView.setText("");
                return;
            }
        }
    }

    /**
     * 清空输入框的内容
     */
    public void clearCode() {
        for (int i = 0; i < codeViews.length; i++) {
            TextView codeView = codeViews[i];
            codeView.setText("");
        }
    }

    /**
     * 获取输入框所有内容
     */
    public String getText() {
        // Trimmed box texts are joined in order, so three filled boxes out of six return just
        // those three characters, for example 123.
        StringBuffer buffer = new StringBuffer();
        for (TextView codeView : codeViews) {
            buffer.append(codeView.getText().toString().trim());
        }
        return buffer.toString();
    }

    public void setTextOperationListener(TextOperationListener listener) {
        this.operationListener = listener;
    }

    public interface TextOperationListener {
        void onComplete();
    }

}
