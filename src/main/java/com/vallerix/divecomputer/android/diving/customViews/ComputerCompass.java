/*
 * Paints a dive computer screen from the shared diving session: dive time, a
 * no-decompression-limit ring with its minutes, the oxygen mix, the water temperature, the depth
 * readout with a vertical scale and diver marker, and the battery and connection state. onDraw
 * reads fresh session values each frame, and updateCompass requests a redraw. onSizeChanged stores
 * the view size, then recycles and rebuilds the scaled bitmaps. The ready flag, guarded by lock,
 * is cleared before bitmaps are recycled and set only after they are reloaded, so onDraw skips
 * frames in between. All positions are given in a 737 by 414 design space and scaled to the view;
 * in simulation mode, dragging the diver marker sets the simulated depth.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.Locale;

public class ComputerCompass extends View {

	/**
	 * An 8-pixel-on, 2-pixel-off dash pattern, used both for the segmented NDL ring and for the
	 * dashed touch box drawn in simulation mode.
	 */
	public DashPathEffect dash;

	public Resources resources;
	/**
	 * Reused on every frame to hold the bounds of the NDL ring, so no rectangle is allocated per
	 * draw.
	 */
	public RectF arcRect;
	/**
	 * One Paint is shared by all draw methods. Each method sets what it needs, but unset
	 * attributes carry over from the previous method; for example, anti-aliasing is switched off
	 * at the end of drawDepthReadout and stays off for the next frame.
	 */
	public Paint paint;

	/**
	 * View size in pixels. Both are zero until the first onSizeChanged, and every scale helper
	 * multiplies by them.
	 */
	public int width;
	public int height;

	public Bitmap mDiverSymbolBitmap = null;
	public Bitmap mBatteryLineBitmap = null;
	public Bitmap mBatteryCoverBitmap = null;
	public Bitmap mDepthIndicatorBitmap = null;
	public Bitmap miniStateConnectedIcon = null;
	public Bitmap miniStateDisconnectedIcon = null;

	/**
	 * Guards ready. onDraw holds it for the whole frame, so recycleBitmaps cannot clear the flag
	 * partway through a frame.
	 */
	public final Object lock = new Object();
	public boolean ready = true;

	/**
	 * Hit box of the diver marker in view pixels. It is written by drawDepthReadout only in
	 * simulation mode and read by onTouchEvent with 10 pixels of slack on each side.
	 */
	public float touchLeft = 0;
	public float touchRight = 0;
	public float touchTop = 0;
	public float touchBottom = 0;
	public boolean dragging = false;

	public SharedDivingSession session;

	/**
	 * The session is fetched once here, and all draw and touch code assumes it is non-null.
	 */
	public ComputerCompass(Context context, AttributeSet attrs) {
		super(context, attrs);

		Context appContext = context.getApplicationContext();
		resources = appContext.getResources();

		paint = new Paint();

		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);

		Path arcPath = new Path();
		arcRect = new RectF();

		dash = new DashPathEffect(new float[] { 8, 2 }, 0);

		Rect bounds = new Rect();

		session = SessionHolder.getDivingSession();
	}

	/**
	 * Maps a design x value (0 to 737) to pixels. With a width of 1474, scaleX(155) returns 310.
	 */
	public float scaleX(float value) {
		return value / 737 * width;
	}

	/**
	 * Maps a design y value (0 to 414) to pixels. With a height of 828, scaleY(36) returns 72.
	 */
	public float scaleY(float value) {
		return value / 414 * height;
	}

	/**
	 * 1.7801932 is 737/414, the design aspect ratio. When the view is wider than that ratio, the
	 * horizontal scale follows the height instead, so shapes do not stretch. With width 2000 and
	 * height 414, the target width becomes 737 and scaleXCapped(10) returns 10.
	 */
	public float scaleXCapped(float value) {
		float targetWidth = width;
		int scaleTarget = 737;

		if (width > height * 1.7801932f) {
			targetWidth = height * 1.7801932f;
		}

		return value / scaleTarget * targetWidth;
	}

	/**
	 * 0.56173676 is 414/737. When the view is taller than the design ratio, the effective height
	 * is capped to the width times this ratio. With width 737 and height 800, the target height is
	 * 414.
	 */
	public float scaleYCapped(float value) {
		float targetHeight = height;
		int scaleTarget = 414;

		if (height > width * 0.56173676f) {
			targetHeight = width * 0.56173676f;
		}

		return value / scaleTarget * targetHeight;
	}

	public void drawTemperatureUnit(Canvas canvas) {
		String temperatureText;

		float valueTextSize = scaleY(36);
		float valueX = scaleX(155);
		// drawText places text by its baseline, so the text size is added to the top offset to put
		// the top of the glyphs at design y 25.3.
		float valueY = scaleY(3 + 22.3f) + valueTextSize;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(valueTextSize);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		// The session value is shown directly when metric and converted to Fahrenheit otherwise.
		float tempUnitSwitch = session.isMetric() ? session.getWaterTemperature()
				: AppUtils.toFahrenheit(session.getWaterTemperature());
		// The cast truncates toward zero before padding to two digits, so 7.8 degrees prints as
		// "/07".
		temperatureText = String.format(Locale.ENGLISH, "/%02d", (int) tempUnitSwitch);

		canvas.drawText(temperatureText, valueX, valueY, paint);

		valueTextSize = scaleY(18);
		valueX = scaleX(212);
		valueY = scaleY(41.4f) + valueTextSize;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(valueTextSize);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		temperatureText = session.isMetric() ? "°C" : "°F";

		canvas.drawText(temperatureText, valueX, valueY, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// No drawing happens while the session is paused or before the view has a size.
		if (session.isPaused()) {
			return;
		}

		if (this.width == 0 || this.height == 0) {
			return;
		}

		synchronized (lock) {
			if (!ready) {
				return;
			}

			// The draw order matters because they share one Paint. drawDepthGauge and
			// drawDepthReadout reset it partway through, and the later methods set their own style
			// afterwards.
			drawDiveTime(canvas);
			drawDepthGauge(canvas);
			drawTimeTotal(canvas);
			drawTemperatureUnit(canvas);
			drawDepthReadout(canvas);
		}
	}

	@Override
	public void onSizeChanged(int width, int height, int oldw, int oldh) {
		// The fields are stored first because loadBitmaps sizes every bitmap through the scale
		// helpers, which read width and height.
		this.width = width;
		this.height = height;

		// At zero size, the scaled bitmap dimensions would be zero, which
		// Bitmap.createScaledBitmap rejects, so reloading waits for a real size.
		if (width != 0 && height != 0) {
			recycleBitmaps();
			loadBitmaps();
		}

		super.onSizeChanged(width, height, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside simulation, touches are not processed; the current dragging value is returned
		// unchanged.
		if (!session.isSimulation()) {
			return dragging;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 터치하면 드래깅을 true로 한다.
			if (event.getX() >= touchLeft - 10f
					&& event.getX() <= touchRight + 10f
					&& event.getY() >= touchTop - 10f
					&& event.getY() <= touchBottom + 10f) {
				// A drag starts only when the press lands in the marker box recorded during the
				// last simulated frame. Returning false on other presses means the view receives
				// no further events for that gesture.
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 드래깅을 하고 터치했다 떼면 드래깅을 false로 한다.
			dragging = false;

			break;
		case MotionEvent.ACTION_MOVE:
			// 드래깅을 하면 좌표를 알려습니다.
			if (dragging) {
				// This inverts the marker placement in drawDepthReadout (design y = 98 + depth *
				// 4). With a height of 414, touching y = 298.5 gives yAccord 200 and a depth of
				// 50.
				float yAccord = event.getY() / this.height * 414 - 98.5f;
				final float divide = 4f;

				float depth = yAccord / divide;
				// The depth is clamped to 0 to 50, the span the marker can travel along the depth
				// scale.
				if (depth < 0) {
					depth = 0;
				} else if (depth > 50) {
					depth = 50;
				}

				session.setSimulatedDepth(depth);
			}
			break;
		}
		return dragging;
	}

	/**
	 * Redraws the compass screen with the session's latest readings. May be called from any thread.
	 */
	public void updateCompass() {
		postInvalidate();
	}

	public void recycleBitmaps() {
		synchronized (lock) {
			// The flag is cleared before any recycle, so a frame starting after this point returns
			// early instead of drawing recycled bitmaps.
			ready = false;
		}

		// Each reference is nulled after recycling because loadBitmaps only decodes bitmaps whose
		// field is null.
		if (mDiverSymbolBitmap != null) {
			mDiverSymbolBitmap.recycle();
			mDiverSymbolBitmap = null;
		}

		if (mDepthIndicatorBitmap != null) {
			mDepthIndicatorBitmap.recycle();
			mDepthIndicatorBitmap = null;
		}

		if (mBatteryLineBitmap != null) {
			mBatteryLineBitmap.recycle();
			mBatteryLineBitmap = null;
		}

		if (mBatteryCoverBitmap != null) {
			mBatteryCoverBitmap.recycle();
			mBatteryCoverBitmap = null;
		}

		if (miniStateConnectedIcon != null) {
			miniStateConnectedIcon.recycle();
			miniStateConnectedIcon = null;
		}

		if (miniStateDisconnectedIcon != null) {
			miniStateDisconnectedIcon.recycle();
			miniStateDisconnectedIcon = null;
		}

	}

	/**
	 * Decodes each drawable and scales it with the capped helpers, so icons keep their proportions
	 * on wide or tall views. createScaledBitmap may return the source itself when the size already
	 * matches, so the source is recycled only when a new bitmap was produced. ready is set only
	 * after all six fields are filled.
	 */
	public void loadBitmaps() {
		Resources res = getResources();

		if (mDiverSymbolBitmap == null) {
			Bitmap divesync_Diver_Symbol = BitmapFactory.decodeResource(res,
					R.drawable.white_diver_symbol);

			mDiverSymbolBitmap = Bitmap.createScaledBitmap(divesync_Diver_Symbol,
					(int) scaleXCapped(21.879688f), (int) scaleYCapped(18.4f),
					true);

			if (!mDiverSymbolBitmap.equals(divesync_Diver_Symbol)) {
				divesync_Diver_Symbol.recycle();
			}
		}

		if (mDepthIndicatorBitmap == null) {
			Bitmap depth_indicator = BitmapFactory.decodeResource(res,
					R.drawable.depth_indicator);

			mDepthIndicatorBitmap = Bitmap
					.createScaledBitmap(depth_indicator, (int) scaleXCapped(2.3f),
							(int) scaleYCapped(270.25f), false);

			if (!mDepthIndicatorBitmap.equals(depth_indicator)) {
				depth_indicator.recycle();
			}
		}

		if (mBatteryLineBitmap == null) {
			Bitmap BatteryLine = BitmapFactory.decodeResource(res,
					R.drawable.battery_line);

			mBatteryLineBitmap = Bitmap.createScaledBitmap(BatteryLine,
					(int) scaleXCapped(104.65003f), (int) scaleYCapped(12.972f),
					true);

			if (!mBatteryLineBitmap.equals(BatteryLine)) {
				BatteryLine.recycle();
			}
		}

		if (mBatteryCoverBitmap == null) {
			Bitmap BatteryCover = BitmapFactory.decodeResource(res,
					R.drawable.icon_diving_phone_battery_cover);

			mBatteryCoverBitmap = Bitmap.createScaledBitmap(BatteryCover,
					(int) scaleXCapped(12.07f), (int) scaleYCapped(23.34f), true);

			if (!mBatteryCoverBitmap.equals(BatteryCover)) {
				BatteryCover.recycle();
			}
		}

		if (miniStateConnectedIcon == null) {
			Bitmap miniicon = BitmapFactory.decodeResource(res,
					R.drawable.icon_diving_mini_state_conn);

			miniStateConnectedIcon = Bitmap.createScaledBitmap(miniicon,
					(int) scaleXCapped(10.83f), (int) scaleYCapped(20.54f), true);
			if (!miniStateConnectedIcon.equals(miniicon)) {
				miniicon.recycle();
			}
		}

		if (miniStateDisconnectedIcon == null) {
			Bitmap miniicon = BitmapFactory.decodeResource(res,
					R.drawable.icon_diving_mini_state_disconn);

			miniStateDisconnectedIcon = Bitmap.createScaledBitmap(miniicon,
					(int) scaleXCapped(12.00f), (int) scaleYCapped(22.00f), true);
			if (!miniStateDisconnectedIcon.equals(miniicon)) {
				miniicon.recycle();
			}
		}

		synchronized (lock) {
			ready = true;
		}
	}

	/**
	 * Draws the oxygen percentage as "/NN" followed by the EAN label.
	 */
	public void drawTimeTotal(Canvas canvas) {
		String text;

		float bigTimeSize = scaleY(36);
		float bigTimeX = scaleX(621.8f);
		float bigTimeY = scaleY(3 + 22.3f) + bigTimeSize;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(bigTimeSize);
		// getDiveTime is in seconds (see drawDiveTime), so the text turns grey once the dive
		// passes 10 minutes. The label drawn below inherits this colour because it does not set
		// its own.
		if (session.getDiveTime() > 600) {
			paint.setColor(Color.argb(255, 74, 74, 74));
		} else {
			paint.setColor(Color.argb(255, 255, 255, 255));
		}
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		text = String.format(Locale.ENGLISH, "/%d", session.getOxygenPercent());

		canvas.drawText(text, bigTimeX, bigTimeY, paint);

		// draw O2
		text = resources.getString(R.string.ean);
		float smallTimeSize = scaleY(14.95f);
		float smallTimeX = scaleX(682.9f);
		float smallTimeY = scaleY(45.4f) + smallTimeSize;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(smallTimeSize);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText(text, smallTimeX, smallTimeY, paint);
	}

	public void drawDepthGauge(Canvas canvas) {
		// draw NDL ring
		int animPathCircleDouble = session.getNoDecompressionLimit();
		// The ring has 13 segments covering 0 to 65 minutes, 5 minutes per segment.
		final int kMaximumAnglePartCount = 13;

		// Splits the NDL into whole segments and a fraction. For an NDL of 27: 27/65*13 = 5.4,
		// giving 5 full segments and a partial segment 0.4 long. Values above 65 fill the whole
		// ring.
		float animationPath = (animPathCircleDouble > 65 ? 65 : animPathCircleDouble) / 65f
				* kMaximumAnglePartCount;
		int animationPathInt = (int) animationPath;
		animationPath -= animationPathInt;

		float centerX = scaleX(29 + 151.09375f);
		float centerY = scaleY(227.15f);

		float ringSize = scaleXCapped(10.0f);
		float ringDarking = ringSize / 2f;

		// The horizontal and vertical radii are both capped, so the ring stays circular when the
		// view's aspect ratio differs from the design.
		float drawingRadius = scaleXCapped(222);
		float drawingRadiusVertical = scaleYCapped(222);

		drawingRadius /= 2;
		drawingRadiusVertical /= 2;

		// The rectangle is inset by half the stroke width so the stroke stays inside the 222-unit
		// diameter.
		arcRect.set(centerX - drawingRadius + ringDarking, centerY
				- drawingRadiusVertical + ringDarking, centerX + drawingRadius
				- ringDarking, centerY + drawingRadiusVertical - ringDarking);

		int greyPartCount = 40;

		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(dash);
		paint.setStrokeWidth(ringSize);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.BUTT);

		float arcCapspacePerPart = 20.17647f;
		// Each segment sweeps about 20.18 degrees, followed by a 1-degree gap. The (i + 2) offset
		// starts segment 0 near 133 degrees, measured clockwise from 3 o'clock, and segment 12
		// ends near 47 degrees. This leaves the gap at the bottom of the ring.
		float arcSpacePerPart = arcCapspacePerPart + 1f;

		paint.setColor(Color.argb(255, greyPartCount, greyPartCount,
				greyPartCount));

		// Unfilled segments are drawn grey first; the partial segment is then drawn in colour over
		// its grey background.
		for (int i = animationPathInt; i < kMaximumAnglePartCount; i++) {
			canvas.drawArc(arcRect, 90f + 0.5f + arcSpacePerPart * (i + 2),
					arcCapspacePerPart, false, paint);
		}

		int i;
		for (i = 0; i < animationPathInt; i++) {
			// Filled segments are red for the first 4 (up to 20 minutes), blue for the next 8, and
			// white for the last.
			if (i < 4) {
				paint.setColor(Color.argb(255, 208, 2, 27));
			} else if (i < 12) {
				paint.setColor(Color.argb(255, 40, 167, 225));
			} else {
				paint.setColor(Color.argb(255, 255, 255, 255));
			}

			canvas.drawArc(arcRect, 90f + 0.5f + arcSpacePerPart * (i + 2),
					arcCapspacePerPart, false, paint);
		}

		// i equals animationPathInt after the loop, so the partial arc goes in the first unfilled
		// slot, using the same colour bands.
		if (animationPath != 0) {
			if (i < 4) {
				paint.setColor(Color.argb(255, 208, 2, 37));
			} else if (i < 12) {
				paint.setColor(Color.argb(255, 40, 167, 225));
			} else {
				paint.setColor(Color.argb(255, 255, 255, 255));
			}

			canvas.drawArc(arcRect, 90f + 0.5f + arcSpacePerPart
					* (i + 2), animationPath
					* arcCapspacePerPart, false, paint);
		}

		// Clears the stroke style and dash effect before the text below is drawn.
		paint.reset();

		String text;
		float textSize;
		float textX;
		float textY;

		// draw "0" text
		text = "0";
		textSize = scaleYCapped(20.0f);
		textX = centerX + scaleXCapped(-80.64275f);
		textY = centerY + scaleYCapped(101.95001f);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(textSize);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setTextAlign(Paint.Align.LEFT);

		canvas.drawText(text, textX, textY, paint);

		text = "60";
		textSize = scaleYCapped(20.0f);
		textX = centerX + scaleXCapped(103.14026f);
		textY = centerY + scaleYCapped(63.100006f);

		canvas.drawText(text, textX, textY, paint);

		// draw ndl
		text = resources.getString(R.string.ndl);

		textX = scaleX(29 + 151.657f);
		textY = scaleY(13 + 162.6395f);
		textSize = scaleYCapped(22.2755f);

		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setTextAlign(Paint.Align.CENTER);

		canvas.drawText(text, textX, textY, paint);

		// The raw NDL is printed, not the 65-minute value the ring is capped at. Its colour is
		// orange at 10 or below, blue at 60 or below, and white above.
		String depthString = String.format(Locale.ENGLISH, "%02d", animPathCircleDouble);

		textX = scaleX(29 + 151.214f);
		textY = scaleY(13 + 247.0f);
		textSize = scaleYCapped(100);

		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.SANS_SERIF);

		if (animPathCircleDouble <= 10) {
			paint.setColor(Color.argb(255, 254, 87, 37));
		} else if (animPathCircleDouble <= 60) {
			paint.setColor(Color.argb(255, 40, 167, 225));
		} else {
			paint.setColor(Color.argb(255, 255, 255, 255));
		}

		paint.setTextAlign(Paint.Align.CENTER);

		canvas.drawText(depthString, textX, textY, paint);

		text = resources.getString(R.string.min);

		textX = scaleX(29 + 151.657f);
		textY = scaleY(13 + 271.9555f);
		textSize = scaleYCapped(22.2755f);

		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.SANS_SERIF);

		canvas.drawText(text, textX, textY, paint);

		// draw battery text
		text = String.format(Locale.ENGLISH, "%s %%", session.getBatteryLevel());

		textSize = scaleYCapped(13.0f);
		textX = centerX + scaleXCapped(34.90625f);
		textY = centerY + scaleYCapped(104.649994f);

		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setTextAlign(Paint.Align.RIGHT);

		canvas.drawText(text, textX, textY, paint);

		// The connected or disconnected icon appears only for connection type 1. A lost connection
		// shows the disconnected icon even while isConnected is true.
		if (session != null && session.getConnectionType() == 1) {
			float conX = centerX + scaleXCapped(-33.023743f);
			float conY = centerY + scaleYCapped(90.25f);

			if (session.isConnected() && !session.isConnectionLost()) {
				canvas.drawBitmap(miniStateConnectedIcon, conX, conY, null);
			} else {
				canvas.drawBitmap(miniStateDisconnectedIcon, conX, conY, null);
			}
		}

		float batteryLeft = centerX + scaleXCapped(-15.433746f);
		float batteryTop = centerY + scaleYCapped(88.92999f);
		canvas.drawBitmap(mBatteryCoverBitmap, batteryLeft, batteryTop, null);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(255, 255, 255, 255));

		float roundRectLeft = batteryLeft + scaleXCapped(2.0f);
		float roundRectTop = batteryTop + scaleYCapped(25.34f);
		float roundRectRight = batteryLeft + scaleXCapped(12.07f);
		roundRectRight -= scaleXCapped(1.9f);
		float roundRectBottom = batteryTop + scaleYCapped(21.34f);
		float batteryCapacityHeight = scaleYCapped(23.34f);

		// The fill's top rises from the cover's bottom in proportion to the battery level. At 100
		// the top sits 2 design units below the cover's top, and its bottom is fixed 21.34 units
		// below it.
		roundRectTop -= (batteryCapacityHeight * (session.getBatteryLevel() / 100f));

		canvas.drawRoundRect(roundRectLeft, roundRectTop, roundRectRight,
				roundRectBottom, 3.0f, 3.0f, paint);
	}

	public void drawDepthReadout(Canvas canvas) {
		float depthTextX = scaleX(29 + 275.0f);
		float depthTextY = scaleY(72.65f);

		String reformedDepthString;
		if (this.session.isMetric()) {
			// Metric depth has one decimal and a zero-padded width of four, so 5.2 m prints as
			// "05.2". Imperial depth is rounded up to whole feet, so 10 m prints as "033".
			reformedDepthString = String.format(Locale.ENGLISH, "%04.1f", session.getDepth());
		} else {
			reformedDepthString = String.format(Locale.ENGLISH, "%03d", (int) Math.ceil(session.getDepth() / 0.3048f));
		}

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(scaleY(60.0f));

		// Depths deeper than 40 m turn both the number and its unit red.
		if (this.session.getDepth() > 40) {
			paint.setColor(Color.argb(255, 208, 2, 27));
		} else {
			paint.setColor(Color.argb(255, 255, 255, 255));
		}

		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText(reformedDepthString, depthTextX, depthTextY, paint);

		String depthUnitText = (this.session.isMetric() ? "m" : "ft");

		float depthUnitX = scaleX(29 + 391.32f);
		float depthUnitY = scaleY(68.6f);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(scaleY(18.0f));

		if (this.session.getDepth() > 40) {
			paint.setColor(Color.argb(255, 208, 2, 27));
		} else {
			paint.setColor(Color.argb(255, 255, 255, 255));
		}

		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText(depthUnitText, depthUnitX, depthUnitY, paint);

		float depthIndicatorX = scaleX(20 + 347.45f);
		float depthIndicatorY = scaleY(17 + 71.55f);

		canvas.drawBitmap(mDepthIndicatorBitmap, depthIndicatorX,
				depthIndicatorY, null);

		float divedUserX = scaleX(29 + 328.2f);
		// Each metre moves the marker 4 design units down from y 98, so 0 to 50 m spans design y
		// 98 to 298, along the depth scale image drawn just above.
		float divedUserY = scaleY(17 + 81 + this.session.getDepth() * 4f);

		canvas.drawBitmap(mDiverSymbolBitmap, divedUserX, divedUserY, null);

		if (session.isSimulation() && session.getDescentSpeed() > 0) {
			float dropSpeed = session.getDescentSpeed();

			String dropSpeedText;
			if (this.session.isMetric()) {
				dropSpeedText = String.format(Locale.ENGLISH,
						"%d m/min", (int) dropSpeed);
			} else {
				dropSpeedText = String.format(Locale.ENGLISH,
						"%d ft/min",
						(int) Math.ceil(dropSpeed / 0.3048f));
			}

			// 문자열의 크기 계산
			Rect bounds = new Rect();
			paint.getTextBounds(dropSpeedText, 0, dropSpeedText.length(), bounds);

			// These locals hold the text's measured size and shadow the view's width and height
			// fields within this block.
			int height = bounds.height();
			int width = bounds.width();

			// The descent speed turns red above 9, in the session's own unit, and is centred
			// horizontally beneath the diver marker.
			if (dropSpeed > 9) {
				paint.setColor(Color.argb(255, 208, 2, 27));
			} else {
				paint.setColor(Color.argb(255, 255, 255, 255));
			}

			canvas.drawText(dropSpeedText, divedUserX
							+ mDiverSymbolBitmap.getWidth()
							/ 2f - width / 2f, divedUserY
							+ mDiverSymbolBitmap.getHeight() + height,
					paint);
		}

		if (session.isSimulation()) {

			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dash);
			paint.setStrokeWidth(scaleYCapped(1.0f));
			paint.setColor(Color.argb(255, 255, 255, 255));
			// The marker's current box, 21 design units square, is stored for onTouchEvent, so a
			// drag always tests against the last drawn position.
			touchLeft = divedUserX;
			touchRight = scaleX(21) + divedUserX;
			touchTop = divedUserY;
			touchBottom = scaleY(21) + divedUserY;
			canvas.drawRect(touchLeft, touchTop, touchRight, touchBottom, paint);
			paint.reset();

			// 특별한 이펙트를 쓰면 초기화.
			paint.setTypeface(Typeface.SANS_SERIF);
		}

		// Anti-aliasing stays off after this call, so drawDiveTime on the next frame draws without
		// it.
		paint.setAntiAlias(false);
	}

	public void drawDiveTime(Canvas canvas) {
		String text;

		// draw text
		text = resources.getString(R.string.dive_time);

		float textSize = scaleY(11.5f);
		float textX = scaleX(58.73f);
		float textY = scaleY(33.35f) + textSize;

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setColor(Color.parseColor("#BFBFBF"));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextAlign(Paint.Align.RIGHT);

		// The dive_time string must contain a space: its first word goes on one line and its
		// second word on the next, one line height (descent minus ascent) lower.
		canvas.drawText(text.split(" ")[0], textX, textY, paint);
		canvas.drawText(text.split(" ")[1], textX,
				textY + paint.descent() - paint.ascent(), paint);

		// draw dive time
		int time = session.getDiveTime();

		// The dive time is in seconds and shown as minutes:seconds, so 754 becomes "12:34". Past
		// 99 minutes, the minutes grow to three digits.
		text = String
				.format(Locale.ENGLISH, "%02d:%02d", time / 60, time % 60);

		textSize = scaleY(35.65f);
		textX = scaleX(64.5f);
		textY = scaleY(3 + 22.3f) + textSize;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.SANS_SERIF);

		canvas.drawText(text, textX, textY, paint);
	}
}
