/*
 * Encodes text into a QR bitmap with ZXing and can overlay a centred logo on a copy of that
 * bitmap.
 */
package com.selvarex.qrcode.utils

import android.graphics.Bitmap
import android.graphics.Canvas

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRUtils {

    /**
     * 生成二维码：[error] 为容错率 L/M/Q/H，[margin] 为白边宽度（模块数）
     */
    fun createQRCodeBitmap(
        content: String, width: Float, height: Float, error: String, margin: String,
        foregroundColor: Int, bgColor: Int
    ): Bitmap {
        // valueOf throws for any level other than L, M, Q or H.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.valueOf(error),
            EncodeHintType.MARGIN to margin
        )
        // ZXing may return a matrix larger than the requested size, so the pixels follow the
        // matrix's own dimensions.
        val matrix = QRCodeWriter()
            .encode(content, BarcodeFormat.QR_CODE, width.toInt(), height.toInt(), hints)
        val pixels = IntArray(matrix.width * matrix.height) {
            // Row-major index: it % width is x and it / width is y.
            if (matrix.get(it % matrix.width, it / matrix.width)) foregroundColor else bgColor
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * 在二维码中心画上logo：[logoSize] 为 1 时logo宽为二维码的1/5，0.5 时1/10，依此类推
     */
    fun addLogo(src: Bitmap?, logo: Bitmap?, logoSize: Float): Bitmap? {
        if (src == null || logo == null) return src
        // The scale makes the logo src.width*logoSize/5 pixels wide, e.g. a 3000-pixel code with
        // logoSize 0.1 gives 60.
        val scale = src.width * logoSize / 5 / logo.width
        val bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(src, 0f, 0f, null)
        // Scaling about the centre keeps the centred logo centred while it shrinks or grows.
        canvas.scale(scale, scale, src.width / 2f, src.height / 2f)
        canvas.drawBitmap(logo, (src.width - logo.width) / 2f, (src.height - logo.height) / 2f, null)
        return bitmap
    }
}
