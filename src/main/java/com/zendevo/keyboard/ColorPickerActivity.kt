/*
 * Lets the user pick a colour with RGB and HSV sliders and a hex field, starting from a colour in
 * the launching intent and using the theme loaded for the requested overlay mode. The colour lives
 * in the public channel and HSV fields, which the slider, hex and click listener objects reach
 * through the activity they are given. syncFromRgb rebuilds RGB from the HSV fields and
 * syncFromHsv rebuilds HSV from RGB. Each then refreshes the other slider set, the labels, the
 * swatch and the hex text, raising updating while it writes to views.
 */
package com.zendevo.keyboard

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.display.ThemeManager
import app.display.ColorPickerClickListener
import app.display.ColorSliderListener
import app.display.DisplayLayoutHelper
import app.display.HexColorWatcher
import app.display.OverlayMode
import app.display.ThemeStorage

/**
 * HSV/RGB colour picker with a hex input.
 */
class ColorPickerActivity : AppCompatActivity() {

    /**
     * Channels are 0–255 ints; in this class alpha is set only from the initial colour and both
     * sync paths carry it through unchanged.
     */
    @JvmField var alpha = 255; @JvmField var red = 0; @JvmField var green = 0; @JvmField var blue = 0
    /**
     * Hue is in degrees 0–360, and saturation and brightness are 0–1 fractions, matching what
     * Color.RGBToHSV writes.
     */
    @JvmField var hue = 0f; @JvmField var saturation = 0f; @JvmField var brightness = 0f
    /**
     * One scratch array serves every HSV conversion here, so each conversion overwrites the last
     * before its values are copied into the fields.
     */
    val hsvBuffer = FloatArray(3)
    /**
     * True only while this class writes to sliders or the hex field from code; it is public so the
     * listeners given this activity can read it.
     */
    @JvmField var updating = false

    lateinit var preview: View
    lateinit var redSeekBar: SeekBar
    lateinit var greenSeekBar: SeekBar
    lateinit var blueSeekBar: SeekBar
    lateinit var hueSeekBar: SeekBar
    lateinit var saturationSeekBar: SeekBar
    lateinit var brightnessSeekBar: SeekBar
    lateinit var redLabel: TextView
    lateinit var greenLabel: TextView
    lateinit var blueLabel: TextView
    lateinit var hueLabel: TextView
    lateinit var saturationLabel: TextView
    lateinit var brightnessLabel: TextView
    lateinit var hexInput: EditText

    /**
     * Packs the channels into one Int, e.g. alpha 255, red 16, green 32, blue 48 gives 0xFF102030;
     * an alpha of 128 or more gives a negative Int, which Android colour APIs accept.
     */
    @JvmName("getArgb") fun getARGB(): Int =
        (alpha shl 24) or (red shl 16) or (green shl 8) or blue

    /**
     * Values are truncated, not rounded, so a saturation of 0.456 shows as 45%.
     */
    fun updateLabels() {
        redLabel.text = "R: $red"
        greenLabel.text = "G: $green"
        blueLabel.text = "B: $blue"
        hueLabel.text = "Hue: ${hue.toInt()}°"
        saturationLabel.text = "Saturation: ${(saturation * 100).toInt()}%"
        brightnessLabel.text = "Brightness: ${(brightness * 100).toInt()}%"
    }

    /**
     * Despite its name this goes from the HSV fields to RGB. Color.HSVToColor returns an opaque
     * colour, so only its low 24 bits are kept and the alpha field stays as it was.
     */
    fun syncFromRgb() {
        // 1. Convert the current HSV values to a colour
        val argb = hsvBuffer.let { h ->
            h[0] = hue
            h[1] = saturation
            h[2] = brightness
            Color.HSVToColor(h)
        }
        
        // 2. Split it into RGB components
        red = (argb shr 16) and 0xFF
        green = (argb shr 8) and 0xFF
        blue = argb and 0xFF
        
        // 3. Update UI
        updating = true
        // Setting progress from code still fires the sliders' change listeners, which is why
        // updating is raised around these writes.
        redSeekBar.progress = red
        greenSeekBar.progress = green
        blueSeekBar.progress = blue
        updating = false
        
        updateLabels()
        preview.background = makeSwatch(getARGB())
        
        // 4. Update Hex input
        updating = true
        // setText fires the HexColorWatcher attached in onCreate, so this write is also wrapped by
        // the flag.
        hexInput.setText(ThemeStorage.colorToHex(getARGB()))
        updating = false
    }

