/*
 * Replaces the span's characters with a pill-shaped label built from an IconTextSpanConfig.
 * getSize adds up the config's dp paddings (scaled by screen density), the text's width and the
 * icon's size. draw recomputes that width, paints the rounded background, then moves a cursor left
 * to right, placing the icon and the text in the order iconEnd gives.
 */
package com.solmevik.daqiantvpro.widgets.textspan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat

/**
 * Draws its characters as a rounded label: the config's text in its text colour on its background,
 * with its icon before or after the text.
 */
class IconTextSpan(private val context: Context, private val config: IconTextSpanConfig) : ReplacementSpan() {

    private val density = context.resources.displayMetrics.density

    private fun px(dp: Float) = dp * density

    /**
     * The icon is as tall as the text size less iconPadding at its top and bottom, and is left out
     * when iconRes is 0; e.g. density 2, textSize 30 px and iconPadding 3 dp give 30 - 12 = 18 px.
     */
    private fun iconSize(paint: Paint): Float =
        if (config.iconRes == 0) 0f else paint.textSize - 2 * px(config.iconPadding)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val icon = iconSize(paint)
        return (px(config.paddingSpace) + px(config.paddingStart) + paint.measureText(config.text) +
            (if (icon > 0) px(config.iconTextPadding) + icon else 0f) + px(config.paddingEnd)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The paddingSpace gap is left out of the background, so it shows as empty space before
        // the label.
        val width = getSize(paint, text, start, end, null) - px(config.paddingSpace)
        val left = x + px(config.paddingSpace)
        val rect = RectF(left, top.toFloat(), left + width, bottom.toFloat())
        val bg = Paint(paint).apply {
            color = ContextCompat.getColor(context, config.bgColor)
            // alpha is a percent: 50 gives 127 of 255.
            alpha = (config.alpha / 100f * 255).toInt().coerceIn(0, 255)
        }
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, bg)
        val icon = iconSize(paint)
        var cursor = left + px(config.paddingStart)
        val drawable = if (icon > 0) ContextCompat.getDrawable(context, config.iconRes) else null
        fun drawIcon() {
            val iconTop = (top + bottom - icon) / 2
            drawable?.setBounds(cursor.toInt(), iconTop.toInt(), (cursor + icon).toInt(), (iconTop + icon).toInt())
            drawable?.draw(canvas)
            cursor += icon + px(config.iconTextPadding)
        }
        if (!config.iconEnd) drawIcon()
        val fg = Paint(paint).apply { color = ContextCompat.getColor(context, config.textColor) }
        canvas.drawText(config.text, cursor, y.toFloat(), fg)
        cursor += fg.measureText(config.text) + px(config.iconTextPadding)
        if (config.iconEnd) drawIcon()
    }
}
