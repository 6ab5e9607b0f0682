/*
 * Drives the QR scanning flow under Robolectric, from the first button in MainActivity's button
 * bar through BarcodeCaptureActivity and back. openScanner grants the camera permission, launches
 * MainActivity, clicks that button and builds the capture activity from the intent the click
 * started. Each test then feeds one synthetic preview frame through showCamera. Where the scanner
 * finishes, returnToMain hands its result to MainActivity, which needs the request intent saved in
 * setup. The tests check the decoded text, the overlay, the stored stamp flag, the shutter sound
 * and whether StampsActivity follows.
 */
package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.ViewGroup;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class ScanTest extends PassportTestCase {

    private MainActivity m_main;
    private BarcodeCaptureActivity m_capture;
    private Intent m_request;

    @Before
    public void openScanner() {
        // Granted before anything is launched, so the permission is already in place when
        // MainActivity and the capture activity start.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        m_main = launchMain();
        ((ViewGroup) m_main.findViewById(R.id.buttonBar)).getChildAt(0).performClick();
        // Kept so that returnToMain can pass MainActivity the same request intent it started the
        // scanner with.
        m_request = shadowOf(m_main).getNextStartedActivity();
        m_capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, m_request).setup().get();
    }

    /** Hands the scanner an NV21 preview frame: white, with a QR code of the text at (40, 30) unless it is null. */
    private void showCamera(String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(m_capture, "m_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width times height luminance bytes followed by half as many chroma bytes; a
        // 640 by 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A white background means that only the drawn code has dark pixels.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    // The luminance plane is row-major, so pixel (40 + x, 30 + y) sits at (30 + y)
                    // * width + 40 + x. Dark modules become 0. This needs a preview at least 200
                    // wide and 190 tall.
                    frame[(30 + y) * size.width + 40 + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Hands what the scanner returned to MainActivity, as the system does. */
    private Barcode returnToMain() {
        // Precondition: the scanner must already have finished itself with SUCCESS, or there is no
        // result to return.
        assertTrue(m_capture.isFinishing());
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(m_capture).getResultCode());
        Intent result = shadowOf(m_capture).getResultIntent();
        shadowOf(m_main).receiveResult(m_request, CommonStatusCodes.SUCCESS, result);
        return result.getParcelableExtra("Barcode");
    }

    @Test
    public void scanningACategoryCodeEarnsItsStamp() throws Exception {
        String art = str(R.string.qrArt);
        showCamera(art);
        // Reads the overlay's private list to confirm that the found code was drawn before the
        // scanner closed.
        List<?> boxes = ReflectionHelpers.getField(m_capture.findViewById(R.id.graphicOverlay), "m_graphics");
        assertEquals(art, ((BarcodeGraphic) boxes.get(0)).getBarcode().displayValue);

        Barcode barcode = returnToMain();
        assertEquals(art, barcode.displayValue);
        // The code covers x 40 to 200 and y 30 to 190, so the box built from the points the
        // decoder found must fall inside that area.
        assertTrue(new Rect(40, 30, 200, 190).contains(barcode.getBoundingBox()));
        assertTrue(prefs().getBoolean(art, false));
        SoundPool sounds = ReflectionHelpers.getField(m_main, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.camerashutter));
        startedAfterHalfASecond(m_main, StampsActivity.class);
    }

    @Test
    public void otherCodesChangeNothing() throws Exception {
        showCamera("Free pizza");
        assertEquals("Free pizza", returnToMain().displayValue);
        assertFalse(prefs().contains("Free pizza"));
        // Waits a full second, longer than the half second checked in the category case, so a late
        // start of StampsActivity would still be caught.
        idle(1000);
        assertNull(shadowOf(m_main).getNextStartedActivity());
    }

    @Test
    public void aFrameWithoutACodeReturnsNothing() throws Exception {
        showCamera(null);
        // A frame without a code leaves the scanner open and sets no result, so returnToMain must
        // not be called here.
        assertFalse(m_capture.isFinishing());
        assertNull(shadowOf(m_capture).getResultIntent());
    }
}
