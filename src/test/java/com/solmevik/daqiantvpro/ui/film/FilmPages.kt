package com.solmevik.daqiantvpro.ui.film

import account.UserManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import backend.StubBackend
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.AppHost
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The film page tests' host: the page started as Android starts it, and what a remote does on it. */
class FilmPages(val backend: StubBackend) {

    lateinit var controller: ActivityController<FilmDetailActivity>

    init {
        // each test is a new process, whose store Robolectric has emptied: the plan's rights load again
        UserManager.instance.permissionsLoaded.set(false)
    }

    fun open(id: Long, extras: Intent.() -> Unit = {}): FilmDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FilmDetailActivity::class.java).putExtra("film_id", id).apply(extras)
        controller = AppHost.launch(FilmDetailActivity::class.java, intent)
        AppHost.settle(backend)
        return controller.get()
    }

    fun signIn() = UserManager.saveUser(User().apply { uid = 7001; token = backend.issueToken(7001) })

    /** The item of [grid] that shows [text], scrolled into view. */
    fun cell(grid: BaseGridView, text: String): View {
        for (position in 0 until grid.adapter!!.itemCount) {
            grid.scrollToPosition(position)
            AppHost.settle(maxMs = 300)
            grid.children().firstOrNull { text in it.texts() }?.let { return it }
        }
        throw AssertionError("no item $text")
    }

    fun click(view: View) {
        view.performClick()
        AppHost.settle(backend)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** The requests of [path] so far. */
    fun sent(path: String) = backend.requests().filter { it.startsWith("POST /api/$path ") || it == "GET $path" }
}

fun View.children(): List<View> = (this as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

fun View.texts(): List<String> =
    if (this is TextView) listOf(text.toString()) else if (this is ViewGroup) children().flatMap { it.texts() } else emptyList()
