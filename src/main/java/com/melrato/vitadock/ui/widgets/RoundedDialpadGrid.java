package com.melrato.vitadock.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.interfaces.IRoundedDialpadListener;
import com.melrato.vitadock.utils.FontCache;

import java.util.LinkedList;
import java.util.List;

/**
 * Outer ring of the {@link RoundedDialpad}. The dialpad buttons are sectors of
 * a ring around the center; touches outside of that ring are ignored. The
 * inserted value, its units and a label are drawn in the center.
 * <p>
 * 
 * TODO Handle large font sizes by breaking in multiple lines if it does not fit
 * into it's other-way-drawn parent circle.
 */
public class RoundedDialpadGrid extends ImageView {

    /**
     * Default text size for the label that appears below the value.
     */
    private static final int DEFAULT_LABEL_TEXT_SIZE = 40;

    /**
     * Default text size for the inserted value on the dialpad.
     */
    private static final int DEFAULT_VALUE_TEXT_SIZE = 20;

    /**
     * Default text size for the higher/lower unit part of the insterted value
     * on the dialpad.
     */
    private static final int DEFAULT_UNIT_TEXT_SIZE = 10;

    /**
     * Margin in pixels between the innermost button circle and each end of the
     * dashed center line.
     */
    private static final int CENTER_LINE_HMARGIN = 10;

    /**
     * On separate fields to ease the layout maintenance, this is the lenght of
     * dashes of the inner line in number of pixels.
     */
    private static final int CENTER_LINE_DASH_LENGTH = 3;

    /**
     * On separate fields to ease the layout maintenance, this is the dash
     * pauses of the inner line in number of pixels.
     */
    private static final int CENTER_LINE_DASH_PAUSE = 3;

    /**
     * Ratio of the innermost circle that contains the shortest segment available to click in order to
     * activate a dialpad positional button.
     */
    private static final double BUTTON_LINE_MIN_RADIUS = 0.55;

    /**
     * Ratio of the outermost circle that contains the farthest segment available to click in order to
     * activate a dialpad positional button.
     */
    private static final double BUTTON_LINE_MAX_RADIUS = 0.90;
    
    /**
     * Keys in clockwise order from the top; each one covers an equal 1/11 slice of the ring, so
     * index = angle / (2*PI/11).
     */
    private static final char[] DIALPAD_CHARS =
        new char[] { '6', '7', '8', '9', '0', ',', '1', '2', '3', '4', '5' };

    /**
     * Default number of max digits in the lower value.
     */
    private static final int DEFAULT_MAX_DIGITS = 3;

    // Util vars to draw text
    private final Rect mBounds = new Rect();

    // Max digits present in the lower value
    private int mLowerValueMaxDigits = DEFAULT_MAX_DIGITS;

    // Display sizes
    private int mLabelTextSize = DEFAULT_LABEL_TEXT_SIZE;
    private int mValueTextSize = DEFAULT_VALUE_TEXT_SIZE;
    private int mUnitTextSize = DEFAULT_UNIT_TEXT_SIZE;

    // Digits settings
    private int mFractionDigits = 0;
    private int mMinorValueBase;
    private String mHigherValueUnits;
    private int mHigherValueMaxDigits = 0;
    private int mMaxDigits;

    private String mIntegerValue;
    private String mFractionValue;
    private boolean mFractionInput;
    private String mUnits;
    private String mLabel;
    private Path mPath;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Typeface mLabelTextFont;
    private Typeface mValueTextFont;
    private Typeface mUnitTextFont;
    private List<IRoundedDialpadListener> mListeners;

    public RoundedDialpadGrid(Context context) {
        super(context);
        init();
    }

