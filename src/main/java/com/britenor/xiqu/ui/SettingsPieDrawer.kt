/*
 * Draws a three-slice pie for this app, other apps and free space, with a leader line and label
 * for each slice, wherever a (DrawScope) -> Unit is accepted. The caller gives each slice's angle
 * in degrees and its colour. Every slice start and sweep, the line length, the stroke width and
 * the label alpha are multiplied by settingsDialogProgress(animationProgress), which is read again
 * at each use. Nothing checks that the angles sum to 360, so any shortfall leaves a gap.
 */
package com.britenor.xiqu.ui

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

// 绘制饼图及其内容的辅助方法
internal class SettingsPieDrawer(
    private val appSizeAngle: Float,
    private val primaryColor: Color,
    private val otherAppsSizeAngle: Float,
    private val secondaryColor: Color,
    private val freeSizeAngle: Float,
    private val backgroundColor: Color,
    private val animationProgress: MutableState<Float>,
    private val fontSizeScale: Float
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val center = Offset(drawScope.size.width / 2, drawScope.size.height / 2)
        // The radius is a third of the shorter side, so the pie spans two thirds of it and leaves
        // a sixth on each side for lines and labels. A 300 by 600 canvas gives a radius of 100.
        val radius = drawScope.size.minDimension / 3

        // 绘制本应用占用区域
        val appStartAngle = 0f
        // Slices start at 0 degrees, the 3 o'clock position, sweep clockwise and are laid end to
        // end with the same scaling. For angles 30, 90 and 240 at factor 0.5, the slices cover 0
        // to 15, 15 to 60 and 60 to 180.
        val appSweepAngle = appSizeAngle * settingsDialogProgress(animationProgress)
        drawScope.drawArc(
            color = primaryColor,
            startAngle = appStartAngle,
            sweepAngle = appSweepAngle,
            useCenter = true,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2, radius * 2)
        )

        // 绘制其他应用占用区域
        val otherAppsStartAngle = appSizeAngle * settingsDialogProgress(animationProgress)
        val otherAppsCalculatedSweepAngle = otherAppsSizeAngle * settingsDialogProgress(animationProgress)
        drawScope.drawArc(
            color = secondaryColor,
            startAngle = otherAppsStartAngle,
            sweepAngle = otherAppsCalculatedSweepAngle,
            useCenter = true,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2, radius * 2)
        )

        // 绘制剩余空间区域
        val freeStartAngle = (appSizeAngle + otherAppsSizeAngle) * settingsDialogProgress(animationProgress)
        val freeCalculatedSweepAngle = freeSizeAngle * settingsDialogProgress(animationProgress)
        drawScope.drawArc(
            color = backgroundColor,
            startAngle = freeStartAngle,
            sweepAngle = freeCalculatedSweepAngle,
            useCenter = true,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2, radius * 2)
        )
        // 绘制标签和指示箭头
        // 指示线长度
        val lineLength = 0.5f * radius * settingsDialogProgress(animationProgress)

        // 本应用标签
        val appLabelAngle = appSizeAngle / 2 // 调整为与饼图实际位置匹配
        // Label angles are not scaled by the factor, so each line points at its slice's midpoint
        // as it would be at factor 1. For a 30 degree app slice that is 15 degrees.
        drawLabelWithArrow(center, radius, lineLength, drawScope, animationProgress, fontSizeScale, appLabelAngle, "本应用", primaryColor)

        // 其他应用标签
        val otherAppsLabelAngle = appSizeAngle + otherAppsSizeAngle / 2 // 调整为与饼图实际位置匹配
        drawLabelWithArrow(
            center,
            radius,
            lineLength,
            drawScope,
            animationProgress,
            fontSizeScale,
            otherAppsLabelAngle,
            "其他应用",
            secondaryColor
        )

        // 剩余空间标签
        val freeLabelAngle = appSizeAngle + otherAppsSizeAngle + freeSizeAngle / 2 // 调整为与饼图实际位置匹配
        drawLabelWithArrow(center, radius, lineLength, drawScope, animationProgress, fontSizeScale, freeLabelAngle, "剩余空间", backgroundColor)
    }

    // 绘制带箭头的标签线
    private fun drawLabelWithArrow(
        center: Offset,
        radius: Float,
        lineLength: Float,
        drawScope: DrawScope,
        animationProgress: MutableState<Float>,
        fontSizeScale: Float,
        angle: Float,
        label: String,
        color: Color
    ) {
        // Cosine and sine, with y growing downward, measure the angle clockwise from 3 o'clock, as
        // drawArc does. The line runs from the pie's edge outward by lineLength, and 90 degrees
        // points straight down.
        val radians = Math.toRadians(angle.toDouble())
        val startX = center.x + radius * cos(radians).toFloat()
        val startY = center.y + radius * sin(radians).toFloat()
        val endX = center.x + (radius + lineLength) * cos(radians).toFloat()
        val endY = center.y + (radius + lineLength) * sin(radians).toFloat()

        // 绘制指示线
        drawScope.drawLine(
            color = color,
            start = Offset(startX, startY),
            end = Offset(endX, endY),
            strokeWidth = with(drawScope) { (2.dp * settingsDialogProgress(animationProgress)).toPx() }
        )

        // 绘制文字标签
        val canvas = drawScope.drawContext.canvas
        val paint = Paint().apply {
            this.color = color.toArgb()
            textSize = with(drawScope) { (14.sp * fontSizeScale).toPx() }
            // Alpha is set after color because Paint.setColor also replaces alpha.
            alpha = (255 * settingsDialogProgress(animationProgress)).toInt()
            typeface = Typeface.DEFAULT
            textAlign = Paint.Align.CENTER
        }

        // 文字位于指示线外侧
        val textX = center.x + (radius + lineLength + 50) * cos(radians).toFloat()
        // The text sits 50 raw pixels past the line's end. Adding a third of textSize lowers the
        // baseline so the centred text sits roughly level with the line.
        val textY = center.y + (radius + lineLength + 50) * sin(radians).toFloat() + paint.textSize / 3

        canvas.nativeCanvas.drawText(label, textX, textY, paint)
    }
}
