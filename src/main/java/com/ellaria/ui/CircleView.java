/*
 * Custom view that draws either a filled circle in the chosen color or a split circle: a white
 * left half with a 3-pixel colored outline beside a filled colored right half. Paints and bounds
 * are built in onLayout from the measured size, so nothing is drawn before the first layout.
 * setColor and setState change what the next draw uses.
 */
package com.ellaria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

  private Paint fillPaint;
  private Paint strokePaint;
  private RectF outerRect;
  private RectF innerRect;
  private Paint circlePaint;
  private boolean fullCircle = true;
  private int color = Color.BLACK;
  private int radius;

  public CircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void initShapes(int w, int h) {
    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(Color.WHITE);
    fillPaint.setAntiAlias(true);

    circlePaint = new Paint();
    circlePaint.setStyle(Paint.Style.FILL);
    circlePaint.setColor(color);
    circlePaint.setAntiAlias(true);

    strokePaint = new Paint(); 
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(color); 
    strokePaint.setAntiAlias(true);
    strokePaint.setStrokeWidth(3); 
     
    outerRect = new RectF();
    outerRect.set(0, 0, w, h);
    innerRect = new RectF();
    // Inset by half the 3-pixel stroke so the centred outline stays inside the view; a 40-wide
    // view gives arc bounds from 1.5 to 38.5.
    innerRect.set(3 / 2f, 3 / 2f, w - 3 / 2f, h - 3 / 2f);
    // Taken from width only: drawCircle centres at (radius, radius), so a 40 by 60 view gets
    // radius 20 centred at (20, 20).
    radius = w / 2;
  }

  @Override
  protected void onDraw(Canvas canvas) { 
    super.onDraw(canvas);
    if (null == fillPaint)
      return;
    if (fullCircle) {
      canvas.drawCircle(radius, radius, radius, circlePaint);
    } else {
      // Starting at 90 degrees (bottom) and sweeping 180 clockwise covers the left half, and a
      // filled arc without its centre closes along the diameter into a half disc; starting at -90
      // covers the right half.
      canvas.drawArc(outerRect, 90, 180, false, fillPaint);
      canvas.drawArc(innerRect, 90, 180, false, strokePaint);
      canvas.drawArc(outerRect, -90, 180, false, circlePaint); 
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) { 
    super.onLayout(changed, left, top, right, bottom); 
    // Shapes are rebuilt on each layout so they follow size changes.
    initShapes(getMeasuredWidth(), getMeasuredHeight());
    invalidate(); 
  }

  public void setColor(int color) {
    this.color = color;
    // Both paints exist after the first layout; before it, initShapes picks up the color.
    if (circlePaint != null) {
      circlePaint.setColor(color);
      strokePaint.setColor(color);
    }
  }

  public void setState(boolean leftToggleSide) {
    // True selects the split circle and false the full circle.
    fullCircle = leftToggleSide == false;
  }
}
