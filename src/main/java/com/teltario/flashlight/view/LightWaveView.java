/*
 * Draws concentric waves around a central button, each wave drawn once into its own ALPHA_8 bitmap
 * and then tinted and faded at draw time by its own Paint. initWaves loads the phone or pad tables
 * (wave count, colours, alpha levels, delays) from resources. onLayout records the centre and
 * builds the bitmaps, and onDraw paints bitmap i with paints[i]. startAnimate runs either the
 * power animation (mode 0) or a timed mode animation; both build one fade-in and one fade-out
 * ValueAnimator per wave with staggered start delays. flashLightMode only takes effect at the next
 * initPaint call, which setPowerOn makes when the power state changes.
 */
package com.teltario.flashlight.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.flashlight.R;
import com.teltario.flashlight.util.Logger;

public class LightWaveView extends View {
    private final String logTag = "LightWaveView";
    Paint[] paints;
    private Wave[] waves;
    private boolean powerOn = true;
    /**
     * Set again in initWaves to 10 (phone) or 15 (pad), and it sizes every per-wave array.
     */
    private int waveCount = 10;
    /**
     * Equal to the pad wave count, so the waveNum expressions below pick it only when it already
     * equals waveCount.
     */
    private final int maxWaveCount = 15;
    private float centerX = 0f;
    private float centerY = 0f;
    private float marginBottom = 0f;
    public boolean animating = false;
    private int color = 0xffc016;
    private int targetColor = color;
    float[] alphas;
    private float[] phoneAlphas = new float[] {
            1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.6f, 0.4f, 0.2f, 0.15f, 0.1f
    };
    private float[] padAlphas = new float[] {
            1.0f, 0.9f, 0.9f, 0.9f, 0.8f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0.08f, 0.04f
    };

    private final long shortDuration = 536;
    private final long stepDuration = 67;

    private long[] startDelays;
    private long[] endDelays;
    private final long longDuration = 1226;
    private long duration = 580;
    /**
     * Per-wave alphas for the power animation, from which waves start and to which they return.
     * The 22 entries cover any wave count up to 22; wave 0 at 0.4 gives paint alpha 102.
     */
    private final float[] powerOnAlphas = new float[] {
            0.4f, 0.3f, 0.2f, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f
    };
    private final float[] fullAlphas = new float[] {
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 1.0f
    };
    private final long delayUnitA = 720;
    private final long padStepDuration = 40;
    private final long maxDelay = longDuration;
    private final long delayUnitC = 18;
    private final long delayUnitD = 72;
    private final long delayUnitE = 82;
    private final float[] zeroAlphas = new float[] {
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f
    };

    private float[] phoneLevels = new float[] {
            1.0f, 1.0f, 0.9f, 0.8f, 0.7f, 0.5f, 0.25f, 0.15f, 0.1f, 0.1f
    };
    private float[] padLevels = new float[] {
            1.0f, 1.0f, 1.0f, 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.3f, 0.2f, 0.1f, 0.08f
    };
    private float[] finalAlphas;
    private long[] fadeInDelays;
    private long[] fadeOutDelays;
    private int buttonSize;
    private int minimumSize;
    private int circleSpace;
    private int[] waveColors;
    private ColorFilter redFilter;
    private ColorFilter orangeFilter;
    private ValueAnimator[] fadeInAnimators;
    private ValueAnimator[] fadeOutAnimators;
    private Context context;
    private int flashLightMode = 0;
    private boolean isPad = false;

    @SuppressLint("NewApi")
    public LightWaveView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be stored before initWaves runs, because initWaves reads resources
        // through this field.
        this.context = context;
        marginBottom = getResources().getDimension(R.dimen.btn_power_marginbottom);
        buttonSize = (int)( getResources().getDimension(R.dimen.power_btn_background_size));
        minimumSize = buttonSize;

