/*
 * Draws progress as a 240-degree gauge arc with round caps. It starts at 150 degrees, lower left,
 * and runs clockwise, leaving a gap at the bottom; the stock drawable is removed.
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

class RoundedProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ProgressBar(context, attrs, defStyleAttr) {

    private var boundsF: RectF? = null
    /**
     * Raw 72 pixels, with no density conversion, unlike RoundedFullProgressBar.
     */
    private val thickness = 72F
    private val halfThickness = thickness/2
    private val startAngle = 150F
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = thickness
        strokeCap = Paint.Cap.ROUND
    }

    init {
        // Grey when max is 1 after the XML attributes are applied, green otherwise.
        paint.color = if (max == 1) ContextCompat.getColor(context, R.color.colorDarkGrey) else ContextCompat.getColor(context, R.color.colorGreen)
        progressDrawable = null
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        if (boundsF == null) {
            boundsF = RectF(0F, 0F, width.toFloat(), height.toFloat())
            boundsF?.inset(halfThickness, halfThickness)
        }
        // Sweep is progress / max × 240 degrees: 50 of 100 gives 120 degrees. No background track
        // is drawn.
        canvas?.drawArc(boundsF!!, startAngle, ((progress.toFloat() / max.toFloat())*100f*2.4f), false, paint)
    }

}
