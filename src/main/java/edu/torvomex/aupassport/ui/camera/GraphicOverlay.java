package edu.torvomex.aupassport.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws its graphics, mapping camera frame coordinates onto
 * its own size.
 */
public class GraphicOverlay extends View {

    private final List<Graphic> m_graphics = new ArrayList<>();
    private int m_previewWidth;
    private int m_previewHeight;
    private float m_widthScaleFactor = 1.0f;
    private float m_heightScaleFactor = 1.0f;

    /**
     * Something drawn on the overlay, in the coordinates of the camera frame.
     */
    public abstract static class Graphic {
        private GraphicOverlay m_overlay;

        public Graphic(GraphicOverlay overlay) {
            m_overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return x * m_overlay.m_widthScaleFactor;
        }

        public float translateY(float y) {
            return y * m_overlay.m_heightScaleFactor;
        }

        public void postInvalidate() {
            m_overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        m_graphics.add(graphic);
        postInvalidate();
    }

    /**
     * Sets the size of the camera frames that the graphics' coordinates refer to.
     */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        m_previewWidth = previewWidth;
        m_previewHeight = previewHeight;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_previewWidth != 0 && m_previewHeight != 0) {
            m_widthScaleFactor = (float) getWidth() / m_previewWidth;
            m_heightScaleFactor = (float) getHeight() / m_previewHeight;
        }
        for (Graphic graphic : m_graphics) {
            graphic.draw(canvas);
        }
    }
}
