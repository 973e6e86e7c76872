/*
 * A two-state toggle that draws a track with a sliding, labelled thumb to the right of the
 * button's own text; CompoundButton supplies the checked state, click toggling and text. The
 * constructor loads the thumb and track drawables and turns fixed dp and sp sizes into pixels.
 * onMeasure sizes the switch from the wider of the on and off labels, onLayout pins its rectangle
 * against the right padding, and onDraw paints track, thumb and label from those cached bounds.
 * Touches go from idle to down (a press on the thumb) to dragging (past touch slop), and release
 * picks the state by fling speed or thumb position.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.CompoundButton

class Switch(context: Context?, attrs: AttributeSet?) :
        CompoundButton(context, attrs, 0) {

    /**
     * Touch state machine: idle until a press lands on the thumb, down until the pointer passes
     * touch slop, then dragging until up or cancel.
     */
    private val TOUCH_MODE_IDLE = 0
    private val TOUCH_MODE_DOWN = 1
    private val TOUCH_MODE_DRAGGING = 2

    private var touchMode = TOUCH_MODE_IDLE;

    /**
     * Reference pointer position; while dragging, touchX only advances when the thumb actually
     * moves.
     */
    private var touchX = 0f
    private var touchY = 0f
    private val velocityTracker = VelocityTracker.obtain()


    private val thumbDrawable: Drawable
    private val trackDrawable: Drawable
    /**
     * The labels are turned into layouts once, on first measure, so changing these afterwards does
     * not change what is drawn.
     */
    var textOn: String = "ON"
    var textOff: String = "OFF"

    private var textColors: ColorStateList? = null
    private var textPaint: TextPaint

    /**
     * Built lazily in onMeasure; onDraw throws if it runs before any measure has built them.
     */
    private var onTextLayout: Layout? = null
    private var offTextLayout: Layout? = null

    private val switchMinWidth: Int

    private val thumbTextPadding: Int

    private val switchPadding: Int

    /**
     * Width and height given to the switch area alone, written by onMeasure and used by layout,
     * drawing and the scroll range.
     */
    private var switchWidth = 0
    private var switchHeight = 0

    /**
     * Thumb offset in pixels from the track's inner left edge, kept between 0 and
     * getThumbScrollRange().
     */
    private var thumbPosition = 0f

    private val tempRect = Rect()
    private var untouchable: Boolean = false

    /**
     * Switch rectangle in view coordinates, written only by onLayout; thumbWidth is written by
     * onMeasure.
     */
    private var thumbWidth = 0
    private var switchLeft = 0
    private var switchTop = 0
    private var switchRight = 0
    private var switchBottom = 0

    private val CHECKED_STATE_SET = intArrayOf(
            android.R.attr.state_checked
    )

    private var touchSlop: Int
    private var minFlingVelocity: Int


    /**
     * The drawables must be assigned before setChecked below, because setChecked and
     * drawableStateChanged skip drawable work while they are still unset during the CompoundButton
     * constructor.
     */
    init {
        val application = context?.getApp() ?: throw NullPointerException()
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        val resources = getResources()

        val density = resources?.displayMetrics?.density ?: throw NullPointerException()
        val scaledDensity = resources?.displayMetrics?.scaledDensity ?: throw NullPointerException()
        thumbDrawable =
                getDrawable(application, Drawables.SWITCH_THUMB)
        trackDrawable =
                getDrawable(application, Drawables.SWITCH_TRACK)

        // With density 2 these come to 24, 192 and 32 pixels.
        thumbTextPadding = Math.round(12 * density)
        switchMinWidth = Math.round(96 * density)
        switchPadding = Math.round(16 * density)

        val padding = Math.round(4 * density)
        // The right padding is five times the left, e.g. 8 and 40 pixels at density 2;
        // getCompoundPaddingRight adds the switch width on top of it.
        setPadding(padding, 0, padding * 5, 0);

        textColors = getColorStateList(
                application,
                ColorStateLists.DARK
        )
        textPaint.density = density
        // Scaled density makes the label follow the user's font size setting.
        textPaint.textSize = (15 * scaledDensity)
        textPaint.typeface = Typeface.DEFAULT
        setTextColor(getColorStateList(application, ColorStateLists.DARK))

        val config = ViewConfiguration.get(application) ?: throw NullPointerException()
        touchSlop = config.scaledTouchSlop
        minFlingVelocity = config.scaledMinimumFlingVelocity


        refreshDrawableState()
        // Reapplies the current state now that the drawables exist, so the thumb starts at the
        // correct end.
        setChecked(isChecked)
        setFocusable(false);
        setClickable(true);
    }

    /**
     * Enter or D-pad center toggles the state on key down, and the event still goes on to the base
     * class.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.getAction() == KeyEvent.ACTION_DOWN) {
            val keyCode = event?.keyCode
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                setChecked(!isChecked)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     *
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     *                         The requirements are encoded with
     *                         [android.view.View.MeasureSpec].
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          [android.view.View.MeasureSpec].
     */
    override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
    ) {
        // Measures the switch from its labels, then lets the base class measure the text and
        // raises the height to fit the switch.
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (onTextLayout == null) {
            onTextLayout = makeLayout(textOn)
        }
        if (offTextLayout == null) {
            offTextLayout = makeLayout(textOff)
        }

        trackDrawable.getPadding(tempRect)
        val maxTextWidth = if (onTextLayout!!.width > offTextLayout!!.width) {
            onTextLayout!!.width
        } else {
            offTextLayout!!.width
        }

        // The track must fit two label slots with padding on both sides of each, and at least
        // switchMinWidth; e.g. labels 60 wide, padding 24 and no track padding give 120 + 96 =
        // 216, which beats 192.
        val switchWidth = if (switchMinWidth > maxTextWidth * 2 + thumbTextPadding * 4 + tempRect.left + tempRect.right) {
            switchMinWidth
        } else {
            maxTextWidth * 2 + thumbTextPadding * 4 + tempRect.left + tempRect.right
        }
        val switchHeight = trackDrawable.intrinsicHeight
        // With the numbers above the thumb is 48 + 60 = 108 wide, leaving a scroll range of 216 -
        // 108 = 108.
        thumbWidth = thumbTextPadding * 2 + maxTextWidth

        // Under EXACTLY the parent's width is kept as is and becomes the switch width.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, switchWidth)
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = switchWidth
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, switchHeight)
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = switchHeight
        }

        this.switchWidth = widthSize
        this.switchHeight = heightSize

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredHeight = getMeasuredHeight()
        // The base measurement covers only the text, so the view is made at least as tall as the
        // switch.
        if (measuredHeight < heightSize) {
            setMeasuredDimension(getMeasuredWidth(), heightSize)
        }
    }

    /**
     * The layout is exactly as wide as the text's desired width, rounded up, so its width stands
     * for the label width in measure and draw.
     */
    private fun makeLayout(text: CharSequence): Layout {
        return StaticLayout(
                text, textPaint,
                Math.ceil(Layout.getDesiredWidth(text, textPaint).toDouble()).toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true
        )
    }

    /**
     * @return true if (x, y) is within the target area of the switch thumb
     */
    private fun hitThumb(x: Float, y: Float): Boolean {
        // The hit box reaches touchSlop beyond the switch on the top, bottom and left; the slop
        // taken off the left is added back on the right, so the right edge sits at the thumb's
        // padded right. E.g. switchLeft 100, thumb at 0, slop 16, width 108 accepts x from 84 to
        // 208.
        thumbDrawable.getPadding(tempRect)
        val thumbTop = switchTop - touchSlop
        val thumbLeft =
                switchLeft + Math.round(thumbPosition + 0.5f) - touchSlop
        val thumbRight = thumbLeft + thumbWidth + tempRect.left + tempRect.right + touchSlop
        val thumbBottom = switchBottom + touchSlop
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom
    }

    fun setUnTouchable(untouchable : Boolean) {
        this.untouchable = untouchable
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // An untouchable switch leaves touches entirely to the base class, with no thumb tracking.
        if (untouchable) {
            return super.onTouchEvent(ev)
        }

        if (ev == null) {
            return super.onTouchEvent(ev);
        }

        // Every event goes to the velocity tracker so release can measure a fling.
        velocityTracker?.addMovement(ev)
        when (ev.actionMasked) {
            ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                // Only a press on the enabled thumb starts tracking; other presses fall through to
                // the base class as ordinary clicks.
                if (isEnabled && hitThumb(x, y)) {
                    touchMode = TOUCH_MODE_DOWN
                    touchX = x
                    touchY = y
                }
            }

            ACTION_MOVE -> when (touchMode) {
                TOUCH_MODE_IDLE -> {
                }

                TOUCH_MODE_DOWN -> {
                    val x = ev.x
                    val y = ev.y
                    if (Math.abs(x - touchX) > touchSlop ||
                            Math.abs(y - touchY) > touchSlop
                    ) {
                        touchMode = TOUCH_MODE_DRAGGING
                        // Stops a parent such as a scrolling container from taking over the
                        // gesture once dragging begins.
                        getParent()?.requestDisallowInterceptTouchEvent(true)
                        touchX = x
                        touchY = y
                        return true
                    }
                }

                TOUCH_MODE_DRAGGING -> {
                    val x = ev.x
                    val dx = x - touchX
                    // Clamps to the track: thumb at 100, dx 20 and range 108 give 108.
                    val newPos = Math.max(
                            0f, Math.min(
                            thumbPosition + dx,
                            getThumbScrollRange().toFloat()
                    )
                    )
                    if (newPos != thumbPosition) {
                        thumbPosition = newPos
                        // touchX does not move while the thumb is held at a limit, so overshoot
                        // must be undone first: at 108 with the finger 30 past, moving back 10
                        // still gives 108.
                        touchX = x
                        invalidate()
                    }
                    return true
                }
            }

            ACTION_CANCEL, ACTION_UP -> if (touchMode == TOUCH_MODE_DRAGGING) {
                stopDrag(ev)
                // Returning before the base class sees the up stops a drag from also counting as a
                // click.
                return true // Don't treat touch up as a click since we drag instead.
            } else {
                touchMode = TOUCH_MODE_IDLE
                velocityTracker?.clear()
            }
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Sends the base class a copy of the event marked as cancel, so it drops its pressed state and
     * does not click.
     */
    private fun cancelSuperTouch(ev: MotionEvent?) {
        val cancel = MotionEvent.obtain(ev) ?: throw NullPointerException()
        cancel.action = ACTION_CANCEL
        super.onTouchEvent(cancel)
        cancel.recycle()
    }

    private fun stopDrag(ev: MotionEvent?) {
        touchMode = TOUCH_MODE_IDLE
        // Commit the change if the event is up and not canceled and the switch
        // has not been disabled during the drag.
        val commitChange = ev?.action == ACTION_UP && isEnabled
        // Run before choosing a state, so the base class's press ends whichever way the drag
        // resolves.
        cancelSuperTouch(ev)
        if (commitChange) {
            // Units of 1000 give pixels per second; a fling faster than the system minimum sets
            // the state by direction, right meaning checked.
            velocityTracker?.computeCurrentVelocity(1000)
            val xvel = velocityTracker?.xVelocity ?: throw NullPointerException()
            val newState: Boolean = if (Math.abs(xvel) > minFlingVelocity) {
                xvel > 0
            } else {
                getTargetCheckedState()
            }
            snapThumbToCheckedState(newState)
        } else {
            snapThumbToCheckedState(isChecked)
        }
    }

    private fun snapThumbToCheckedState(newCheckedState: Boolean) {
        setChecked(newCheckedState)
    }

    /**
     * Checked once the thumb reaches half the range; with range 108 that means 54 or more.
     */
    private fun getTargetCheckedState(): Boolean {
        return thumbPosition >= getThumbScrollRange() / 2
    }

    /**
     * Blocked entirely while untouchable, including calls from code.
     */
    override fun setChecked(checked: Boolean) {
        if (untouchable) {
            return
        }
        super.setChecked(checked)
        // The CompoundButton constructor calls this before the drawables are set; init calls it
        // again once they are.
        if (trackDrawable == null) return
        // Snaps the thumb to the chosen end, which also ends any position left over from a drag.
        thumbPosition = (if (checked) getThumbScrollRange() else 0).toFloat()
        invalidate()
    }

    override fun onLayout(
            changed: Boolean,
            left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Every layout moves the thumb back to the end that matches isChecked.
        thumbPosition = (if (isChecked) getThumbScrollRange() else 0).toFloat()
        // The switch is right-aligned inside the right padding: width 400, padding 40 and switch
        // width 216 give right 360 and left 144.
        val switchRight = getWidth() - getPaddingRight()
        val switchLeft = switchRight - switchWidth
        var switchTop = 0
        var switchBottom = 0

        // Gravities other than top, center and bottom leave top and bottom at 0, giving a
        // zero-height switch rectangle.
        when (getGravity() and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> {
                switchTop = getPaddingTop()
                switchBottom = switchTop + switchHeight
            }

            Gravity.CENTER_VERTICAL -> {
                // E.g. height 100, no vertical padding and switchHeight 40 give top 30 and bottom
                // 70.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2
                switchBottom = switchTop + switchHeight
            }

            Gravity.BOTTOM -> {
                switchBottom = getHeight() - getPaddingBottom()
                switchTop = switchBottom - switchHeight
            }

            else -> {
            }
        }
        this.switchLeft = switchLeft
        this.switchTop = switchTop
        this.switchBottom = switchBottom
        this.switchRight = switchRight
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val switchLeft = this.switchLeft
        val switchTop = this.switchTop
        val switchRight = this.switchRight
        val switchBottom = this.switchBottom
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom)
        trackDrawable.draw(c)
        c?.save()
        trackDrawable.getPadding(tempRect)
        val switchInnerLeft = switchLeft + tempRect.left
        val switchInnerTop = switchTop + tempRect.top
        val switchInnerRight = switchRight - tempRect.right
        val switchInnerBottom = switchBottom - tempRect.bottom
        // Clipping to the track's inner width keeps the thumb's padding from drawing past the
        // track ends, while the full height stays visible.
        c?.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom)
        thumbDrawable.getPadding(tempRect)
        val thumbPos = Math.round(thumbPosition + 0.5f)
        // The thumb's own padding is pushed outside the inner area so its visible body starts at
        // the offset.
        val thumbLeft = switchInnerLeft - tempRect.left + thumbPos
        val thumbRight = switchInnerLeft + thumbPos + thumbWidth + tempRect.right
        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom)
        thumbDrawable.draw(c)

        val colors = textColors
        if (colors != null) {
            textPaint.color = colors.getColorForState(drawableState, colors.defaultColor)
        }
        textPaint.drawableState = getDrawableState()

        // The label follows the thumb's position rather than isChecked, so it flips partway
        // through a drag.
        val layout = if (getTargetCheckedState()) onTextLayout else offTextLayout
        layout ?: throw NullPointerException()

        // Centers the label on the thumb horizontally and on the track's inner area vertically.
        c?.translate(
                ((thumbLeft + thumbRight) / 2 - layout.width / 2).toFloat(),
                ((switchInnerTop + switchInnerBottom) / 2 - layout.height / 2).toFloat()
        )

        layout.draw(c)
        c?.restore()
    }

    /**
     * Reserves the switch's width to the right of the text so the base class lays the text out
     * clear of it, with an extra gap only when there is text.
     */
    override fun getCompoundPaddingRight(): Int {
        var padding: Int = super.getCompoundPaddingRight() + switchWidth
        if (!TextUtils.isEmpty(text)) {
            padding += switchPadding
        }
        return padding
    }

    /**
     * How far the thumb can travel: the switch width less the thumb and the track's left and right
     * padding.
     */
    private fun getThumbScrollRange(): Int {
        trackDrawable.getPadding(tempRect)
        return switchWidth - thumbWidth - tempRect.left - tempRect.right
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray? {
        val drawableState =
                super.onCreateDrawableState(extraSpace + 1)
        return drawableState
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Also called from the CompoundButton constructor, before the drawables are set.
        if (thumbDrawable == null) return

        val myDrawableState: IntArray = drawableState
        thumbDrawable.setState(myDrawableState)
        trackDrawable.setState(myDrawableState)

        invalidate()
    }

    /**
     * Recognizing both drawables lets them schedule their own invalidation through this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || who === thumbDrawable || who === trackDrawable
    }
}
