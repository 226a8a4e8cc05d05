package com.selvarex.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView

import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.qrcode.Drive.click
import com.selvarex.qrcode.Drive.form
import com.selvarex.qrcode.Drive.next
import com.selvarex.qrcode.Drive.pick
import com.selvarex.qrcode.Drive.toast
import com.selvarex.qrcode.Drive.type
import com.selvarex.qrcode.Drive.waitFor
import com.selvarex.qrcode.activitys.AudioActivity
import com.selvarex.qrcode.activitys.ImageActivity
import com.selvarex.qrcode.activitys.QRCodeActivity
import com.selvarex.qrcode.activitys.VideoActivity
import com.selvarex.qrcode.beans.QRCodeBean

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MediaCodesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // The ANDROID_ID becomes the folder in storage keys, as ORcode/device1/pic.png below
        // shows.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device1")
        // Every media source reports a 1000 ms duration and a 0 ms preparation delay, so the
        // shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /** Waits for the upload to hand its code to the result screen; returns its bean and type. */
    private fun created(form: Activity): Pair<QRCodeBean, Int> {
        // Every form here is created with exemptCheck ticked.
        form.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        click(form, R.id.createClick)
        // The upload finishes off the main thread, so the test polls; peek leaves the intent
        // queued for the pop that follows.
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        val intent = shadowOf(form).nextStartedActivity
        assertEquals(QRCodeActivity::class.java.name, intent.component!!.className)
        // The code arrives as the QRCODE parcelable and its kind as the TYPE int, which reads 0
        // when it is missing.
        return intent.getParcelableExtra<QRCodeBean>("QRCODE")!! to intent.getIntExtra("TYPE", 0)
    }

    private fun status(link: String) = (URL(link).openConnection() as HttpURLConnection).responseCode

    @Test
    fun storageLinkServesTheUploadUntilItsSecondsPass() {
        // upLoading returns true when the bytes were stored.
        assertTrue(App.ossClouds.upLoading("ORcode/device1/a.bin", byteArrayOf(1, 2, 3)))
        val link = App.ossClouds.obtainTemporary("ORcode/device1/a.bin", 60)
        assertTrue(link, link.startsWith("http://127.0.0.1:"))
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(link).readBytes())
        // A lifetime of 0 seconds gives a link that is already expired, so the server answers 403.
        assertEquals(403, status(App.ossClouds.obtainTemporary("ORcode/device1/a.bin", 0)))
        // A key that was never uploaded gets the same 403 as an expired link.
        assertEquals(403, status(link.substringBeforeLast("/") + "/unknown"))
    }

    @Test
    fun imageCodeLinksTheUploadedPicture() {
        val image = form(R.id.imgClick, ImageActivity::class.java)
        type(image, R.id.numberEdit, "2")
        image.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        // Create is tapped before any picture is chosen, so only the toast appears.
        click(image, R.id.createClick)
        assertEquals("请选择要生成二维码的图片", toast())
        val picture = Drive.picture("pic.png", Color.BLUE)
        pick(image, R.id.contentImg, picture)
        val (bean, codeType) = created(image)
        assertEquals(2, codeType)
        // The code's content is the link, and fetching it returns the picture's exact bytes.
        assertArrayEquals(picture.readBytes(), URL(bean.content).readBytes())
        assertTrue(File(System.getProperty("java.io.tmpdir"), "qrcode-oss/ORcode/device1/pic.png").isFile)
    }

    @Test
    fun expiryHoursMustBeOneToNine() {
        val image = form(R.id.imgClick, ImageActivity::class.java)
        // The hours are checked before the gallery opens: empty asks for a time, and 10 is over
        // the limit.
        click(image, R.id.contentImg)
        assertEquals("请输入二维码过期时间", toast())
        type(image, R.id.numberEdit, "10")
        click(image, R.id.contentImg)
        assertEquals("最大时间不能超过9小时", toast())
        val audio = form(R.id.audioClick, AudioActivity::class.java)
        // 0 gets the same over-limit toast as 10, so the accepted range is 1 to 9 on both ends.
        type(audio, R.id.numberEdit, "0")
        click(audio, R.id.contentAudio)
        assertEquals("最大时间不能超过9小时", toast())
        val video = form(R.id.videoClick, VideoActivity::class.java)
        click(video, R.id.contentAudio)
        assertEquals("请输入二维码过期时间", toast())
        // None of the three forms started anything, not even the gallery.
        listOf(image, audio, video).forEach { assertNull(shadowOf(it).nextStartedActivity) }
    }

    @Test
    fun audioCodeUploadsPlaysAndLinksTheSong() {
        val audio = form(R.id.audioClick, AudioActivity::class.java)
        type(audio, R.id.numberEdit, "1")
        val song = file("song.mp3", byteArrayOf(7, 7, 7))
        pick(audio, R.id.contentAudio, song)
        // The song is uploaded as soon as it is picked, and the player gets its source off the
        // main thread.
        waitFor { shadowOf(audio.mMediaPlayer).dataSource != null }
        // a call in the wrong state fails the player, as on a device
        shadowOf(audio.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        assertEquals(View.VISIBLE, audio.findViewById<View>(R.id.audioLayout).visibility)
        // playCheck toggles the player: playing, paused, then playing again.
        click(audio, R.id.playCheck)
        assertTrue(audio.mMediaPlayer!!.isPlaying)
        click(audio, R.id.playCheck)
        assertFalse(audio.mMediaPlayer!!.isPlaying)
        click(audio, R.id.playCheck)
        assertTrue(audio.mMediaPlayer!!.isPlaying)
        val dataSource = shadowOf(audio.mMediaPlayer).dataSource
        val (bean, codeType) = created(audio)
        assertEquals(6, codeType)
        // The player streams from the same link the code carries.
        assertEquals(DataSource.toDataSource(bean.content), dataSource)
        assertArrayEquals(song.readBytes(), URL(bean.content).readBytes())
    }

    @Test
    fun audioFromActivityResultIsUploadedTheSameWay() {
        val audio = form(R.id.audioClick, AudioActivity::class.java)
        type(audio, R.id.numberEdit, "1")
        // Request code 1 is handled the same way as a file picked in the gallery: a cancel toasts,
        // a .txt is refused and an .mp3 is uploaded.
        shadowOf(audio).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals("请选择文件", toast())
        shadowOf(audio).callOnActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("a.txt", byteArrayOf(1)))))
        assertEquals("目前仅支持MP3，WAV文件..", toast())
        val song = file("b.mp3", byteArrayOf(5, 6))
        shadowOf(audio).callOnActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        waitFor { shadowOf(audio.mMediaPlayer).dataSource != null }
        val link = created(audio).first.content!!
        assertArrayEquals(song.readBytes(), URL(link).readBytes())
    }

    @Test
    fun onlyMp3WavMp4AndWmvFilesAreTaken() {
        val audio = form(R.id.audioClick, AudioActivity::class.java)
        type(audio, R.id.numberEdit, "1")
        // A refused file leaves the picker visible so another file can be chosen.
        pick(audio, R.id.contentAudio, file("notes.txt", byteArrayOf(1)))
        assertEquals("该文件暂不支持..", toast())
        assertEquals(View.VISIBLE, audio.findViewById<View>(R.id.contentAudio).visibility)
        val video = form(R.id.videoClick, VideoActivity::class.java)
        type(video, R.id.numberEdit, "1")
        pick(video, R.id.contentAudio, file("clip.avi", byteArrayOf(1)))
        assertEquals("该文件暂不支持..", toast())
        // For the refused .avi the video's player area stays hidden.
        assertEquals(View.GONE, video.findViewById<View>(R.id.audioLayout).visibility)
    }

    @Test
    fun videoCodeUploadsPlaysAndLinksTheClip() {
        val video = form(R.id.videoClick, VideoActivity::class.java)
        type(video, R.id.numberEdit, "3")
        val clip = file("clip.mp4", byteArrayOf(9, 8))
        pick(video, R.id.contentAudio, clip)
        val player = shadowOf(video.findViewById<VideoView>(R.id.videoPlayer))
        // videoPath is set once the upload returns its link, which happens off the main thread.
        waitFor { player.videoPath != null }
        assertTrue(video.findViewById<VideoView>(R.id.videoPlayer).isPlaying)
        val (bean, codeType) = created(video)
        assertEquals(5, codeType)
        assertEquals(player.videoPath, bean.content)
        assertArrayEquals(clip.readBytes(), URL(bean.content).readBytes())
    }

    @Test
    fun aFailedUploadShutsTheDialogAndSaysSo() {
        // A new device id points the storage folder at a path that is set up as a plain file
        // below.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "full")
        // a file where this device's storage folder goes: nothing can be stored under it
        File(System.getProperty("java.io.tmpdir"), "qrcode-oss/ORcode/full").apply {
            // Delete, create the parents, then write an empty file: an earlier folder at this path
            // is replaced, and the folder can't be made under it.
            deleteRecursively()
            parentFile!!.mkdirs()
            writeText("")
        }
        val image = form(R.id.imgClick, ImageActivity::class.java)
        type(image, R.id.numberEdit, "1")
        pick(image, R.id.contentImg, Drive.picture("up.png", Color.BLUE))
        image.findViewById<CheckBox>(R.id.exemptCheck).isChecked = true
        // The image upload starts on create, while audio and video upload as soon as a file is
        // picked, so the loop picks files only for those two.
        click(image, R.id.createClick)
        val audio = form(R.id.audioClick, AudioActivity::class.java)
        val video = form(R.id.videoClick, VideoActivity::class.java)
        for ((form, name) in listOf(image to "", audio to "up.mp3", video to "up.mp4")) {
            if (name.isNotEmpty()) {
                type(form, R.id.numberEdit, "1")
                pick(form, R.id.contentAudio, file(name, byteArrayOf(1)))
            }
            // Waits for the failure toast, then checks that the progress dialog is closed and that
            // no result screen opened.
            waitFor { toast() == "上传失败，请重试" }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertNull(shadowOf(form).nextStartedActivity)
            // Clearing the toast makes the next round wait for its own failure toast.
            ShadowToast.reset()
        }
    }

    @Test
    fun membershipGateOfAudioAndVideo() {
        // With command set to true, a pay_status of "0" blocks audio and video with a toast, and
        // "1" lets both open.
        SPUtil.save(app, "command", "command_key", true)
        SPUtil.save(app, "pay_status", "pay_status_key", "0")
        val main = Drive.home()
        for (entry in listOf(R.id.audioClick, R.id.videoClick)) {
            click(main, entry)
            assertEquals("该功能仅限会员使用，请先开通会员", toast())
            assertNull(shadowOf(main).nextStartedActivity)
        }
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        click(main, R.id.audioClick)
        next(main, AudioActivity::class.java)
        click(main, R.id.videoClick)
        next(main, VideoActivity::class.java)
    }
}
