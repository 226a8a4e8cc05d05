/*
 * Tests for the home screen: switching tabs, exiting on a double back press, the permission check
 * in front of the entries, and where each entry leads. Most tests start from Drive.home(), which
 * grants permissions first. The permission test launches without them.
 */
package com.selvarex.qrcode

import android.Manifest
import android.view.KeyEvent
import android.view.View

import com.selvarex.qrcode.Drive.click
import com.selvarex.qrcode.Drive.idle
import com.selvarex.qrcode.Drive.launch
import com.selvarex.qrcode.Drive.next
import com.selvarex.qrcode.activitys.AudioActivity
import com.selvarex.qrcode.activitys.BusinessActivity
import com.selvarex.qrcode.activitys.ImageActivity
import com.selvarex.qrcode.activitys.SMSActivity
import com.selvarex.qrcode.activitys.TextActivity
import com.selvarex.qrcode.activitys.UrlActivity
import com.selvarex.qrcode.activitys.VideoActivity
import com.selvarex.qrcode.activitys.WifiActivity
import com.yzq.zxinglibrary.android.CaptureActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheHomePageAndTheTabsSwitchPages() {
        val main = Drive.home()
        assertTrue(main.findViewById<View>(R.id.commonClick).isShown)
        // The mine tab's radio button is not shown on the home screen at all.
        assertEquals(View.GONE, main.findViewById<View>(R.id.mineRb).visibility)

        click(main, R.id.historyRb)
        assertFalse(main.findViewById<View>(R.id.commonClick).isShown)
        assertTrue(main.findViewById<View>(R.id.noDataLayout).isShown)

        click(main, R.id.homeRb)
        assertTrue(main.findViewById<View>(R.id.commonClick).isShown)
        assertFalse(main.findViewById<View>(R.id.noDataLayout).isShown)
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        val main = Drive.home()
        // Only an ACTION_DOWN event is sent, and this is enough for the activity to react to the
        // press.
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals("再按一次退出", Drive.toast())
        assertFalse(main.isFinishing)

        // the window closes after 3 s: the next press only toasts again
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(3000))
        // Clearing the toasts makes the next assertion read a toast from the second press rather
        // than the one left by the first.
        ShadowToast.reset()
        back()
        assertEquals("再按一次退出", Drive.toast())
        assertFalse(main.isFinishing)

        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeEntriesAskForMissingPermissionsAndOpenNothing() {
        // Launched without grantPermissions, so the camera and storage permissions are missing.
        val main = launch(MainActivity::class.java)
        click(main, R.id.commonClick)
        // the only thing started is the system's permission request
        val started = shadowOf(main).nextStartedActivity
        // Robolectric records the runtime permission request as a started activity with this
        // action, and the requested names as an extra.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.action)
        val asked = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(asked.contains(Manifest.permission.CAMERA))
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // The request intent was already popped, so a null here means this second entry started
        // nothing new.
        click(main, R.id.cameraClick)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun withThePermissionsEachHomeEntryOpensItsScreen() {
        val main = Drive.home()
        mapOf(
            R.id.commonClick to TextActivity::class.java,
            R.id.imgClick to ImageActivity::class.java,
            R.id.webClick to UrlActivity::class.java,
            R.id.wifiClick to WifiActivity::class.java,
            R.id.audioClick to AudioActivity::class.java,
            R.id.videoClick to VideoActivity::class.java,
            R.id.smsClick to SMSActivity::class.java,
            R.id.cardClick to BusinessActivity::class.java,
            R.id.cameraClick to CaptureActivity::class.java
        ).forEach { (entry, screen) ->
            click(main, entry)
            // Each intent is popped and checked in map order, so a wrong target fails at that
            // entry; the launched screens are left open.
            next(main, screen)
        }
        idle()
    }
}
