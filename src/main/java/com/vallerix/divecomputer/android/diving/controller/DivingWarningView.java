/*
 * Draws one bottom-of-screen warning banner for a dive session onto a Canvas, laid out in a fixed
 * 737 by 414 design space that is scaled to the size set on the view. setSize stores the target
 * size and, when both sides are non-zero, reloads every icon scaled to that size. draw is the
 * entry point for each frame: under the shared lock it checks the ready flag and the current depth
 * before handing off to drawWarning. drawWarning reads the session's flags in a fixed priority
 * order and renders only the first matching banner. The ready flag, guarded by the lock, keeps
 * draw from touching bitmaps that are not yet loaded or are being released.
 */
package com.vallerix.divecomputer.android.diving.controller;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.Locale;

/**
 * Every drawing coordinate below is given in design units and converted with scaleX/scaleY for
 * positions or fitX/fitY for icon and text sizes.
 */
public class DivingWarningView {

    /***************************************************************
     * Constant Values
     ***************************************************************/

    public float designWidth = 737;
    /**
     * Together with designWidth, this defines the design coordinate space, so a design value equal
     * to one of these maps to the full width or height set by setSize.
     */
    public float designHeight = 414;

    /***************************************************************
     * Class Properties
     ***************************************************************/

    public int width;
    /**
     * Set only through setSize; while either side is zero, scaleX/scaleY return 0 and loadBitmaps
     * does nothing.
     */
    public int height;

    /**
     * Shared by releaseBitmaps, loadBitmaps and draw, so clearing or setting ready cannot happen
     * while a frame is being drawn.
     */
    public final Object lock = new Object();
    /**
     * Starts false, so draw does nothing before the first non-zero setSize. The bitmaps stay null
     * until a non-zero size is set.
     */
    public boolean ready = false;

    /**
     * Reused for every shape and string; drawWarning resets it at the start of each call so that
     * alignment, size and colour from the previous banner do not carry over.
     */
    public Paint paint;

    /**
     * Used both to decode the icon drawables and to look up the banner strings.
     */
    public Resources resources;

    /**
     * Each bitmap is created by loadBitmaps at the size given by fitX/fitY and is recycled and
     * nulled by releaseBitmaps; the Dark variants are used only on the safety stop banner.
     */
    public Bitmap warningIcon = null;
    public Bitmap warningIconDark = null;
    public Bitmap slowdownIcon1 = null;
    public Bitmap slowdownIcon2 = null;
    public Bitmap slowdownIcon3 = null;
    public Bitmap warningDownIcon = null;
    public Bitmap warningUpIcon = null;
    public Bitmap stopDepthIcon = null;
    public Bitmap stopDepthIconDark = null;

    /**
     * Fetched once in the constructor; every draw call reads its current flags and values again,
     * so the banner follows session changes without extra calls.
     */
    public SharedDivingSession session;

    /***************************************************************
     * Constructor
     ***************************************************************/

    /**
     * 初期化
     * @param context　コンテキスト
     */
    public DivingWarningView(Context context)
    {
        // Stores only the resources here, because bitmaps cannot be scaled until a size is known.
        this.resources = context.getResources();

        // 文字
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        // セッション
        this.session = SessionHolder.getDivingSession();
    }


    /**
     * 表示倍率をX座標で取得
     */
    public float scaleX(float value)
    {
        // Stretches each axis on its own, e.g. with width 1920, scaleX(737) = 1920 and
        // scaleX(368.5) = 960, so positions track the view even when its aspect ratio differs from
        // the design.
        return value / this.designWidth * this.width;
    }

    /**
     * 表示倍率をY座標で取得
     */
    public float scaleY(float value)
    {
        return value / this.designHeight * this.height;
    }

