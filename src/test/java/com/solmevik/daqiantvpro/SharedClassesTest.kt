package com.solmevik.daqiantvpro

import account.UserManager
import account.VipLocalCache
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.VipPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SharedClassesTest {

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
