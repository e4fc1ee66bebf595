/*
 * Draws a ring-shaped progress bar instead of the stock drawable: a full grey ring, with a
 * coloured arc on top that starts at twelve o'clock and runs clockwise in proportion to progress
 * over max.
 */
package lt.zalrovio.autopildyk.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import lt.zalrovio.autopildyk.R

class RoundedFullProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ProgressBar(context, attrs, defStyleAttr) {

    private var boundsF: RectF? = null
    /**
     * Stroke width of 50 dp, converted to pixels with this context's density.
     */
    private val thickness = 50.dpToPx(context).toFloat()
    private val halfThickness = thickness / 2
    private val startAngle = -90F
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = thickness
        strokeCap = Paint.Cap.BUTT
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = thickness
        strokeCap = Paint.Cap.BUTT
        color = ContextCompat.getColor(context, R.color.colorDarkGrey)
    }

    init {
        // Checked after the base constructor has applied the XML attributes, so a max of 1 from
        // the layout gives the grey colour.
        paint.color = if (max == 1) ContextCompat.getColor(context, R.color.colorDarkGrey) else ContextCompat.getColor(context,
            R.color.colorGreen
        )
        // Removes the stock drawable, so only the arcs in draw are visible.
        progressDrawable = null
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        if (boundsF == null) {
            // Computed once, from the size at the first draw. The inset of half the stroke keeps
            // the whole stroke inside the view.
            boundsF = RectF(0F, 0F, width.toFloat(), height.toFloat())
            boundsF?.inset(halfThickness, halfThickness)
        }
        canvas?.drawArc(boundsF!!, startAngle, 360F, false, backgroundPaint)
        // Sweep is progress / max × 360 degrees: progress 25 of 100 gives 90 degrees, a quarter
        // ring.
        canvas?.drawArc(boundsF!!, startAngle, (progress.toFloat() / max.toFloat()) * 100f * 3.6f, false, paint)
    }

}
