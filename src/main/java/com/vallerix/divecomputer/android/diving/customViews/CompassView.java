/*
 * Draws the heading readout and one of two orientation displays, chosen each frame by the
 * session's display style. Style 0 shows a dial bitmap rotated by the heading plus a tilt
 * indicator; any other style shows a fixed mini compass with a rotating pointer. Positions and
 * sizes are given in a 737×414 reference layout. scaleWidth and scaleHeight stretch each axis to
 * the view, while scaleRadius and scaleDial cap the axes to keep the reference aspect, so round
 * images stay round. Bitmaps are rebuilt on every non-zero size change, and lock with bitmapsReady
 * keeps onDraw away from them during the swap.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.Locale;

/**
 * Compass view class
 */
public class CompassView extends View {

	public Paint paint;
	/**
	 * Taken once at construction and dereferenced in onDraw without a check, so a session must
	 * exist before this view is created.
	 */
	public SharedDivingSession session;

	public int width = 0;
	public int height = 0;

	/**
	 * The bitmaps sometimes get recycled while the view is being drawn, this
	 * causes problems, so always lock this object before using them.
	 */
	public final Object lock = new Object();

	/**
	 * boolean to make sure I don't try to render while bitmaps not ready
	 */
	public boolean bitmapsReady = true;

	/**
	 * Reused on each dial draw to hold the two tilt circles whose clips limit the filled overlap.
	 */
	public Path myPath;
	public Path rightCirclePath;

	/*
	 * All bitmaps used
	 */
	/**
	 * Scaled compass bitmap used in compass mode
	 */
	public Bitmap compassBitmap = null;
	/**
	 * Mini compass point used in arrow mode
	 */
	public Bitmap miniCompassBitmap = null;
	public Bitmap pointBitmap = null;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = context.getApplicationContext().getResources();

		paint = new Paint();

		// set the same values as text view in xml
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		session = SessionHolder.getDivingSession();

