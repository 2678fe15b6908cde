/*
 * Runs the app's launcher activity under Robolectric with native graphics and follows the first
 * activity it starts within three seconds of main-looper time. It then prints the class that ends
 * up showing and writes that activity's window to a PNG screenshot.
 */
package com.pelrelix.sofor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.ApiStandIn
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -B -q test -Dtest=AppStart`), left out of the normal test run:
 * runs the manifest's launcher activity, lets it route, prints the activity then showing and saves
 * its screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ApiStandIn.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The launcher is looked up as MAIN plus LAUNCHER within this package; checkNotNull stops
        // the run with "no launcher activity" when nothing matches.
        val launcherName = checkNotNull(app.packageManager.resolveActivity(launch, 0)) { "no launcher activity" }
            .activityInfo.name
        launch.setClassName(app, launcherName)
        val launcher = Robolectric.buildActivity(activityClass(launcherName), launch).setup().get()

        // Three seconds of looper time let delayed posts run. Only the first activity the launcher
        // started is followed, and when it started none, the launcher itself is what is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(launcher).nextStartedActivity
        val shown = if (next == null) launcher
            else Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().get()
        println("Showing: ${shown.javaClass.name}")

        val root = shown.window.decorView
        // Takes the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun activityClass(name: String): Class<out Activity> = Class.forName(name).asSubclass(Activity::class.java)
}
