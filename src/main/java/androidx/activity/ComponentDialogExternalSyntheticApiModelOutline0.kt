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
object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(layer: Layer): Float {
        return layer.elevation
    }

    @JvmStatic
    fun m(helper: ConstraintHelper): Float {
        return helper.elevation
    }

    @JvmStatic
    fun m(layout: VirtualLayout): Float {
        return layout.elevation
    }

    @JvmStatic
    fun m(layout: MotionLayout): Int {
        return layout.layoutDirection
    }

    @JvmStatic
    fun m(params: ConstraintLayout.LayoutParams): Int {
        return params.layoutDirection
    }

    @JvmStatic
    fun m(layout: ConstraintLayout): Int {
        return layout.paddingStart
    }

    /**
     * The flags argument lets the caller mark the receiver as exported or not, which the
     * three-argument overload needs. A null receiver registers nothing, and the call only returns
     * the current sticky intent that matches the filter, if there is one.
     */
    @JvmStatic
    fun m(activity: FragmentActivity, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? {
        return activity.registerReceiver(receiver, filter, flags)
    }

    /**
     * The dispatcher belongs to the dialog's window. Callbacks registered on it handle back
     * gestures in place of the older key-event path.
     */
    @JvmStatic
    fun m(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }

    /**
     * This writes the configuration in place, so the caller's object is changed rather than a
     * copy.
     */
    @JvmStatic
    fun m(configuration: Configuration, densityDpi: Int) {
        configuration.densityDpi = densityDpi
    }

    /**
     * The outline must be rebuilt after the corner rounding changes, or the old clip shape stays
     * in effect.
     */
    @JvmStatic
    fun m(button: ImageFilterButton) {
        button.invalidateOutline()
    }

    @JvmStatic
    fun m(button: ImageFilterButton, provider: ViewOutlineProvider?) {
        button.outlineProvider = provider
    }

    /**
     * Clipping only follows the outline that the provider supplies. With no provider set, there is
     * no shape to clip to.
     */
    @JvmStatic
    fun m(button: ImageFilterButton, clipToOutline: Boolean) {
        button.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun m(view: ImageFilterView) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun m(view: ImageFilterView, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    @JvmStatic
    fun m(view: ImageFilterView, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun m(params: ConstraintLayout.LayoutParams, margin: Int) {
        params.marginStart = margin
    }

    /**
     * This stores where each attribute value came from so the layout inspector can show it. It has
     * no effect on layout.
     */
    @JvmStatic
    fun m(
        layout: CoordinatorLayout,
        context: Context,
        styleable: IntArray,
        attrs: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes)
    }

    /**
     * Overloads that share a parameter list take the suffixes $1 and $2 so each signature stays
     * distinct.
     */
    @JvmStatic
    fun `m$1`(params: ConstraintLayout.LayoutParams): Int {
        return params.marginEnd
    }

    @JvmStatic
    fun `m$1`(layout: ConstraintLayout): Int {
        return layout.paddingEnd
    }

    @JvmStatic
    fun `m$1`(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun `m$1`(params: ConstraintLayout.LayoutParams, margin: Int) {
        params.marginEnd = margin
    }

    @JvmStatic
    fun `m$2`(params: ConstraintLayout.LayoutParams): Int {
        return params.marginStart
    }

    @JvmStatic
    fun `m$2`(layout: ConstraintLayout): Int {
        return layout.layoutDirection
    }
}
