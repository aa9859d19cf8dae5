/*
 * Checks ContactUsViewModel and AppUrlCodeViewModel against a StubBackend that is started fresh
 * for each test and stopped after it. One test lets both calls succeed and reads their results
 * from MMKV, from LiveData and from the backend's request log. The other test stops the backend
 * first and expects exactly one toast from each view model and no result. Both view models start
 * their loads before the wait, so the two requests are in flight together and AppHost.waitFor
 * polls until both have answered.
 */
package com.solmevik.daqiantvpro

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import backend.StubBackend
import com.solmevik.daqiantvpro.ui.contact.ContactUsViewModel
import com.solmevik.daqiantvpro.ui.usercenter.frg.AppUrlCodeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import utils.MMKVManager

/** The view models of the contact and app-link screens (not in this version), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ConfigViewModelsTest {

    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = AppHost.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Records every value the LiveData emits from now on. observeForever hands over the current
     * value at once if one is already set, so attach it before starting the load to see only what
     * the load produces.
     */
    private fun <T> LiveData<T>.values(): MutableList<T> = mutableListOf<T>().also { list -> observeForever(Observer { list.add(it) }) }

    @Test
    fun contactUsSavesTheVipConfigRowsAndTheAppLinkComesFromTheUserModel() {
        val contact = ContactUsViewModel()
        contact.loadVipConfig()
        val links = AppUrlCodeViewModel()
        val urls = links.urlLiveData.values()
        links.fetchAppUrl()
        // waitFor returns false on timeout instead of failing, and its result is ignored here, so
        // a hang shows up as the assertions below failing.
        AppHost.waitFor { contact.configLoaded.value == true && urls.isNotEmpty() }

        assertEquals("help@daqian.example", MMKVManager.get().decodeString("config_contact_email"))
        assertEquals("9:00-18:00", MMKVManager.get().decodeString("config_contact_hours"))
        // Only the contact rows are expected in MMKV; the login path key must stay unset after
        // this load.
        assertNull(MMKVManager.get().decodeString("config_login_tv_path"))
        assertEquals(listOf(backend.url("media/phone-app.apk")), urls)
        assertTrue(backend.requests().contains("POST /api/config/list {\"group\":\"vip_config\"}"))
    }

    @Test
    fun whenTheServiceFailsBothTellTheUserAndChangeNothing() {
        // Stopping the backend before any request makes both calls fail, which drives each view
        // model down its error path.
        backend.stop()
        val contact = ContactUsViewModel()
        val contactToasts = contact.toastStr.values()
        val loaded = contact.configLoaded.values()
        contact.loadVipConfig()
        val links = AppUrlCodeViewModel()
        val linkToasts = links.toastStr.values()
        val urls = links.urlLiveData.values()
        links.fetchAppUrl()
        AppHost.waitFor { contactToasts.isNotEmpty() && linkToasts.isNotEmpty() }

        assertEquals(1, contactToasts.size)
        assertEquals(1, linkToasts.size)
        assertTrue(loaded.isEmpty() && urls.isEmpty())
    }
}
