// Replacement for the scanning library's CaptureActivity (not served). The camera is a device and
// is not rebuilt: the picture it sees is the image file named by the system property
// qrcode.camera.image. Its code is decoded with zxing core and returned under "codedContent";
// with no picture or no code found the text is blank.
package com.yzq.zxinglibrary.android

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class CaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = decode(System.getProperty("qrcode.camera.image"))
        setResult(RESULT_OK, Intent().putExtra("codedContent", text))
        finish()
    }

    private fun decode(path: String?): String {
        val bitmap = path?.let { BitmapFactory.decodeFile(it) } ?: return ""
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            ""
        }
    }
}
