/*
 * Saves, renames, loads and color-adjusts media images, keeping each MediaObject's edit string,
 * file name and sync records in step. saveEditsAs builds an eight-field edit string, recolors the
 * bitmap in place through applyColorAdjustments when any color control differs from 50, writes the
 * file, then points the object at the new name and updates the record writer and sync database.
 * loadEditedBitmap crops by the stored fractions. The static matrices are shared mutable state
 * used by every applyColorAdjustments call.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.cloud.MediaRecordWriter;
import app.cache.SyncDatabase;

import com.vallerix.divecomputer.android.Objects.MediaObject;

public class ImgEditApi {

	/**
	 * Reset or overwritten on each applyColorAdjustments call; baseMatrix stays identity and only
	 * seeds the combined filter.
	 */
	public static ColorMatrix baseMatrix = new ColorMatrix();
	public static ColorMatrix saturationMatrix = new ColorMatrix();
	public static ColorMatrix brightnessMatrix = new ColorMatrix();
	public static ColorMatrix contrastMatrix = new ColorMatrix();
	public static ColorMatrix workMatrix = new ColorMatrix();

	public static void saveEdits(MediaObject target, Bitmap source,
			Context context) {
		saveEditsAs(target, MediaFileControl.newImageFileName(), source, context);
	}

	public static void saveEditsAs(MediaObject target, String dest,
			Bitmap source, Context context) {
		String editParam = "";
		int[] colorParams = null;
		colorParams = target.getEditControlValues();
		if (colorParams != null) {
			String[] params = target.getEditValues().split(",");
			// Seven stored fields get a trailing "1" as the eighth; longer strings are cut to
			// their first seven fields before the "1" is added.
			if (params.length == 7) {
				editParam = target.getEditValues() + ",1";
			} else {
				for (int i = 0; i < 7; i++) {
					editParam = editParam + params[i] + ",";
				}
				editParam = editParam + "1";
			}
		} else {
			// Crop covers the whole image (0,0 to 1,1) and the three color controls sit at 50, the
			// neutral point of applyColorAdjustments.
			editParam = "0.0,0.0,1.0,1.0,50,50,50,1";
		}

		if (source != null) {
			// All three controls at 50 would give an identity filter, so recoloring is skipped.
			if (colorParams != null
					&& (colorParams[0] != 50 || colorParams[1] != 50 || colorParams[2] != 50)) {
				applyColorAdjustments(source, colorParams);
			}
			MediaFileControl.saveBitmapWithThumbnail(dest, source);
			MediaFileControl.deleteThumbOnExit(target.getFileName());
		}
		target.setEditValues(editParam);
		// Set only when empty, so the first file name survives repeated edits.
		if(target.getOriginFileName()==null || target.getOriginFileName().equals("")){
			target.setOriginFileName(target.getFileName());
		}
		// Captured before setFileName so updateEditInfo receives both the new and previous names.
		String old = target.getFileName();
		target.setFileName(dest);
		MediaRecordWriter.getInstance().updateEditInfo(target,old,null);
		// Entries are keyed by file name, so the old thumbnail key is removed and the new file is
		// queued with its thumbnail.
		SyncDatabase.getInstance(context).deleteRows(
				"thumb_" + target.getOriginFileName(), 6);
		SyncDatabase.getInstance(context).addMediaEntry(
				target.getFileName(), target.getMediaID(),
				target.getLogID());
	}

	/**
	 * Marks the object edited with "1" and moves its sync thumbnail entry to the new name, with
	 * ".mp4" turned into ".jpeg".
	 */
	public static void renameMedia(MediaObject mo, String dest, Context context) {
		if(mo.getOriginFileName()==null || mo.getOriginFileName().equals("")){
			mo.setOriginFileName(MediaFileControl.getLocalMediaPath(mo.getFileName(), false));
		}
		mo.setEditValues("1");
		SyncDatabase.getInstance(context.getApplicationContext()).deleteRows(
				"thumb_" + mo.getFileName(), 6);
		SyncDatabase.getInstance(context.getApplicationContext()).addMediaEntry(
				"thumb_" + dest.replace(".mp4", ".jpeg"), mo.getMediaID(),
				mo.getLogID());
		String old = mo.getFileName();
		mo.setFileName(dest);
		MediaRecordWriter.getInstance().updateEditInfo(mo,old,null);
		MediaFileControl.deleteThumbOnExit(old);
	}
	
	public static Bitmap loadEditedBitmap(MediaObject target) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int[] colorParams = target.getEditControlValues();
		if (colorParams != null
				&& (colorParams[0] != 50 || colorParams[1] != 50 || colorParams[2] != 50)) {

			// first four edit values are the crop rectangle as fractions of the image size
			String edit = target.getEditValues();
			String[] editParam = edit.split(",");
			float param[] = { Float.parseFloat(editParam[0]),
					Float.parseFloat(editParam[1]),
					Float.parseFloat(editParam[2]),
					Float.parseFloat(editParam[3]), };

			Bitmap origin = BitmapFactory.decodeFile(MediaFileControl.getLocalMediaPath(target.getFileName(), false), options);
			// Fractions scale to pixels: width 1000, left 0.1 and right 0.6 give x 100 and w 500.
			int x = (int) (origin.getWidth() * param[0]);
			int y = (int) (origin.getHeight() * param[1]);
			int w = (int) (origin.getWidth() * (param[2] - param[0]));
			int h = (int) (origin.getHeight() * (param[3] - param[1]));
			Bitmap croppedBitmap = Bitmap.createBitmap(origin, x, y, w, h,
					null, false);
			origin.recycle();
			return croppedBitmap;

		} else {
			return BitmapFactory.decodeFile(MediaFileControl.getLocalMediaPath(target.getFileName(), false), options);
		}
	}

	public static Bitmap applyColorAdjustments(Bitmap target, int[] colorParams) {
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		baseMatrix.reset();
		saturationMatrix.reset();
		brightnessMatrix.reset();
		contrastMatrix.reset();
		float scale = 0;
		float trans = 0;
		
		// Maps 0..100 to an offset added to each RGB channel: 75 gives 25*255/100 = 63 after
		// integer division.
		int brightness = (colorParams[0]-50)*255/100;
		workMatrix.set(new float[]{
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0
		});
		brightnessMatrix.set(workMatrix);
		
		// 50 keeps saturation at 1.0, 0 gives grayscale, 100 doubles it.
		workMatrix.setSaturation(colorParams[1] / 50F);
		saturationMatrix.set(workMatrix);
		
		// 75 gives scale 1.5 and trans -63.75, so mid-gray 127.5 maps to itself while other values
		// spread away from it.
		scale = (colorParams[2]-50) / 50F + 1;
		trans = (-0.5f * scale + 0.5f) * 255;
		workMatrix.set(new float[] {scale,0,0,0,trans,
				0,scale,0,0,trans,
				0,0,scale,0,trans,
				0,0,0,1,0});
		contrastMatrix.set(workMatrix);
		
		// postConcat puts each later matrix after the earlier ones, so saturation applies first,
		// then brightness, then contrast.
		ColorMatrix filter = new ColorMatrix(baseMatrix);
		filter.postConcat(saturationMatrix);
		filter.postConcat(brightnessMatrix);
		filter.postConcat(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(filter));
		// Draws the bitmap onto its own canvas, changing it in place; the Canvas constructor
		// requires a mutable bitmap.
		canvas.drawBitmap(target, 0, 0, paint);
		return target;
	}
}
