/*
 * Handles the fade-in half of the status bar's blink: while the bar is animating, it shows the
 * message as the fade-in starts and restarts the fade-out when it ends, so the two animations
 * loop.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.view.animation.Animation;

class StatusBarBlinkListener implements Animation.AnimationListener
{
	final UpdateStatusBar bar;
	private final Animation animation;
	private final String text;
	
	StatusBarBlinkListener(UpdateStatusBar bar, Animation animation, String text)
	{
		this.bar = bar;
		this.animation = animation;
		this.text = text;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0)
	{
		if(bar.animating)
			bar.textView.startAnimation(animation);
	}
	
	public void onAnimationStart(Animation animation)
	{
		if(bar.animating)
			bar.textView.setText(text);
	}
	
	public void onAnimationRepeat(Animation animation)
	{
	}
}
