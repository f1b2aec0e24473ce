/*
 * At the end of each fade-out, unless a message is still queued, restores the normal status text
 * and clears animating, so the fade-in that follows shows that text and ends the loop.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.view.animation.Animation;

class StatusBarFadeListener implements Animation.AnimationListener
{
	final UpdateStatusBar bar;
	private final Animation animation;
	
	StatusBarFadeListener(UpdateStatusBar bar, Animation animation)
	{
		this.bar = bar;
		this.animation = animation;
	}
	
	public void onAnimationEnd(Animation arg0)
	{
		if(!bar.messageQueued)
		{
			bar.updateText();
			bar.animating = false;
		}
		
		bar.textView.startAnimation(animation);
	}
	
	public void onAnimationStart(Animation animation)
	{
	}
	
	public void onAnimationRepeat(Animation animation)
	{
	}
}
