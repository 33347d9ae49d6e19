package com.vallerix.divecomputer.android.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that pans with one finger and pinch-zooms through its image matrix, keeping the scaled
 * image inside the view bounds.
 */
public class TouchImageView extends AppCompatImageView {
    public Matrix matrix; //Image 확대/축소를 위한 Matrix

    // 터치로 사용되는 Modes를 나타냄
    public int touchMode = 0;

    // 직전 터치 위치, 터치 시작 위치
    public PointF lastTouch = new PointF();
    public PointF startTouch = new PointF();

    // View 크기
    public int viewWidth;
    public int viewHeight;

    // 확장 축소할 크기
    public float contentWidth;
    public float contentHeight;

    //저장된 높이
    public int savedHeight;

    // 기본 사이즈로 부터 추가로 확대/축소 가능할 zoom 배율
    public float minZoom = 1.0f;
    public float maxZoom = 3.0f;

    // 현재 배율 Zoom
    public float currentZoom = 1f;

    /**
     * Reused buffer for Matrix.getValues, so fixTranslation allocates nothing per move event.
     */
    public float[] matrixValues;

    // Matrix scale 를 사용하여 확대/축소기능을 사용
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    // 사용하는 멤버 변수들을 초기화
    // touch.setOnTouchListener() 를 사용하여 이미지를 터치(클릭)Mode 등을 정함
    public final void setup(Context context) {
        // Clickable is needed so performClick after a tap reaches any click listener.
        super.setClickable(true);
        // Scale 를 사용하기 위한 요소 ScaleListener 을 등록
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // touch 좌표 저장을 위한 Matrix 생성 및 touch 리스너 설정
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type is required, or the view ignores the matrix set by setImageMatrix.
        setScaleType(ScaleType.MATRIX);

        //사용자가 화면을 touch 하였을때 동작 지정 리스터
        this.setOnTouchListener((v, motionEvent) -> {
            // Detector 에 터치 이벤트를 전달, 넘어온 값을 통해 확대/축소 등을 판별한다.
            scaleDetector.onTouchEvent(motionEvent);

            // 터치 Event 발생 포인트
            PointF touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
            int touchPointX;
            int touchPointY;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 이동 동작 을 위해 현재 위치를 저장(시작위치로)
                    lastTouch.set(touchPoint);
                    startTouch.set(lastTouch);
                    touchMode = 1;
                    break;
                // Lifting any second finger ends dragging, so a pinch does not turn into a
                // jump-pan with the remaining finger.
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        // 사용자가 화면을 누른채로 이동하면 이미지를 이동시킨다.
                        float dx = touchPoint.x - lastTouch.x;
                        float dy = touchPoint.y - lastTouch.y;
                        // Drag deltas use the zoomed content size; along an axis that fits the
                        // view the delta becomes 0.
                        float fixTransX = getFixDragTrans(dx, viewWidth, contentWidth * currentZoom);
                        float fixTransY = getFixDragTrans(dy, viewHeight, contentHeight * currentZoom);
                        matrix.postTranslate(fixTransX, fixTransY);
                        // Clamps after every move, so the image edge never pulls inside the view
                        // when zoomed in.
                        fixTranslation();
                        lastTouch.set(touchPoint.x, touchPoint.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    touchPointX = (int) Math.abs(touchPoint.x - startTouch.x);
                    touchPointY = (int) Math.abs(touchPoint.y - startTouch.y);
                    // A release within 3 px of the start on both axes counts as a tap, not a drag.
                    if (touchPointX < 3 && touchPointY < 3) {
                        performClick();
                    }
                    break;
            }

            // The matrix is reapplied for every action, including scale-only events.
            setImageMatrix(matrix);
            invalidate();
            // Always consuming the event keeps the following MOVE and UP events coming to this
            // listener.
            return true; //indicate event was handled
        });
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    // Matrix 이동 이미지가 아래 혹은 위로 스크롤 되는 문제가 발생
    // 이미지를 고정시키기 위해 사용
    public void fixTranslation() {
        // Reads the current translation and shifts it back into the allowed range for the zoomed
        // content size.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = getFixTrans(transY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }


    // Matrix 이동 상태 에 따라 터치 이동시 이동 위치 설정
    public float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        // Smaller content may sit anywhere within the view; larger content must cover the whole
        // view.
        if (contentSize <= viewSize) {
            // Matrix 사이즈가 화면보단 작거나 같다. 이동할 필요가 없다.
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            // Matrix 사이즈가 화면보다 커서 이동 가능하게 설정
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;

        return 0;
    }

    // Drag 이동
    public float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }


    // 기본 이미지로만 표시 되던것을 fit_center 로 변경
    // matrix 를 통하여 이미지를 확대 축소 한다.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Image 를 확대 축소 하지 않을 상태 (1.0f) ,
        //해당 View 가 변경 되었을 때만 사용
        if ((savedHeight != viewWidth || savedHeight != viewHeight) && (viewWidth != 0 && viewHeight != 0)) {
            savedHeight = viewHeight;
            // The fit-center layout is rebuilt only when the image is not zoomed, so a relayout
            // keeps the user's zoom.
            if (currentZoom == 1) {
                Drawable drawable = getDrawable();
                // Without a drawable or its intrinsic size there is nothing to fit, and dividing
                // by a zero size would be invalid.
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int drawWidth = drawable.getIntrinsicWidth();
                int drawHeight = drawable.getIntrinsicHeight();

                // 가로 세로의 맞는 비율에 맞춰서 이미지를 가운데로 배치.
                float scaleX = (float) viewWidth / drawWidth;
                float scaleY = (float) viewHeight / drawHeight;
                // The smaller ratio fits the whole image. Example: a 1000x500 view and a 200x200
                // image give scale 2.5, shown at 500x500 with 250 px of margin on each side.
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);

                // 이동될 위치를 가운데로 설정
                float redundantYSpace = viewHeight - (scale * drawHeight);
                float redundantXSpace = viewWidth - (scale * drawWidth);
                redundantYSpace /= 2;
                redundantXSpace /= 2;

                matrix.postTranslate(redundantXSpace, redundantYSpace);

                // Stores the fitted size at zoom 1; currentZoom multiplies it in every clamp.
                contentWidth = viewWidth - redundantXSpace * 2;
                contentHeight = viewHeight - redundantYSpace * 2;

                setImageMatrix(matrix);
            }
            fixTranslation();
        }
    }

    //==================================================================
    //    터치시 이미지 확대/축소 Listener 정의
    //==================================================================

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mode 2 stops the touch listener from panning during the pinch.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float originCurrentZoom = currentZoom;
            // Clamps the accumulated zoom to [minZoom, maxZoom] and shrinks the applied factor to
            // match. Example: zoom 2.8 times 1.2 becomes 3.0, so the factor is 3.0/2.8.
            currentZoom *= scaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / originCurrentZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / originCurrentZoom;
            }
            // 중앙 점 따라서 확대.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                // 특정 지점을 따라서 확대/축소
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTranslation();
            return true;
        }

    }
}
