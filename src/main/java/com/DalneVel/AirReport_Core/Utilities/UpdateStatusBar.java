/*
 * Status bar whose single centred line shows a prefix and the time of the last update, or a fixed
 * text, and which can blink a message. animateMessage links a one-second fade-out and a one-second
 * fade-in whose listeners start each other, showing the message on each fade-in while
 * messageQueued holds; setTimestamp clears messageQueued, so the loop ends after the next fade-out
 * with the new time shown.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateStatusBar extends LinearLayout
{
	TextView textView = null;
	/**
	 * Values of zero or less show as "Never".
	 */
	private long timestamp = -1;
	private String prefix = "";
	private String fixedText = null;
	private SimpleDateFormat dateFormat = null;
	private String timeSuffix = "";
	volatile boolean messageQueued = false;
	volatile boolean animating = false;
	
	public UpdateStatusBar(Context context)
	{
		super(context);
		initViews();
	}
	
	public UpdateStatusBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}
	
	private void initViews()
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		textView = new TextView(getContext());
		textView.setLayoutParams(layoutParams);
		textView.setId(1);
		textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Theme);
		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER);
		addView(textView);
	}
	
	private void animateMessage(String message)
	{
		animating = true;
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(1000);
		animation.setAnimationListener(new StatusBarFadeListener(this, blinkAnimation));
		blinkAnimation.setAnimationListener(new StatusBarBlinkListener(this, animation, message));
		textView.startAnimation(animation);
	}
	
	final void updateText()
	{
		if(fixedText == null)
		{
			String time = "Never";
			// A positive timestamp needs the dateFormat from setDisplay; e.g. prefix "Updated"
			// with no timestamp reads "Updated Never".
			if(timestamp > 0)
				time = dateFormat.format(new Date(timestamp)) + timeSuffix;
			textView.setText(prefix + ' ' + time);
		}
		
		else
			textView.setText(fixedText);
	}
	
	public void setTimestamp(long newTimestamp)
	{
		timestamp = newTimestamp;
		// While animating, the text is not replaced now; the fade listener writes it when the next
		// fade-out ends.
		if(!animating)
			refresh();
		else
			messageQueued = false;
	}
	
	public void setTimeSuffix(String newSuffix)
	{
		timeSuffix = newSuffix;
	}
	
	public void setDisplay(String newPrefix, SimpleDateFormat newFormat, long newTimestamp)
	{
		prefix = (newPrefix == null) ? "" : newPrefix;
		timestamp = newTimestamp;
		dateFormat = newFormat;
		updateText();
	}
	
	public boolean isMessageQueued()
	{
		return messageQueued;
	}
	
	public SimpleDateFormat getDateFormat()
	{
		return dateFormat;
	}
	
	public void showMessage(String message)
	{
		// A message asked for while one is blinking is dropped, not queued.
		if(!messageQueued)
		{
			messageQueued = true;
			animateMessage(message);
		}
	}
	
	public void refresh()
	{
		if(!animating)
			updateText();
	}
	
	/**
	 * Does not set messageQueued, so the current text fades out, and the fade listener's
	 * updateText then fades the fixed text in, where it stays.
	 */
	public void setFixedMessage(String fixedMessage)
	{
		fixedText = fixedMessage;
		animateMessage(fixedText);
	}
}
