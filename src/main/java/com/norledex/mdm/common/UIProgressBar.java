package com.norledex.mdm.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norledex.mdm.R;
import com.norledex.mdm.util.Utils;

/**
 * Draws a text label over the standard progress bar. The label text, color, size and alignment are
 * kept in fields, and every setter redraws the view.
 */
public class UIProgressBar extends ProgressBar {

	public final static String TAG = "AMTELMDM_UIProgressBar";

	// Text Properties
	private String textAlign = "center";
	private String text = "";
	private int textColor = Color.BLACK;
	/**
	 * Used as a raw pixel size for Paint until setTextSize replaces it.
	 */
	private float textSize = 18;

	/*
	 * Class constructor
	 */
	public UIProgressBar(Context context) {
		super(context);
	}// end of UIProgressBar

	public UIProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(attrs);
	}// end of UIProgressBar

	public UIProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(attrs);
	}// end of UIProgressBar

	// Reads text, text color and text size from the UIProgressBar styleable attributes
	private void setAttrs(AttributeSet attrs){
		// A null AttributeSet leaves all the default field values in place.
		if(attrs !=null){
	        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UIProgressBar, 0, 0);
	        // A missing attribute gives null here, which setText turns into an empty string. The
	        // current alignment is passed back unchanged.
	        setText(a.getString(0), textAlign);
	        setTextColor(a.getColor(1, Color.BLACK));
	        setTextSize(a.getDimension(2, this.textSize));
	        // Recycle only after the three reads, because the TypedArray must not be used after it
	        // is recycled.
	        a.recycle();
		}
	}//end of setAttrs

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(textSize);

		// Gets the text bounds and sets the coordinates for the text
		Rect bounds = new Rect();
		// Text is never null here, because it starts as "" and setText replaces null with "".
		mTextPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		// Bounds are measured from the text origin and baseline. Subtracting their center puts the
		// text center at the view center. For a width of 200 and bounds 0..60, x = 100 - 30 = 70.
		int x = (getWidth() / 2) - bounds.centerX();
		int y = (getHeight() / 2) - bounds.centerY();
		
		//Finds out the position of the text within it's parent view.
		try{
			// The alignment is never null, because setText replaces null with "center". Any value
			// other than left or right keeps the centered position.
			if(textAlign.equalsIgnoreCase("left")){
				 // With bounds 0..60 this gives x = 60 - 30 = 30.
				 x = bounds.width() - bounds.centerX();
				 y = bounds.height() - bounds.centerY();
			} else if(textAlign.equalsIgnoreCase("right")){
				 x = getWidth() - bounds.width() - bounds.centerX();
				 y = getHeight() - bounds.height() - bounds.centerY();
			} else{}
		}catch(Exception e){Utils.Log(TAG, "Error calculating text align indexes. err = " + e.getMessage());}
		
		canvas.drawText(this.text, x, y, mTextPaint);
	}// end of onDraw

	public String getText() {
		return this.text;
	}// end of getText

	// Setters
	/*
	 * @param text the text to draw; null is treated as empty
	 * @param textAlign use any of the horizontal reference points. Left, Center, or Right
	 */
	public synchronized void setText(String text, String textAlign) {
		if(text != null){ this.text = text; }
		else{ this.text = ""; }
		
		if(textAlign != null){ this.textAlign = textAlign; }
		else{ this.textAlign = "center"; }
		// postInvalidate can be called from any thread, so these setters may run off the UI
		// thread.
		postInvalidate();
	}// end of setText

	public synchronized void setTextColor(int color) {
		this.textColor = color;
		postInvalidate();
	}// end of setTextColor

	public float getTextSize() {
		return this.textSize;
	}// end of getTextSize

	/**
	 * @param size
	 */
	public synchronized void setTextSize(float size) {
		this.textSize = size;
		postInvalidate();
	}// end of setTextSize
}// end of UIProgressBar
