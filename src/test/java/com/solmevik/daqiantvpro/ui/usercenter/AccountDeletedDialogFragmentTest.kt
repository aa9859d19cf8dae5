package com.solmevik.daqiantvpro.ui.usercenter

import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import listener.SignOutListener
import com.solmevik.daqiantvpro.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/** The account-deleted dialog, shown in a plain activity as a host would show it (nothing in the app does). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land-television-xhdpi")
class AccountDeletedDialogFragmentTest {

    @Test
    fun theDialogFitsTheScreenFocusesSignOutAndClosesOnOk() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var signOuts = 0
        val dialog = AccountDeletedDialogFragment().apply {
            setOnSignOutClickListener(object : SignOutListener {
                override fun signOut() {
                    signOuts++
                }
            })
        }
        dialog.show(activity.supportFragmentManager, "deleted")
        shadowOf(Looper.getMainLooper()).idle()

        // A 1280x720 screen is two thirds of the 1920x1080 design: width 1309 -> 873, density 2/3.
        val window = dialog.dialog!!.window!!
        assertEquals(873, window.attributes.width)
        assertEquals(1280 / 1920f, activity.resources.displayMetrics.density, 0.001f)
        assertTrue(dialog.binding.btnSignOut.isFocused)

        AppHost.press(window, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1, signOuts)
        assertFalse(dialog.isAdded)

        // Without a listener the button only closes the dialog.
        val plain = AccountDeletedDialogFragment()
        plain.show(activity.supportFragmentManager, "plain")
        shadowOf(Looper.getMainLooper()).idle()
        AppHost.press(plain.dialog!!.window!!, KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(plain.isAdded)
        assertEquals(1, signOuts)
    }
}
