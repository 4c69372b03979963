package com.ralredor.tvcore.riskuser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.menu.MenuAdView;
import com.ralredor.tvcore.ad.model.AdMenuCorner;
import com.ralredor.tvcore.riskuser.entity.RiskConfigResponse;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.NetworkUtils;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

public class RiskQrCodeView extends MenuAdView {
    private ImageView qrCodeView;
    private TextView descriptionView;
    private TextView appVersionView;

    private RiskConfigResponse config;

    private int qrCodeSize = 0;

    private boolean qrLoaded = false;

    private int qrColor;
    private Handler mainHandler;

    public RiskQrCodeView(Context context, int color) {
        super(R.layout.view_login_tv_risk, context);
        qrColor = color;
        mainHandler = new Handler(Looper.getMainLooper());
        refreshQrCode();
    }

    @Override
    protected void initViews() {
        qrCodeView = findView(view, R.id.iv_menu_risk_qrcode);
        descriptionView = findView(view, R.id.tv_menu_risk_description);
        appVersionView = findView(view, R.id.tv_menu_risk_app_version);
        appVersionView.setText(context.getString(R.string.menu_app_version, AppInfoHolder.getAppVersionName()));
        config = RiskUserManager.getInstance(context).getConfig();
    }

    public void refreshQrCode() {
        if (!qrLoaded || qrCodeView.getDrawable() == null) {
            config = RiskUserManager.getInstance(context).getConfig();
            if (config != null) {
                qrLoaded = true;
            }
            if (config != null && !TextUtils.isEmpty(config.getCornerDescription())) {
                descriptionView.setText(config.getCornerDescription());
            }
            loadQrCodeSize();
            ViewGroup.LayoutParams qrLayoutParams = qrCodeView.getLayoutParams();
            if (qrLayoutParams == null) {
                qrLayoutParams = new ViewGroup.LayoutParams(qrCodeSize, qrCodeSize);
            } else {
                qrLayoutParams.height = qrCodeSize;
                qrLayoutParams.width = qrCodeSize;
            }
            qrCodeView.setLayoutParams(qrLayoutParams);

            String qrCodeUrl = null;
            if (config != null && !TextUtils.isEmpty(config.getCornerQrcode())) {
                qrCodeUrl = config.getCornerQrcode();
            } else {
                qrCodeUrl = "http://weixin.qq.com/q/QR_CODE_ID_PLACEHOLDER";
            }
            qrCodeView.setImageBitmap(createQrBitmap(qrColor, context, qrCodeUrl, qrCodeSize, 1));
        }
    }

    // Appends the wifi mac, the device uuid and an empty rid to the QR code URL.
    public static Bitmap createQrBitmap(Integer qrColor, Context context, String qrCodeUrl, int size, int errCorrLev) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            StringBuffer valueSB = new StringBuffer();
            if (qrCodeUrl.contains("?")) {
                valueSB.append(qrCodeUrl).append("&rm=" + NetworkUtils.getWifiMac(context)).append("&dto=" + RiskUserManager.getInstance(context).getUuid()).append("&rid=");
            } else {
                valueSB.append(qrCodeUrl).append("?rm=" + NetworkUtils.getWifiMac(context)).append("&dto=" + RiskUserManager.getInstance(context).getUuid()).append("&rid=");
            }
            if (!TextUtils.isEmpty(valueSB.toString())) {
                if (qrColor != null) {
                    bitmap = QRUtils.createQrCodeWithLogo(context, valueSB.toString(), size, errCorrLev, qrColor);
                } else {
                    try {
                        bitmap = QRUtils.createQrCode(valueSB.toString(), size, errCorrLev);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bitmap;
    }

    private void loadQrCodeSize() {
        if (config != null && !TextUtils.isEmpty(config.getCornerQrcodeSize())) {
            try {
                qrCodeSize = Integer.parseInt(config.getCornerQrcodeSize());
            } catch (NumberFormatException e) {
                Logger.debugWithThrowable("QRCodeView", "", e);
            }
        }
        if (qrCodeSize <= 0) {
            qrCodeSize = context.getResources().getDimensionPixelSize(R.dimen.p_260);
        }
    }

    private final <E extends View> E findView(View parentView, int resId) {
        return (E) parentView.findViewById(resId);
    }

    @Override
    public void show(AdMenuCorner adMenuCorner, FrameLayout container) {
        super.show(adMenuCorner, container);
        this.container = container;
        container.removeView(this.view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = ScaleHelper.getInstance().scaleHeight(context.getResources().getDimensionPixelSize(R.dimen.p_32));
        layoutParams.rightMargin = ScaleHelper.getInstance().scaleWidth(context.getResources().getDimensionPixelSize(R.dimen.p_70));
        container.addView(this.view, layoutParams);
    }

}
