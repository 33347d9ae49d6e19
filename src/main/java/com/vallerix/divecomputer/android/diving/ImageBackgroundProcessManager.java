/*
 * Runs on the IntentService worker thread, reading a list of media objects from the intent's
 * mediaList extra. For each one it decodes the stored image, paints a translucent red layer over
 * it, then writes the result back over the original file and again as a preview file. Intents are
 * handled one at a time, and a null intent is ignored.
 */
package com.vallerix.divecomputer.android.diving;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageBackgroundProcessManager extends IntentService
{
    public ImageBackgroundProcessManager()
    {
        super("background processor");
    }


    @Override
    public void onHandleIntent(@Nullable Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        // 각 이미지 위에 반투명 빨간색을 덧칠해서 원본과 미리보기로 저장한다.
        Paint paint = new Paint();

        paint.setColor(Color.parseColor("#66FF0000"));
        ArrayList<MediaObject> finalList = intent.getParcelableArrayListExtra("mediaList");

        for (int index = 0; index < finalList.size(); index++)
        {
            MediaObject mediaObject = finalList.get(index);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bitmap must be mutable because the Canvas below draws straight into it; a sample
            // size of 1 keeps full resolution.
            o.inMutable = true;
            o.inSampleSize = 1;
            File tmp = new File(MediaFileControl.getLocalMediaPath(mediaObject.getFileName(), false));
            File preview = new File(MediaFileControl.getLocalMediaPath(mediaObject.getFileName(), true));
            Bitmap bitmap = BitmapFactory.decodeFile(MediaFileControl.getLocalMediaPath(mediaObject.getFileName(), false), o);
            // When the file cannot be decoded it is deleted and the whole method returns, so later
            // items in the list are not processed.
            if (bitmap == null)
            {
                File unProperFile = new File(MediaFileControl.getLocalMediaPath(mediaObject.getFileName(), false));
                if (unProperFile.exists())
                {
                    unProperFile.delete();
                }
                return;
            }
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(bitmap, 0f, 0f, null);
            canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), paint);

            try
            {
                FileOutputStream out = new FileOutputStream(tmp);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                FileOutputStream outPre = new FileOutputStream(preview);
                // Scales preview quality down as the image gets wider: width 3840 gives
                // 1920/3840*100 = 50, while width 1000 gives 192, which is capped to 100.
                int quality = (int) (1920f / bitmap.getWidth() * 100);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 100 ? 100 : quality, outPre);
                outPre.close();
                bitmap.recycle();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Recycles here only when the try block stopped before its own recycle call, for
                // example after an IOException.
                if (!bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
                System.gc();
            }
        }
    }
}
