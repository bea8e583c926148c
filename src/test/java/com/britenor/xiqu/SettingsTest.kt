/*
 * Robolectric tests of the settings dialog opened from the main screen's settings icon. They check
 * the gate that opens it only on a second tap within 3 s, and the storage figures with the ring
 * drawn for them. They also check the font-scale slider saved to preferences, and the clear-data,
 * clear-search-history and clear-cache actions against the view model, the stub server and the
 * preferences. openSettings taps the icon twice with no idle between, and fontSize reads the font
 * size that text layout actually used.
 */
package com.britenor.xiqu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import android.util.DisplayMetrics
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyBitmap
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<XiQuApplication>()

    private fun openSettings() {
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("字体大小").assertExists()
    }

    /**
     * Asks the node for its TextLayoutResult through the semantics action and returns the sp value
     * from the layout's style, i.e. after the app's scale has been applied.
     */
    private fun fontSize(text: String): Float {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts[0].layoutInput.style.fontSize.value
    }

    @Test
    @Config(instrumentedPackages = ["com.britenor.xiqu.ui.SettingsClickAction"], shadows = [SettingsTest.IconBitmap::class])
    fun secondTapWithin3sOpensDialogWithStorageFiguresAndRingInProportion() {
        // The data partition is 400 MiB with 100 MiB free (400 × 2^20 / 4096 = 102 400 blocks of
        // 4096 bytes), and a 100 MiB file in filesDir is the app's own use, leaving 400 − 100 −
        // 100 = 200 MiB for other apps.
        val mib = 1 shl 20
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 400 * mib / 4096, 100 * mib / 4096, 100 * mib / 4096)
        RandomAccessFile(File(app.filesDir, "app.bin"), "rw").use { it.setLength(100L * mib) }
        TestHost.launchApp().use {
            rule.onNodeWithContentDescription("设置").performClick()
            // After 3.1 s the next tap counts as a first tap again, so it shows a second toast and
            // opens nothing; the third tap, straight after, opens the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
            rule.onNodeWithContentDescription("设置").performClick()
            assertEquals(2, ShadowToast.shownToastCount())
            assertEquals("再次点击打开设置", ShadowToast.getTextOfLatestToast())
            rule.onNodeWithText("字体大小").assertDoesNotExist()
            rule.onNodeWithContentDescription("设置").performClick()
            rule.onNodeWithText("设置").assertExists()
            rule.onNodeWithText("重置").assertExists()
            // Each share is of the 400 total: 100 / 400 = 25.0% and 200 / 400 = 50.0%.
            rule.onNodeWithText("本应用占用：100.0 MB (25.0%)").assertExists()
            rule.onNodeWithText("其他应用占用：200.0 MB (50.0%)").assertExists()
            rule.onNodeWithText("剩余空间：100.0 MB (25.0%)").assertExists()
            rule.onNodeWithText("设备总空间：400.0 MB").assertExists()

            // Draws the dialog's decor into a canvas that records (start, sweep) for each arc
            // drawn with useCenter and ignores all other drawing.
            val arcs = mutableListOf<Float>()
            val decor = ShadowDialog.getLatestDialog().window!!.decorView
            decor.draw(object : Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)) {
                override fun drawArc(l: Float, t: Float, r: Float, b: Float, start: Float, sweep: Float, center: Boolean, paint: Paint) {
                    if (center) arcs += listOf(start, sweep)
                }
            })
            // Expected segments: start 0 with sweep 90 (25%), start 90 with sweep 180 (50%), start
            // 270 with sweep 90 (25%), each within 0.1 degree.
            assertArrayEquals(floatArrayOf(0f, 90f, 90f, 180f, 270f, 90f), arcs.toFloatArray(), 0.1f)

            // Back dismisses the dialog without opening anything else.
            ShadowDialog.getLatestDialog().onBackPressed()
            rule.onNodeWithText("字体大小").assertDoesNotExist()
        }
    }

    // Robolectric's legacy Bitmap lacks the overload Compose's vector icons call when the dialog is drawn.
    @Implements(Bitmap::class)
    class IconBitmap : ShadowLegacyBitmap() {
        companion object {
            @JvmStatic @Implementation
            fun createBitmap(d: DisplayMetrics?, w: Int, h: Int, c: Bitmap.Config, a: Boolean, s: ColorSpace?): Bitmap = Bitmap.createBitmap(w, h, c)
        }
    }

    @Test
    fun fontSliderScalesTextAtOnceIsSavedKeptAfterRecreateAndResets() {
        TestHost.launchApp().use { scenario ->
            val prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            // At scale 1 the text is 22 sp; a slider value of 1.5 gives 22 × 1.5 = 33, and the
            // dialog's label reads 24, i.e. a base of 16 × 1.5.
            assertEquals(22f, fontSize("戏曲"))
            openSettings()
            rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
            assertEquals(33f, fontSize("戏曲"))
            assertEquals(24f, fontSize("字体大小"))
            // The scale is stored under font_size_scale at once, and recreate() must keep it;
            // reset sets it back to 1.
            assertEquals(1.5f, prefs.getFloat("font_size_scale", 0f))
            scenario.recreate()
            assertEquals(33f, fontSize("戏曲"))
            openSettings()
            rule.onNodeWithText("重置").performClick()
            assertEquals(22f, fontSize("戏曲"))
            assertEquals(1f, prefs.getFloat("font_size_scale", 0f))
        }
    }

    @Test
    fun clearDataAndClearSearchHistoryEmptyTheServerHistoryAndThePrefs() {
        TestHost.launchApp().use {
            val vm = app.mainViewModel
            val searchPrefs = app.getSharedPreferences("search_history", Context.MODE_PRIVATE)
            // The entry is written straight into the search_history prefs as well as through the
            // view model, so clearing must empty the whole file, not only what the view model
            // added.
            searchPrefs.edit().putString("0", "紫钗").commit()
            vm.addToSearchHistory("紫钗")
            // Records progress 5000 of 18000 for v01 so there is server-side history to clear.
            vm.recordPlayHistory("v01", 5000, 18000)
            TestHost.idleUntil { vm.playHistory.value.isNotEmpty() }
            openSettings()
            rule.onNodeWithText("清除数据").performClick()
            TestHost.idleUntil { vm.playHistory.value.isEmpty() }
            assertEquals(0, runBlocking { app.videoService.getPlayHistory() }.size)
            rule.onNodeWithText("清除搜索历史").performClick()
            TestHost.idleUntil { vm.searchHistory.value.isEmpty() }
            assertTrue(searchPrefs.all.isEmpty())
        }
    }

    @Test
    fun clearCacheReloadsTheHotLeiAndYueListsFromTheServer() {
        TestHost.launchApp().use {
            val vm = app.mainViewModel
            openSettings()
            rule.onNodeWithText("清除缓存").performClick()
            // ids(n) gives the five ids starting at n, e.g. ids(1) = v01..v05 and ids(6) =
            // v06..v10; after clearing, the hot list must hold all ten, the lei list the first
            // five and the yue list the last five.
            val ids = { n: Int -> (n..n + 4).map { "v%02d".format(it) }.toSet() }
            TestHost.idleUntil {
                vm.hotVideos.value.map { it.id }.toSet() == ids(1) + ids(6) &&
                    vm.operas.value.map { it.id }.toSet() == ids(1) &&
                    vm.yueOperas.value.map { it.id }.toSet() == ids(6)
            }
        }
    }
}
