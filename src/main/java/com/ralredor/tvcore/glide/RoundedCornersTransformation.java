package com.ralredor.tvcore.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a picture with the given radius, inset by margin: all four corners or only
 * the right two.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.ralredor.tvcore.glide.RoundedCornersTransformation";

    public enum Corner {
        ALL,
        RIGHT
    }

    private final float radius;
    private final int margin;
    private final Corner corner;

    public RoundedCornersTransformation(float radius, int margin, Corner corner) {
        this.radius = radius;
        this.margin = margin;
        this.corner = corner;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        if (corner == Corner.RIGHT) {
            // 左侧两个角保持直角
            canvas.drawRect(new RectF(margin, margin, Math.min(margin + radius, right), bottom), paint);
        }
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + corner).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return radius == other.radius && margin == other.margin && corner == other.corner;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + corner).hashCode();
    }
}
