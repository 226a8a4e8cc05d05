package com.selvarex.qrcode

import android.view.View
import android.widget.RadioButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesToHistory() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.findViewById<View>(R.id.commonClick).isShown)
        activity.findViewById<RadioButton>(R.id.historyRb).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.findViewById<View>(R.id.recyclerView).isShown || activity.findViewById<View>(R.id.noDataLayout).isShown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mineRb).visibility)
    }
}
