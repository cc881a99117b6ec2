package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sytedor.dialer.R;

import java.util.ArrayList;

/**
 * View to hold text with multiple fonts so that it will ellipsize any text
 * after exceeding width
 * 
 *
 */
public class MultiFaceTextView extends View {

    /**
     *  List where Fonts info gets stored
     */
    ArrayList<TextTypeface> mTextList;
    
    /**
     * width of the text field
     */
    int mWidth;
    /**
     * height of the text field
     */
    int mHeight;
    /**
     * Context to get Resources
     */
    Context mContext;
    /**
     * Paint to draw and measure the text 
     * 
     * @see #TextTypeface
     */
    Paint mTextPaint;
    
    /**
     * Secondary paint kept with the same text size as {@link #mTextPaint}
     */
    Paint mTempTextPaint;

    /**
     * Default Text size of the view . If text size is not set this 
     * is the default size for the view
     */
    private final int DEFAULT_TEXT_SIZE = 14;
    
    /**
     * Default text color of the view if not specified.
     */
    private final int DEFAULT_TEXT_COLOR = 0xffa0a0a0;
    
    /**
     * Text size of the view. 
     */
    float mTextSize = DEFAULT_TEXT_SIZE;
    
    /**
     * Text color of the view.
     */
    int mTextColor = DEFAULT_TEXT_COLOR;
    
    /**
     *  Default text alignment is Left
     */
    int mTextAlign = 0;
    
    /**
     * Text alignment for whole TextView 
     * 
     * @see #setTextAlign(int)
     */
    public static final int TEXTALIGN_LEFT=0;
    /**
     * Text alignment for whole TextView 
     * 
     * @see #setTextAlign(int)
     */
    public static final int TEXTALIGN_RIGHT=1;
    /**
     * Text alignment for whole TextView 
     * 
     * @see #setTextAlign(int)
     */
    public static final int TEXTALIGN_CENTER=2;

    /**
     * Container for text objects
     * 
     * <p>
     *  Each text portion in a view will be separated into objects
     *  and each object will be stored in this class so that it can 
     *  be called when text needs to be drawn or otherwise
     *</p>
     **/
    protected class TextTypeface{
        /**
         * One run of text with its own typeface and an optional color.
         */
        String mText;
        Typeface mTypeface;
        /**
         * -1 means no own color, and the view text color is used. Opaque white is also -1,
         * so a run appended with that color is treated as having none.
         */
        int   mColor = -1;
             public TextTypeface(String text,Typeface typeface){
            mText = text;
            mTypeface = typeface;
        }
             
             public TextTypeface(String text,Typeface typeface, int color){
                 mText = text;
                 mTypeface = typeface;
                 this.mColor = color;
             }
    }
    

