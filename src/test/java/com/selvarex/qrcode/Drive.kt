/*
 * Helpers for Robolectric tests that move through the app on the main looper. Every action, such
 * as launch, click or pick, ends by idling the looper, so work the app posted has run before the
 * test checks state. To follow a screen change, the helpers pop the intent the shadowed activity
 * recorded, assert its target class and launch that class with the same intent, so home, form and
 * next chain screens together. pick answers the gallery by calling PictureSelector's result
 * listener directly, and waitFor polls for work finished on other threads.
 */
package com.selvarex.qrcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText

import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.selvarex.lib_base.utils.SPUtil

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app as a person would: start screens, tap views, follow the intents they start.
 */
object Drive {

    /**
     * Runs every task queued on the main looper up to now; posted callbacks stay unrun until this
     * is called.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards runs
     * whatever those steps posted.
     */
    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A {
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** Home page, with the permissions granted. */
    fun home(): MainActivity {
        // Permissions are granted before launch, so checks made while the home screen starts
        // already pass.
        grantPermissions()
        return launch(MainActivity::class.java)
    }

    /** Opens a home entry's screen. */
    fun <A : Activity> form(entry: Int, cls: Class<A>): A {
        val main = home()
        click(main, entry)
        return next(main, cls)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun sp(name: String, key: String): String? = SPUtil.getString(RuntimeEnvironment.getApplication(), name, key)

    /** Taps [id], which opens PictureSelector's gallery, and picks [file] there. */
    fun pick(activity: Activity, id: Int, file: File) {
        // Zeroes the static lastClickTime field in DoubleUtils, so this tap is not timed against
        // an earlier tap made by the same test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        click(activity, id)
        // Popping this intent also removes it from the started-activity queue, so a later next()
        // reads only what comes after it.
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name,
            shadowOf(activity).nextStartedActivity?.component?.className)
        // Calls the listener the app registered on PictureSelectionConfig with one item whose
        // three paths all name the file, so the app finds it whichever path it reads.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = file.path
            cutPath = file.path
            realPath = file.path
        }))
        idle()
    }

    /** A picture of one colour, as a PNG file. */
    fun picture(name: String, color: Int, size: Int = 64): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        // PNG is lossless, so the decoded pixels keep exactly the given colour.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The screen that [from] started last, brought up. */
    fun <A : Activity> next(from: Activity, cls: Class<A>): A {
        // nextStartedActivity pops the oldest unread start; if nothing was started it is null and
        // the assertion fails on a null class name.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return launch(cls, intent)
    }

    /** Waits for work on other threads (coroutines on IO, Glide) to land on the main thread. */
    fun waitFor(condition: () -> Boolean) {
        // 1200 rounds with a 25 ms sleep each allow about 30 s, plus the idle time, before the
        // test fails.
        repeat(1200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * Copies the ARGB pixels into a luminance source, binarizes it and lets MultiFormatReader try
     * each format; zxing throws rather than returning when no code is found.
     */
    fun decode(bitmap: Bitmap): Result {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
    }
}
