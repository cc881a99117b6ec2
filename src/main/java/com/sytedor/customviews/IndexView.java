/*
 * Draws a vertical strip of section labels, one per equal-height row, and reports which row a
 * finger is on. onMeasure derives the row height mDiv from the available height and the label
 * count. It also sets the text size from that height and takes the column width from the bounds of
 * "W". onDraw places each label centred in its row and highlights the row in mLastSel. The touch
 * handler sets mLastSel by turning y into a row index with checkEvent, the inverse of the drawing
 * offsets. It then calls the listener on down, on a change of row and on release.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class IndexView extends View {

  /**
   * While null, nothing is measured or drawn, and touches are consumed but ignored.
   */
  private String[]        mIndexes;
  private Paint           mTextPaint;
  private Paint           mBorderPaint;

  GestureDetector          mGestureDetector;
  /**
   * Column width, which is the width of "W" at the current text size and is shared by every label.
   */
  private float           mWidth;
  Rect                    mResult;
  /**
   * Height of one row in pixels; it also sets the text size.
   */
  private float           mDiv           = 0;
  private OnIndexTouchListener  mOnIndexTouchListener;

  /**
   * The row currently touched, or -1 when no finger is down.
   */
  int                     mLastSel       = -1;

  private int mSelectedColor = Color.parseColor("#91b6dc");
  private int mNormalColor   = Color.parseColor("#6e6e6e");
  /**
   * When true, each row is outlined with a stroked rectangle.
   */
  private boolean HAS_BORDER = false;

  public IndexView(final Context context) {
    super(context);
    init(context);
  }

  public IndexView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public IndexView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setSections(final String[] sections) {
    mIndexes = sections;
    invalidate();
    // Layout is needed too, because the row height and the column width both depend on the number
    // of labels.
    requestLayout();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (mIndexes != null) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          int dx = checkEvent(event);
          // Fires only when the finger lands on a different row that exists; indexes outside the
          // array are dropped.
          if (mLastSel != dx && dx >= 0 && dx < mIndexes.length) {
            mLastSel = dx;
            if (mOnIndexTouchListener != null) mOnIndexTouchListener.onDown(dx, mIndexes[dx]);
            invalidate();
          }
          break;
        case MotionEvent.ACTION_MOVE:
          checkEvent(event);
          int index = checkEvent(event);
          if (mLastSel != index && index >= 0 && index < mIndexes.length) {
            mLastSel = index;
            if (mOnIndexTouchListener != null) mOnIndexTouchListener.onMove(index, mIndexes[index]);
            invalidate();
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Reports the last row reached, or -1 with an empty string if no valid row was touched.
          if (mOnIndexTouchListener != null) mOnIndexTouchListener.onUp(
              mLastSel,
              (mLastSel >= 0 && mLastSel < mIndexes.length) ? mIndexes[mLastSel] : "");
          mLastSel = -1;
          invalidate();
          break;
      }
    }
    // Always true, so the view keeps receiving the rest of the gesture.
    return true;
  }

  private void init(final Context context) {

    TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
    // The theme colours replace the field defaults; the attribute must resolve to a colour
    // resource id.
    mNormalColor = this.getResources().getColor(typedValue.resourceId);

    context.getTheme().resolveAttribute(android.R.attr.textColorHighlight, typedValue, true);
    mSelectedColor = this.getResources().getColor(typedValue.resourceId);

    mTextPaint = new Paint();
    mTextPaint.setColor(mNormalColor);
    mTextPaint.setAntiAlias(true);

    mBorderPaint = new Paint();
    mBorderPaint.setColor(mNormalColor);
    mBorderPaint.setAntiAlias(true);
    mBorderPaint.setStyle(Paint.Style.STROKE);
    mBorderPaint.setStrokeWidth(2);
    mResult = new Rect();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final ViewGroup.LayoutParams lp = this.getLayoutParams();
    int h = MeasureSpec.getSize(heightMeasureSpec);
    // A positive explicit layout height overrides the measured size.
    if (lp != null && lp.height > 0) h = lp.height;
    if (mIndexes != null) {
      // The division is integer arithmetic, so it truncates; with h = 500, zero padding and 26
      // labels, 490 / 26 gives 18.
      mDiv = (h - getPaddingTop() - getPaddingBottom() - 10) / mIndexes.length;
      mTextPaint.setTextSize(mDiv);
      mTextPaint.getTextBounds("W", 0, "W".length(), mResult);
      mWidth = mResult.right - mResult.left;
      // spread the space left over by the integer division across the rows
      float reminder = h - (mDiv) * mIndexes.length;
      // Continuing the example, the remainder is 500 - 18*26 = 32, so mDiv becomes 18 + 32/27 ≈
      // 19.19, while the text size stays 18.
      mDiv = mDiv + reminder / (mIndexes.length + 1);
    }
    // Width is the "W" column plus horizontal padding, and height is exactly h.
    this.setMeasuredDimension(
        MeasureSpec.makeMeasureSpec((int) mWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (mIndexes != null) {
      for (int i = 0; i < mIndexes.length; i++) {
        if (i == mLastSel) {
          mTextPaint.setColor(mSelectedColor);
          mBorderPaint.setColor(mSelectedColor);
        } else {
          mTextPaint.setColor(mNormalColor);
          mBorderPaint.setColor(mNormalColor);
        }
        // Measures this label so it can be centred within the shared column.
        mTextPaint.getTextBounds(mIndexes[i], 0, mIndexes[i].length(), mResult);
        int width = mResult.right - mResult.left;

        if (HAS_BORDER) {
        float rectTop = mDiv * i + getPaddingTop();
        float rectRight = mWidth + getPaddingLeft() + getPaddingRight();
        float rectBottom = rectTop + mDiv;
        canvas.drawRect(0, rectTop , rectRight, rectBottom, mBorderPaint);
        }
        float xpos = (getPaddingLeft() + getPaddingRight() + mWidth - width) / 2;
        // Baseline at 85% of the row height, offset by top padding.
        float ypos = mDiv * i + (int) (mDiv * .85) + getPaddingTop();
        
        
        canvas.drawText(mIndexes[i], xpos, ypos, mTextPaint);
      }
    }
  }
  
  public void setTypeFace(Typeface font) {
    mTextPaint.setTypeface(font);
    invalidate();
    
  }

  private int checkEvent(final MotionEvent ev) {
    float y = (int) ev.getY();
    // Undoes the drawing offsets; with mDiv ≈ 19.19 and zero padding, y = 100 gives (100 - 2) /
    // 19.19 ≈ 5.1, which is row 5.
    int dx = (int) (((y - getPaddingTop() - (int) (mDiv * .15)) / (mDiv)));
    return dx;
  }

  public void setOnIndexTouchListener(final OnIndexTouchListener onIndexTouchListener) {
    mOnIndexTouchListener = onIndexTouchListener;
  }

  public interface OnIndexTouchListener {
    public void onDown(int position, String text);

    public void onMove(int position, String text);

    public void onUp(int position, String text);
  }
}
