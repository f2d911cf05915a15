/*
 * Draws a filled circle bullet in the leading margin of text carrying this span: getLeadingMargin
 * reserves its width and drawLeadingMargin paints it with the caller's paint set to FILL.
 * Hardware-accelerated canvases draw a path cached in circlePath, while others call drawCircle.
 */
package app.search.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * The margin is the bullet diameter plus the gap; the defaults give 2*4+2 = 10 px.
 */
class RadiusBulletSpan(val radius: Int = 4, val gap: Int = 2, color: Int = 0) : LeadingMarginSpan {
    /**
     * Stays null until the first hardware-accelerated draw; built for the fixed radius, it then
     * serves every later draw.
     */
    var circlePath: Path? = null
    override fun getLeadingMargin(first: Boolean): Int {
        return 2 * radius + gap
    }

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint,
        x: Int, dir: Int, top: Int, baseline: Int,
        bottom: Int, text: CharSequence,
        start: Int, end: Int, first: Boolean, l: Layout?
    ) {
        // Draws only on the line where the span starts, so wrapped lines get no bullet.
        if ((text as Spanned).getSpanStart(this) == start) {
            val old = paint.style
            paint.style = Paint.Style.FILL
            // Without a layout the centre is midway between top and bottom, so top 0 and bottom 20
            // give 10.
            val yPosition = if (l != null) {
                val line = l.getLineForOffset(start)
                // With a layout, the bullet centre sits two radii above the first line's baseline.
                l.getLineBaseline(line) - radius * 2.0f
            } else {
                (top + bottom) / 2.0f
            }

            // With radius 4 and x 10 the centre is at 14 when dir is 1 and at 6 when dir is -1.
            val xPosition = (x + dir * radius).toFloat()
            if (canvas.isHardwareAccelerated) {
                // The circle is built once at the origin and translated into place for each draw.
                if (circlePath == null) {
                    circlePath = Path()
                    circlePath!!.addCircle(0.0f, 0.0f, radius.toFloat(), Path.Direction.CW)
                }
                canvas.save()
                canvas.translate(xPosition, yPosition)
                canvas.drawPath(circlePath!!, paint)
                canvas.restore()
            } else {
                canvas.drawCircle(xPosition, yPosition, radius.toFloat(), paint)
            }
            // Restores the style because the paint is also used to draw text.
            paint.style = old
        }
    }
}