    /**
     * 端末の表示領域を考慮した表示倍率をX座標で取得
     */
    public float fitX(float value)
    {
        // アスペクト比
        float aspect = this.designWidth / this.designHeight;

        // スケール
        float scale = this.width;
        // Keeps the design aspect ratio by using whichever side is limiting, e.g. for 1920x1080
        // the aspect is 737/414 ≈ 1.780, and 1080 × 1.780 ≈ 1922.6 is not below 1920, so scale
        // stays 1920 and fitX(42) ≈ 109.4.
        if (this.width > this.height * aspect) {
            scale = this.height * aspect;
        }

        // 倍率
        return (value / this.designWidth) * scale;
    }

    /**
     * 端末の表示領域を考慮した表示倍率をY座標で取得
     */
    public float fitY(float value)
    {
        // Mirrors fitX with the inverse aspect, e.g. for 1920x1080, 1920 × 414/737 ≈ 1078.5 is
        // below 1080, so scale becomes 1078.5 and fitY(37) ≈ 96.4; this keeps icons from
        // distorting when the screen shape differs from the design.
        float aspect = this.designHeight / this.designWidth;

        // スケール
        float scale = this.height;
        if (this.height > this.width * aspect) {
            scale = this.width * aspect;
        }

        // 倍率
        return (value / this.designHeight) * scale;
    }

    /**
     * 表示サイズ設定
     */
    public void setSize(int width, int height)
    {
        // The fields are stored even when zero, so a zero size leaves the existing bitmaps and
        // ready flag as they were while scaleX/scaleY start returning 0.
        this.width = width;
        this.height = height;

        // サイズが設定されたらBitmapを読込し直す
        if ((this.width != 0) && (this.height != 0)) {
            // Release must come first, because loadBitmaps only decodes icons whose field is still
            // null; without the release, a new size would keep the old-sized icons.
            this.releaseBitmaps();
            this.loadBitmaps();
        }
    }

    /**
     * Bitmap解放
     */
    public void releaseBitmaps()
    {
        // Clearing ready under the lock waits for any in-progress draw to finish, and later draws
        // return early instead of using bitmaps recycled below.
        synchronized (lock)
        {
            ready = false;
        }

        // Each field is nulled after recycle so that loadBitmaps will decode it again and
        // releasing twice does no harm.
        if (stopDepthIcon != null) {
            stopDepthIcon.recycle();
            stopDepthIcon = null;
        }

        if (stopDepthIconDark != null) {
            stopDepthIconDark.recycle();
            stopDepthIconDark = null;
        }

        if (warningIcon != null) {
            warningIcon.recycle();
            warningIcon = null;
        }

        if (warningIconDark != null) {
            warningIconDark.recycle();
            warningIconDark = null;
        }

        if (warningDownIcon != null) {
            warningDownIcon.recycle();
            warningDownIcon = null;
        }

        if (warningUpIcon != null) {
            warningUpIcon.recycle();
            warningUpIcon = null;
        }

        if (slowdownIcon1 != null) {
            slowdownIcon1.recycle();
            slowdownIcon1 = null;
        }

        if (slowdownIcon2 != null) {
            slowdownIcon2.recycle();
            slowdownIcon2 = null;
        }

        if (slowdownIcon3 != null) {
            slowdownIcon3.recycle();
            slowdownIcon3 = null;
        }
    }

