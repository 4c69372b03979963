/*
 * Builds QR code bitmaps with ZXing: text is encoded as UTF-8 at error correction level Q with the
 * given margin. The resulting BitMatrix is painted into an RGB_565 bitmap, black for set modules
 * and white elsewhere. A cropped variant first trims the matrix to its enclosing rectangle.
 * createQrCodeWithLogo picks the cropped form when margin is not positive, then overlayLogo
 * centres a drawable resource scaled to a quarter of the code's width.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRUtils {
    public static Bitmap createQrCode(String textStr, int size, int margin) throws WriterException {
        Bitmap bm = null;
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hst.put(EncodeHintType.MARGIN, margin);
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Encoding errors are thrown to the caller as WriterException.
        BitMatrix bitMatrix = multiFormatWriter.encode(textStr, BarcodeFormat.QR_CODE, size, size, hst);
        if (bitMatrix == null) {
            return null;
        }

        try {
            int Width = bitMatrix.getWidth();
            int Height = bitMatrix.getHeight();
            // Pixels are laid out row by row, so module (x, y) lands at index y * Width + x; e.g.
            // in a 200-wide matrix (3, 2) is index 403.
            int[] pixels = new int[Width * Height];
            for (int y = 0; y < Height; y++) {
                for (int x = 0; x < Width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * Width + x] = 0xff000000;
                    } else {
                        pixels[y * Width + x] = 0xffffffff;
                    }
                }
            }
            bm = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
            bm.setPixels(pixels, 0, Width, 0, 0, Width, Height);
        } catch (Throwable throwable) {
            bm = null;
        }

        return bm;
    }

    public static Bitmap createCroppedQrCode(String textStr, int size, int margin) throws WriterException {
        Bitmap bm = null;
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hst.put(EncodeHintType.MARGIN, margin);
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(textStr, BarcodeFormat.QR_CODE, size, size, hst);
        // The bitmap takes the size of the enclosing rectangle, so it is no larger than the
        // encoded matrix.
        bitMatrix = cropMatrix(bitMatrix);
        if (bitMatrix == null) {
            return null;
        }

        try {
            int Width = bitMatrix.getWidth();
            int Height = bitMatrix.getHeight();
            int[] pixels = new int[Width * Height];
            for (int y = 0; y < Height; y++) {
                for (int x = 0; x < Width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * Width + x] = 0xff000000;
                    } else {
                        pixels[y * Width + x] = 0xffffffff;
                    }
                }
            }
            bm = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
            bm.setPixels(pixels, 0, Width, 0, 0, Width, Height);
        } catch (Throwable throwable) {
            bm = null;
        }

        return bm;
    }

    public static BitMatrix cropMatrix(BitMatrix src) {
        // ZXing returns {left, top, width, height} of the set modules; e.g. {10, 10, 180, 180}
        // yields a 180x180 matrix whose (0, 0) copies source (10, 10).
        int[] rectangle = src.getEnclosingRectangle();
        int newWidth = rectangle[2];
        int newHeight = rectangle[3];

        BitMatrix srcFrame = new BitMatrix(newWidth, newHeight);
        srcFrame.clear();
        for (int x = 0; x < newWidth; ++x) {
            for (int y = 0; y < newHeight; ++y) {
                if (src.get(x + rectangle[0], y + rectangle[1]))
                    srcFrame.set(x, y);
            }
        }
        return srcFrame;
    }

    public static Bitmap createQrCodeWithLogo(Context context, String textStr, int size, int margin, int lotoId) {
        // Empty text gives null before any encoding is tried.
        if (TextUtils.isEmpty(textStr)) {
            return null;
        }
        try {
            // A margin of 0 or less selects the cropped code, whose edges then touch the outermost
            // modules.
            return margin <= 0 ? overlayLogo(createCroppedQrCode(textStr, size, margin), context, lotoId) : overlayLogo(createQrCode(textStr, size, margin), context, lotoId);
        } catch (final Exception e) {
            Logger.errorWithThrowable("QRUtils", "", e);
            return null;
        } catch (final Error e) {
            Logger.errorWithThrowable("QRUtils", "", e);
            return null;
        }
    }

    private static Bitmap overlayLogo(Bitmap qrCode, Context context, int lotoId) {
        if (qrCode == null) {
            return null;
        }
        Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), lotoId);
        if (logoBmp == null) {
            // A logo resource that cannot be decoded leaves the code returned as is, without a
            // logo.
            return qrCode;
        }

        Bitmap bm = null;
        int qrWidth = qrCode.getWidth();
        int qrHeight = qrCode.getHeight();

        int logoWidth = logoBmp.getWidth();
        int logoHeight = logoBmp.getHeight();

        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return qrCode;
        }

        // The factor comes from width alone and is applied to both axes, keeping the logo's aspect
        // ratio; e.g. a 400-pixel code and a 200-pixel logo give 0.5.
        float scaleFactor = qrWidth * 1.0f / 4 / logoWidth;

        try {
            bm = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(qrCode, 0, 0, null);
            // Scaling about the centre keeps the logo centred: in the example it is placed at x
            // 100 before scaling and then spans 150 to 250 horizontally, a quarter of the
            // 400-pixel code.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logoBmp, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // Both input bitmaps are recycled after drawing, so callers must not reuse the code
            // they passed in; if drawing throws, nothing is recycled and the result may be null or
            // partly drawn.
            logoBmp.recycle();
            qrCode.recycle();
        } catch (Throwable throwable) {
        }

        return bm;
    }
}
