/*
 * Fills an event panel with a QR code and a title and subtitle chosen by whether the user
 * currently has equity. bindViews must run first: it finds the views, computes line spacing, QR
 * size and title size scaled by ScaleHelper, then calls refresh. refresh reads its strings from
 * EventManager, rebuilds the QR bitmap only when the URL changed or none exists, and falls back to
 * string resources when the configured text is empty. The part of the title after its first line
 * break is drawn at titleSize.
 */
package com.ralredor.tvcore.event.ui;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

public class EventView {

    private View rootView;
    private TextView titleView;
    private ImageView qrView;
    private TextView contentView;
    /**
     * URL the QR bitmap was last built for; matching it skips rebuilding the bitmap.
     */
    private String lastUrl;
    private int qrSize;
    /**
     * Pixel size for title text after the first newline; zero until bindViews sets it.
     */
    private int titleSize = 0;
    private Bitmap qrBitmap = null;

    public void refresh() {
        String qrUrl = EventManager.getInstance().getQrCode();
        if (TextUtils.isEmpty(qrUrl)) {
            // Fallback so the QR code always has content when no URL is configured.
            qrUrl = "http://qr.example/r/event";
        }
        // Rebuilds when the URL changed, or when no bitmap exists yet because an earlier attempt
        // failed.
        if (!qrUrl.equals(lastUrl) || qrBitmap == null) {
            lastUrl = qrUrl;
            Bitmap qrcode = null;
            // Errors are swallowed; qrcode stays null and the previous bitmap is kept.
            try {
                qrcode = QRUtils.createQrCode(qrUrl, qrSize, 0);
            } catch (Exception ignored) {
            }
            if (qrcode != null) {
                // The old bitmap is recycled only once a replacement exists, so a failed build
                // leaves the earlier code on screen.
                if (qrBitmap != null) {
                    qrBitmap.recycle();
                }
                qrBitmap = qrcode;
            }
        }
        qrView.setImageBitmap(qrBitmap);
        qrView.setVisibility(View.VISIBLE);
        String title = "";
        String content = "";
        // Without equity the menu title and subtitle are used; with equity the free ones, which
        // carry the expiry date.
        if (!LoginManager.getInstance().isEquity()) {
            title = EventManager.getInstance().getMenuTitle();
            if (TextUtils.isEmpty(title)) {
                title = rootView.getResources().getString(R.string.menu_title);
            } else {
                // Html.fromHtml drops markup and turns line-break tags into newlines, which the
                // title sizing below looks for.
                title = Html.fromHtml(title).toString();
            }
            content = EventManager.getInstance().getMenuSubtitle();
            if (TextUtils.isEmpty(content)) {
                content = rootView.getResources().getString(R.string.menu_subtitle);
            } else {
                content = Html.fromHtml(content).toString();
            }
        } else {
            title = EventManager.getInstance().getFreeMenuTitle();
            // The expiry is either passed as the resource's format argument or substituted for
            // every "date" in the configured title.
            String expiredTime = DateUtils.formatDate(LoginManager.getInstance().getEquityTime());
            if (TextUtils.isEmpty(title)) {
                title = rootView.getResources().getString(R.string.free_menu_title, expiredTime);
            } else {
                title = Html.fromHtml(title.replace("date", expiredTime)).toString();
            }
            content = EventManager.getInstance().getFreeMenuSubtitle();
            if (TextUtils.isEmpty(content)) {
                content = rootView.getResources().getString(R.string.free_menu_subtitle);
            } else {
                content = Html.fromHtml(content).toString();
            }
        }
        if (!TextUtils.isEmpty(title)) {
            int startPos = -1;
            // Example: "Title\nSubtitle" gives startPos 5, so the newline and "Subtitle" get
            // titleSize; with no newline the whole title keeps the view's default size.
            if (title.contains("\n")) {
                startPos = title.indexOf("\n");
            }
            Spannable WordtoSpan = new SpannableString(title);
            if(startPos >= 0){
                // EXCLUSIVE_INCLUSIVE extends the size to text later inserted at the end of the
                // span.
                WordtoSpan.setSpan(new AbsoluteSizeSpan(titleSize), startPos, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // An empty title leaves whatever text the view already showed.
            titleView.setText(WordtoSpan);
        }

        contentView.setText(content);
    }

    public void bindViews(View view) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.tv_event_title);
        qrView = (ImageView) view.findViewById(R.id.iv_event_qr);
        contentView = (TextView) view.findViewById(R.id.tv_event_content);
        // The p_15 dimension scaled for the screen; the same spacing is added to both title and
        // content lines.
        int spaceLine = (int) rootView.getResources().getDimension(R.dimen.p_15);
        spaceLine = ScaleHelper.getInstance().scale(spaceLine);
        titleView.setLineSpacing(spaceLine, 1);
        contentView.setLineSpacing(spaceLine, 1);
        // Pixel size passed to createQrCode, so the bitmap matches the scaled view size.
        int qr_size = (int) rootView.getResources().getDimension(R.dimen.p_380);
        qrSize = ScaleHelper.getInstance().scale(qr_size);
        titleSize = (int) rootView.getResources().getDimension(R.dimen.p_42);
        titleSize = ScaleHelper.getInstance().scale((float) titleSize);
        // refresh needs the views and sizes set above, which is why bindViews must come before any
        // refresh.
        refresh();
    }

}
