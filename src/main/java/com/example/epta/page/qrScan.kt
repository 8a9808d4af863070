package com.example.epta.page

import android.Manifest
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.example.epta.R
import com.example.epta.helper.Helper
import com.example.epta.helper.Helper_val
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

//page de scan : lit le QR code de l'aperçu caméra et le laisse dans Helper_val.scannedDevice
@Suppress("DEPRECATION")
class qrScan : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var camera: Camera? = null
    private lateinit var holder: SurfaceHolder
    private var surfaceReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qr_layout)

        // Nothing is scanned yet: a page resumed by back keeps its field as it was.
        Helper_val.scannedDevice = ""

        holder = findViewById<SurfaceView>(R.id.cameraPreview).holder
        holder.addCallback(this)

        findViewById<Button>(R.id.scanback).setOnClickListener { finish() }

        Helper.askPerm(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Helper.PERM_REQUEST) {
            startCamera()
        }
    }

    private fun startCamera() {
        if (camera != null || !surfaceReady || !Helper.hasPermissions(arrayOf(Manifest.permission.CAMERA), this)) {
            return
        }
        camera = Camera.open().apply {
            setPreviewDisplay(holder)
            setPreviewCallback(this@qrScan)
            startPreview()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    // Each preview frame (NV21, its luminance first) is read as a QR code; the first one read ends the page.
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            Helper_val.scannedDevice = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            finish()
        } catch (e: ReaderException) {
            // no QR code in this frame: wait for the next one
        }
    }
}
