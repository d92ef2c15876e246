/*
 * Draws a square signal gauge by layering four painters (scale values, inner arc, progress arc and
 * needle image) on one canvas, and moves the progress arc and needle toward a target value. Styled
 * attributes supply the colors, angle span, max value and needle bitmap, which are handed to each
 * painter once at construction. onSizeChanged forwards the new size to every painter, and onDraw
 * paints them in a fixed back-to-front order. setValue either pushes a value straight to the
 * painters or starts two animators whose update listeners feed in intermediate values and remember
 * where each animation stopped.
 */
package com.pelnonix.netspeed.core.view.signal

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.ColorInt
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.view.signal.painter.InternalViewPainter
import com.pelnonix.netspeed.core.view.signal.painter.NeedleViewPainter
import com.pelnonix.netspeed.core.view.signal.painter.ProgressViewPainter
import com.pelnonix.netspeed.core.view.signal.painter.ScaleValuePainter
import com.pelnonix.netspeed.util.Logger

class SignalStrengthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "SignalStrengthView"

        const val MARGIN_SCALE = 15
        const val MARGIN_NEEDLE = 20

        const val PAINT_LINE_WIDTH = 1
        const val PAINT_LINE_SPACE = 8
        const val PAINT_LINE_STROKE = 15
    }

    /**
     * animateProgressValue sets this animator's duration to the needle duration plus
     * progressDelay, so the arc finishes after the needle.
     */
    private val progressValueAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            interpolator = this.interpolator
            addUpdateListener(progressAnimatorListener)
        }
    }

    private val needleValueAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(needleAnimatorListener)
        }
    }

    /**
     * The target value most recently accepted by setValue; it stays within min..max because
     * setValue drops out-of-range values.
     */
    private var value: Float = 0.toFloat()
    private var min: Int = 0

    //interpolator of the animation
    private val interpolator: Interpolator = AccelerateDecelerateInterpolator()

    //last value drawn by progress velocimeter
    private var progressLastValue = min.toFloat()

    //last value drawn by needle
    private var needleLastValue = min.toFloat()

    //max value
    private var max = 100

    //duration of the animation
    private var duration = 700L

    //delay of the animation
    private var progressDelay = 100L

    //margin applied to view
    private var margin = MARGIN_SCALE

    //colors
    @ColorInt
    private var insideProgressColor = Color.parseColor("#FF676773")
    @ColorInt
    private var externalProgressColor = Color.parseColor("#FF20C7F2")
    @ColorInt
    private var progressBlurColor = Color.parseColor("#FF676773")

    //angles
    private var startAngle = 140F
    private var endAngle = 260F

    private var needleBlurColor = Color.GREEN

    private var units: String? = "point"

    private val mImage: Bitmap

    private var mNeedlePainter: NeedleViewPainter? = null
    private var scaleValuePainter: ScaleValuePainter? = null
    private var internalVelocimeterPainter: InternalViewPainter? = null
    private var progressVelocimeterPainter: ProgressViewPainter? = null
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignalView)
        //get custom values
        insideProgressColor = typedArray.getColor(R.styleable.SignalView_internalProgressColor, insideProgressColor)
        externalProgressColor = typedArray.getColor(R.styleable.SignalView_externalProgressColor, externalProgressColor)
        progressBlurColor = typedArray.getColor(R.styleable.SignalView_progressBlurColor, progressBlurColor)

        // Without these attributes the span is 120 to 420, not the 140 and 260 from the field
        // initializers, because these lines always overwrite those fields.
        startAngle = typedArray.getInt(R.styleable.SignalView_startAngle, 120).toFloat()
        endAngle = typedArray.getInt(R.styleable.SignalView_endAngle, 420).toFloat()

        max = typedArray.getInt(R.styleable.SignalView_max, max)

        // The needle bitmap comes from the needleImage attribute, and the 0 fallback is not a
        // valid resource id, so the attribute is expected to be set.
        mImage = BitmapFactory.decodeResource(typedArray.getResources(),
                typedArray.getResourceId(R.styleable.SignalView_needleImage, 0))

        needleBlurColor = typedArray.getColor(R.styleable.SignalView_needleBlurColor, needleBlurColor)
        typedArray.recycle()

        if (units == null) {
            units = "point"
        }

        // The margin is converted from dp to pixels once, and the same value is shared by the
        // three arc painters; the needle painter gets no margin.
        val actualMargin = context.toDpInSignal(margin)

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        mNeedlePainter = NeedleViewPainter(context, mImage, max, startAngle, endAngle)

        scaleValuePainter = ScaleValuePainter(context, insideProgressColor, actualMargin, max, startAngle, endAngle)
        internalVelocimeterPainter = InternalViewPainter(context, insideProgressColor, actualMargin, max, startAngle, endAngle)
        progressVelocimeterPainter = ProgressViewPainter(context, externalProgressColor, actualMargin, max, startAngle, endAngle)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the smaller measured side, so 600x400 becomes 400x400 and the painters always get
        // a square area.
        var size = measuredWidth
        if (size > measuredHeight) {
            //is the height smaller than the width?
            size = measuredHeight
        }
        setMeasuredDimension(size, size) // make the view size is a square
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        Logger.d("onSizeChanged", "w $w,  h:$h")

        // Each painter receives the height first and then the width; after the squaring in
        // onMeasure these are normally equal.
        scaleValuePainter?.onSizeChanged(h, w)
        internalVelocimeterPainter?.onSizeChanged(h, w)
        progressVelocimeterPainter?.onSizeChanged(h, w)
        mNeedlePainter?.onSizeChanged(h, w)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The call order sets the stacking: scale values at the back, then the inner arc, then the
        // progress arc, with the needle on top.
        scaleValuePainter?.draw(canvas)
        internalVelocimeterPainter?.draw(canvas)
        progressVelocimeterPainter?.draw(canvas)
        mNeedlePainter?.draw(canvas)

        // !! for needle values animation and progress animation
        invalidate()
    }

    /**
     * Set the value to the gauge
     *
     * @param value   value to set
     * @param animate true if the view has to be animated
     */
    fun setValue(value: Float, animate: Boolean) {
        // Values outside min..max are silently ignored and the gauge stays where it was; with max
        // 100, a call with 120 does nothing.
        if (value <= max && value >= min) {
            // is the value in the range?
            this.value = value
            // This path does not update progressLastValue or needleLastValue, so a later animation
            // starts from the last animated position.
            if (!animate) {
                // if not animated
                updateValueProgress(value)
                updateValueNeedle(value)
            } else {
                // with animation
                animateProgressValue()
            }
        }
    }

    /**
     * Animate the progress drawing
     */
    private fun animateProgressValue() {
        if (progressValueAnimator != null) {
            //check if the animation is draw
            progressValueAnimator.setFloatValues(progressLastValue, value)
            // Both animators start from where their previous run left off, e.g. the needle moves
            // from 30 to 70 over 700 ms while the arc takes 800 ms.
            progressValueAnimator.duration = duration + progressDelay

            progressValueAnimator.start()

            needleValueAnimator.setFloatValues(needleLastValue, value)
            needleValueAnimator.duration = duration

            needleValueAnimator.start()
        }
    }

    /**
     * redraw the progress drawing based on the given value
     */
    private fun updateValueProgress(value: Float) {
        progressVelocimeterPainter?.setValue(value)
    }

    /**
     * redraw the needle based on the given value
     */
    private fun updateValueNeedle(value: Float) {
        mNeedlePainter?.setValue(value)
    }

    /**
     * Each frame pushes the interpolated value to the painter and records it, so a new animation
     * started mid-way continues from the current point instead of jumping back.
     */
    private val progressAnimatorListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue as Float
        updateValueProgress(value)
        progressLastValue = value
    }

    /**
     * The needle follows the same pattern; its recorded last value becomes the start point of the
     * next needle animation.
     */
    private val needleAnimatorListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue as Float
        updateValueNeedle(value)
        needleLastValue = value
    }

}
