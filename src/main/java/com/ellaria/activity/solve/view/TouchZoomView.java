/*
 * Keeps a Matrix for panning and pinch zoom, so subclasses draw content under it and receive taps
 * already mapped into content coordinates through onTap. onMeasure fits and centres the content
 * whenever the view size changes while unzoomed. onTouch feeds each event to a
 * ScaleGestureDetector, moves the matrix on single-finger drags and turns a short press-release
 * into a tap. touchState is shared with the ScaleDetector, whose pinch blocks both drag and tap.
 * After every move, scale or resize, clampTranslation pulls the content back into its allowed
 * range.
 */
package com.ellaria.activity.solve.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * View that supports dragging, pinch zoom and taps.
 */
public class TouchZoomView extends View implements View.OnTouchListener {
    Context context;
    /**
     * Content size at the fitted scale, set by onMeasure; the clamps multiply it by scale.
     */
    protected float contentWidth;
    protected float contentHeight;
    /**
     * Maps content coordinates to screen coordinates; tap points go through its inverse.
     */
    public Matrix matrix;
    int viewWidth;
    int viewHeight;
    int lastWidth;
    int lastHeight;
    ScaleGestureDetector scaleDetector;
    int touchState = 0; // 0 = none, 1 = drag, 2 = zoom
    PointF lastTouch = new PointF();
    PointF downTouch = new PointF();
    float minScale = 1;
    float maxScale = 3;
    /**
     * Zoom relative to the fitted size. onMeasure's fit scale is a separate local, so this field
     * stays 1 until a pinch changes it, and it is kept within [minScale, maxScale].
     */
    float scale = 1;
    float[] matrixValues; // holds the values read from the matrix

