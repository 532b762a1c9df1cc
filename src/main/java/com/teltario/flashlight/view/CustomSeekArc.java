/*
 * Draws a circular seek bar: a background arc over sweepAngle, a progress arc covering
 * progress/max of that sweep, and a thumb drawable at the progress end. initialize reads layout
 * attributes, clamps them and derives sweepProgress. onMeasure fixes the size, arc rectangle,
 * center, thumb offset and dead-zone radius. Touches that start on a ring around the arc go
 * through handleTouch into updateProgress, which notifies the ProgressListener, recomputes the
 * thumb position and redraws.
 */
package com.teltario.flashlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.flashlight.R;
import com.teltario.flashlight.util.Logger;
import com.teltario.flashlight.StyleableAttrs;

public class CustomSeekArc extends View {
	private static final String TAG = CustomSeekArc.class.getSimpleName();

	private Paint backgroundPaint, progressPaint;
	private int backgroundWidth = 2;
	private int progressWidth = 4;

	private int max = 100;
	public int progress = 0;
	private int baseSize;
	private int centerX, centerY;

	private int startAngle = 0;
	private int sweepAngle = 360;
	private int rotation = 0;

	private int radius = 0;
	/**
	 * Thumb offset from the center. onDraw translates by center minus this offset, so an angle of
	 * 90 degrees gives (0, radius) and puts the thumb at the top of the circle.
	 */
	private int thumbX, thumbY;
	private int padding = 0;

	private float extraPadding = 0;
	/**
	 * Touches closer to the center than this are ignored by handleTouch.
	 */
	private float touchRadius;
	/**
	 * Length of the progress arc in degrees. For example, progress 50 with max 100 and sweep 360
	 * gives 180.
	 */
	private float sweepProgress = 0;

	private Drawable thumb;
	private ProgressListener listener;
	private RectF arcRect = new RectF();

	private boolean roundCap = false;
	private boolean thumbInside = true;
	private boolean clockwise = true;

	public CustomSeekArc(Context context) {
		super(context);
		initialize(context, null, 0);
	}

	public CustomSeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public CustomSeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	private void initialize(Context context, AttributeSet attrs, int defStyle) {

		setThumbResource(R.drawable.point_light);

		if (attrs != null) {
			TypedArray svAttrs = context.obtainStyledAttributes(attrs,
					StyleableAttrs.CUSTOM_SEEK_ARC, defStyle, 0);
			max = svAttrs.getInteger(2, max);
			progress = svAttrs.getInteger(5, progress);
			progressWidth = (int) svAttrs.getDimension(3, progressWidth);
			backgroundWidth = (int) svAttrs.getDimension(4, backgroundWidth);
			startAngle = svAttrs.getInt(7, startAngle);
			sweepAngle = svAttrs.getInt(8, sweepAngle);
			rotation = svAttrs.getInt(6, rotation);
			roundCap = svAttrs.getBoolean(11, roundCap);
			thumbInside = svAttrs.getBoolean(12, thumbInside);
			clockwise = svAttrs.getBoolean(13, clockwise);
			svAttrs.recycle();
		}

		// Progress is limited to [0, max] and the sweep to [0, 360]. A startAngle outside [0, 360]
		// resets to 0 rather than being clamped; for example, 400 becomes 0.
		progress = (progress > max) ? max : progress;
		progress = (progress < 0) ? 0 : progress;
		sweepAngle = (sweepAngle > 360) ? 360 : sweepAngle;
		sweepAngle = (sweepAngle < 0) ? 0 : sweepAngle;
		startAngle = (startAngle > 360) ? 0 : startAngle;
		startAngle = (startAngle < 0) ? 0 : startAngle;
		sweepProgress = ((float) progress / (float) max) * sweepAngle;

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(backgroundWidth);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressWidth);

		if (roundCap) {
			backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
		}

