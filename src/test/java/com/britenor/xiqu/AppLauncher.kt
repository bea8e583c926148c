/*
 * Runs the app against a chosen server and waits in stages before reporting: first until the view
 * model stops refreshing, then up to 10 s for loading thumbnail placeholders to go. Every text
 * node is then printed on its own line, and only in native graphics mode is the window's decor
 * view drawn into an ARGB bitmap and written out.
 */
package com.britenor.xiqu

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app in Robolectric the way Android does (the manifest's launcher
 * activity, through XiQuApplication) against the server that -Dxiqu.server.url names, waits for
 * MainActivity, prints the texts its screen shows and, with -Drobolectric.graphicsMode=NATIVE,
 * saves target/main-screen.png. README.md gives the command.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        TestHost.launchApp().use { scenario ->
            val viewModel = ApplicationProvider.getApplicationContext<XiQuApplication>().mainViewModel
            // Each pass lets Compose settle before isRefreshing is read; the view model is the
            // application's lazily made one.
            TestHost.idleUntil { rule.waitForIdle(); !viewModel.isRefreshing.value }
            val loading = hasContentDescription("缩略图加载中")
            // runCatching turns a timeout into carrying on, so thumbnails that never load still
            // leave a printed screen; only placeholders with the loading description count.
            runCatching { TestHost.idleUntil(10_000) { rule.onAllNodes(loading).fetchSemanticsNodes().isEmpty() } }
            val shown = hasText("", substring = true)
            println("MainActivity shows (server ${System.getProperty(TestHost.SERVER_PROPERTY)}):")
            // The unmerged tree keeps each Text node separate; a node without a Text property
            // prints as null.
            rule.onAllNodes(shown, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                println("  " + node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "))
            }
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size; for PNG the quality value 100
                // is ignored.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/main-screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Saved ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
            }
        }
    }
}