        // LightingColorFilter multiplies the colour by mul and then adds add. With mul 1, almost
        // nothing of the source colour survives, so the added colour sets the tint of the
        // alpha-only bitmaps.
        redFilter = new LightingColorFilter(1, 0xffff0000);
        orangeFilter = new LightingColorFilter(1, 0xffc016);
        initWaves();
    }

    public LightWaveView(Context context) {
        this(context, null);
    }

    private void initWaves() {
        Resources resources = context.getResources();
        circleSpace = (int)resources.getDimension(R.dimen.circle_space);
        isPad = resources.getBoolean(R.bool.isPad);
        if (isPad) {
            waveCount = 15;
            duration = 316;
            alphas = padAlphas;

            waveColors = new int[] {
                    0xffcc00, 0xffba00, 0xffb400, 0xff9e00, 0xff9e00, 0xff9e00, 0xff7f00, 0xff5c00,
                    0xff3c00, 0xff2200, 0xff0700, 0xd80000, 0xc50000, 0x8f0000, 0x8f0000, 0x8f0000
            };
            finalAlphas = padLevels;
            startDelays = new long[waveCount];
            endDelays = new long[waveCount];
            // The four innermost waves start together and all fade out at a fixed 1946 ms delay.
            for (int i = 0; i < 4; i++) {
                startDelays[i] = 0;
                endDelays[i] = 1946;
            }
            // Outer waves start later but end sooner. With 40 ms steps, wave 4 starts at 40 and
            // ends at 1226+40*10=1626, while wave 14 starts at 440 and ends at 1226.
            for (int i = 4; i < waveCount; i++) {
                startDelays[i] = padStepDuration * (i - 3);
                endDelays[i] = longDuration + padStepDuration * (waveCount - i - 1);
            }
        } else {
            waveCount = 10;
            duration = 580;
            alphas = phoneAlphas;
            waveColors = new int[] {
                    0xffcc00, 0xffaf00, 0xff9e00, 0xff7f00, 0xff5c00, 0xff3c00, 0xff2c00, 0xff1f00,
                    0xff0700, 0xd80000, 0xc50000, 0x8f0000
            };
            finalAlphas = phoneLevels;
            startDelays = new long[waveCount];
            endDelays = new long[waveCount];
            for (int i = 0; i < 4; i++) {
                startDelays[i] = 0;
                endDelays[i] = 1762;
            }
            // Phone timing: wave 4 starts at 67 ms and ends at 1226+67*5=1561, and wave 9 starts
            // at 402 and ends at 1226, so the outer waves are lit for the shortest time.
            for (int i = 4; i < waveCount; i++) {
                startDelays[i] = stepDuration * (i - 3);
                endDelays[i] = longDuration + stepDuration * (waveCount - i - 1);
            }
        }
        waves = new Wave[waveCount];
        fadeInDelays = new long[waveCount];
        fadeOutDelays = new long[waveCount];
        fadeInAnimators = new ValueAnimator[waveCount];
        fadeOutAnimators = new ValueAnimator[waveCount];
        // Each wave gets its own Wave, Paint and animator slot, and the paints must exist before
        // initPaint runs.
        for (int i = 0; i < waveCount; i++) {
            waves[i] = new Wave(resources, 1);
        }
        paints = new Paint[waveCount];
        for (int i = 0; i < waveCount; i++) {
            paints[i] = new Paint();
        }
        initPaint();
    }

    public final void initPaint() {
        Logger.debug(logTag, "initPaint, mPowerOnTag=", powerOn, ", mFlashLightMode=", flashLightMode);
        // When powered on, every paint gets the red or orange filter with powerOnAlphas, so only
        // waves 0 to 3 show (alphas 102, 76, 51, 25). When off, each wave gets a new filter from
        // waveColors and an alpha from finalAlphas; for example, phone wave 6 at 0.25 gives 63.
        for (int i = 0; i < waveCount; i++) {
            if (powerOn) {
                if (flashLightMode == 1) {
                    paints[i].setColorFilter(redFilter);
                } else {
                    paints[i].setColorFilter(orangeFilter);
                }
                paints[i].setAlpha((int) (255 * powerOnAlphas[i]));
            } else {
                ColorFilter colorFilter = new LightingColorFilter(1, waveColors[i]);
                paints[i].setColorFilter(colorFilter);
                paints[i].setAlpha((int) (255 * finalAlphas[i]));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // These are integer halves of the view's size, and the bitmaps are sized at twice these
        // values.
        centerX = (right - left)  / 2;
        centerY = (bottom - top) / 2;
        for (int i = 0; i < waveCount; i++) {
            waves[i].setCenterX(centerX);
            waves[i].setCenterY(centerY);
        }
        // createBitmaps does nothing when bitmaps already exist, so a later size change keeps the
        // old bitmaps unless recycleBitmaps runs first.
        createBitmaps();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds the bitmaps after recycleBitmaps, using the centre from the last layout.
        if (bitmaps == null) {
            createBitmaps();
        }
        for (int i = 0; i < waveCount; i++) {
            canvas.drawBitmap(bitmaps[i], 0, 0, paints[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored; the side is the button plus one circleSpace per wave on
        // each side. For example, buttonSize 100, circleSpace 20 and 10 waves give 2*(50+200)=500.
        int size = 2 * (buttonSize / 2 + circleSpace * waveCount);
        setMeasuredDimension(size, size);
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minimumSize;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return  buttonSize;
    }

    @SuppressLint("NewApi")
    private void createAnimators(ValueAnimator[] animators, long duration, float[] original, final float[] target,
            long[] delays) {
        // Builds one animator per wave running from original[i] to target[i], replacing whatever
        // the array held. Each update goes to a WaveUpdateListener that holds this view and the
        // wave index.
        int waveNum = (flashLightMode > 0 && waveCount == maxWaveCount) ? maxWaveCount : waveCount;
        for (int i = 0; i < waveNum; i++) {
            animators[i] = ValueAnimator.ofFloat(original[i], target[i]);

            animators[i].setDuration(duration);
            animators[i].setStartDelay(delays[i]);
            animators[i].setRepeatCount(0);
            animators[i].addUpdateListener(new WaveUpdateListener(this, i));
        }
    }

    public int cycleIndex = 0;
    private void prepareModeAnimation(long mode) {
        // shortDuration is the length of each fade, longDuration is the stagger between waves, and
        // delayUnit is the pause between the end of the fade-in and the start of the fade-out. Pad
        // uses shorter base values. These locals shadow the fields with the same names.
        long shortDuration = 133;
        long longDuration = 33;
        long delayUnit = 150;

        if (isPad) {
            shortDuration = 105;
            longDuration = 26;
            delayUnit = 120;
        }

        // Mode 2 is slower: on a phone it gives 177 ms fades, a 44 ms stagger and a 300 ms pause.
        // Mode 3 keeps the base values, and any mode not listed here does too.
        if (mode == 2L) {
            delayUnit *= 2;
            shortDuration = (long) (shortDuration / 0.75);
            longDuration = (long) (longDuration / 0.75);
        } else if (mode == 3L) {
            shortDuration = (long) (shortDuration / 1);
            longDuration = (long) (longDuration / 1);
            delayUnit = (long) (delayUnit / 1);
        } else if (mode == 4L) {
            // Mode 4 is faster; on a phone, 133/1.3 gives 102, 33/1.3 gives 25 and 150/1.3 gives
            // 115.
            shortDuration = (long) (shortDuration / 1.3);
            longDuration = (long) (longDuration / 1.3);
            delayUnit = (long) (delayUnit / 1.3);
        } else if (mode == 1L) {
            // Mode 1 cycles over nine calls. Calls 3 to 5 of each cycle (counting from 0) are
            // slowed by 2.1 (phone 279/69/315), and the rest are sped up by 1.22 (109/27/122).
            // cycleIndex is kept across calls.
            cycleIndex = cycleIndex % 9;
            if (cycleIndex >= 3 && cycleIndex <= 5) {
                shortDuration = (long) (shortDuration * 2.1);
                longDuration = (long) (longDuration * 2.1);
                delayUnit = (long) (delayUnit * 2.1);
            } else {
                shortDuration =  (long) (shortDuration / 1.22);
                longDuration = (long) (longDuration / 1.22);
                delayUnit = (long) (delayUnit / 1.22);
            }
            cycleIndex++;
        }
        for (int i = 0; i < waveCount; i++) {
            // Wave i fades in after i stagger steps and fades out after its fade-in plus the
            // pause. For mode 2 on a phone, wave 3 fades in at 132 and fades out at
            // 177+300+132=609.
            fadeInDelays[i] = i * longDuration;
            fadeOutDelays[i] = shortDuration + delayUnit + fadeInDelays[i];
        }

        // Both sets are started at once, and the fade-out delays keep each wave's two fades from
        // overlapping.
        createAnimators(fadeInAnimators, shortDuration, zeroAlphas, fullAlphas, fadeInDelays);
        startAnimators(fadeInAnimators);
        createAnimators(fadeOutAnimators, shortDuration, fullAlphas, zeroAlphas, fadeOutDelays);
        startAnimators(fadeOutAnimators);
    }

    @SuppressLint("NewApi")
    private void startPowerAnimation() {
        // Each wave rises from its power-on alpha to full and later falls back, using the start
        // and end delays set in initWaves.
        createAnimators(fadeInAnimators, duration, powerOnAlphas, fullAlphas, startDelays);
        startAnimators(fadeInAnimators);
        createAnimators(fadeOutAnimators, duration, fullAlphas, powerOnAlphas, endDelays);
        startAnimators(fadeOutAnimators);
    }

    @SuppressLint("NewApi")
    private void startAnimators(ValueAnimator[] animators) {
        int waveNum = (flashLightMode > 0 && waveCount == maxWaveCount) ? maxWaveCount : waveCount;
        for (int i = 0; i < waveNum; i++) {
            animators[i].start();
        }
    }

    @SuppressLint("NewApi")
    public final void stopAnimate() {
        int waveNum = (flashLightMode > 0 && waveCount == maxWaveCount) ? maxWaveCount : waveCount;
        // Cancels only after startAnimate has set animating, by which point createAnimators has
        // filled both arrays.
        if (animating) {
            for (int i = 0; i < waveNum; i++) {
                fadeInAnimators[i].cancel();
                fadeOutAnimators[i].cancel();
            }
            animating = false;
        }
    }

    public final void setPowerOn(boolean b) {
        Logger.debug(logTag, "setPowerOnTag=" + b, ", mPowerOnTag=", powerOn);
        // The paints are rebuilt only when the power state actually changes.
        if (powerOn != b) {
            powerOn = b;
            initPaint();
        }
    }

    @SuppressLint("NewApi")
    public final void startAnimate(long mode) {
        Logger.info(logTag, "startAnimate,  mode = " + mode);
        clearAnimation();
        // animating is set before the animators are built, so stopAnimate cancels them from here
        // on.
        animating = true;

        if (mode == 0L) {
            startPowerAnimation();
        } else {
            prepareModeAnimation(mode);
        }
    }

    public final void setFlashLightMode(int flashMode) {
        // The mode is only stored, and the colours change at the next initPaint, for example
        // through setPowerOn.
        flashLightMode = flashMode;
    }

    private Bitmap[] bitmaps = null;

    /**
     * After recycling, bitmaps is null, so the next onDraw or onLayout rebuilds them.
     */
    public final void recycleBitmaps() {
        if (bitmaps != null) {
            for (Bitmap b : bitmaps) {
                b.recycle();
            }
            bitmaps = null;
            Logger.debug(logTag, "recycleBitmaps");
        }
    }

    private void createBitmaps() {
        int waveNum = (flashLightMode > 0 && waveCount == maxWaveCount) ? maxWaveCount : waveCount;
        if (bitmaps == null) {
            // The bitmaps are built only when absent. Each is ALPHA_8 and holds only coverage, so
            // the colour comes from the paint's filter.
            bitmaps = new Bitmap[waveNum];
            float offset = buttonSize / 2;
            float width = 2 * centerX;
            for (int i = 0; i < waveNum; i++) {
                Bitmap bitmap = Bitmap.createBitmap((int)centerX * 2, (int)centerY * 2,
                        Bitmap.Config.ALPHA_8);
                Canvas c = new Canvas(bitmap);
                waves[i].setColor(targetColor);
                waves[i].setup(marginBottom,
                        (i + 1) * circleSpace + offset, i, width);
                waves[i].draw(c);
                bitmaps[i] = bitmap;
            }
            Logger.debug(logTag, "setTargetDrawable");
        }
    }

}