    /**
     * This is the reverse path, from the RGB fields to HSV. Saturation and brightness are scaled
     * by 100 to fit their 0–100 sliders, so 0.5 becomes 50.
     */
    fun syncFromHsv() {
        // 1. Recompute HSV from the RGB components
        updateHsv()
        
        // 2. Update UI
        updating = true
        // Hue is truncated to whole degrees, so 200.7 sets progress 200, while the hue field keeps
        // the fraction.
        hueSeekBar.progress = this.hue.toInt()
        saturationSeekBar.progress = (this.saturation * 100).toInt()
        brightnessSeekBar.progress = (this.brightness * 100).toInt()
        updating = false
        
        updateLabels()
        preview.background = makeSwatch(getARGB())
        
        // 3. Update Hex input
        updating = true
        hexInput.setText(ThemeStorage.colorToHex(getARGB()))
        updating = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every extra has a default, so a bare intent opens a white picker in OVERLAY mode with
        // the fallback title.
        val title = intent?.getStringExtra(EXTRA_TITLE) ?: "Pick a colour"
        val initialColor = intent?.getIntExtra(EXTRA_INITIAL_COLOR, Color.WHITE) ?: Color.WHITE
        val modeName = intent?.getStringExtra(EXTRA_MODE_NAME) ?: "OVERLAY"
        // valueOf throws for an unknown name, and that case falls back to OVERLAY instead of
        // ending the activity.
        val mode = try {
            OverlayMode.valueOf(modeName)
        } catch (e: Exception) {
            OverlayMode.OVERLAY
        }
        
        val resolvedTheme = ThemeManager.loadTheme(this, mode)

        val accentColor = resolvedTheme.accent
        val bgColor = resolvedTheme.background
        val textColor = resolvedTheme.text
        val hintColor = resolvedTheme.hint
        
        // Alpha is split out as well, so a translucent starting colour keeps its alpha even though
        // no slider edits it.
        alpha = (initialColor ushr 24) and 0xFF
        red = (initialColor ushr 16) and 0xFF
        green = (initialColor ushr 8) and 0xFF
        blue = initialColor and 0xFF
        
        DisplayLayoutHelper.placeOnDisplay(this, Display.INVALID_DISPLAY)
        
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor
        // Sizes below are dp values times density, truncated, e.g. 72dp at density 2.75 gives 198
        // px.
        val dp = resources.displayMetrics.density

        val scroll = ScrollView(this).apply {
            setBackgroundColor(bgColor)
            isFillViewport = true
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val padV = (20 * dp).toInt()
            val padH = (16 * dp).toInt()
            setPadding(padV, padH, padV, padH)
        }

        // Title
        layout.addView(TextView(this).apply {
            text = title
            textSize = 18f
            setTextColor(textColor)
            setPadding(0, 0, 0, (12 * dp).toInt())
        })

        // Preview swatch
        preview = View(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (72 * dp).toInt()
            )
            background = makeSwatch(getARGB())
        }
        layout.addView(preview)

