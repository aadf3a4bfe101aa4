/*
 * One test sets up the androidx startup provider and a fixed ANDROID_ID before building
 * SplashActivity. It then drains the main looper so posted work has run, and reads the live views
 * and shadows. texts gathers visible strings both for the screen and for each dialog still
 * showing.
 */
package com.dev.timesup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.dev.timesup.ui.splash.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts TimesUp as Android would, with Robolectric as the host: the Application comes from the
 * manifest, the startup provider runs, the launcher activity starts. Prints what the screen and
 * its dialogs show and saves target/start.png. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The provider is created before the activity, so initializers named in the manifest have
        // run before activity code uses them.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dev.timesup.androidx-startup")
        // Code that reads ANDROID_ID gets a set value instead of none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "4f2b9c7d1e6a8035")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${app.getString(R.string.app_name)}: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("screen: $it") }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            texts(dialog.window!!.decorView).forEach { println("dialog: $it") }
        }
        // lastRequestedPermission is null when nothing was requested at runtime, and then nothing
        // is printed.
        shadowOf(activity).lastRequestedPermission?.let {
            println("asks for: ${it.requestedPermissions.joinToString()}")
        }

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File("target/start.png").absolutePath}")
    }

    /**
     * Walks the tree depth-first in child order. Hidden views (INVISIBLE or GONE) skip their whole
     * subtree, blank texts are dropped, and leaf views other than TextView add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