    public TouchZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleDetector());
        // The view listens to its own touches, so onTouch runs for every event it receives.
        this.setOnTouchListener(this);
    }

    /**
     * Returns the drag delta, or 0 when the content fits into the view.
     *
     * @param delta drag delta.
     * @param viewSize size of the view.
     * @param contentSize size of the scaled content.
     */
    float clampDelta(float delta, float viewSize, float contentSize) {
        // While the scaled content fits on an axis, drags along that axis are dropped.
        if (contentSize <= viewSize) {
            delta = 0;
        }
        return delta;
    }

    /**
     * Returns the correction that keeps the content inside the allowed range.
     *
     * @param curTrans current translation.
     * @param viewSize size of the view.
     * @param contentSize size of the scaled content.
     */
    float clampOffset(float curTrans, float viewSize, float contentSize) {
        float result = 0;
        // The allowed translation is [view - content, 0] when the content is larger and [0, view -
        // content] when it fits. For example, with view 1000 and content 1500 the range is [-500,
        // 0], so -600 returns 100 and 50 returns -50. With content 800 the range is [0, 200], so
        // 250 returns -50.
        float minTrans = viewSize - contentSize;
        float maxTrans = 0;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        }

        if (curTrans < minTrans) {
            result = -curTrans + minTrans;
        }
        else {
            if (curTrans > maxTrans) {
                result = -curTrans + maxTrans;
            }
        }
        return result;
    }


    /**
     * Moves the content back when it leaves the allowed bounds.
     */
    void clampTranslation() {
        // Reads the current translation from the matrix and shifts it back on each axis by the
        // correction clampOffset returns.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float deltaX = clampOffset(transX, viewWidth, contentWidth * scale);
        float deltaY = clampOffset(transY, viewHeight, contentHeight * scale);

        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Handles a tap in content coordinates.
     * @param x horizontal coordinate
     * @param y vertical coordinate
     */
    public void onTap(float x, float y){
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fit below runs only when these spec sizes differ from the last handled size and both
        // are non-zero.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescale when the view size changes
        //
        if (lastWidth != viewWidth || lastHeight != viewHeight) {

            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }

            lastHeight = viewHeight;
            lastWidth = viewWidth;

            // Fits only when unzoomed. The local scale, contentWidth and contentHeight below
            // shadow the fields of the same names.
            if (scale == 1) {
                //
                // Fit content to view.
                //
                int contentWidth = getMeasuredWidth();
                int contentHeight = getMeasuredHeight();
                float scaleX = (float) viewWidth / (float) contentWidth;
                float scaleY = (float) viewHeight / (float) contentHeight;
                // For example, a 1000 x 1600 view with 800 x 800 content gives scaleX 1.25 and
                // scaleY 2, so scale is 1.25; redundantYSpace (1600 - 1000) / 2 = 300 centres it
                // vertically, and the content fields become 1000 x 1000.
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);

                // Center the content
                float redundantYSpace = (float) viewHeight - (scale * (float) contentHeight);
                float redundantXSpace = (float) viewWidth - (scale * (float) contentWidth);
                redundantYSpace /= (float) 2;
                redundantXSpace /= (float) 2;
                matrix.postTranslate(redundantXSpace, redundantYSpace);
                this.contentWidth = viewWidth - (2 * redundantXSpace);
                this.contentHeight = viewHeight - (2 * redundantYSpace);
            }
            // Runs on every handled size change, zoomed or not, so a resize cannot leave the
            // content out of bounds.
            clampTranslation();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {

        // Returning false while the view is not clickable lets the event pass on and skips drag,
        // zoom and taps.
        if (!isClickable()) {
            return false;
        }

        // The detector sees the event first, so onScaleBegin can set touchState to 2 before the
        // switch runs.
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        float dx;
        float dy;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                //
                // Reset on ACTION_UP
                //
                view.getParent().requestDisallowInterceptTouchEvent(false);

                //
                // Treat as a tap if the pointer barely moved and no second finger took part.
                //

                int dX = (int) Math.abs(current.x - downTouch.x);
                int dY = (int) Math.abs(current.y - downTouch.y);

                // Largest movement that still counts as a tap.
                int smallCountOfPixels = 20;
                // A tap needs touchState 1 and less than 20 screen pixels of movement on each axis
                // since ACTION_DOWN; for example, 12 px across and 25 px down does not count as a
                // tap.
                if (touchState == 1 && dX < smallCountOfPixels && dY < smallCountOfPixels) {

                    //
                    // Map the event point into content coordinates.
                    //
                    Matrix invertedCurrent = new Matrix();
                    // Inverting the matrix turns the screen point into content coordinates, the
                    // space in which subclasses lay out their content.
                    matrix.invert(invertedCurrent);
                    float[] point = new float[] {event.getX(), event.getY()};
                    invertedCurrent.mapPoints(point);
                    onTap(point[0], point[1]);
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture, so the release of the remaining
                // finger is not a tap.
                touchState = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views from taking over the gesture until ACTION_UP releases them.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                lastTouch.set(current);
                downTouch.set(lastTouch);
                touchState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                //
                // Move content
                //
                if (touchState == 1) {
                    // The delta is measured from the previous move event, not from ACTION_DOWN, so
                    // lastTouch is updated after each step.
                    dx = current.x - lastTouch.x;
                    dy = current.y - lastTouch.y;
                    float fixTransX = clampDelta(dx, viewWidth, contentWidth * scale);
                    float fixTransY = clampDelta(dy, viewHeight, contentHeight * scale);
                    matrix.postTranslate(fixTransX, fixTransY);
                    clampTranslation();
                    lastTouch.set(current.x, current.y);
                }
                break;
        }
        invalidate();
        // Every event is consumed and redraws the view.
        return true; 
    }

    /**
     * Pinch zoom handling.
     */
    private class ScaleDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch, so onTouch neither drags nor taps until the next ACTION_DOWN.
            touchState = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float previousScale = scale;
            // scale is clamped to [minScale, maxScale], and the factor is recomputed so the matrix
            // changes by the same amount. For example, scale 2.8 times 1.2 would be 3.36, so scale
            // becomes 3 and the factor becomes 3 / 2.8, about 1.07.
            scale *= scaleFactor;
            if (scale > maxScale) {
                scale = maxScale;
                scaleFactor = maxScale / previousScale;
            }
            else {
                if (scale < minScale) {
                    scale = minScale;
                    scaleFactor = minScale / previousScale;
                }
            }

            // While the scaled content is no larger than the view on either axis, the zoom pivots
            // on the view centre; otherwise it pivots on the fingers' focus point.
            if (contentWidth * scale <= viewWidth || contentHeight * scale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0F, viewHeight / 2.0F);
            }
            else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            clampTranslation();
            return true;
        }
    }
}
