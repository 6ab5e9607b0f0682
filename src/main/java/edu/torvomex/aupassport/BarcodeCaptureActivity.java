/*
 * Opens the camera only once camera permission is held, shows its preview on a surface and hands
 * every preview frame to a barcode detector. The camera and the surface come up in either order,
 * so startCamera and surfaceCreated both call startPreview, which starts only when both exist.
 * onPause drops the frame callback and releases the camera, and onResume opens it again. The first
 * frame with a barcode ends the activity with that barcode as its result.
 */
package edu.torvomex.aupassport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.nio.ByteBuffer;

import edu.torvomex.aupassport.ui.camera.GraphicOverlay;

/**
 * Shows the camera preview and looks for a barcode in each frame. The first one found is boxed on
 * the overlay and returned to the caller as the "Barcode" extra with CommonStatusCodes.SUCCESS.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "Barcode-reader";
    /**
     * Request code that onRequestPermissionsResult uses to tell this camera request from any other
     * result it receives.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Null whenever no camera is held; startCamera and onPause both test it to avoid opening twice
     * or releasing twice.
     */
    private Camera m_camera;
    /**
     * Size of the raw preview frames, read when the camera opens and used both to wrap frame bytes
     * and to scale the overlay.
     */
    private Camera.Size m_previewSize;
    /**
     * Set only between surfaceCreated and surfaceDestroyed, so startPreview can tell whether a
     * surface exists.
     */
    private SurfaceHolder m_holder;
    private GraphicOverlay m_graphicOverlay;
    private BarcodeDetector m_detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        m_graphicOverlay = findViewById(R.id.graphicOverlay);
        // No barcode formats are set here, so the builder's default applies.
        m_detector = new BarcodeDetector.Builder(this).build();
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);

        // Without permission the camera cannot open yet; startCamera returns early, and the
        // permission result opens it later.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after every pause; startCamera returns at once if a camera is
        // held or permission is missing.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera; nulling the field lets onResume open a new one.
            m_camera.setPreviewCallback(null);
            m_camera.release();
            m_camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (hasCameraPermission()) {
            startCamera();
        } else {
            // Nothing can be scanned without the camera
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        // Guard against a second open when both onResume and the permission result call this.
        if (m_camera != null || !hasCameraPermission()) {
            return;
        }
        m_camera = Camera.open();
        m_previewSize = m_camera.getParameters().getPreviewSize();
        // The overlay scales by view size over frame size, so a 640x480 frame on a 1280x960
        // overlay doubles every coordinate.
        m_graphicOverlay.setCameraInfo(m_previewSize.width, m_previewSize.height);
        // Registered before the preview starts so the first frames already reach onPreviewFrame.
        m_camera.setPreviewCallback(this);
        startPreview();
    }

    // The preview needs both the camera and its surface, whichever comes last starts it
    private void startPreview() {
        if (m_camera == null || m_holder == null) {
            return;
        }
        try {
            // The display surface must be set before startPreview, or no preview is drawn.
            m_camera.setPreviewDisplay(m_holder);
            m_camera.startPreview();
        } catch (IOException e) {
            // Only logged; the camera stays open without a preview.
            Log.e(TAG, "Could not start camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        m_holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not stopped here; the next startPreview waits until surfaceCreated gives a
        // holder again.
        m_holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after finish() until onPause releases the camera, so this keeps
        // later frames from setting a second result.
        if (isFinishing()) {
            return;
        }
        // Wraps the raw bytes as NV21, the default preview format of this camera API, using the
        // stored frame size.
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), m_previewSize.width, m_previewSize.height, ImageFormat.NV21).build();
        SparseArray<Barcode> barcodes = m_detector.detect(frame);
        // No barcode in this frame: wait for the next one.
        if (barcodes.size() == 0) {
            return;
        }

        // Only the first entry of the sparse array is used; its key is the detector's id for that
        // barcode.
        Barcode barcode = barcodes.valueAt(0);
        BarcodeGraphic graphic = new BarcodeGraphic(m_graphicOverlay);
        graphic.setId(barcodes.keyAt(0));
        m_graphicOverlay.add(graphic);
        graphic.updateItem(barcode);

        Intent result = new Intent();
        result.putExtra("Barcode", barcode);
        // The caller reads the barcode from the "Barcode" extra when the code is SUCCESS.
        setResult(CommonStatusCodes.SUCCESS, result);
        finish();
    }
}