    /**
     * Constructor takes {@link Context} , {@link AttributeSet} and defstyle
     * 
     * @param Context
     * @param AttributeSet
     * @param DefStyle
     */
    public MultiFaceTextView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        // Attribute indexes 0, 1 and 2 follow the styleable order: size, color, alignment. Without
        // attrs, size stays 14px and alignment left.
        super(context, attrs, defStyle);
        mContext = context;
        if (attrs != null) {  
            // Look up our custom properties...
            final TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.MultiFaceTextView, defStyle, 0);
            mTextSize = typedArray.getDimension(
                    0,context.getResources().getDimension(R.dimen.text_size_small));
            mTextColor = typedArray.getColor(
                    1, DEFAULT_TEXT_COLOR);
            mTextAlign = typedArray.getInteger(
                    2,mTextAlign);
            typedArray.recycle();
        }
        // Runs after the attributes are read so both paints get the final size and color.
        init();

    }
    /**
     * Constructor takes {@link Context}
     * 
     * <p>
     *  This will view will be constructed without specifying any attributes
     * </p>
     * @param Context
     */
    public MultiFaceTextView(final Context context) 
    {
        this(context,null);
        
    }
    /**
     * Constructor takes {@link Context} and {@link AttributeSet}
     * @param Context
     * @param AttributeSet
     */
    public MultiFaceTextView(final Context context, final AttributeSet attrs){
        this(context, attrs, 0);  
    }
    
    /**
     * Method to initialize members objects {@link #mTextPaint}, {@link #mTextList} &
     *    {@link #mTempTextPaint}
     * and enable drawing
     * @see #MultiFaceTextView(Context, AttributeSet, int)
     */
    private void init(){
      mTextList=new ArrayList<MultiFaceTextView.TextTypeface>(1);
      mTextPaint=new Paint();
      mTextPaint.setAntiAlias(true);
      // Set default parameters for mTextPain
      mTextPaint.setColor(mTextColor);
      mTextPaint.setTextAlign(Paint.Align.LEFT);
      mTextPaint.setSubpixelText(true);
      mTextPaint.setTextSize(mTextSize);
      
      // Black glow of radius 8 with no offset, on the main paint only.
      mTextPaint.setShadowLayer(8,0,0,0xff000000);
    
      mTempTextPaint=new Paint();
      mTempTextPaint.setAntiAlias(true);
      // Set default parameters for temp paint
      mTempTextPaint.setColor(0xff000000);
      mTempTextPaint.setTextAlign(Paint.Align.LEFT);
      mTempTextPaint.setSubpixelText(true);
      mTempTextPaint.setTextSize(mTextSize);
      setWillNotDraw(false);
      
      
    }
    
    /**
     * Get text alignment
     * 
     * @return mTextAlign for the view
     */
    public int getTextAlign() {
        return mTextAlign;
    }

    /**
     * Method to set text alignment For the whole view
     * 
     * <p> TextAlignment can be set with below constants 
     * {@link #TEXTALIGN_LEFT} {@link #TEXTALIGN_RIGHT} {@link #TEXTALIGN_CENTER}
     * </p>
     * 
     * @param textAlign for whole view 
     */
    public void setTextAlign(int textAlign) {
        mTextAlign = textAlign;
        invalidate();
    }

    /**
     * Gets Text size of font in {@link #MultiFaceTextView}
     * 
     * @return {@link #MultiFaceTextView#mTextSize}
     * @see #setTextSize(float)
     */
    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Sets Text size for the whole View
     * 
     * @param textSize for whole view
     * @see #DEFAULT_TEXT_SIZE
     */
    public void setTextSize(final float textSize) {
        this.mTextSize = textSize;
        if(mTextPaint!=null){
        mTextPaint.setTextSize(mTextSize);
        mTempTextPaint.setTextSize(this.mTextSize);
        }
        invalidate();
    }

    /**
     * Gets Text color   
     * @return  {@link #MultiFaceTextView#mTextColor}
     * @see #setTextColor(int)
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Sets Text color for the whole View  
     * @param textColor  {@link #MultiFaceTextView#mTextColor}
     * <p>
     * Note: Text color will only be respected when only the object does not have its
     * own text color. Otherwise default text color for whole view has no effect
     * 
     * @see #TextTypeface
     * @see #DEFAULT_TEXT_COLOR
     */
    public void setTextColor(final int textColor) {
        this.mTextColor = textColor;
        if(mTextPaint!=null)
        mTextPaint.setColor(mTextColor);
        invalidate();
    }

    /**
     * Appends {@link TextTypeface} object to the {@link #MultiFaceTextView}
     * @param text 
     * @param typeface
     */
    public void append(final String text,final Typeface typeface){
        mTextList.add(new TextTypeface(text, typeface));
        // Measured width depends on the content, so a new measure is requested.
        requestLayout();
        invalidate();
    }
    /**
     * Appends {@link TextTypeface} object to the {@link #MultiFaceTextView}
     * @param text
     * @param typeface
     */
    public void append(final String text,final Typeface typeface, int color){
        mTextList.add(new TextTypeface(text, typeface, color));
        requestLayout();
        invalidate();
    }
    
    /**
     * Removes all the text from {@link #MultiFaceTextView}
     * @see #append(String, Typeface)
     */
    public void clear()
    {
        if(mTextList!=null&&mTextList.size()>0)
        mTextList.clear();
        requestLayout();
        invalidate();
    }
    
    /**
     * {@link android.view.View} overriding method which measures the
     * view 
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @see #onMeasure(int, int)  
     * @see #setMeasuredDimension(int, int) 
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The spec size is used as the available width in every spec mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setWidth(w);
        this.setMeasuredDimension(
                measureDimension(mWidth, widthMeasureSpec),
                measureDimension(mHeight, heightMeasureSpec));
    }
        
    /**
     * This method sets width to be the available width
     * 
     * <p>Each object's width will be measured and an ellipsize algorithm 
     * will be equal to the available width will be used.
     * Text field will be ellipsize and will be set to how long the width allocated</p>
     * 
     * @param width for the view which is part of the measuring a view
     * @see #onMeasure(int, int)
     */
    private void setWidth(final int width) {
        // Adds run widths until the running total reaches the available width. The run that does
        // not fit is measured cut to a word or character boundary, plus the width of "...", and
        // later runs are ignored. For available 100 and runs of 40 and 80, the first fits and the
        // second is cut to fit in 100-40 minus the "..." width.
        int availableWidth=0;
        int mTextWidth=0;
        availableWidth=width-getPaddingRight()-getPaddingLeft();
        int checkWidth = 0;
        for (int i = 0; i<mTextList.size(); i++)
        {
            mTextPaint.setTypeface(mTextList.get(i).mTypeface);
            checkWidth += mTextPaint.measureText(mTextList.get(i).mText);
            // Strict comparison: a run that exactly fills the width is measured as cut.
            if(checkWidth < availableWidth){
                mTextWidth+=mTextPaint.measureText(mTextList.get(i).mText);
                continue;
            }
            float ellipsizeWidth = mTextPaint.measureText("...");
            float availableTextWidth = availableWidth - mTextWidth - ellipsizeWidth;
            // +1 keeps the character at the returned index, the space when cutting at a word, in
            // the measured width.
            int possibleTextLength = getStringIndex(mTextList.get(i).mText, availableTextWidth)+1;
            mTextWidth += mTextPaint.measureText(mTextList.get(i).mText,0,possibleTextLength) + ellipsizeWidth;
            break;
        }
        // One line high, using the metrics of the typeface last set on the paint.
        int height=(int) (-mTextPaint.ascent()+ getPaddingTop()+mTextPaint.descent()+getPaddingBottom());
        this.mWidth=mTextWidth+getPaddingLeft()+getPaddingRight();
        this.mHeight=height;
    }
    
    /**
     * This  method measure the dimension of the view based on
     * measureSpec parameters
     * 
     * @param desiredlength
     * @param measureSpec
     * @return
     * @see #onMeasure(int, int)
     */
    private int measureDimension(int desiredlength, int measureSpec) {
          int result = 0;
          
          int specMode = View.MeasureSpec.getMode(measureSpec);
          int specSize = View.MeasureSpec.getSize(measureSpec);
          
          // EXACTLY takes the spec size, AT_MOST caps the desired size, and UNSPECIFIED takes the
          // desired size.
          if(specMode==View.MeasureSpec.EXACTLY){
                result=specSize;
          }
          else {
                result = desiredlength;
                if (specMode==View.MeasureSpec.AT_MOST) {
                      result = Math.min(result, specSize);
                }
          }
          return result;
    }

  /**
   * Gets index of the string
   * 
   * @param mTText string in which index has to be found out
   * @param xAvailablePoint float value of avaialble width
   * @return
   */
  private int getStringIndex(final String mTText,final float xAvailablePoint) {
    // While the text has a space, drops the last word until the prefix fits, then returns that
    // prefix's length. For "New York City" where "New York" fits, it returns 8. Text without a
    // space falls back to the number of characters that fit.
    int index;
    if (mTText.contains(" ")) {
      index = mTText.lastIndexOf(" ");
      String measureText = mTText.substring(0, index);
      float measureWidth = mTextPaint.measureText(measureText);
      if (measureWidth > xAvailablePoint) {
        return getStringIndex(measureText, xAvailablePoint);
      } else {
        return index;
      }
    }
    return mTextPaint.breakText(mTText, true, xAvailablePoint, null);
    
  }
  
    
    
  /**
   * {@link android.view.View} overriding method which draws the
   * Canvas  
   * 
   * @param canvas
   * @see #onDraw(Canvas)  
   */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // An empty list draws nothing.
        if(mTextList.size()==0) return;
        int x,
            y,
            availableX,
            mTextLength = 0,
            mTextWidth=getWidth()-getPaddingRight()-getPaddingLeft();
        float ellipsizeWidth;
        x=getTextX();
        if (mTextList.size() > 0) {
          mTextPaint.setTypeface(mTextList.get(0).mTypeface);
          // All runs share one baseline taken from the first run's typeface ascent.
          y = (int) ((-mTextPaint.ascent()) + getPaddingTop());
        } else {
            y=getPaddingTop();
        }
        for (int i = 0; i < mTextList.size(); i++) {
          if (mTextList.get(i).mColor != -1) {
            mTextPaint.setColor(mTextList.get(i).mColor);
          } else {
            mTextPaint.setColor(mTextColor);
          }
          mTextPaint.setTypeface((mTextList.get(i).mTypeface));
          mTextLength += mTextPaint.measureText(mTextList.get(i).mText);
          // mTextLength is the running content width. Once it reaches the content width, the
          // current run is cut, "..." is appended and the rest are not drawn.
          if (mTextLength >= mTextWidth) {
            availableX = mTextWidth + getPaddingLeft() - x;
            ellipsizeWidth = mTextPaint.measureText("...");
            int possibleTextLength = getStringIndex(mTextList.get(i).mText, availableX - ellipsizeWidth);
            canvas.drawText(mTextList.get(i).mText, 0, possibleTextLength, x, y, mTextPaint);
            x += mTextPaint.measureText(mTextList.get(i).mText, 0, possibleTextLength);
            canvas.drawText("...", x, y, mTextPaint);
            x += ellipsizeWidth;
            return;
          }
          canvas.drawText(mTextList.get(i).mText, x, y, mTextPaint);
          x += mTextPaint.measureText(mTextList.get(i).mText);
        }
    }

    		/**
		 * Gets X coordinate / x point where text needs to be drawn
		 * 
		 * @return
		 * @see #setTextAlign(int)
		 * @see #mTextAlign
		 */
    private int getTextX() {
        // Any value other than left or right centres. With width 300, paddings 10 and mWidth 150,
        // right gives 10+130 = 140 and centre gives 10+65 = 75.
        if (mTextAlign == TEXTALIGN_LEFT) {
            return getPaddingLeft();
        }
        else if (mTextAlign == TEXTALIGN_RIGHT) {
            return getPaddingLeft()+(getWidth()-getPaddingLeft()-getPaddingRight()-mWidth);
        }
        else {
            return getPaddingLeft()+(getWidth()-getPaddingLeft()-getPaddingRight()-mWidth)/2;
        }
    }
}
