// Stand-in for Google Mobile Vision (play-services), which no registry here serves: only the
// members that the app calls. The decoding is ZXing's (com.google.zxing:core).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

/**
 * Finds the barcode in a frame's luminance plane.
 */
public class BarcodeDetector {

    private final MultiFormatReader m_reader = new MultiFormatReader();

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    /**
     * Returns the barcode found, under the key 0, or nothing when the frame holds none.
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        byte[] luminance = new byte[buffer.remaining()];
        buffer.get(luminance);

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = m_reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Rect box = null;
            for (ResultPoint point : result.getResultPoints()) {
                int x = (int) point.getX();
                int y = (int) point.getY();
                if (box == null) {
                    box = new Rect(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
            found.append(0, new Barcode(result.getText(), box == null ? new Rect() : box));
        } catch (ReaderException e) {
            // No barcode in this frame
        } finally {
            m_reader.reset();
        }
        return found;
    }
}
