/*
 * Robolectric tests that drive the account screens through the Drive helpers: sign-in, profile
 * editing, the mine screen's entries, log-out and buying a membership. They check toasts, which
 * screens finish, and the values left in preferences. reset runs after each test, turning the
 * billing result back to failure and clearing the property that switches the backend's command on,
 * so tests do not leak into each other.
 */
package com.selvarex.qrcode

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selvarex.qrcode.Drive.click
import com.selvarex.qrcode.Drive.next
import com.selvarex.qrcode.Drive.sp
import com.selvarex.qrcode.Drive.toast
import com.selvarex.qrcode.Drive.type
import com.selvarex.qrcode.Drive.waitFor
import com.selvarex.qrcode.activitys.EditMineDataActivity
import com.selvarex.qrcode.activitys.FeedBackActivity
import com.selvarex.qrcode.activitys.MineActivity
import com.selvarex.qrcode.activitys.PayActivity
import com.selvarex.qrcode.activitys.SettingActivity
import com.selvarex.qrcode.activitys.VersionActivity
import com.selvarex.qrcode.activitys.login.LoginActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.io.File

import standin.billing.Billing

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @After
    fun reset() {
        Billing.setPaidForTest(false)
        System.clearProperty("qrcode.backend.command")
    }

    /** Signs [phone] in from the home page; returns the home page. */
    private fun login(phone: String = "13800000000"): MainActivity {
        // Before sign-in the mine entry opens the login screen; that screen finishing shows the
        // phone was accepted.
        val main = Drive.home()
        click(main, R.id.mineClick)
        val login = next(main, LoginActivity::class.java)
        type(login, R.id.phoneEt, phone)
        click(login, R.id.loginClick)
        assertTrue(login.isFinishing)
        return main
    }

    /** The mine screen, opened from the home page, under a controller that can resume it. */
    private fun mine(main: MainActivity): ActivityController<MineActivity> {
        // After sign-in the same entry opens MineActivity, which is built directly so tests can
        // run its pause and resume; idle then runs its pending work.
        click(main, R.id.mineClick)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MineActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MineActivity::class.java, intent).setup().also { Drive.idle() }
    }

    @Test
    fun loginSavesTheTokenAndPayStatusThenMineOpens() {
        val main = Drive.home()
        click(main, R.id.mineClick)
        val login = next(main, LoginActivity::class.java)
        // A lone space is blank, so the toast appears and the screen stays open.
        type(login, R.id.phoneEt, " ")
        click(login, R.id.loginClick)
        assertEquals("请输入手机号", toast())
        assertFalse(login.isFinishing)
        type(login, R.id.phoneEt, "13800000000")
        click(login, R.id.loginClick)
        assertTrue(login.isFinishing)
        assertFalse(sp("apptoken", "apptoken_key").isNullOrBlank())
        // A new account's status comes back as the text "0", since SPUtil.save stores non-Boolean
        // values as strings.
        assertEquals("0", sp("pay_status", "pay_status_key"))
        // mine(main) also asserts that the entry now leads to MineActivity.
        mine(main)
    }

    @Test
    fun anEditedProfileShowsInMineOnReturn() {
        val mine = mine(login())
        click(mine.get(), R.id.mineHeadImg)
        val edit = next(mine.get(), EditMineDataActivity::class.java)
        // Drive.pick feeds the picture made by Drive.picture into the head image's gallery pick.
        Drive.pick(edit, R.id.headImg, Drive.picture("me.png", Color.MAGENTA))
        type(edit, R.id.nameEt, "Ann")
        type(edit, R.id.introEt, "Makes codes")
        click(edit, R.id.saveClick)
        assertEquals("保存成功", toast())
        assertTrue(edit.isFinishing)

        // Running the lifecycle back to resumed mimics returning from the editor, which is when
        // the mine screen shows the new profile.
        mine.pause().stop().restart().start().resume()
        val page = mine.get()
        // waitFor polls until the condition holds rather than checking once.
        waitFor { page.findViewById<TextView>(R.id.mineNameTv).text.toString() == "Ann" }
        assertEquals("Makes codes", page.findViewById<TextView>(R.id.mineInfoTv).text.toString())
        // Elvis binds tighter than >, so a missing drawable counts as width 0; a positive width
        // means the picked image loaded.
        waitFor { page.findViewById<ImageView>(R.id.mineHeadImg).drawable?.intrinsicWidth ?: 0 > 0 }
    }

    @Test
    fun mineScreenEntries() {
        val page = mine(login()).get()
        val app = RuntimeEnvironment.getApplication()
        // The seeded file gives the clear something to delete; afterwards cacheDir still exists
        // but is empty.
        File(app.cacheDir, "old.tmp").writeText("x")
        click(page, R.id.clearClick)
        assertEquals("清理成功", toast())
        assertEquals(0, app.cacheDir.list()!!.size)

        click(page, R.id.aboutUsClick)
        val about = next(page, VersionActivity::class.java)
        // "1.0" is the versionName of the test build.
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.versionTv).text.toString())

        click(page, R.id.encourageClick)
        val store = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.selvarex.qrcode", store.dataString)

        click(page, R.id.feedBackClick)
        val feedback = next(page, FeedBackActivity::class.java)
        click(feedback, R.id.submitBtn)
        // Feedback checks the phone first, then the content; a phone of "1" already passes.
        assertEquals("请输入手机号", toast())
        type(feedback, R.id.phoneEt, "1")
        click(feedback, R.id.submitBtn)
        assertEquals("请输入您宝贵的意见", toast())
        type(feedback, R.id.contentEt, "good")
        click(feedback, R.id.submitBtn)
        assertEquals("提交成功", toast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun logOutClearsTheTokenAndResetsPayStatus() {
        val page = mine(login()).get()
        click(page, R.id.settingClick)
        val settings = next(page, SettingActivity::class.java)
        // Logging out finishes settings, blanks the token and resets the local status to "0".
        click(settings, R.id.outClick)
        assertTrue(settings.isFinishing)
        assertEquals("", sp("apptoken", "apptoken_key"))
        assertEquals("0", sp("pay_status", "pay_status_key"))
        val main = next(settings, MainActivity::class.java)
        click(main, R.id.mineClick)
        // With the token cleared, the mine entry leads to the login screen again.
        next(main, LoginActivity::class.java)
    }

    @Test
    fun membershipIsBoughtThroughBillingOnly() {
        // the backend's switch, stored by App when it starts, shows the membership entry
        System.setProperty("qrcode.backend.command", "true")
        // Calling onCreate again saves Backend.command() into preferences once more, now as true,
        // which is what makes vipLayout visible.
        RuntimeEnvironment.getApplication().onCreate()
        val page = mine(login("13900000001")).get()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.vipLayout).visibility)

        click(page, R.id.vipClick)
        val pay = next(page, PayActivity::class.java)
        // The billing result starts as failure, so nothing is saved and the pay screen stays open.
        click(pay, R.id.payClick)
        assertEquals("支付失败", toast())
        assertEquals("0", sp("pay_status", "pay_status_key"))
        assertFalse(pay.isFinishing)

        // Switching the billing result to success takes the path that records the membership on
        // the account and on the device.
        Billing.setPaidForTest(true)
        click(pay, R.id.payClick)
        assertEquals("开通成功", toast())
        assertEquals("1", sp("pay_status", "pay_status_key"))
        assertTrue(pay.isFinishing)

        click(page, R.id.vipClick)
        // An existing member gets a toast, and no pay screen is started.
        assertEquals("您已经是会员，请勿重复开通", toast())
        assertNull(shadowOf(page).nextStartedActivity)

        // the account keeps it: signing in again after a log-out restores it
        click(page, R.id.settingClick)
        click(next(page, SettingActivity::class.java), R.id.outClick)
        // Log-out resets only the local copy; signing in again with the same phone brings "1" back
        // from the account.
        assertEquals("0", sp("pay_status", "pay_status_key"))
        login("13900000001")
        assertEquals("1", sp("pay_status", "pay_status_key"))
    }

    @Test
    fun withTheSwitchOffTheMembershipEntryIsHidden() {
        // Without the property the command switch is stored as off, so the entry is GONE.
        val page = mine(login()).get()
        assertEquals(View.GONE, page.findViewById<View>(R.id.vipLayout).visibility)
    }
}