		baseSize = (int) getResources().getDimension(
				R.dimen.power_btn_background_size);
		padding = 0;
		extraPadding = 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onDraw(Canvas canvas) {
		// A counter-clockwise bar is drawn mirrored around the arc center, and this mirroring also
		// flips the thumb position.
		if (!clockwise) {
			canvas.scale(-1, 1, arcRect.centerX(), arcRect.centerY());
		}

		// Canvas angles start at 3 o'clock, so subtracting 90 makes angle 0 start at 12 o'clock.
		// For example, with startAngle 0 and rotation 0, drawing starts at -90.
		int start = startAngle - 90 + rotation;

		canvas.drawArc(arcRect, start, sweepAngle, false, backgroundPaint);
		canvas.drawArc(arcRect, start, sweepProgress, false, progressPaint);

		canvas.translate(centerX - thumbX, centerY - thumbY);
		thumb.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		int height = getSuggestedMinimumHeight();

		float top = 0;
		float left = 0;

		int arcDiameter = 0;

		// centerX comes from the height and centerY from the width. Both minimum sizes are the
		// same value, so the center lies on the square's diagonal.
		centerX = (int) (height * 0.5f);
		centerY = (int) (width * 0.5f + (extraPadding / 2));
		// The arc size comes from the arc_radius dimension, not from the view size, and top/left
		// center it in the square.
		arcDiameter = (int) (2 * getResources().getDimension(R.dimen.arc_radius));

		radius = arcDiameter / 2;
		top = width / 2 - (arcDiameter / 2) + extraPadding / 2;
		left = height / 2 - (arcDiameter / 2);

		arcRect.set(left, top, left + arcDiameter, top + arcDiameter);

		int arcStart = (int) sweepProgress + startAngle + rotation + 90;
		thumbX = (int) (radius * Math.cos(Math.toRadians(arcStart)));
		thumbY = (int) (radius * Math.sin(Math.toRadians(arcStart)));

		int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;

		// With the thumb inside, the dead zone is a quarter of the radius; otherwise it is the
		// radius minus the smaller half-side of the thumb.
		if (thumbInside) {
			touchRadius = radius / 4.0f;
		} else {
			touchRadius = radius - Math.min(thumbHalfWidth, thumbHalfHeight);
		}

		// The raw sizes are passed as measure specs. With no mode bits set, they read as
		// UNSPECIFIED, so View.onMeasure settles on the suggested minimum and the view stays a
		// baseSize square whatever its parent offers.
		super.onMeasure(width, height);
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return (int) (baseSize + padding * 2 + extraPadding);
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return (int) (baseSize + padding * 2 + extraPadding);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x_ = event.getX();
			float y_ = event.getY();

			float cenX_ = arcRect.centerX();
			float cenY_ = arcRect.centerY();
			float arcRadius = arcRect.width() / 2;

			float TOUCH_WIDTH = 50;

			// A touch is accepted only within 50 px on either side of the arc. For example, with
			// an arc radius of 100, the distance from the center must be between 50 and 150.
			// Returning false on the down event means the view gets no move events for that
			// gesture.
			boolean inTurnRegion = Math.pow(x_ - cenX_, 2)
					+ Math.pow(y_ - cenY_, 2) <= Math.pow(arcRadius
					+ TOUCH_WIDTH, 2)
					&& Math.pow(x_ - cenX_, 2) + Math.pow(y_ - cenY_, 2) >= Math
					.pow(arcRadius - TOUCH_WIDTH, 2);

			if (!inTurnRegion) {
				return false;
			}
			handleTouch(event);
			break;

		case MotionEvent.ACTION_MOVE:
			handleTouch(event);
			break;

		case MotionEvent.ACTION_UP:
			setPressed(false);
			break;

		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}

		return true;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Passes the view's pressed state to a stateful thumb, so it can change its look while
		// being dragged.
		if (thumb != null) {
			if (thumb.isStateful()) {
				int[] state = getDrawableState();
				thumb.setState(state);
			}
		}

		invalidate();
	}

	private void handleTouch(MotionEvent event) {

		int progress = -1;
		float x = event.getX();
		float y = event.getY();

		float insideCircleRadius = (float) Math.sqrt((x - centerX)
				* (x - centerX) + (y - centerY) * (y - centerY));

		boolean inDeadZone = insideCircleRadius < touchRadius;

		if (!inDeadZone) {
			setPressed(true);
			float x_ = event.getX();
			float y_ = event.getY();

			x_ -= centerX;
			y_ -= centerY;

			if (!clockwise)
				x_ = -x_;

			// atan2 measures from 3 o'clock, and with y pointing down it grows clockwise. Adding
			// π/2 moves zero to 12 o'clock, the rotation is removed, and negative angles wrap into
			// [0, 2π). For example, a touch straight right of the center with no rotation gives 90
			// degrees; with startAngle 0, sweep 360 and max 100, that is progress 25.
			double touchAngle = Math.atan2(y_, x_) + Math.PI / 2
					- Math.toRadians(rotation);
			touchAngle = touchAngle < 0 ? touchAngle + Math.PI * 2 : touchAngle;
			touchAngle = Math.toDegrees(touchAngle);

			touchAngle = (touchAngle - startAngle) * ((float) max / sweepAngle);
			progress = (int) Math.round(touchAngle);

			// Values outside [0, max] become -1, which updateProgress ignores, so touches beyond
			// the arc's ends leave progress unchanged.
			progress = (progress < 0) ? -1 : progress;
			progress = (progress > max) ? -1 : progress;

			if (this.progress != progress) {
				updateProgress(progress, true);
			}
		}
	}

	private void updateProgress(int progress, boolean fromUser) {
		if (progress == -1) {
			return;
		}
		// The listener is called before clamping, both for touch input and for setProgress.
		if (listener != null) {
			listener.onProgressChanged(progress);
		}
		progress = (progress > max) ? max : progress;
		progress = (this.progress < 0) ? 0 : progress;

		this.progress = progress;
		sweepProgress = ((float) progress / (float) max) * sweepAngle;
		Logger.debug(TAG, "mMax = " + max + ", mProgress = " + this.progress + ", mSweepAngle =" + sweepAngle + ", mProgressSweep = " + sweepProgress);
		// Uses the same angle formula as onMeasure, reduced modulo 360, to move the thumb to the
		// new end of the progress arc.
		int arcStart = (int) (startAngle + sweepProgress + rotation + 90) % 360;

		thumbX = (int) (radius * Math.cos(Math.toRadians(arcStart)));
		thumbY = (int) (radius * Math.sin(Math.toRadians(arcStart)));
		invalidate();
	}

	public final void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	public final void setProgress(int progress) {
		updateProgress(progress, false);
	}

	// color
	public final void setColors(int background, int progress) {
		backgroundPaint.setColor(background);
		progressPaint.setColor(progress);
	}

	public final void setThumbResource(int resourceId) {
		thumb = getResources().getDrawable(resourceId);
		int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;
		// Bounds are centered on the origin, so the translate in onDraw puts the thumb's center on
		// the arc point.
		thumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth,
				thumbHalfHeight);
	}

	/**
	 * The thumb must be a GradientDrawable; any other drawable makes this cast throw
	 * ClassCastException.
	 */
	public final void setThumbColor(int color) {
		((GradientDrawable) thumb).setColor(color);
	}

}
