package com.solmevik.daqiantvpro

import android.view.View
import com.solmevik.daqiantvpro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainActivityTest {

    @Test
    fun mainActivityShowsTheTabRowOverThePager() {
        AppHost.startProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.binding.hgTitle.visibility)
        assertNotNull(activity.binding.hgTitle.adapter)
        assertNotNull(activity.binding.viewPager.adapter)
    }
}
