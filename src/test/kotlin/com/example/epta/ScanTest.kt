/*
 * Robolectric tests of the qrScan page opened from a form's scan icon: a QR code drawn into a
 * camera frame fills the form's field, back keeps what the field held and a missing permission is
 * asked, and a scanned sensor serial on Pairing is paired on the backend.
 */
package com.example.epta

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.epta.page.qrScan
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule val app = Pages.App()

    /** Opens the scan page from [page]'s scan icon; with the camera allowed, its preview starts. */
    private fun scanFrom(page: AppCompatActivity, allowed: Boolean = true): qrScan {
        // Without CAMERA, startCamera returns early and Helper.askPerm asks for it.
        if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET)
        Pages.click(page, R.id.snScan)
        val scan = Pages.next(page) as qrScan
        val holder = shadowOf(scan.findViewById<SurfaceView>(R.id.cameraPreview)).fakeSurfaceHolder
        // The fake holder calls no callbacks itself; surfaceCreated sets surfaceReady and opens
        // the camera.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return scan
    }

    /** The camera hands the preview a frame (NV21) that shows [text] as a QR code, written by ZXing. */
    private fun showQrCode(scan: qrScan, text: String) {
        // camera is private in qrScan, so reflection reads the Camera that startCamera opened.
        val camera = qrScan::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scan) as Camera
        val size = camera.parameters.previewSize
        // Encoded at the preview size, each bit of the matrix maps to one luminance byte.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // NV21 holds a w*h luminance plane then w*h/2 chroma bytes, so 320x240 gives 115200 bytes;
        // 128 is neutral chroma.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // A dark module becomes luminance 0 and a light one 0xFF, -1 as a byte.
        for (y in 0 until size.height) for (x in 0 until size.width) frame[y * size.width + x] = if (code[x, y]) 0 else -1
        // Runs qrScan.onPreviewFrame at once with this frame.
        shadowOf(camera).invokePreviewCallback(frame)
    }

    private fun newCabinet(): AppCompatActivity {
        val park = Pages.site(R.id.sensorInstall)
        Pages.click(park, R.id.addCabinet)
        return Pages.next(park)
    }

    @Test
    fun scanningFromNewCabinetFillsTheCabinetSerial() {
        val add = newCabinet()
        val scan = scanFrom(add)
        showQrCode(scan, "CAB-QR-7")
        // A decoded frame finishes the page at once.
        assertTrue(scan.isFinishing)
        Pages.returnTo(add)
        assertEquals("CAB-QR-7", add.findViewById<EditText>(R.id.cabinetSn).text.toString())
    }

    @Test
    fun backFromTheScanPageLeavesTheFieldAndTheMissingPermissionIsAsked() {
        val add = newCabinet()
        Pages.type(add, R.id.cabinetSn, "KEPT")
        val scan = scanFrom(add, allowed = false)
        // With no grant the page asks for the camera permission.
        assertTrue(shadowOf(scan).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        Pages.click(scan, R.id.scanback)
        assertTrue(scan.isFinishing)
        Pages.returnTo(add)
        assertEquals("KEPT", add.findViewById<EditText>(R.id.cabinetSn).text.toString())
    }

    @Test
    fun aScannedSensorSerialOnPairingIsSentAndPaired() {
        app.seedSite()
        val ref = Pages.site(R.id.networkInstall)
        shadowOf(ref).clickMenuItem(R.id.Pairing)
        val pairing = Pages.next(ref)
        Pages.pick(pairing, R.id.menu_deroulant_extender, "0A0B0C0D - Hall")
        showQrCode(scanFrom(pairing), "0A1B2C3D")
        Pages.returnTo(pairing)
        // The scanned serial selects the sensor entry that carries it.
        assertEquals("0A1B2C3D - Probe", pairing.findViewById<EditText>(R.id.menu_deroulant_sensor).text.toString())
        Pages.click(pairing, R.id.validateBtn)
        Pages.next(pairing)
        // The pair reached the backend: the site's JSON now holds it.
        assertTrue(app.backend.answer("android/site", "1").contains("\"extender_id\":3,\"sensor_id\":2"))
    }
}
