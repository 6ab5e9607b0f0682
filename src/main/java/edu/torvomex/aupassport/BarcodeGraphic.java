package edu.torvomex.aupassport;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import edu.torvomex.aupassport.ui.camera.GraphicOverlay;

/**
 * Graphic instance for rendering the barcode bounding box within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private int mId;

    private static final int COLOR_CHOICES[] = {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN
    };
    private static int mCurrentColorIndex = 0;

    private Paint mRectPaint;
    private Paint mTextPaint;
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        // The index is static and advanced before use, so graphics share one cycle across
        // instances: starting from 0, the first graphic gets cyan, then green, then blue, then
        // cyan again.
        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        mRectPaint = new Paint();
        // The box always uses the app's primary color; only the text paint takes the cycled color.
        mRectPaint.setColor(App.get().getApplicationContext().getResources().getColor(R.color.colorPrimary));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(10.0f);

        mTextPaint = new Paint();
        mTextPaint.setColor(selectedColor);
        mTextPaint.setTextSize(36.0f);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void updateItem(Barcode barcode) {
        // The field is volatile, so the drawing thread sees the barcode written here without
        // locking.
        mBarcode = barcode;
        postInvalidate();
    }

    /**
     * Draws the barcode bounding box on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Local copy so the volatile field is read only once.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // Each edge goes through translateX/translateY before drawing, so the box lines up with
        // the overlay rather than with the raw frame.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, mRectPaint);
    }
}