    /**
     * Bitmap読み込み
     */
    public void loadBitmaps()
    {
        // 表示サイズがセットされていなければ画像読込しない。
        if ((this.width == 0) || (this.height == 0)) {
            // This guard keeps createScaledBitmap from being asked for a zero-sized bitmap.
            return;
        }

        // Each block below follows the same steps: decode the full-size drawable, scale it with
        // fitX/fitY from its design size, and keep only the scaled copy.
        Bitmap master;
        if (this.warningIcon == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_warning);
            this.warningIcon = Bitmap.createScaledBitmap(master, (int)fitX(42.0f), (int)fitY(37.0f), false);
            // createScaledBitmap may hand back the source itself when no resize is needed, so the
            // decoded source is recycled only when the result is a different object.
            if (this.warningIcon.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.warningIconDark == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_warning_dark);
            this.warningIconDark = Bitmap.createScaledBitmap(master, (int)fitX(42.0f), (int)fitY(37.0f), false);
            if (this.warningIconDark.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.warningDownIcon == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_warning_down);
            this.warningDownIcon = Bitmap.createScaledBitmap(master, (int)fitX(22.0f), (int)fitY(34.0f), false);
            if (this.warningDownIcon.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.warningUpIcon == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_warning_up);
            this.warningUpIcon = Bitmap.createScaledBitmap(master, (int)fitX(22.0f), (int)fitY(34.0f), false);
            if (this.warningUpIcon.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.slowdownIcon1 == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.slowdown_icon_1);
            this.slowdownIcon1 = Bitmap.createScaledBitmap(master, (int)fitX(55.0f), (int)fitY(18.0f), false);
            if (this.slowdownIcon1.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.slowdownIcon2 == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.slowdown_icon_2);
            this.slowdownIcon2 = Bitmap.createScaledBitmap(master, (int)fitX(55.0f), (int)fitY(18.0f), false);
            if (this.slowdownIcon2.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.slowdownIcon3 == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.slowdown_icon_3);
            this.slowdownIcon3 = Bitmap.createScaledBitmap(master, (int)fitX(55.0f), (int)fitY(18.0f), false);
            if (this.slowdownIcon3.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.stopDepthIcon == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_stop_depth);
            this.stopDepthIcon = Bitmap.createScaledBitmap(master, (int)fitX(22.0f), (int)fitY(34.0f), false);
            if (this.stopDepthIcon.equals(master) == false) {
                master.recycle();
            }
        }

        if (this.stopDepthIconDark == null)
        {
            master = BitmapFactory.decodeResource(resources, R.drawable.icon_stop_depth_dark);
            this.stopDepthIconDark = Bitmap.createScaledBitmap(master, (int)fitX(22.0f), (int)fitY(34.0f), false);
            if (this.stopDepthIconDark.equals(master) == false) {
                master.recycle();
            }
        }

