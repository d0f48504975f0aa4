/*
 * Draws a two-colour pie sector into an offscreen bitmap the size of the top image, shows it in
 * the bottom image view, and animates the boundary between the colours from a start value to an
 * end value. The constructor reads the styled attributes, inflates the layout, and prepares the
 * paints, bitmap, canvas and arc bounds once. startAnimation then redraws the whole bitmap on
 * every animation frame. When a run ends, its end value becomes the next start value, so callers
 * set a new end value and call startAnimation again to continue from where the last run stopped.
 */
package com.briletec.masks.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briletec.masks.R;

public class AnimatedSector extends FrameLayout {

    private static final int DEFAULT_DURATION = 500;

    private int startValue = -1;
    private int endValue = -1;
    private int defValue = -1;
    private int duration = 0;
    private int color1 = -1;
    private int color2 = -1;
    private int resTopDrawable = -1;
    private int maxValue = -1;
    private int startOffset = 0;

    private int rectPaddingTop = 0;
    private int rectPaddingLeft = 0;
    private int rectPaddingBottom = 0;
    private int rectPaddingRight = 0;

    private ImageView ivBottom = null;
    private ImageView ivTop = null;

    private Paint paint1 = new Paint();
    private Paint paint2 = new Paint();
    private Paint clearPaint = new Paint();

    private Canvas canvas = null;
    private RectF rect = null;
    private Bitmap output = null;

    public AnimatedSector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating first puts the two image views in place before they are looked up below.
        inflate(context, R.layout.view_animated_sector, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedSector);

        defValue = typedArray.getInt(5, 0);
        // The first animation begins from the default value.
        startValue = defValue;
        endValue = typedArray.getInt(6, 0);
        duration = typedArray.getInt(7, DEFAULT_DURATION);
        color1 = typedArray.getColor(0, 0);
        color2 = typedArray.getColor(1, 0);
        maxValue = typedArray.getInt(2, 100);
        resTopDrawable = typedArray.getResourceId(3, 0);
        startOffset = typedArray.getInt(9, 0);

        rectPaddingTop = typedArray.getDimensionPixelSize(10, 0);
        rectPaddingLeft = typedArray.getDimensionPixelSize(11, 0);
        rectPaddingBottom = typedArray.getDimensionPixelSize(12, 0);
        rectPaddingRight = typedArray.getDimensionPixelSize(13, 0);

        typedArray.recycle();

        ivBottom = (ImageView) findViewById(R.id.iv_bottom);
        ivTop = (ImageView) findViewById(R.id.iv_top);
        ivTop.setImageResource(resTopDrawable);
        paint1.setAntiAlias(true);
        paint1.setColor(color1);
        paint2.setAntiAlias(true);
        paint2.setColor(color2);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The top drawable must be a BitmapDrawable or these casts throw; its pixel size fixes the
        // size of the offscreen bitmap, so the sector lines up under the top image.
        Drawable d = ivTop.getDrawable();
        int sh = ((BitmapDrawable) d).getBitmap().getHeight();
        int sw = ((BitmapDrawable) d).getBitmap().getWidth();
        output = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);
        // The arc bounds are the bitmap bounds inset by the four paddings, e.g. a 200 by 200
        // bitmap with 10 px on every side gives a circle area from (10,10) to (190,190).
        rect = new RectF(rectPaddingLeft,
                            rectPaddingTop,
                            sw - rectPaddingRight,
                            sh - rectPaddingBottom);
    }

    public void startAnimation(){
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The CLEAR mode wipes the last frame to transparent; without it a shrinking
                // sector would leave the previous one visible.
                canvas.drawPaint(clearPaint);
                // Fraction of the full circle for the current frame, e.g. start 20, end 70, max
                // 100 at half time gives (50 * 0.5 + 20) / 100 = 0.45.
                float perc = ((endValue - startValue) * interpolatedTime + startValue) / maxValue;

                // Angle 270 is the top of the circle; the first colour sweeps clockwise 0.45 * 360
                // = 162 degrees and the second fills the remaining 198 degrees from where the
                // first stops.
                canvas.drawArc(rect, 270, 360 * perc, true, paint1);
                canvas.drawArc(rect, 270 + 360 * perc, 360 - 360 * perc, true, paint2);

                ivBottom.setImageBitmap(output);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setStartOffset(startOffset);
        anim.setDuration(duration);
        // With a linear interpolator the fraction grows evenly over the duration.
        anim.setInterpolator(new LinearInterpolator());
        startAnimation(anim);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The next run starts from the value just reached.
        startValue = endValue;
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getColor1() {
        return color1;
    }

    public void setColor1(int color) {
        color1 = color;
        paint1.setColor(color1);
    }

    public int getColor2() {
        return color2;
    }

    public void setColor2(int color) {
        color2 = color;
        paint2.setColor(color2);
    }

    public int getTopDrawable() {
        return resTopDrawable;
    }

    public void setTopDrawable(int resId) {
        resTopDrawable = resId;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
