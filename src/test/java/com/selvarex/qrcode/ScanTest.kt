/*
 * Tests for scanning and for the screen that shows a result. scan() sets the qrcode.camera.image
 * property to a picture path, taps the camera entry, creates the capture screen from the recorded
 * request and passes that screen's result back to the home screen. The tests save a text code and
 * scan it back, scan a picture with no code in it, and check the result screen's copy and link
 * buttons. The property is cleared after each test.
 */
package com.selvarex.qrcode

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.selvarex.qrcode.Drive.click
import com.selvarex.qrcode.Drive.next
import com.selvarex.qrcode.Drive.toast
import com.selvarex.qrcode.Drive.waitFor
import com.selvarex.qrcode.activitys.AnalysisActivity
import com.selvarex.qrcode.activitys.QRCodeActivity
import com.selvarex.qrcode.activitys.TextActivity
import com.yzq.zxinglibrary.android.CaptureActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @After
    fun cameraOff() {
        // Cleared so that a later test does not scan this test's picture.
        System.clearProperty("qrcode.camera.image")
    }

    /** Points the camera at [picture], taps cameraClick and hands the scan's result back. */
    private fun scan(picture: File): MainActivity {
        System.setProperty("qrcode.camera.image", picture.path)
        val main = Drive.home()
        click(main, R.id.cameraClick)
        // The request keeps the intent for receiveResult; popping the same start from the plain
        // queue leaves next() to read only what the result opens.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).nextStartedActivity
        // Only create() is run, and the capture screen sets its result and finishes during it, as
        // the assertion checks.
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, request.intent).create().get()
        assertTrue(capture.isFinishing)
        // receiveResult matches the intent to the pending request and delivers the code and data
        // to onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        Drive.idle()
        return main
    }

    @Test
    fun aCodeSavedByTheAppIsScannedBack() {
        val text = Drive.form(R.id.commonClick, TextActivity::class.java)
        Drive.type(text, R.id.contentEt, "scan me")
        text.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(text, R.id.createClick)
        val qr = next(text, QRCodeActivity::class.java)
        // The code image is drawn off the main thread; downloading waits until it exists.
        waitFor { qr.findViewById<ImageView>(R.id.qrImage).drawable != null }
        click(qr, R.id.downLoadClick)
        waitFor { toast() == "保存成功" }

        // single() requires exactly one saved file in App.outputPath and throws if there are none
        // or several.
        val scanned = scan(File(App.outputPath).listFiles()!!.single())
        val analysis = next(scanned, AnalysisActivity::class.java)
        assertEquals("scan me", analysis.findViewById<TextView>(R.id.resultContent).text.toString())
    }

    @Test
    fun aPictureWithNoCodeToasts() {
        val main = scan(Drive.picture("plain.png", Color.GRAY))
        assertEquals("扫描失败，请检查二维码", toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    private fun analysis(content: String): AnalysisActivity {
        val main = Drive.home()
        // The static starter only records the intent from main; next() pops it and launches the
        // screen.
        AnalysisActivity.startActivity(main, content)
        return next(main, AnalysisActivity::class.java)
    }

    @Test
    fun analysisCopiesTheTextAndOpensOnlyLinks() {
        val plain = analysis("just text")
        // Plain text hides the web button, so only content with a link can open a browser.
        assertEquals(View.GONE, plain.findViewById<View>(R.id.webClick).visibility)
        click(plain, R.id.copyClick)
        assertEquals("已复制到剪切板", toast())
        val clipboard = plain.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("just text", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(plain, R.id.backClick)
        assertTrue(plain.isFinishing)

        for ((content, link) in listOf("http://a.b/c" to "http://a.b/c", "see https://a.b now" to "https://a.b")) {
            val page = analysis(content)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.webClick).visibility)
            click(page, R.id.webClick)
            val browser = shadowOf(page).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(link, browser.dataString)
        }
    }
}
