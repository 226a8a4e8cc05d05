// Replacement for the colour-picker library (not served): a small working picker in a dialog.
// Bars for hue and saturation, plus brightness and alpha bars when enabled; a swatch (indicator)
// and the #AARRGGBB value when shown. OK hands the colour to onColorPicked, cancel drops it.
package top.defaults.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class ColorPickerPopup private constructor(private val builder: Builder) {

    abstract class ColorPickerObserver {
        abstract fun onColorPicked(color: Int)
    }

    class Builder(internal val context: Context) {
        internal var initialColor = Color.MAGENTA
        internal var enableBrightness = true
        internal var enableAlpha = false
        internal var okTitle = "OK"
        internal var cancelTitle = "Cancel"
        internal var showIndicator = true
        internal var showValue = true

        fun initialColor(color: Int) = apply { initialColor = color }
        fun enableBrightness(enable: Boolean) = apply { enableBrightness = enable }
        fun enableAlpha(enable: Boolean) = apply { enableAlpha = enable }
        fun okTitle(title: String) = apply { okTitle = title }
        fun cancelTitle(title: String) = apply { cancelTitle = title }
        fun showIndicator(show: Boolean) = apply { showIndicator = show }
        fun showValue(show: Boolean) = apply { showValue = show }
        fun build() = ColorPickerPopup(this)
    }

    fun show(parent: View, observer: ColorPickerObserver) {
        val context = builder.context
        val hsv = FloatArray(3)
        Color.colorToHSV(builder.initialColor, hsv)
        var alpha = Color.alpha(builder.initialColor)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 24, 48, 0)
        val indicator = View(context)
        val value = TextView(context)
        val color = { Color.HSVToColor(alpha, hsv) }
        val refresh = {
            indicator.setBackgroundColor(color())
            value.text = String.format("#%08X", color())
        }
        fun bar(max: Int, start: Int, set: (Int) -> Unit) {
            val seekBar = SeekBar(context)
            seekBar.max = max
            seekBar.progress = start
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    set(progress)
                    refresh()
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
            layout.addView(seekBar)
        }
        bar(360, hsv[0].toInt()) { hsv[0] = it.toFloat() }
        bar(100, (hsv[1] * 100).toInt()) { hsv[1] = it / 100f }
        if (builder.enableBrightness) bar(100, (hsv[2] * 100).toInt()) { hsv[2] = it / 100f }
        if (builder.enableAlpha) bar(255, alpha) { alpha = it }
        if (builder.showIndicator) layout.addView(indicator, LinearLayout.LayoutParams.MATCH_PARENT, 96)
        if (builder.showValue) layout.addView(value)
        refresh()
        // Here parent serves only for its context, while the library shows its picker as a popup
        // window placed over parent instead of a dialog.
        AlertDialog.Builder(parent.context)
            .setView(layout)
            .setPositiveButton(builder.okTitle) { _, _ -> observer.onColorPicked(color()) }
            .setNegativeButton(builder.cancelTitle, null)
            .show()
    }
}