		myPath = new Path();
		rightCirclePath = new Path();
	}

	/**
	 * Redraws the dial with the session's latest heading and tilt. May be called from any thread.
	 */
	public void updateCompassView() {
		postInvalidate();
	}

	/**
	 * Clears bitmapsReady under the lock before recycling, so a draw that takes the lock
	 * afterwards returns instead of touching recycled bitmaps; the fields are left null so
	 * loadBitmaps rebuilds each one.
	 */
	public void recycleBitmaps() {
		synchronized (lock) {
			bitmapsReady = false;
		}

		if (compassBitmap != null) {
			compassBitmap.recycle();
			compassBitmap = null;
		}

		if (miniCompassBitmap != null) {
			miniCompassBitmap.recycle();
			miniCompassBitmap = null;
		}

		if (pointBitmap != null) {
			pointBitmap.recycle();
			pointBitmap = null;
		}
	}

	/**
	 * Loads all the bitmaps for easier compass drawing
	 */
	public final void loadBitmaps() {
		// Split up into different sections so if only 1 has been recycled we
		// don't have to reload them all
		Resources resources = getResources();

		if (compassBitmap == null) {
			Bitmap compassBitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.compass);

			// Width follows scaleRadius and height follows scaleDial. On a 1600×828 view the width
			// is capped at 1474, so 218.8 and 218.5 reference units both become 437 pixels.
			compassBitmap = Bitmap.createScaledBitmap(compassBitmapTmp, (int) scaleRadius(218.8f),
					(int) scaleDial(218.5f), true);

			// createScaledBitmap can hand back the source bitmap when no resize is needed, so the
			// decoded copy is recycled only when a new one was made.
			if (!compassBitmap.equals(compassBitmapTmp))
				compassBitmapTmp.recycle();
		}

		if (miniCompassBitmap == null) {
			Bitmap miniCompassBitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.compass_mini);
			miniCompassBitmap = Bitmap.createScaledBitmap(miniCompassBitmapTmp, (int) scaleRadius(73.0f),
					(int) scaleDial(73.0f), true);

			if (!miniCompassBitmap.equals(miniCompassBitmapTmp))
				miniCompassBitmapTmp.recycle();
		}

		if (pointBitmap == null) {
			Bitmap pointBitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.compass_mini_point);
			pointBitmap = Bitmap.createScaledBitmap(pointBitmapTmp, (int) scaleRadius(23.05f),
					(int) scaleDial(19.99f), true);

			if (!pointBitmap.equals(pointBitmapTmp))
				pointBitmapTmp.recycle();
		}

		// Only set the ready value to true if *all* bitmaps are set correctly
		synchronized (lock) {
			// Reached only if every decode and scale above returned, so a failure after
			// recycleBitmaps leaves drawing disabled.
			bitmapsReady = true;
		}
	}

	// The base points assume this size
	private float originWidth = 737.0f;

	/**
	 * Converts a horizontal reference size using the width capped at height × 737/414, so a view
	 * wider than the reference aspect does not stretch round shapes.
	 */
	public float scaleRadius(float base) {
		float maxWidth;

		if (width > height * 1.7801932f) {
			maxWidth = height * 1.7801932f;
		} else {
			maxWidth = width;
		}

		return base / originWidth * maxWidth;
	}

	private float originHeight = 414.0f;

	/**
	 * Vertical counterpart of scaleRadius: the height is capped at width × 414/737.
	 */
	public float scaleDial(float base) {
		float maxHeight;
		if (height > width * 0.56173676f) {
			maxHeight = width * 0.56173676f;
		} else {
			maxHeight = height;
		}

		return base / originHeight * maxHeight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Don't draw anything while the compass is hidden
		if(session.isCompassHidden())
			return;

		// Before the first size change the scale factors are zero and no bitmaps have been loaded.
		if (width == 0 || height == 0)
			return;

		synchronized (lock) {
			// Don't draw if bitmaps aren't ready yet
			if (!bitmapsReady)
				return;

			int orientationStyle = session.getOrientationDisplayStyle();
			if (orientationStyle == 0) {
				// compass style
				drawDegreesRight(canvas);
				drawDial(canvas);
			} else {
				// arrow style
				drawDegreesLeft(canvas);
				drawPointers(canvas);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;

		// A zero size would ask createScaledBitmap for zero-pixel bitmaps, which it rejects, so
		// reloading waits for a real size.
		if (w != 0 && h != 0) {
			recycleBitmaps();
			loadBitmaps();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public float scaleWidth(float base) {
		return base / originWidth * width;
	}

	public void drawDegreesRight(Canvas canvas) {
		float x = scaleWidth(627.59997559f);
		float y = scaleHeight(60.95000076f);

		// Converts the heading to the displayed value. A heading of 90.7 truncates to 90 and shows
		// 270; 0 gives 360 % 360 = 0; -30 gives 390 % 360 = 30. The value is padded to three
		// digits with a degree sign, as in 000°.
		int degrees = Math.abs(360 - (int) session.getHeading()) % 360;

		String text = String.format(Locale.ENGLISH, "%03d%c", degrees, (char) 0x00B0);

		// set paint for degree text
		paint.setTextSize(scaleDial(35.65f));
		paint.setColor(Color.argb(0xFF, 255, 255, 255));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.RIGHT);

		canvas.drawText(text, x, y, paint);
	}

	public void drawDegreesLeft(Canvas canvas) {
		float x = scaleWidth(564.26f);
		float y = scaleHeight(46.75f);

		int degrees = Math.abs(360 - (int) session.getHeading()) % 360;

		String text = String.format(Locale.ENGLISH, "%03d%c", degrees, (char) 0x00B0);

		// set paint for degree text
		paint.setTextSize(scaleDial(27.6f));
		paint.setColor(Color.argb(0xFF, 255, 255, 255));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);

		canvas.drawText(text, x, y, paint);
	}

	public void drawDial(Canvas canvas) {
		float centerX = scaleWidth(560.2121f);
		float centerY = scaleHeight(224.5835f);
		float left = centerX - scaleRadius(109.95209f);
		float top = centerY - scaleDial(109.24999f);

		// rotate the image within this canvas
		float rotation = session.getHeading();
		// Only the dial bitmap is rotated; restoring keeps the fixed mark, labels and tilt circles
		// in screen orientation.
		canvas.save();
		canvas.rotate(rotation, centerX, centerY);
		canvas.drawBitmap(compassBitmap, left, top, paint);
		canvas.restore();

		paint.setColor(Color.argb(0xFF, 255, 255, 255));

		// A 4-unit-wide, 20-unit-tall mark centred on the dial's x, which does not rotate with the
		// heading.
		left = centerX - scaleRadius(2.0f);
		top = scaleHeight(115.3335f);
		float right = left + scaleRadius(4);
		float bottom = top + scaleDial(20.0f);

		canvas.drawRect(left, top, right, bottom, paint);

		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(scaleDial(20));
		paint.setColor(Color.argb(0xFF, 255, 255, 255));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);

		// north
		float radialDistance = scaleRadius(131);
		// Each label sits 131 units from the centre at its compass angle minus the heading,
		// measured anticlockwise from the right with y flipped for the screen. With heading 0,
		// north is at 90° and lands straight above the centre; with heading 90 it moves to 0°, on
		// the right side.
		double radians = (90 - rotation) * 3.14159f / 180.0f;
		float xNorth = radialDistance * (float) Math.cos(radians) + centerX;
		float yNorth = centerY - scaleDial(131) * (float) Math.sin(radians);

		canvas.drawText("0", xNorth, yNorth + scaleDial(10.0f), paint);

		// east
		radialDistance = scaleRadius(131);
		radians = (0 - rotation) * 3.14159f / 180.0f;
		float xEast = radialDistance * (float) Math.cos(radians) + centerX;
		float yEast = centerY - scaleDial(131) * (float) Math.sin(radians);
		canvas.drawText("90", xEast, yEast + scaleDial(10.0f), paint);

		// south
		radialDistance = scaleRadius(131);
		radians = (270 - rotation) * 3.14159f / 180.0f;
		float xSouth = radialDistance * (float) Math.cos(radians) + centerX;
		float ySouth = centerY - scaleDial(131) * (float) Math.sin(radians);
		canvas.drawText("180", xSouth, ySouth + scaleDial(10.0f), paint);

		// west
		radialDistance = scaleRadius(131);
		radians = (180 - rotation) * 3.14159f / 180.0f;
		float xWest = radialDistance * (float) Math.cos(radians) + centerX;
		float yWest = centerY - scaleDial(131) * (float) Math.sin(radians);
		canvas.drawText("270", xWest, yWest + scaleDial(10.0f), paint);

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(0xFF, 255, 255, 255));

		// Two circles mirrored about the centre, each offset by tilt × 8 reference units, so their
		// overlap shrinks as the tilt grows.
		float c1x = centerX + (scaleRadius(session.getTiltX() * 8.0f));
		float c1y = centerY + (scaleDial(session.getTiltY() * 8.0f));
		float c2x = centerX - (scaleRadius(session.getTiltX() * 8.0f));
		float c2y = centerY - (scaleDial(session.getTiltY() * 8.0f));

		float radius = scaleRadius(37) / 2.0f;

		canvas.drawCircle(c1x, c1y, radius, paint);
		canvas.drawCircle(c2x, c2y, radius, paint);

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(0xFF, 0x28, 0xA7, 0xE1));

		// left circle
		myPath.reset();
		myPath.addCircle(c2x, c2y, radius, Path.Direction.CW);
		// Intersecting both circle clips limits drawPaint to their overlap. At zero tilt the blue
		// fills the whole circle. With the 18.5-unit radius and centres 16 × tilt apart along x,
		// the blue vanishes once tiltX reaches 2.3125 with no y tilt.
		canvas.clipPath(myPath);

		// right circle
		rightCirclePath.reset();
		rightCirclePath.addCircle(c1x, c1y, radius, Path.Direction.CW);
		canvas.clipPath(rightCirclePath, Region.Op.INTERSECT);

		// fill the area within clip region
		canvas.drawPaint(paint);
	}

	public float scaleHeight(float base) {
		return base / originHeight * height;
	}

	public void drawPointers(Canvas canvas) {
		float miniLeft = scaleWidth(630);
		float miniTop = scaleHeight(14);
		float pointLeft = scaleWidth(654f);
		float pointTop = scaleHeight(21.75f);
		float pointCenterX = scaleWidth(666.50000000f);
		float pointCenterY = scaleHeight(50.50000000f);
		float rotation = session.getHeading();

		// draw mini compass
		canvas.drawBitmap(miniCompassBitmap, miniLeft, miniTop, null);

		// rotate the image within this canvas
		canvas.save();
		canvas.rotate(rotation, pointCenterX, pointCenterY);
		canvas.drawBitmap(pointBitmap, pointLeft, pointTop, null);
		canvas.restore();
	}
}
