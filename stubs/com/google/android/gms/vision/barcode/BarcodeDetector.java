// Stand-in for BarcodeDetector (com.google.android.gms:play-services-vision 19.0.0): the real
// detector needs Google Play services and is never operational under Robolectric. This one decodes
// the frames its CameraSource is fed with zxing core (RGBLuminanceSource from the bitmap's pixels,
// HybridBinarizer, MultiFormatReader, which covers QR codes): one readable code gives a one-item
// array whose Barcode.displayValue is the decoded text, an unreadable frame an empty array. Only
// the members this app calls.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() { }

    @Override
    protected SparseArray<Barcode> detectIn(Bitmap frame) {
        SparseArray<Barcode> items = new SparseArray<>();
        if (frame.isRecycled() || frame.getWidth() <= 0 || frame.getHeight() <= 0) return items;
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // zxing's detector misses about one clean QR code in forty; a frame it cannot read is read
        // once more as a code that fills the frame (PURE_BARCODE).
        Result result = decode(width, height, pixels, DecodeHintType.TRY_HARDER);
        if (result == null) result = decode(width, height, pixels, DecodeHintType.PURE_BARCODE);
        if (result != null && result.getText() != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            items.put(0, barcode);
        }
        return items;
    }

    private static Result decode(int width, int height, int[] pixels, DecodeHintType hint) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(hint, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    hints);
        } catch (Exception unreadable) {
            // NotFoundException, ChecksumException, FormatException: nothing readable in the frame.
            return null;
        }
    }

    public static class Builder {

        public Builder(Context context) { }

        /** Accepted; the stand-in reads every format zxing's MultiFormatReader knows. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