    public RoundedDialpadGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read values from attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedDialpad);
        mLabelTextSize =
                a.getDimensionPixelOffset(R.styleable.RoundedDialpad_labelTextSize,
                        DEFAULT_LABEL_TEXT_SIZE);
        mValueTextSize =
                a.getDimensionPixelOffset(R.styleable.RoundedDialpad_valueTextSize,
                        DEFAULT_VALUE_TEXT_SIZE);
        mUnitTextSize =
                a.getDimensionPixelOffset(R.styleable.RoundedDialpad_unitTextSize,
                        DEFAULT_UNIT_TEXT_SIZE);
        mLabelTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_labelFontFamily));
        mValueTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_valueFontFamily));
        mUnitTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_unitFontFamily));

        CharSequence label = a.getText(R.styleable.RoundedDialpad_dialpadLabel);
        mLabel = label != null ? label.toString() : "";
        a.recycle();

        // Initialize composite widgets
        init();
    }
    
    public void setTextFieldsSizes(int aLabelTextSize, int aValueTextSize, int aUnitTextSize){
        mLabelTextSize = aLabelTextSize;
        mValueTextSize = aValueTextSize;
        mUnitTextSize = aUnitTextSize;
    }
    
    public void setTextFieldsFonts(Typeface aLabelTextFont, Typeface aValueTextFont, Typeface aUnitTextFont){
        mLabelTextFont = aLabelTextFont;
        mValueTextFont = aValueTextFont;
        mUnitTextFont = aUnitTextFont;
    }


    private void init() {

        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.rounded_dialpad_outer);

        mIntegerValue = "";
        mFractionValue = "";
        mUnits = "";
        mListeners = new LinkedList<IRoundedDialpadListener>();
    }

    public void addListener(IRoundedDialpadListener aListener) {
        mListeners.add(aListener);
    }

    private void notifyValueChanged(double aValue) {
        for (IRoundedDialpadListener listener : mListeners) {
            listener.onValueChanged(aValue);
        }
    }

    /**
     * Please use right after instantiation to avoid faulty display.
     * 
     * @param aMaxLowerValueDigits
     *            can be 1+ (if fractionDigits = 0, any if > 0)
     * @param aMaxFractionDigits
     *            can be 0+
     */
    public void setDigits(int aMaxLowerValueDigits, int aMaxFractionDigits) {
        mLowerValueMaxDigits = aMaxLowerValueDigits;
        mFractionDigits = aMaxFractionDigits;
        // mMaxDigits is the sum of both parts and must be recomputed whenever either part changes,
        // which both setters do.
        mMaxDigits = mLowerValueMaxDigits + mHigherValueMaxDigits;
    }

    /**
     * Will be displayed on the left side of the lower value.
     * 
     * @param aMaxHigherValueDigits
     *            can be 1+ (if fractionDigits = 0, any if > 0)
     * @param aMinorValueBase
     *            the base of the minor value group
     * @param aHigherValueUnits
     *            of the higher value
     */
    public void setHigherValue(int aMaxHigherValueDigits, int aMinorValueBase, String aHigherValueUnits) {
        mHigherValueMaxDigits = aMaxHigherValueDigits;
        mMinorValueBase = aMinorValueBase;
        mHigherValueUnits = aHigherValueUnits;
        mMaxDigits = mLowerValueMaxDigits + mHigherValueMaxDigits;
    }

    public void setUnits(String aUnits) {
        mUnits = aUnits;
    }

    public void setLabel(String aLabel) {
        mLabel = aLabel;
    }

    public void clear() {
        mIntegerValue = "";
        mFractionValue = "";
        mFractionInput = false;
        invalidate();
        notifyValueChanged(-1);
    }

    /**
     * @return the currently inserted value or -1, if nothing was inserted.
     */
    public double getValue() {
        // -1 is the "nothing entered" marker, so clear() and listeners cannot tell it apart from a
        // real value of -1.
        double value = -1;
        if (mIntegerValue != null && mFractionValue != null) {
            if (mIntegerValue.length() != 0 || mFractionValue.length() != 0) {
                // Joins the two parts as text, for example "12" and "5" become 12.5, and an empty
                // fraction gives "12.", which still parses.
                value = Double.parseDouble(mIntegerValue + "." + mFractionValue);
            }
        }

        return value;
    }

    public void setValue(double value) {

        // Casting truncates toward zero; 12.345 with two fraction digits gives "12" and
        // (int)(0.345*100) = "34", and float error can drop the last digit.
        int integerValue = (int) value;
        mIntegerValue = Integer.toString(integerValue);

        int fractionValue = (int) ((value - integerValue) * ((int) Math.pow(10, mFractionDigits)));
        mFractionValue = Integer.toString(fractionValue);
        while (mFractionValue.length() < mFractionDigits) {
            mFractionValue = "0" + mFractionValue;
        }

        notifyValueChanged(getValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                int halfWidth = getWidth() / 2;
                int halfHeight = getHeight() / 2;

                float diffX = eventX - halfWidth;
                float diffY = eventY - halfHeight;
                double dist = Math.sqrt(diffX * diffX + diffY * diffY);

                // Only touches on the ring of buttons count
                double leftLowerLimit = BUTTON_LINE_MIN_RADIUS * halfWidth;
                double leftHigherLimit = BUTTON_LINE_MAX_RADIUS * halfWidth;
                if ((dist < leftLowerLimit) || (dist > leftHigherLimit)) {
                    break;
                }

                // Angle measured clockwise from the top, mapped to [0, 2*PI)
                final double angle = Math.atan2(diffX, -diffY);
                double cleanAngle = angle < 0.0 ? angle + Math.PI * 2 : angle;
                // Find angle span per arc segment (in radians)
                double dialpadSegmentPerChar = (Math.PI * 2) / DIALPAD_CHARS.length;
                // The angle is below 2*PI, so the index stays in 0..10; a touch at 3 o'clock
                // (PI/2) gives index 2, which is '8'.
                int dialpadButtonPosition = (int) (cleanAngle / dialpadSegmentPerChar);
                int dialpadCharPosition = dialpadButtonPosition;
                char clickValue = DIALPAD_CHARS[dialpadCharPosition];

                // The comma is drawn normally and when clicked (in its circular
                // sector, not just on the point) sets a flag that allows any
                // input to be appended to the fractional part of the value
                if (clickValue == ',') {
                    // With no fraction digits configured the comma is ignored, so the value stays
                    // an integer.
                    if (mFractionDigits > 0) {
                        if (!mFractionInput && mFractionValue.compareTo("0") == 0) {
                            mFractionValue = "";
                        }
                        mFractionInput = true;
                    }
                } else {
                    if (mFractionInput) {
                        // The placeholder "0" written after integer input is dropped when the comma
                        // is pressed, so the first fraction digit starts the fraction.
                        if (mFractionValue.length() < mFractionDigits) {
                            mFractionValue = mFractionValue + "" + clickValue;
                            // Typing a fraction before any integer digit gives the integer part a
                            // leading "0", so parseDouble sees "0.x" instead of ".x".
                            if (mIntegerValue.length() == 0) {
                                mIntegerValue = "0";
                            }
                        }
                    } else if (mIntegerValue.length() < (mMaxDigits - mFractionDigits)) {
                        mIntegerValue = mIntegerValue + "" + clickValue;
                        // Each new integer digit resets the fraction to the placeholder "0".
                        mFractionValue = 0 + "";
                    }
                    invalidate();
                    // Numpad click sound
                    SoundManager.getInstance().play(SoundManager.DIALPAD_PRESSED);
                    notifyValueChanged(getValue());
                }

                break;

            default:
                break;
        }

        // Returning true for every event, in or out of the ring, keeps the gesture with this view.
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth();
        int height = getHeight();

        int cx = left + (width / 2);
        int cy = top + (height / 2);

        // Vertical gap between the center line and the text below/above it
        int CENTER_LINE_VMARGIN = height / 30;

        int minorRadius = (int) ((BUTTON_LINE_MIN_RADIUS * width) / 2d);

        // Path and paints are built on the first draw only, so the dashed line keeps that draw's
        // size and padding after a resize.
        if (mPath == null) {
            mPath = new Path();
            int centerSlashLeftPos = minorRadius + CENTER_LINE_HMARGIN;
            mPath.moveTo(left + centerSlashLeftPos, cy + CENTER_LINE_VMARGIN);
            // Make symmetric margins
            mPath.rLineTo(width - (centerSlashLeftPos * 2), 0);
            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setColor(Color.BLACK);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(1f);
            mLinePaint
                    .setPathEffect(new DashPathEffect(new float[] {
                                    CENTER_LINE_DASH_LENGTH, CENTER_LINE_DASH_PAUSE }, 0f));
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.BLACK);
        }

        super.onDraw(canvas);

        canvas.drawPath(mPath, mLinePaint);

        // Display value
        StringBuilder valueStringBuilder =
                new StringBuilder(mIntegerValue);

        // Display initial placeholders _ _ _ . _ _
        while (valueStringBuilder.length() < mMaxDigits - mFractionDigits) {
            valueStringBuilder.insert(0, '_');
        }
        valueStringBuilder.append(mFractionDigits > 0 ? mFractionValue : "");
        while (valueStringBuilder.length() < mMaxDigits) {
            valueStringBuilder.append('_');
        }

        // Add decimal dot
        if (mFractionDigits > 0) {
            // The dot is placed before the last mFractionDigits positions; both parts are padded
            // to their fixed widths.
            valueStringBuilder.insert(mMaxDigits - mFractionDigits, '.');
        }

        mTextPaint.setTextSize(mValueTextSize);
        if (mValueTextFont != null) {
            mTextPaint.setTypeface(mValueTextFont);

        } else {
            mTextPaint.setTypeface(Typeface.DEFAULT);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        int length = valueStringBuilder.length();

        int centeredPixelDisplaySize;
        int digitWidth, digitWidthGap, digitWidthSpan, interSignWidthGap;

        // Get central char dimension
        mTextPaint.getTextBounds("_", 0, 1, mBounds);
        digitWidth = mBounds.width();
        digitWidthGap = (int) (digitWidth * 0.2d);
        digitWidthSpan = digitWidth + digitWidthGap;

        // Width of length cells with length-1 gaps; four cells 10 pixels wide with 2-pixel gaps
        // take 46 pixels.
        centeredPixelDisplaySize = (digitWidth * length) + ((length - 1) * digitWidthGap);

        int higherUnitTextWidth = 0;
        if(isHigherValuePresent()) {
            // Measure the unit texts, change properties
            mTextPaint.setTextSize(mUnitTextSize);
            if (mUnitTextFont != null) {
                mTextPaint.setTypeface(mUnitTextFont);

            } else {
                mTextPaint.setTypeface(Typeface.DEFAULT);
            }
            mTextPaint.getTextBounds(mHigherValueUnits, 0, mHigherValueUnits.length(), mBounds);
            higherUnitTextWidth = mBounds.width();
            mTextPaint.getTextBounds(mUnits, 0, mUnits.length(), mBounds);
            int lowUnitTextWidth = mBounds.width();

            // With a higher value, both unit texts and one gap after each join the width, so the
            // whole row stays centered.
            centeredPixelDisplaySize +=
                    higherUnitTextWidth + lowUnitTextWidth + (2 * digitWidthGap);
            // Reset properties
            mTextPaint.setTextSize(mValueTextSize);
        }
        int drawingPos = cx - (centeredPixelDisplaySize / 2);

        int i, j;
        // The first mHigherValueMaxDigits characters are the higher part, followed by its unit
        // text and then the remaining characters.
        for (i = 0; i < mHigherValueMaxDigits; i++) {
            canvas.drawText(Character.toString(valueStringBuilder.charAt(i)), drawingPos, cy,
                    mTextPaint);
            drawingPos = drawingPos + digitWidthSpan;
        }
        if(isHigherValuePresent()) {
            // Display higher unit text, change properties
            mTextPaint.setTextSize(mUnitTextSize);
            canvas.drawText(mHigherValueUnits, drawingPos, cy, mTextPaint);
            drawingPos = drawingPos + higherUnitTextWidth + digitWidthGap;
            // Reset properties
            mTextPaint.setTextSize(mValueTextSize);
        }
        for (j = i; j < length; j++) {
            canvas.drawText(Character.toString(valueStringBuilder.charAt(j)), drawingPos, cy,
                    mTextPaint);
            drawingPos = drawingPos + digitWidthSpan;
        }
        if(isHigherValuePresent()) {
            // Display lower unit text, change properties
            mTextPaint.setTextSize(mUnitTextSize);
            canvas.drawText(mUnits, drawingPos, cy, mTextPaint);
        }


        // Draw unit to the right of the last digit
        if (mUnits != null && !isHigherValuePresent()) {
            // Without a higher value the unit sits to the right of the digits, raised by the size
            // difference between value and unit text.
            int unitPosY = cy - mValueTextSize + mUnitTextSize;

            mTextPaint.setTextSize(mUnitTextSize);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.getTextBounds(mUnits, 0, mUnits.length(), mBounds);

            // Shift the unit left so it stays inside the inner circle
            int maxRadiusY = (unitPosY - mUnitTextSize) - cy;
            int minorCircleMaxDrawXPos =
                    cx + (int) Math.sqrt((minorRadius * minorRadius) - (maxRadiusY * maxRadiusY));
            int unitDrawnRightOffset = Math.max(0, mBounds.width() + drawingPos -
                    minorCircleMaxDrawXPos);
            drawingPos -= unitDrawnRightOffset;
            canvas.drawText(mUnits, drawingPos, unitPosY, mTextPaint);
        }

        // The label sits below the dashed line, two vertical margins below the center plus its own
        // text size.
        int desctiptionLabelY = cy + CENTER_LINE_VMARGIN * 2 + mLabelTextSize;
        mTextPaint.setTextSize(mLabelTextSize);
        if (mLabelTextFont != null) {
            mTextPaint.setTypeface(mLabelTextFont);

        } else
            mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Draw label
        canvas.drawText(mLabel, cx, desctiptionLabelY, mTextPaint);
    }
    
    private boolean isHigherValuePresent(){
        return mHigherValueMaxDigits > 0;
    }

}
