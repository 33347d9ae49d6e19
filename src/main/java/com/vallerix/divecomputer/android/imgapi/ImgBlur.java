/*
 * Blurs view snapshots and bitmaps with RenderScript's intrinsic blur, and delivers blurred crops
 * into ImageViews through queued AsyncTasks. blurView and blurBitmap run on the calling thread. A
 * Task works out a crop matching its ImageView's aspect ratio in onPreExecute, crops and blurs in
 * the background, then sets the result and calls its TaskCallBack on the main thread. Each task
 * that finishes or is cancelled polls the owner's taskQueue and starts the head, so queued tasks
 * run one after another.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class ImgBlur {

	public Paint paint;
	public Paint maskPaint;
	public RenderScript renderScript = null;

	public ImgBlur(RenderScript renderScript) {
		this.renderScript = renderScript;

		paint = new Paint();

		maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		taskQueue = new LinkedBlockingDeque<Task>();
	}

	public Bitmap blurView(View v){
		Rect vR = new Rect();
		// getLocalVisibleRect overwrites vR and returns false when no part of the view is visible,
		// so a hidden view gives null.
		v.getHitRect(vR);
		if(!v.getLocalVisibleRect(vR)) {
			Log.d("TEST", "Not in window");
			return null;
		}
		v.setDrawingCacheEnabled(true);

		// ARGB_8888 matches the U8_4 element used by the blur script.
		Bitmap target = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(target);
		v.draw(c);

		blurBitmap(renderScript, target);

		// SRC_IN keeps drawn pixels only where the bitmap already has alpha, so transparent areas
		// stay transparent.
		c.drawBitmap(target, 0, 0, maskPaint);
		return target;
	}

	public static void blurBitmap(RenderScript renderScript, Bitmap target) {

		Allocation allIn = Allocation.createFromBitmap(renderScript, target);
		Allocation allOut = Allocation.createTyped(renderScript, allIn.getType());

		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

		// 25 is the largest radius the intrinsic blur accepts.
		blurScript.setRadius(25);
		blurScript.setInput(allIn);
		blurScript.forEach(allOut);

		// The blurred pixels overwrite the input bitmap, so the caller's bitmap is the result.
		allOut.copyTo(target);
	}

	public Queue<ImgBlur.Task> taskQueue;

	public abstract static class TaskCallBack{
		public abstract void onBlurred(Bitmap result);
	}

	public class Task extends AsyncTask<Void, Void, Void>{

		public WeakReference<ImageView> hitViewRef;
		public WeakReference<ImageView> imageViewRef;
		public WeakReference<Bitmap> sourceBitmapRef;

		/**
		 * Run after 300 ms when hitView is not yet visible; it must be set and not yet executed,
		 * since an AsyncTask runs only once.
		 */
		public ImgBlur.Task pendingTask;

		public ImgBlur owner;

		public Bitmap result;
		public Bitmap croppedBitmap;

		public RenderScript renderScript;
		public double offsetX;
		public double offsetY;
		public int targetWidth;
		public int targetHeight;

		/**
		 * Compared with the ImageView's tag, which must then hold an Integer; a different tag
		 * means the view now shows another item.
		 */
		public int expectedTag;

		/**
		 * False makes doInBackground do nothing and onPostExecute skip setting the image, while
		 * the queue still advances.
		 */
		public boolean active;

		public TaskCallBack callBack;

		@Override
		public void onProgressUpdate(Void... values) {
			ImageView imageView = imageViewRef.get();
			Bitmap source = sourceBitmapRef.get();
			if(imageView == null || source == null) return;
			super.onProgressUpdate(values);
			// The view was rebound to another item: stop this task
			int viewTag = (int) imageView.getTag();
			if(viewTag != expectedTag) {
				Log.d("TEST", "Close Task");
				active = false;
				// After cancel, the framework calls onCancelled instead of onPostExecute, and
				// onCancelled starts the next queued task.
				cancel(true);
				if(croppedBitmap != null)
					croppedBitmap.recycle();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			Rect hitVisibleBound = new Rect();
			ImageView hitView = hitViewRef.get();
			Bitmap source = sourceBitmapRef.get();
			if(hitView == null || source == null) return;

			hitView.getHitRect(hitVisibleBound);
			// Visibility is judged on hitView, while the crop size comes from imageView.
			if(!hitView.getLocalVisibleRect(hitVisibleBound)) {
				// Not visible yet: retry with the pending task later
				final ImageView listenerHitView = hitView;
				// onPreExecute runs on the main thread, so this Handler posts the retry there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listenerHitView.getContext().isRestricted()) {
							Log.d("TEST", "context is restricted");
							return;
						}
						ImgBlur.Task newTask = pendingTask;
						newTask.active = true;
						newTask.execute();
					}
				}, 300);

				active = false;
			}
			else if(!source.isRecycled()) {
				ImageView view = imageViewRef.get();
				Bitmap bitmap = sourceBitmapRef.get();

				if(view == null || bitmap == null)
					return;
				int viewHeight = view.getHeight();
				int viewWidth = view.getWidth();

				double sf = 1;

				// Centered crop of the source matching the view's aspect ratio
				if((double)bitmap.getWidth() / viewWidth < (double) bitmap.getHeight() / viewHeight) {
					// E.g. a 500x1000 source in a 200x200 view: 2.5 < 5, so sf = 500/200*200/1000
					// = 0.5, offsetY = 0.25 and the crop is 500x500 starting at y = 250. Offsets
					// are fractions of the source size.
					offsetX = 0;
					sf = (double)bitmap.getWidth() / viewWidth *
							viewHeight / bitmap.getHeight();
					offsetY = (1 - sf) / 2.0;
					targetWidth = bitmap.getWidth();
					targetHeight = (int) (sf * bitmap.getHeight());
				}
				else {
					offsetY = 0;
					// E.g. a 1000x500 source in a 200x200 view: sf = 500/200*200/1000 = 0.5,
					// offsetX = 0.25, and the crop is 500x500 starting at x = 250.
					sf = (double)bitmap.getHeight() / viewHeight * viewWidth / bitmap.getWidth();
					offsetX = (1 - sf) / 2.0;
					targetWidth = (int) (sf * bitmap.getWidth());
					targetHeight = bitmap.getHeight();
				}
			}
			else {
				active = false;
			}
		}

		@Override
		public Void doInBackground(Void... voids) {
			if(!active) return null;

			ImageView imageView = imageViewRef.get();
			Bitmap source = sourceBitmapRef.get();
			if(imageView == null || source == null) return null;

			Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);

			Matrix matrix = new Matrix();
			croppedBitmap = Bitmap.createBitmap(source,
					(int) (source.getWidth() * offsetX),
					(int) (source.getHeight() * offsetY), targetWidth, targetHeight,
					matrix, true);

			canvas.drawBitmap(croppedBitmap, 0, 0, owner.paint);
			// Each publishProgress lets onProgressUpdate check the view's tag on the main thread
			// and cancel if the view was rebound.
			publishProgress();

			// Uses this task's own renderScript field, not the owner's, so that field must be set
			// before execution.
			blurBitmap(renderScript, target);
			canvas.drawBitmap(target, 0, 0, owner.maskPaint);
			publishProgress();

			croppedBitmap.recycle();

			result = target;

			return null;
		}

		@Override
		public void onCancelled(Void aVoid) {
			super.onCancelled(aVoid);
			// A cancelled task gets no onPostExecute, so start the next queued task here.
			synchronized (owner.taskQueue) {
				if (!owner.taskQueue.isEmpty()) {
					Task task = owner.taskQueue.poll();
					task.execute();
					Log.d("Queue", "poll");
				}
			}
		}

		@Override
		public void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			ImageView imageView = imageViewRef.get();
			if(imageView == null) return;
			if(active) {
				imageView.setImageBitmap(result);
				callBack.onBlurred(result);
			}

			synchronized (owner.taskQueue) {
				if (!owner.taskQueue.isEmpty()) {
					Task task = owner.taskQueue.poll();
					task.execute();
					Log.d("Queue", "poll");
				}
			}
		}
	}
}
