/*
 * Single-line text view that, each time it is laid out, cuts its text to the laid-out width and
 * ends it with three dots.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ConstrainedTextView extends TextView
{
	public ConstrainedTextView(Context context)
	{
		super(context);
	}
	
	public ConstrainedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ConstrainedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.setMaxLines(1);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int availableWidth = right - left;
			
		Paint paint = getPaint();
		CharSequence text = getText();
		int len = text.length();
		int newLen = len;
		
		// Drops characters from the end until the remaining prefix measures no wider than the
		// view; e.g. 20 characters of which 15 fit become the first 12 plus "...".
		while((newLen > 0) && (paint.measureText(text, 0, newLen) > availableWidth))
			newLen--;
		
		// Text that already fits, or that has three or fewer fitting characters, is left as it is.
		if(newLen > 3 && newLen != len)
		{
			text = text.subSequence(0, newLen - 3) + "...";
			setText(text);
		}
			
		super.onLayout(changed, left, top, right, bottom);
	}
}
