/*
 * Gives static entry points that each forward one argument list to a single property or method on
 * a platform view, layout parameter, configuration, activity or dialog object, and return its
 * result unchanged. The helpers keep no state and share nothing, so they can be called in any
 * order and from any thread that may touch the target object.
 */
package androidx.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.window.OnBackInvokedDispatcher

import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.VirtualLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

// Static wrappers around platform calls that need a newer API level than the minimum.
object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun getElevation(layer: Layer): Float {
        // Reads View.getElevation, the base Z offset in pixels, before any translationZ is added.
        return layer.elevation
    }

    @JvmStatic
    fun getElevation(helper: ConstraintHelper): Float {
        return helper.elevation
    }

    @JvmStatic
    fun getElevation(layout: VirtualLayout): Float {
        return layout.elevation
    }

    @JvmStatic
    fun getLayoutDirection(layout: MotionLayout): Int {
        // The resolved direction: View.LAYOUT_DIRECTION_LTR (0) or View.LAYOUT_DIRECTION_RTL (1),
        // never the inherit or locale values.
        return layout.layoutDirection
    }

    @JvmStatic
    fun getLayoutDirection(params: ConstraintLayout.LayoutParams): Int {
        return params.layoutDirection
    }

    @JvmStatic
    fun getPaddingStart(layout: ConstraintLayout): Int {
        // Relative padding: in LTR this is the left padding and in RTL the right, so paddingLeft 8
        // in LTR returns 8.
        return layout.paddingStart
    }

    @JvmStatic
    fun registerReceiver(activity: FragmentActivity, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? {
        // Returns the sticky broadcast that matches the filter, or null if there is none; flags
        // pass through to Context.registerReceiver untouched.
        return activity.registerReceiver(receiver, filter, flags)
    }

    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun setDensityDpi(configuration: Configuration, densityDpi: Int) {
        // Writes into the passed Configuration itself, so the caller's object changes.
        configuration.densityDpi = densityDpi
    }

    @JvmStatic
    fun invalidateOutline(button: ImageFilterButton) {
        // Makes the view rebuild its outline from its provider, so a clip follows changed
        // rounding.
        button.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(button: ImageFilterButton, provider: ViewOutlineProvider?) {
        // A null provider leaves the view with no outline, and clipToOutline then clips nothing.
        button.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(button: ImageFilterButton, clipToOutline: Boolean) {
        button.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun invalidateOutline(view: ImageFilterView) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(view: ImageFilterView, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(view: ImageFilterView, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun setMarginStart(params: ConstraintLayout.LayoutParams, margin: Int) {
        // Stored as a relative margin; once RTL is resolved, marginStart 16 becomes rightMargin
        // 16.
        params.marginStart = margin
    }

    @JvmStatic
    fun saveAttributeDataForStyleable(
        layout: CoordinatorLayout,
        context: Context,
        styleable: IntArray,
        attrs: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Only records how attributes were resolved, for view inspection; it does not change
        // layout.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes)
    }

    @JvmStatic
    fun getMarginEnd(params: ConstraintLayout.LayoutParams): Int {
        return params.marginEnd
    }

    @JvmStatic
    fun getPaddingEnd(layout: ConstraintLayout): Int {
        return layout.paddingEnd
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // colorMode packs the wide-gamut and HDR bits together, so this assignment replaces both.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setMarginEnd(params: ConstraintLayout.LayoutParams, margin: Int) {
        params.marginEnd = margin
    }

    @JvmStatic
    fun getMarginStart(params: ConstraintLayout.LayoutParams): Int {
        return params.marginStart
    }

    @JvmStatic
    fun getLayoutDirection(layout: ConstraintLayout): Int {
        return layout.layoutDirection
    }
}