        // ready is set only after every icon has been created, so draw never sees a partly loaded
        // set; drawWarning uses these fields without null checks and relies on this.
        synchronized (lock)
        {
            ready = true;
        }
    }

    /**
     * Only one banner is drawn per call, chosen in this order: slow down, critical depth, oxygen
     * toxicity, back to stop depth, then deep, deco, safety stop and no-deco time; if none
     * matches, nothing is drawn.
     */
    public void drawWarning(Canvas canvas)
    {
        this.paint.reset();
        this.paint.setAntiAlias(true);

        float y, x;
        float size;
        String string;

        // red is the default banner colour; the back-to-stop-depth branch can replace it with
        // orange.
        int red = Color.argb(255, 208, 2, 27);

        // スローダウンゾーン
        if (session.isSlowDown())
        {
            // 背景
            size = 348.0f;
            // Every banner fills the band from design y 348 to 414, i.e. the bottom 66 units
            // across the full design width.
            y = this.scaleY(size);
            paint.setColor(red);
            canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

            // 左アイコン
            x = this.scaleX(176.0f);
            y = this.scaleY(382.0f);
            // The three slowdown icons are stacked 11 design units apart at x 176 on the left and
            // repeated at x 503 on the right, on either side of the centred text.
            canvas.drawBitmap(this.slowdownIcon3, x, y, null);
            y = this.scaleY(371.0f);
            canvas.drawBitmap(this.slowdownIcon2, x, y, null);
            y = this.scaleY(360.0f);
            canvas.drawBitmap(this.slowdownIcon1, x, y, null);

            // 文字
            string = this.resources.getString(R.string.slow_down);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            x = this.scaleX(368.5f); // (187.0f + 550.0f) / 2.0f
            y = this.scaleY(401.0f);
            canvas.drawText(string, x, y, paint);

            // 右アイコン
            x = this.scaleX(503.0f);
            y = this.scaleY(382.0f);
            canvas.drawBitmap(this.slowdownIcon3, x, y, null);
            y = this.scaleY(371.0f);
            canvas.drawBitmap(this.slowdownIcon2, x, y, null);
            y = this.scaleY(360.0f);
            canvas.drawBitmap(this.slowdownIcon1, x, y, null);
        }

        // 最大深度を深く通過
        else if (session.isCriticalDepth())
        {
            // 背景
            size = 348.0f;
            y = this.scaleY(size);
            paint.setColor(red);
            canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

            // アイコン
            x = this.scaleX(140.0f);
            y = this.scaleY(365.0f);
            canvas.drawBitmap(this.warningIcon, x, y, null);

            // 文字
            x = this.scaleX(186.0f);
            y = this.scaleY(398.0f);
            string = this.resources.getString(R.string.critical_depth);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);

            // 上矢印
            x = this.scaleX(492.0f);
            y = this.scaleY(366.0f);
            canvas.drawBitmap(this.warningUpIcon, x, y, null);

            // 数値
            x = this.scaleX(516.0f);
            y = this.scaleY(398.0f);
            // This banner shows a fixed limit of 40m or 130ft, not a value from the session.
            if (session.isMetric())
            {
                string = "40m";
            }
            else
            {
                string = "130ft";
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);
        }

        // 酸素中毒
        else if (session.isOxygenToxicity())
        {
            // 背景
            size = 348.0f;
            y = this.scaleY(size);
            paint.setColor(red);
            canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

            // アイコン
            x = this.scaleX(115.0f);
            y = this.scaleY(365.0f);
            canvas.drawBitmap(this.warningIcon, x, y, null);

            // 文字
            x = this.scaleX(159.0f);
            y = this.scaleY(398.0f);
            string = this.resources.getString(R.string.oxygen_toxicity);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);

            // 上矢印
            x = this.scaleX(514.0f);
            y = this.scaleY(366.0f);
            canvas.drawBitmap(this.warningUpIcon, x, y, null);

            // 数値
            x = this.scaleX(541.0f);
            y = this.scaleY(398.0f);
            if (session.isMetric())
            {
                // The session depth is formatted as metres with at least two digits, e.g. 5
                // becomes "05m"; the feet branch divides by 0.3048 and truncates, so 33 becomes
                // 108.27 and then "108ft".
                string = String.format(Locale.ENGLISH, "%02dm", session.getOxygenToxicityDepth());
            }
            else
            {
                string = String.format(Locale.ENGLISH, "%02dft", (int)((float)(session.getOxygenToxicityDepth()) / 0.3048f));
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);
        }

        // ストップ深度へ戻る
        else if (session.isBackToStopDepth())
        {
            // When the safety stop flag is also set, the banner uses orange instead of red, but
            // the text and icons stay the same.
            int orange = Color.argb(255, 254, 86, 36);
            if(session.isSafetyStop()) {
                red = orange;
            }

            // 背景
            size = 348.0f;
            y = this.scaleY(size);

            paint.setColor(red);
            canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

            // アイコン
            x = this.scaleX(40.0f);
            y = this.scaleY(365.0f);
            canvas.drawBitmap(this.warningIcon, x, y, null);

            // 文字
            x = this.scaleX(90.0f);
            y = this.scaleY(396.0f);
            string = this.resources.getString(R.string.back_to_stop_depth);
            paint.setTextAlign(Paint.Align.LEFT);
            // This label is drawn at size 36 instead of the 40 used elsewhere, starting at x 90 so
            // that it fits before the arrow at x 493.
            paint.setTextSize(this.fitY(36.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);

            // 矢印
            x = this.scaleX(493.0f);
            y = this.scaleY(365.0f);
            int depth = session.getBackStopDepth();
            float fDepth = (float)depth;
            float max = session.getDepth();
            // The arrow points down when the stop depth is greater than the current depth, e.g.
            // stop 6 and depth 4.2 give a down arrow, while an equal depth gives an up arrow.
            if (fDepth > max)
            {
                canvas.drawBitmap(this.warningDownIcon, x, y, null);
            }
            else
            {
                canvas.drawBitmap(this.warningUpIcon, x, y, null);
            }

            // 数値
            x = this.scaleX(516.0f);
            y = this.scaleY(396.0f);
            // The value is split with /60 and %60 into two fields, e.g. 185 is shown as "03:05".
            int minute = session.getBackStopTime();
            if (session.isMetric())
            {
                string = String.format(Locale.ENGLISH, "%02dm %02d:%02d", depth, minute / 60, minute % 60);
            }
            else
            {
                // Feet are rounded up here with Math.ceil, e.g. 3 becomes 9.84 and then "10ft",
                // while the oxygen toxicity branch truncates.
                string = String.format(Locale.ENGLISH, "%02dft %02d:%02d", (int)Math.ceil(fDepth / 0.3048f), minute / 60, minute % 60);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(this.fitY(40.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(string, x, y, paint);
        }

        // 減圧
        else
        {
            // The remaining branches cover stops and the no-deco time, in order deep stop, deco
            // stop, safety stop and no-deco warning; deep and deco stops use this orange
            // background.
            int orange = Color.argb(255, 254, 86, 36);

            // Deep Stop
            if (session.isDeepStop())
            {
                // 背景
                size = 348.0f;
                y = this.scaleY(size);

                paint.setColor(orange);
                canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

                // アイコン
                x = this.scaleX(135.0f);
                y = this.scaleY(365.0f);
                canvas.drawBitmap(this.warningIcon, x, y, null);

                // 文字
                x = this.scaleX(183.0f);
                y = this.scaleY(397.0f);
                string = this.resources.getString(R.string.deep_stop);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);

                // ストップ
                x = this.scaleX(390.0f);
                y = this.scaleY(366.0f);
                canvas.drawBitmap(this.stopDepthIcon, x, y, null);

                // 数値
                x = this.scaleX(417.0f);
                y = this.scaleY(398.0f);
                int depth = session.getDeepStopDepth();
                int minute = session.getDeepStopTime();
                if (session.isMetric())
                {
                    // Uses the same "depth time" layout as the back-to-stop banner, with depth and
                    // time taken from the deep stop getters.
                    string = String.format(Locale.ENGLISH, "%02dm %02d:%02d", depth, minute / 60, minute % 60);
                }
                else
                {
                    string = String.format(Locale.ENGLISH, "%02dft %02d:%02d", (int)Math.ceil((float)(depth) / 0.3048f), minute / 60, minute % 60);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);
            }

            // Deco Stop
            else if (session.isDecoStop())
            {
                // 背景
                size = 348.0f;
                y = this.scaleY(size);

                paint.setColor(orange);
                canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

                // アイコン
                x = this.scaleX(175.0f);
                y = this.scaleY(365.0f);
                canvas.drawBitmap(this.warningIcon, x, y, null);

                // 文字
                x = this.scaleX(223.0f);
                y = this.scaleY(397.0f);
                string = this.resources.getString(R.string.deco);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);

                // ストップ
                x = this.scaleX(350.0f);
                y = this.scaleY(366.0f);
                canvas.drawBitmap(this.stopDepthIcon, x, y, null);

                // 数値
                x = this.scaleX(377.0f);
                y = this.scaleY(398.0f);
                // The value is formatted the same way as the deep stop, but the icon and text are
                // shifted left to x 350/377 to fit the shorter label.
                int depth = session.getDecoStopDepth();
                int minute = session.getDecoStopTime();
                if (session.isMetric())
                {
                    string = String.format(Locale.ENGLISH, "%02dm %02d:%02d", depth, minute / 60, minute % 60);
                }
                else
                {
                    string = String.format(Locale.ENGLISH, "%02dft %02d:%02d", (int)Math.ceil((float)(depth) / 0.3048f), minute / 60, minute % 60);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);
            }

            // Safety Stop
            else if (session.isSafetyStop())
            {
                // 背景
                paint.setColor(Color.argb(255, 10, 223, 193));
                // The colour is set before the band is computed, and the band uses this branch's
                // own background colour instead of red or orange.
                size = 348.0f;
                y = this.scaleY(size);
                canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

                // アイコン
                x = this.scaleX(110.0f);
                y = this.scaleY(365.0f);
                // Only this branch uses the Dark icon variants and dark grey text instead of
                // white.
                canvas.drawBitmap(this.warningIconDark, x, y, null);

                // 文字
                x = this.scaleX(158.0f);
                y = this.scaleY(397.0f);
                string = this.resources.getString(R.string.safety_stop);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 40, 40, 40));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);

                // ストップ
                x = this.scaleX(415.0f);
                y = this.scaleY(366.0f);
                canvas.drawBitmap(this.stopDepthIconDark, x, y, null);

                // 数値
                x = this.scaleX(442.0f);
                y = this.scaleY(398.0f);
                int depth = session.getSafetyStopDepth();
                int minute = session.getSafetyStopTime();
                if (session.isMetric())
                {
                    string = String.format(Locale.ENGLISH, "%02dm %02d:%02d", depth, minute / 60, minute % 60);
                }
                else
                {
                    string = String.format(Locale.ENGLISH, "%02dft %02d:%02d", (int)Math.ceil((float)(depth) / 0.3048f), minute / 60, minute % 60);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(this.fitY(40.0f));
                paint.setColor(Color.argb(255, 40, 40, 40));
                paint.setTypeface(Typeface.SANS_SERIF);

                canvas.drawText(string, x, y, paint);
            }

            // 無減圧
            else if (session.isNoDecoWarning())
            {
                // The remaining time is rounded up to the next of 1, 3, 5 or 10 before it is
                // shown, e.g. 4 gives "5min" and 0 or any negative value gives "1min".
                string = this.resources.getString(R.string.remaining_time);
                int remainingTime = session.getNoDecoRemainingTime();
                // Above 10 this branch draws nothing at all, not even the background band.
                if (remainingTime <= 10)
                {
                    if (remainingTime <= 1)
                    {
                        string = StringUtil.concat(string, "  1min");
                    }
                    else if (remainingTime <= 3)
                    {
                        string = StringUtil.concat(string, "  3min");
                    }
                    else if (remainingTime <= 5)
                    {
                        string = StringUtil.concat(string, "  5min");
                    }
                    else if (remainingTime <= 10)
                    {
                        // Given the outer check, this condition holds whenever the three tests
                        // above it fail, so 6 to 10 all show "10min".
                        string = StringUtil.concat(string, "  10min");
                    }

                    // 背景
                    size = 348.0f;
                    y = this.scaleY(size);
                    paint.setColor(orange);
                    canvas.drawRect(0, y, this.scaleX(737.0f), y + this.scaleY(66.0f), paint);

                    // アイコン
                    x = this.scaleX(127.0f);
                    y = this.scaleY(364.0f);
                    canvas.drawBitmap(this.warningIcon, x, y, null);

                    // 文字
                    x = this.scaleX(180.0f);
                    y = this.scaleY(396.0f);
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(this.fitY(40.0f));
                    paint.setTypeface(Typeface.SANS_SERIF);

                    canvas.drawText(string, x, y, paint);
                }
            }

        }
    }

    /**
     * Each frame is drawn with the lock held for the whole call, which makes releaseBitmaps wait
     * before it can mark the bitmaps unavailable.
     */
    public void draw(Canvas canvas)
    {
        synchronized (lock)
        {
            // Returns until loadBitmaps has completed after a non-zero setSize, and again after
            // any releaseBitmaps until the next load finishes.
            if (ready == false)
            {
                return;
            }

            // 水深1.5mを超えたら警告を表示
            if (this.session.getDepth() > 1.5f)
            {
                // The comparison is strict, so a depth of exactly 1.5 draws nothing, and above it
                // drawWarning still draws nothing if no session flag matches.
                this.drawWarning(canvas);
            }
        }
    }
}
