// Stand-in for Google Mobile Vision (play-services), which no registry here serves: only the
// members that the app calls.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * One camera image. Its data starts with a luminance plane of width x height bytes, as NV21 and
 * YV12 images do.
 */
public class Frame {

    private ByteBuffer m_data;
    private final Metadata m_metadata = new Metadata();

    public ByteBuffer getGrayscaleImageData() {
        return m_data;
    }

    public Metadata getMetadata() {
        return m_metadata;
    }

    public static class Metadata {
        private int m_width;
        private int m_height;

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }
    }

    public static class Builder {
        private final Frame m_frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            m_frame.m_data = data;
            m_frame.m_metadata.m_width = width;
            m_frame.m_metadata.m_height = height;
            return this;
        }

        public Frame build() {
            return m_frame;
        }
    }
}
