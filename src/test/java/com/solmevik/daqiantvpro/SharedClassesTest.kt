package com.solmevik.daqiantvpro

import account.UserManager
import account.VipLocalCache
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.nornelix.base.ext.CLICK_INTERVAL_MS
import com.nornelix.base.ext.singleClick
import com.nornelix.base.utils.LiveDataBus
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.VipPermission
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SharedClassesTest {

    @Test
    fun clickHelperDropsARepeatedClickWithinTheInterval() {
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        view.singleClick { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLICK_INTERVAL_MS))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun liveDataBusDeliversAKeyToTheObserversOfThatKeyOnly() {
        val login = mutableListOf<Any?>()
        val logout = mutableListOf<Any?>()
        val onLogin = Observer<Any?> { login.add(it) }
        val onLogout = Observer<Any?> { logout.add(it) }
        LiveDataBus.instance.get("login_success").observeForever(onLogin)
        LiveDataBus.instance.get("logout").observeForever(onLogout)
        try {
            LiveDataBus.instance.get("login_success").value = 1
            assertEquals(listOf<Any?>(1), login)
            assertEquals(emptyList<Any?>(), logout)
        } finally {
            LiveDataBus.instance.get("login_success").removeObserver(onLogin)
            LiveDataBus.instance.get("logout").removeObserver(onLogout)
        }
    }

    @Test
    fun clarityLimitAndAdsFollowTheSavedVipPermissions() {
        VipLocalCache.saveVipPermissions(
            LocalVipPermissions(listOf(VipPermission(clarityLimit = 720), VipPermission(clarityLimit = 1080, adFree = true)))
        )
        assertEquals(1080, UserManager.instance.permissionCount)
        assertTrue(UserManager.instance.isClarityLimited())
        assertTrue(UserManager.instance.isAdFree())

        VipLocalCache.saveVipPermissions(LocalVipPermissions(emptyList()))
        assertEquals(0, UserManager.instance.permissionCount)
        assertFalse(UserManager.instance.isClarityLimited())
        assertFalse(UserManager.instance.isAdFree())
    }
}
