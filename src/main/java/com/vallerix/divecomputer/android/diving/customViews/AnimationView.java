/*
 * Draws a translucent overlay across the whole view: a yellow outer ring and a faint filled inner
 * disc, then a black veil whose alpha comes from setBackgroundAlpha. The radii and alpha are
 * stored by the setters and read only in onDraw. The rings are centred on the session's animation
 * centre when one is set, and otherwise on the view centre.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Animation view that renders some kind of overpainting over the whole display
 */
public class AnimationView extends View {

	public int width;
	public int height;

	public float outerRadius = 0;
	public float innerRadius = 0;

	public Paint paint;

	public int backgroundAlpha = 0;

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		new Path();

		SessionHolder.getDivingSession();
		paint = new Paint();
	}

	/**
	 * Maps a size from a 414-unit-high reference onto the view, using the height capped at width ×
	 * 414/737 so the reference aspect is kept. Example: on a 1600×828 view the cap is 898.8, so
	 * the height of 828 is used and scale(1) = 828 / 414 = 2.
	 */
	public float scale(float base) {
		float maxWidth;
		if (height > width * 0.56173676f) {
			maxWidth = width * 0.56173676f;
		} else {
			maxWidth = height;
		}
		
		return base / 414 * maxWidth;
	}
	
	public void drawBackground(Canvas canvas) {
		if(backgroundAlpha <= 0)
			return;
		
		paint.setColor(Color.BLACK);
		paint.setAlpha(backgroundAlpha);
		canvas.drawRect(0, 0, width, height, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw rings
		drawRings(canvas);
		
		// draw the background in front of the rings
		drawBackground(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setBackgroundAlpha(int alpha) {
		backgroundAlpha = alpha;
	}

	public void setInnerRadius(float radius) {
		innerRadius = radius;
	}

	public void setOuterRadius(float radius) {
		outerRadius = radius;
	}

	public void drawRings(Canvas canvas) {
		if(innerRadius == 0 && outerRadius == 0)
			return;
		
		// draw rings
		paint.setAlpha(100);
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(scale(1));
		paint.setStyle(Paint.Style.STROKE);

		float locx = width / 2.0f;
		float locy = height / 2.0f;

		boolean useSensorPosition = SessionHolder.getDivingSession() != null;
		if(useSensorPosition){
			PointF sensorLocation = SessionHolder.getDivingSession().getAnimationCenter();

			// The session position replaces the view centre only when both coordinates are
			// non-zero; a zero on either axis falls back to the centre.
			if(sensorLocation.x != 0 && sensorLocation.y != 0){
				locx = sensorLocation.x;
				locy = sensorLocation.y;
			}
		}

		canvas.drawCircle(locx, locy, scale(outerRadius), paint);	

		paint.setAlpha(50);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(locx, locy, scale(innerRadius), paint);
	}
}
