/*
 * Animates a CircularProgressBar by linear interpolation, setting progress to from + (to - from) ×
 * interpolated time on each frame, so 20 to 80 at time 0.5 gives 50.
 */
package lt.zalrovio.autopildyk.helpers

import android.view.animation.Animation
import android.view.animation.Transformation
import com.budiyev.android.circularprogressbar.CircularProgressBar

class ProgressBarAnimation(private val progressBar: CircularProgressBar, private val from: Float, private val to: Float) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        val value = from + (to - from) * interpolatedTime
        progressBar.setProgress(value)
    }
}
