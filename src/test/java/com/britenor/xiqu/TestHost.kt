package com.britenor.xiqu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import com.britenor.xiqu.ui.MainActivity
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.job
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part under Robolectric: the stub server (stubs/StubServer.java) as the app's server,
 * a device id, and Coil decoding into software bitmaps (Robolectric has no hardware bitmaps).
 */
object TestHost {
    const val SERVER_PROPERTY = "xiqu.server.url"

    /** The running stub server: the one -Dxiqu.server.url names, else one started once per JVM. */
    val serverUrl: String by lazy { System.getProperty(SERVER_PROPERTY) ?: startStubServer() }

    fun setUp(server: String = serverUrl): XiQuApplication {
        System.setProperty(SERVER_PROPERTY, server)
        val app = ApplicationProvider.getApplicationContext<XiQuApplication>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
        Coil.setImageLoader(ImageLoader.Builder(app).allowHardware(false).build())
        return app
    }

    /**
     * Starts the app as Android does: the manifest's launcher activity, then the activity it
     * starts once it finishes.
     */
    fun launchApp(server: String = serverUrl): ActivityScenario<MainActivity> {
        val app = setUp(server)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        idleUntil { splash.isFinishing }
        // The view model's own first refresh runs beside the splash's: wait for it too, so the
        // lists no longer change under a test.
        idleUntil { app.mainViewModel.viewModelScope.coroutineContext.job.children.none() }
        val next: Intent = shadowOf(splash).nextStartedActivity
        return ActivityScenario.launch(next)
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    private fun startStubServer(): String {
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/StubServer.java", "0")
            .redirectError(File("target/stub-server.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stub server did not start: see target/stub-server.log")
        return line.substringAfter("listening on ").trim()
    }
}
