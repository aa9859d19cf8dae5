/*
 * Keeps a back stack of Robolectric ActivityControllers whose last element is the front activity.
 * launch pauses and stops the current front, pushes a controller for the new activity, lets the
 * backend settle and one simulated second pass, then calls followActivities. That method keeps
 * launching any activity the app asked for and pops finished ones until the stack is stable. Each
 * key goes through press to the front dialog or activity window and then takes the same settle,
 * pass and follow steps. printScreen then writes a text report and a PNG of whatever is in front.
 */
package com.solmevik.daqiantvpro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import account.UserManager
import backend.StubBackend
import cn.jzvd.Jzvd
import com.nornelix.base.bean.User
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * README's run command (`mvn -B test -Prun`): starts the backend stand-in and the program as Android
 * would, launches -Drun.activity (default: the manifest's launcher) with -Drun.extras=key=value,...,
 * sends the remote keys of -Drun.keys one by one and prints the screen after the launch and after
 * each key. Started activities are brought up, finished ones leave, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunHarness {

    /**
     * Assigned at the start of run; printScreen reads the requests logged since the last mark from
     * it.
     */
    private lateinit var backend: StubBackend
    /**
     * An empty stack means the app has closed; the key loop then skips every remaining key and
     * prints nothing more.
     */
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    /**
     * Holds the toast count as of the previous report, so a toast line is printed only when a new
     * toast appeared since then.
     */
    private var toasts = 0

    @Test
    fun run() {
        backend = AppHost.startBackend()
        try {
            AppHost.startProviders()
            AppHost.onWifi()
            // -Drun.user=UID signs a user of data.json in through the sign-in stand-in; the default is a guest
            System.getProperty("run.user")?.takeIf { it.isNotBlank() }?.toLong()?.let { uid ->
                UserManager.saveUser(User().apply { this.uid = uid; token = backend.issueToken(uid) })
            }
            val app = RuntimeEnvironment.getApplication()
            // With no -Drun.activity, the manifest's launcher is used; the !! calls throw if the
            // package has no launch intent.
            val name = System.getProperty("run.activity")?.takeIf { it.isNotBlank() }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
            val intent = Intent().setClassName(app, name)
            // Example: "id=7,vip=true,title=a=b" gives id as Long 7, vip as Boolean true and title
            // as the String "a=b", because limit = 2 splits only at the first '='. Items with no
            // '=' are dropped.
            System.getProperty("run.extras")?.split(',')?.filter { '=' in it }?.forEach {
                val (key, value) = it.split('=', limit = 2)
                when {
                    value.matches(Regex("-?\\d+")) -> intent.putExtra(key, value.toLong())
                    value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                    else -> intent.putExtra(key, value)
                }
            }
            launch(intent)
            printScreen(0, "launch $name")
            // Example: "up, ,ok" becomes ["up", "ok"]; blanks are trimmed away and empty items are
            // removed.
            val keys = System.getProperty("run.keys")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            keys.forEachIndexed { i, key ->
                if (stack.isEmpty()) return@forEachIndexed
                press(key)
                // The order matters: the key's work first reaches the backend and runs for a
                // second, and only then do any activity starts or finishes it caused get followed.
                AppHost.settle(backend)
                AppHost.pass(backend, 1_000)
                followActivities()
                printScreen(i + 1, "key $key")
            }
        } finally {
            backend.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        // The current front is paused and stopped before the new one is pushed, as happens when a
        // new activity covers it.
        stack.lastOrNull()?.pause()?.stop()
        // Class.forName throws if the component names no class that is present.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.addLast(AppHost.launch(cls, intent))
        AppHost.settle(backend)
        AppHost.pass(backend, 1_000)
        followActivities()
    }

    /** What Android does after a key: start the activity that was asked for, drop the one that finished. */
    private fun followActivities() {
        val app = RuntimeEnvironment.getApplication()
        // The loop ends only when there is no pending start and the front is not finishing; launch
        // calls this method again, so a chain of starts is followed to its end.
        while (true) {
            val top = stack.lastOrNull() ?: return
            // Reading nextStartedActivity takes the intent off the shadow's queue, so each started
            // activity is launched only once.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                launch(next)
            } else if (top.get().isFinishing) {
                top.pause().stop().destroy()
                stack.removeLast()
                // The activity below the popped one is restarted and resumed, as when returning to
                // it.
                stack.lastOrNull()?.restart()?.resume()
                AppHost.settle(backend)
            } else {
                return
            }
        }
    }

    private fun press(key: String) {
        val name = key.uppercase()
        // Example: "long_up" becomes name "LONG_UP" and base "UP", giving KEYCODE_DPAD_UP as a
        // long press; "back" becomes "KEYCODE_BACK".
        val code = when (val base = name.removePrefix("LONG_")) {
            "ENTER", "OK", "CENTER" -> KeyEvent.KEYCODE_DPAD_CENTER
            "UP", "DOWN", "LEFT", "RIGHT" -> KeyEvent.keyCodeFromString("KEYCODE_DPAD_$base")
            else -> KeyEvent.keyCodeFromString(if (base.startsWith("KEYCODE_")) base else "KEYCODE_$base")
        }
        // Keys go to the window in front: a showing dialog, else the activity.
        AppHost.press(showingDialog()?.window ?: stack.last().get().window, code, name.startsWith("LONG_"))
    }

    /**
     * Returns null when the front activity is not a FragmentActivity, since only the support
     * fragment tree is searched for dialogs.
     */
    private fun showingDialog(): Dialog? {
        val activity = stack.lastOrNull()?.get() as? FragmentActivity ?: return null
        // Takes the last showing dialog in traversal order, which is where the depth-first walk
        // over the fragment tree ends.
        return dialogFragments(activity.supportFragmentManager).lastOrNull { it.dialog?.isShowing == true }?.dialog
    }

    /**
     * Walks depth-first, listing a fragment before the DialogFragments nested in its child
     * fragment manager.
     */
    private fun dialogFragments(fm: FragmentManager): List<DialogFragment> =
        fm.fragments.flatMap { f -> listOfNotNull(f as? DialogFragment) + dialogFragments(f.childFragmentManager) }

    private fun printScreen(n: Int, label: String) {
        val activity = stack.lastOrNull()?.get()
        val out = StringBuilder("\n===== screen $n ($label) =====\n")
        out.append("activity: ").append(activity?.javaClass?.name ?: "none (the app has closed)")
        activity?.intent?.extras?.let { extras ->
            out.append(extras.keySet().sorted().joinToString(", ", " (", ")") { "$it=${extras.get(it)}" })
        }
        out.append('\n')
        val fa = activity as? FragmentActivity
        val dialogs = fa?.let { dialogFragments(it.supportFragmentManager).filter { d -> d.dialog?.isShowing == true } }.orEmpty()
        out.append("dialog: ").append(if (dialogs.isEmpty()) "none" else dialogs.joinToString { it.javaClass.name }).append('\n')
        out.append("player: ").append(playerState()).append('\n')
        // Compared with the count from the previous report, so an older toast is not printed
        // again.
        if (ShadowToast.shownToastCount() > toasts) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n')
        toasts = ShadowToast.shownToastCount()
        if (activity != null) {
            out.append("views:\n")
            describe(activity.window.decorView, 1, out)
            dialogs.forEach { d -> d.dialog?.window?.decorView?.let { describe(it, 1, out) } }
            savePng(n, activity, dialogs)
        }
        out.append("requests:\n")
        // Only requests since the last mark are listed, so each screen shows the traffic from its
        // own launch or key.
        backend.requestsSinceLastMark().forEach { out.append("  ").append(it).append('\n') }
        println(out)
    }

    /** The playing jzvd player's state name, position and duration in seconds, or that none plays. */
    private fun playerState(): String {
        val player = Jzvd.CURRENT_JZVD ?: return "none plays"
        // Looks through Jzvd's public fields named STATE_* for one whose value equals the player's
        // state. If none matches, the raw number is printed instead; positions are turned from
        // milliseconds into seconds.
        val state = Jzvd::class.java.fields.firstOrNull { it.name.startsWith("STATE_") && it.get(null) == player.state }?.name
        return "%s %.1f s / %.1f s".format(state?.removePrefix("STATE_") ?: player.state.toString(),
            player.currentPositionWhenPlaying / 1000.0, player.duration / 1000.0)
    }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown) return
        // getResourceEntryName throws for ids that have no resource entry, such as ids made at
        // runtime; runCatching turns that into no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.replace('\n', ' ')
        // Leaf views are always listed. A ViewGroup is listed only if it has an id, text or focus;
        // otherwise its children keep its depth, so plain wrapper layouts add no indentation.
        val interesting = id != null || !text.isNullOrEmpty() || view.isFocused || view !is ViewGroup
        var childDepth = depth
        if (interesting) {
            out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
            if (id != null) out.append(" #").append(id)
            if (!text.isNullOrEmpty()) out.append(" \"").append(text).append('"')
            if (view.isFocused) out.append(" [focused]")
            if (view.isSelected) out.append(" [selected]")
            out.append('\n')
            childDepth = depth + 1
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), childDepth, out)
    }

    private fun savePng(n: Int, activity: Activity, dialogs: List<DialogFragment>) {
        // Any failure while drawing or writing is swallowed, so the text report still prints.
        runCatching {
            val root = activity.window.decorView
            // This return leaves savePng, because runCatching is inline; a decor view that has not
            // been laid out yet produces no file.
            if (root.width <= 0 || root.height <= 0) return
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            dialogs.forEach { d ->
                d.dialog?.window?.decorView?.let { v ->
                    canvas.save()
                    // Dialogs are drawn centred on the screen. At xhdpi, 960x540 dp is 1920x1080
                    // px, so an 800x400 dialog is moved by (560, 340).
                    canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f)
                    v.draw(canvas)
                    canvas.restore()
                }
            }
            // The path is relative to the working directory, and the screen number keeps each step
            // in its own file.
            val file = File("target/run/screen-$n.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