        // RGB sliders
        redLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (12 * dp).toInt(), 0, 0)
        }
        // The RGB sliders take the initial channels here, before their listeners are attached, so
        // these writes reach no listener.
        redSeekBar = SeekBar(this).apply { max = 255; progress = red }
        greenLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (8 * dp).toInt(), 0, 0)
        }
        greenSeekBar = SeekBar(this).apply { max = 255; progress = green }
        blueLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (8 * dp).toInt(), 0, 0)
        }
        blueSeekBar = SeekBar(this).apply { max = 255; progress = blue }

        // HSV sliders
        hueLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (16 * dp).toInt(), 0, 0)
        }
        // The HSV sliders start at 0 and are set only at the end of onCreate, once the HSV fields
        // have been computed.
        hueSeekBar = SeekBar(this).apply { max = 360 }
        saturationLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (8 * dp).toInt(), 0, 0)
        }
        saturationSeekBar = SeekBar(this).apply { max = 100 }
        brightnessLabel = TextView(this).apply {
            textSize = 12f; setTextColor(hintColor); setPadding(0, (8 * dp).toInt(), 0, 0)
        }
        brightnessSeekBar = SeekBar(this).apply { max = 100 }

        // SeekBar listeners
        redSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 0))
        // The second argument follows slider order: 0 red, 1 green, 2 blue, 3 hue, 4 saturation, 5
        // brightness.
        greenSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 1))
        blueSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 2))
        hueSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 3))
        saturationSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 4))
        brightnessSeekBar.setOnSeekBarChangeListener(ColorSliderListener(this, 5))

        // Build layout
        layout.addView(redLabel); layout.addView(redSeekBar)
        layout.addView(greenLabel); layout.addView(greenSeekBar)
        layout.addView(blueLabel); layout.addView(blueSeekBar)
        layout.addView(hueLabel); layout.addView(hueSeekBar)
        layout.addView(saturationLabel); layout.addView(saturationSeekBar)
        layout.addView(brightnessLabel); layout.addView(brightnessSeekBar)

        // Hex input
        val hexLabel = TextView(this).apply {
            text = "Hex"
            textSize = 12f; setTextColor(hintColor); setPadding(0, (12 * dp).toInt(), 0, 0)
        }
        hexInput = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            // The text is filled before the watcher is attached below, so this first setText is
            // not seen by HexColorWatcher.
            setText(ThemeStorage.colorToHex(getARGB()))
            setTextColor(textColor)
            setHintTextColor(hintColor)
        }
        layout.addView(hexLabel); layout.addView(hexInput)
        
        hexInput.addTextChangedListener(HexColorWatcher(this))

        // Buttons row
        val btnRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, (20 * dp).toInt(), 0, 0)
        }
        val okBtn = Button(this).apply {
            text = "OK"; textSize = 14f
            backgroundTintList = ColorStateList.valueOf(accentColor)
            setTextColor(textColor)
            // Zero width with weight 1 on both buttons splits the row evenly, and the 4dp end and
            // start margins leave 8dp between them.
            layoutParams = LinearLayout.LayoutParams(
                0, (52 * dp).toInt(), 1f
            ).apply { marginEnd = (4 * dp).toInt() }
            // Index 0 is OK and 1 is Cancel; both buttons use the same listener class.
            setOnClickListener(ColorPickerClickListener(this@ColorPickerActivity, 0))
        }
        val cancelBtn = Button(this).apply {
            text = "Cancel"; textSize = 14f
            backgroundTintList = ColorStateList.valueOf(accentColor)
            setTextColor(textColor)
            layoutParams = LinearLayout.LayoutParams(
                0, (52 * dp).toInt(), 1f
            ).apply { marginStart = (4 * dp).toInt() }
            setOnClickListener(ColorPickerClickListener(this@ColorPickerActivity, 1))
        }
        btnRow.addView(okBtn); btnRow.addView(cancelBtn)
        layout.addView(btnRow)

        scroll.addView(layout)
        setContentView(scroll)
        DisplayLayoutHelper.applyInsetsPadding(scroll)

        // Init HSV from initial colour
        updating = true
        // HSV is derived only after every view exists, because the writes below need the HSV
        // sliders and labels; updating is raised because the slider listeners are already
        // attached.
        hsvBuffer.let { h ->
            Color.RGBToHSV(red, green, blue, h)
            hue = h[0]
            saturation = h[1]
            brightness = h[2]
        }
        hueSeekBar.progress = hue.toInt()
        saturationSeekBar.progress = (saturation * 100).toInt()
        brightnessSeekBar.progress = (brightness * 100).toInt()
        updateLabels()
        updating = false
    }

    /**
     * Touches no views, so callers must refresh the sliders, labels and hex text themselves.
     */
    fun updateHsv() {
        hsvBuffer.let { h ->
            Color.RGBToHSV(red, green, blue, h)
            hue = h[0]
            saturation = h[1]
            brightness = h[2]
        }
    }

    companion object {
        const val EXTRA_INITIAL_COLOR = "initial_color"
        const val EXTRA_TITLE = "title"
        const val EXTRA_MODE_NAME = "mode_name"

        /**
         * Corner radius 12 and stroke width 2 are raw pixels, not dp, so the rounding looks
         * smaller on dense screens.
         */
        @JvmStatic fun makeSwatch(color: Int): GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = 12f
            setStroke(2, Color.parseColor("#3D3D5C"))
        }

        // The slider listener calls the two syncs on the class, with the activity as argument.
        @JvmStatic fun syncFromHsv(activity: ColorPickerActivity) = activity.syncFromHsv()
        @JvmStatic fun syncFromRgb(activity: ColorPickerActivity) = activity.syncFromRgb()

        /** The colour that OK returned (ColorPickerClickListener), or null when there is none. */
        fun extractColor(data: Intent): Int? =
            if (data.hasExtra("result_color")) data.getIntExtra("result_color", 0) else null
    }
}
