/*
 * The setters clamp and store values and then invalidate. onDraw scales the arc and the text from
 * the shorter side of the view, and onTouchEvent maps each move through valueAt and reports it to
 * the listener. setCurrentValues keeps the current value between 0 and maxValues, and setMaxValues
 * calls it too, so a lower maximum pulls the value down.
 */
package com.quadavio.tr.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An arc of the current value against the maximum, with the current value and the sub (room)
 * value as text. A drag along the arc sets the current value within 0 to max, in half steps.
 */
public class ColorArcProgressBar extends View {
	/**
	 * Angles are in degrees, clockwise from the positive x axis as Canvas measures them: the arc
	 * starts at lower left and ends at lower right, leaving a 90° gap at the bottom.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	/**
	 * 30 until setMaxValues is called.
	 */
	private float maxValues = 30;
	private float currentValues;
	/**
	 * Only drawn as text; it is not clamped and does not move the arc.
	 */
	private float subCurrentValues;
	private OnSeekArcChangeListener mListener;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public interface OnSeekArcChangeListener {
		void onStartTrackingTouch(ColorArcProgressBar seekArc);

		void onProgressChanged(ColorArcProgressBar seekArc, float progress, boolean fromUser);

		void onStopTrackingTouch(ColorArcProgressBar seekArc);
	}

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		mListener = listener;
	}

	public void setMaxValues(float maxValues) {
		this.maxValues = maxValues;
		setCurrentValues(currentValues);
	}

	public void setCurrentValues(float currentValues) {
		// Example: with max 30, a value of 34 becomes 30 and -2 becomes 0.
		this.currentValues = Math.max(0, Math.min(currentValues, maxValues));
		invalidate();
	}

	public float getCurrentValues() {
		return currentValues;
	}

	public void setSubCurrentValues(float subCurrentValues) {
		this.subCurrentValues = subCurrentValues;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Example: a 600 by 480 view gives size 480 and stroke 40, so the arc square runs from 40
		// to 440 and is then shifted 60 to the right to centre it.
		float stroke = size / 12;
		arcPaint.setStrokeWidth(stroke);
		arcRect.set(stroke, stroke, size - stroke, size - stroke);
		arcRect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		arcPaint.setColor(Color.argb(90, 255, 255, 255));
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		arcPaint.setColor(Color.rgb(255, 152, 0));
		// Example: a value of 15 out of 30 sweeps 135° of the 270.
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * currentValues / maxValues, false, arcPaint);

		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		textPaint.setTextSize(size / 5);
		// String.format uses the default locale, so the decimal separator may be a comma.
		canvas.drawText(String.format("%.1f°C", currentValues), cx, cy, textPaint);
		textPaint.setTextSize(size / 14);
		canvas.drawText(String.format("Room %.1f°C", subCurrentValues), cx, cy + size / 6, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only moves change the value; a tap without movement starts and stops tracking
				// but leaves the value as it was.
				setCurrentValues(valueAt(event.getX(), event.getY()));
				if (mListener != null) {
					mListener.onProgressChanged(this, currentValues, true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
			default:
				break;
		}
		// Returning true for every event keeps the following moves and the final up coming to this
		// view.
		return true;
	}

	/**
	 * The value at a touch point, from its angle around the centre; the gap below snaps to the
	 * nearer end.
	 */
	private float valueAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		// Adding 720 keeps the dividend positive, because atan2 gives -180 to 180. Example: a
		// point straight below the centre gives angle 90 and along 315, which is in the gap and
		// not above 315, so it snaps to 270, the maximum.
		double along = (angle - START_ANGLE + 720) % 360;
		if (along > SWEEP_ANGLE) {
			along = along > (360 + SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
		}
		// Doubling, rounding and halving gives half steps: along 225 with max 30 gives 225/270*60
		// = 50, so the value is 25.0.
		return Math.round(along / SWEEP_ANGLE * maxValues * 2) / 2f;
	}
}
