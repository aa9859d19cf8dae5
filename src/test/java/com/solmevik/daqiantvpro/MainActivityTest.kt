/*
 * Builds MainActivity on a television-sized landscape configuration after starting the StubBackend
 * and the providers, then checks the home screen: the title tab row is visible, its first tab
 * reads the live-TV string, and the pager's first page is a LiveTvFragment. The backend is stopped
 * in a finally block, so a failed assertion does not leave it running for later tests.
 */
package com.solmevik.daqiantvpro

import android.view.View
import android.widget.TextView
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.viewpage_adapter.HomePageAdapter
import com.solmevik.daqiantvpro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainActivityTest {

    @Test
    fun mainActivityShowsTheTabRowOverThePagerOfItsPages() {
        val backend = AppHost.startBackend()
        try {
            AppHost.startProviders()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tab = activity.binding.hgTitle.getChildAt(0) as TextView
            assertEquals(View.VISIBLE, activity.binding.hgTitle.visibility)
            assertEquals(activity.getString(R.string.main_tab_live_tv), tab.text)
            // The cast to HomePageAdapter throws ClassCastException, failing the test, if the
            // pager holds any other adapter type.
            assertTrue((activity.binding.viewPager.adapter as HomePageAdapter).getItem(0) is LiveTvFragment)
        } finally {
            backend.stop()
        }
    }
}
