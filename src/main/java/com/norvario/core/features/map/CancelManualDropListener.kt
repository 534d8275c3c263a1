/*
 * Hides the manual pin-drop controls without placing a pin. It starts the leave animation on the
 * control bar, then hides both the indicator image and the bar, which reverses what the
 * manual-drop button showed.
 */
package com.norvario.core.features.map

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout

internal class CancelManualDropListener(private val container: LinearLayout, private val leaverightAnim: Animation, private val imageLayout: ImageView) : View.OnClickListener {
    override fun onClick(v: View?) {
        container.startAnimation(leaverightAnim)
        imageLayout.visibility = View.GONE
        container.visibility = View.GONE
    }

}
