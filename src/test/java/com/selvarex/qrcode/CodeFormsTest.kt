/*
 * Robolectric tests for the code-making forms: text, link, WiFi, SMS and business card. Each form
 * is checked for its input messages, then, with the disclaimer ticked, for the content and type
 * code it passes to QRCodeActivity as the "QRCODE" bean and the "TYPE" extra. Other tests decode
 * the drawn bitmap back to its text, check colours, error level and logo size in the pixels, save
 * codes into the history list, and check the ad container.
 */
package com.selvarex.qrcode

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import com.selvarex.lib_base.utils.DateUtils
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.qrcode.Drive.click
import com.selvarex.qrcode.Drive.form
import com.selvarex.qrcode.Drive.idle
import com.selvarex.qrcode.Drive.next
import com.selvarex.qrcode.Drive.toast
import com.selvarex.qrcode.Drive.type
import com.selvarex.qrcode.Drive.waitFor
import com.selvarex.qrcode.activitys.BusinessActivity
import com.selvarex.qrcode.activitys.QRCodeActivity
import com.selvarex.qrcode.activitys.SMSActivity
import com.selvarex.qrcode.activitys.TextActivity
import com.selvarex.qrcode.activitys.UrlActivity
import com.selvarex.qrcode.activitys.WifiActivity
import com.selvarex.qrcode.beans.QRCodeBean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class CodeFormsTest {

    /** Ticks the disclaimer, taps create and returns the bean and type handed to the result. */
    private fun create(form: Activity): Pair<QRCodeBean, Int> {
        // The disclaimer box is ticked directly; without it the form refuses to create.
        form.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(form, R.id.createClick)
        val intent = shadowOf(form).nextStartedActivity
        assertEquals(QRCodeActivity::class.java.name, intent.component!!.className)
        // A successful create both starts the result screen and closes the form.
        assertTrue(form.isFinishing)
        // getIntExtra falls back to 0 when TYPE is absent, a value none of the asserted codes use.
        return intent.getParcelableExtra<QRCodeBean>("QRCODE")!! to intent.getIntExtra("TYPE", 0)
    }

    private fun drawn(qr: QRCodeActivity): QRCodeActivity {
        // The code is drawn off the main thread, so this waits until the image view has a
        // drawable.
        waitFor { qr.findViewById<ImageView>(R.id.qrImage).drawable != null }
        return qr
    }

    private fun textCode(content: String): QRCodeActivity {
        val text = form(R.id.commonClick, TextActivity::class.java)
        type(text, R.id.contentEt, content)
        text.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(text, R.id.createClick)
        return drawn(next(text, QRCodeActivity::class.java))
    }

    /**
     * The xxhdpi density makes any dp-based size differ from 3000, so the width check shows the
     * size is fixed in pixels.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    fun textCodeIsDrawnWithItsTypeAndTime() {
        val text = form(R.id.commonClick, TextActivity::class.java)
        type(text, R.id.contentEt, "hello")
        text.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(text, R.id.createClick)
        val intent = shadowOf(text).nextStartedActivity
        // the work off the main thread waits for the intent's extras until the window is up
        val extras = Intent::class.java.getDeclaredField("mExtras").apply { isAccessible = true }.get(intent)!!
        val qr = drawn(synchronized(extras) { Robolectric.buildActivity(QRCodeActivity::class.java, intent).setup().get() })
        // Decoding the bitmap back to "hello" shows the drawn code carries the typed text.
        assertEquals("hello", Drive.decode(qr.qrCodeBitmap!!).text)
        // 3000 pixels on any screen
        assertEquals(3000, qr.qrCodeBitmap!!.width)
        assertEquals("文字二维码", qr.findViewById<TextView>(R.id.typeTv).text.toString())
        val time = qr.findViewById<TextView>(R.id.timeTv).text.toString()
        // Only the first 13 characters, the date and hour, are compared, so minutes and seconds
        // ticking between the two reads do not fail the test.
        assertEquals(DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 3).take(13), time.take(13))
        click(qr, R.id.createClick)
        assertTrue(qr.isFinishing)
    }

    @Test
    fun textFormAsksForTheDisclaimerThenForContent() {
        val text = form(R.id.commonClick, TextActivity::class.java)
        type(text, R.id.contentEt, "hello")
        click(text, R.id.createClick)
        // The disclaimer is checked before the content, even when content is present.
        assertEquals("请阅读并同意免责声明", toast())
        type(text, R.id.contentEt, "  ")
        text.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(text, R.id.createClick)
        // Two spaces count as empty content, and no screen is started.
        assertEquals("请输入内容...", toast())
        assertNull(shadowOf(text).nextStartedActivity)
    }

    @Test
    fun linkButtonsBuildTheAddress() {
        val url = form(R.id.webClick, UrlActivity::class.java)
        type(url, R.id.contentEt, "example")
        // The four helper buttons, clicked in this order, wrap the typed word into a full address.
        for (id in listOf(R.id.hintClick3, R.id.hintClick1, R.id.hintClick4, R.id.hintClick5)) click(url, id)
        val (bean, codeType) = create(url)
        assertEquals("http://www.example.com.cn", bean.content)
        // Type code 3 marks a link.
        assertEquals(3, codeType)
    }

    private fun wifi(ssid: String, password: String, open: Boolean = false, hidden: Boolean = false): WifiActivity {
        val wifi = form(R.id.wifiClick, WifiActivity::class.java)
        type(wifi, R.id.wifiNameEdit, ssid)
        type(wifi, R.id.passWordEdit, password)
        // safetyClick1 picks the open-network choice, under which no password is written.
        if (open) wifi.findViewById<RadioButton>(R.id.safetyClick1).performClick()
        // switchView's checked state is the hidden-network flag.
        wifi.findViewById<CompoundButton>(R.id.switchView).isChecked = hidden
        return wifi
    }

    @Test
    fun wifiContentFollowsTheWifiScheme() {
        // Default security writes T:WPA/WPA2 and leaves H empty; type code 4 marks WiFi.
        assertEquals("WIFI:S:Home;P:abc;T:WPA/WPA2;H:" to 4, create(wifi("Home", "abc")).let { it.first.content to it.second })
        // An open network drops the P segment and leaves T empty.
        assertEquals("WIFI:S:Home;T:;H:", create(wifi("Home", "", open = true)).first.content)
        val hidden = create(wifi("Home", "abc", hidden = true)).first.content!!
        // Only the hidden case writes H:true and a closing semicolon.
        assertEquals("WIFI:S:Home;P:abc;T:WPA/WPA2;H:true;", hidden)
        // ZXing's own WiFi parser reads that string as a hidden network.
        assertTrue((ResultParser.parseResult(Result(hidden, null, null, BarcodeFormat.QR_CODE)) as WifiParsedResult).isHidden)
    }

    @Test
    fun wifiFormChecks() {
        val blank = wifi(" ", "abc")
        blank.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(blank, R.id.createClick)
        // A name of one space is rejected as blank.
        assertEquals("请输入WIFI名..", toast())
        val noPassword = wifi("Home", "")
        noPassword.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(noPassword, R.id.createClick)
        // With the default security an empty password is refused.
        assertEquals("请输入WIFI密码..", toast())
        val unticked = wifi("Home", "abc")
        click(unticked, R.id.createClick)
        // Unticked, the form starts nothing, and the latest toast is still the password message.
        assertNull(shadowOf(unticked).nextStartedActivity)
        assertEquals("请输入WIFI密码..", toast())
    }

    @Test
    fun smsCodeAndItsCheck() {
        val sms = form(R.id.smsClick, SMSActivity::class.java)
        type(sms, R.id.phoneEdit, "10086")
        sms.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(sms, R.id.createClick)
        // A phone number alone is refused; both fields are required.
        assertEquals("请输入手机号与短信内容...", toast())
        type(sms, R.id.contentEdit, "hi")
        // Content follows smsto:number:body, and type code 7 marks SMS.
        assertEquals("smsto:10086:hi" to 7, create(sms).let { it.first.content to it.second })
    }

    @Test
    fun cardCodeIsAVCardAndNeedsNameAndPhone() {
        val card = form(R.id.cardClick, BusinessActivity::class.java)
        card.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(card, R.id.createClick)
        // The name is checked first, then the phone.
        assertEquals("请输入姓名", toast())
        type(card, R.id.nameEdit, "A")
        click(card, R.id.createClick)
        assertEquals("请输入手机号", toast())
        type(card, R.id.phoneEdit, "1")
        type(card, R.id.emailEdit, "a@b.c")
        val (bean, codeType) = create(card)
        // The name lands in the given-name slot of N, after an empty family name, and ORG and
        // TITLE are written even when empty; type code 8 marks a card.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nN:;A\nTEL:1\nEMAIL:a@b.c\nORG:\nTITLE:\nEND:VCARD", bean.content)
        assertEquals(8, codeType)
    }

    /**
     * Collects every SeekBar depth-first in child order, so the indexes follow the layout.
     */
    private fun seekBars(view: View): List<SeekBar> = when (view) {
        is SeekBar -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { seekBars(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pickedColoursLevelAndLogoShapeTheDrawnCode() {
        val text = form(R.id.commonClick, TextActivity::class.java)
        type(text, R.id.contentEt, "styled")
        // errorClick4 selects level H, which is checked on the intent below.
        click(text, R.id.errorClick4)
        // logoClick3 selects the logo size whose width is asserted below.
        click(text, R.id.logoClick3)
        // foreground: the picker opens on red; OK keeps it
        click(text, R.id.colorClick)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // background: saturation down to 0 turns the red into white
        click(text, R.id.bgColorClick)
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The progress is set in code rather than dragged; any change listener still receives it,
        // with fromUser false.
        seekBars(picker.window!!.decorView)[1].progress = 0
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Checked after both dialogs close: the background change left the foreground swatch red.
        assertEquals(Color.RED, text.findViewById<CardView>(R.id.colorClick).cardBackgroundColor.defaultColor)
        Drive.pick(text, R.id.logoClick, Drive.picture("logo.png", Color.GREEN))
        text.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(text, R.id.createClick)

        // peekNextStartedActivity leaves the intent queued, so next() can still open the result
        // screen.
        val intent = shadowOf(text).peekNextStartedActivity()
        assertEquals("H", intent.getParcelableExtra<QRCodeBean>("QRCODE")!!.error)
        val qr = drawn(next(text, QRCodeActivity::class.java))
        // The logo version is ready only after the plain code, so it is awaited separately.
        waitFor { qr.logoQRCodeBitmap != null }
        val code = qr.logoQRCodeBitmap!!
        // the diagonal crosses the white quiet zone into the red finder pattern
        assertEquals(Color.WHITE, code.getPixel(0, 0))
        assertEquals(Color.RED, (0 until code.width).map { code.getPixel(it, it) }.first { it != Color.WHITE })
        // The centre pixel is the logo's green.
        assertEquals(Color.GREEN, code.getPixel(code.width / 2, code.height / 2))
        // a logo a fifth of the code wide, at the size logoSize 1 gives
        assertEquals(Color.GREEN, code.getPixel(code.width / 2 + code.width / 11, code.height / 2))
        assertNotEquals(Color.GREEN, code.getPixel(code.width / 2 + code.width / 9, code.height / 2))
        val read = Drive.decode(code)
        assertEquals("styled", read.text)
        // Level H's redundancy lets the decoder read through the logo, and the metadata reports H.
        assertEquals("H", read.resultMetadata[ResultMetadataType.ERROR_CORRECTION_LEVEL])
    }

    @Test
    fun savingPutsTheImageInTheHistoryWithItsTime() {
        val qr = textCode("saved")
        // Download and the first item of the long-press menu each save one file, so two PNGs
        // exist.
        click(qr, R.id.downLoadClick)
        waitFor { toast() == "保存成功" }
        qr.findViewById<ImageView>(R.id.qrImage).performLongClick()
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val shown = ShadowToast.shownToastCount()
        shadowOf(menu).clickOnItem(0)
        waitFor { ShadowToast.shownToastCount() > shown }
        val names = File(App.outputPath).list()!!.sorted()
        assertEquals(2, names.size)
        // Files are named by the saving time in milliseconds, digits only.
        names.forEach { assertTrue(it, it.matches(Regex("\\d+\\.png"))) }

        val main = Drive.home()
        // historyRb shows the saved codes in the home page's list.
        click(main, R.id.historyRb)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        val times = (0 until 2).map {
            list.getChildAt(it).findViewById<TextView>(R.id.adapterTime).text.toString()
        }.sorted()
        // Type 5 formats to the minute, so each row's time is its file name's milliseconds as
        // yyyy-MM-dd HH:mm; both sides are sorted so list order does not matter.
        assertEquals(names.map { DateUtils.parseTimeInMillisToString(it.substringBefore(".").toLong(), 5) }, times)
        list.getChildAt(0).performClick()
        idle()
        // Tapping a row opens a dialog that holds the code's image.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.adapterImg) != null)
    }

    @Test
    fun withTheCommandSwitchOnTheAdStandInLeavesTheContainerEmpty() {
        // Stored before the result screen opens, so that screen reads the switch as on.
        SPUtil.save(RuntimeEnvironment.getApplication(), "command", "command_key", true)
        val qr = textCode("ad")
        // In this environment no ad view is added to the container.
        assertEquals(0, qr.findViewById<ViewGroup>(R.id.expressContainer).childCount)
    }
}
