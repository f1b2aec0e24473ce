/*
 * Lets the user reorder the rows of this list by pressing in its left quarter, while dragging is
 * enabled, and then dragging. onTouchEvent drives the gesture: startDrag shows a bitmap of the
 * pressed row in a floating window, scrollWhileDragging moves that image with the finger and
 * scrolls near the list's top and bottom, and on release stopDrag removes it and the adapter
 * receives the start and drop positions.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragAndDropListView extends ListView
{
	ImageView dragView;
	Drawable savedBackground = null;
	int highlightColor = 0xe0103010;
	boolean dragging;
	int sourcePosition;
	int dropPosition;
	/**
	 * Finger y minus the floating image's window y, set on down so the image keeps the row's
	 * offset under the finger.
	 */
	int dragOffset;
	private int touchSlop;
	/**
	 * Edges of the auto-scroll zones in list coordinates; they start around the touch point and
	 * widen to the top and bottom thirds as the finger leaves them.
	 */
	private int upperScrollBound;
	private int lowerScrollBound;
	private int listHeight;
	private boolean dragEnabled = false;
	
	public DragAndDropListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}
	
	private void scrollWhileDragging(int y)
	{
		if(dragView != null)
		{
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)dragView.getLayoutParams();
			
			layoutParams.x = 0;
			layoutParams.y = y - dragOffset;
			
			WindowManager mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.updateViewLayout(dragView, layoutParams);
			
			// Once the finger has been outside a zone, that zone falls back to the normal third,
			// so returning to it scrolls.
			if(y >= (listHeight / 3))
				upperScrollBound = listHeight / 3;
			
			if(y <= (listHeight * 2 / 3))
				lowerScrollBound = listHeight * 2 / 3;
			
			int delta = 0;
			
			if(y > lowerScrollBound) // if dragging within the bottom 1/3
			{
				// With a 900-pixel list and lower bound 600, y above 750 scrolls 16 pixels per
				// move and y from 601 to 750 scrolls 4.
				if(y > (listHeight + lowerScrollBound) / 2) // if dragging within the bottom 1/6
					delta = 16;
				else
					delta = 4;
			}
			
			else if(y < upperScrollBound) // if dragging within the top 1/3
			{
				if(y < upperScrollBound/2) // if dragging within the top 1/6
					delta = -16;
				else
					delta = -4;
			}
			
			if(delta != 0)
			{
				// Scrolls by placing the row at mid-height delta pixels higher (lower when
				// negative); if the midpoint is between rows a lower point is tried, and if no row
				// is found nothing scrolls.
				int oldPosition = pointToPosition(0, listHeight / 2);
				
				if(oldPosition == ListView.INVALID_POSITION)
					oldPosition = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
				
				View v = getChildAt(oldPosition - getFirstVisiblePosition());
				
				if(v != null)
				{
					int newTop = v.getTop() - delta;
					setSelectionFromTop(oldPosition, newTop);
				}
			}
		}
	}
	
	private void startDrag(int itemOffset, int y)
	{
		View item = getChildAt(itemOffset);
		
		if(item != null)
		{
			item.setDrawingCacheEnabled(true);
			
			savedBackground = item.getBackground();
			
			// The tint lasts only while the bitmap is copied, so the row itself keeps its
			// background. A new drawable, as setBackgroundColor would recolour a colour background.
			item.setBackgroundDrawable(new ColorDrawable(highlightColor));
			// The drawing cache is switched off right after this, so the bitmap is made from it
			// first.
			Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
			item.setBackgroundDrawable(savedBackground);
			
			item.setDrawingCacheEnabled(false);
			
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP;
			
			windowParams.x = 0;
			windowParams.y = y - dragOffset;
			
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			// Not touchable and not focusable, so touch events keep reaching the list underneath
			// while the image follows the finger.
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
								 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
								 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
								 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
								 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.windowAnimations = 0;
			
			Context context = getContext();
			
			ImageView v = new ImageView(context);
			v.setImageBitmap(bitmap);
			
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(v, windowParams);
			
			dragView = v;
			
			listHeight = getHeight();
			// A drag starting at y = 100 in a 900-pixel list gets upper bound 100 minus the touch
			// slop rather than 300, so it does not scroll up until the finger moves past that
			// slop.
			upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
			lowerScrollBound  = Math.max(y + touchSlop, listHeight * 2 / 3);
		}
	}
	
	private void stopDrag(int itemOffset)
	{
		if(dragView != null)
		{
			// Hides and removes the floating window, then drops the image so the view no longer
			// holds the bitmap.
			dragView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}
	
	public void setDragEnabled(boolean enabled)
	{
		dragEnabled = enabled;
	}
	
	public boolean isDragEnabled()
	{
		return dragEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		int action = event.getAction();
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		
		if(action == MotionEvent.ACTION_DOWN && x < this.getWidth() / 4 && dragEnabled == true)
		{
			dragging = true;
		}
		
		if(!dragging)
			result = super.onTouchEvent(event);
		
		else
		{	
			switch(action)
			{
				case(MotionEvent.ACTION_DOWN):
					sourcePosition = pointToPosition(x, y);
					
					if(sourcePosition != INVALID_POSITION)
					{
						final int itemOffset = sourcePosition - getFirstVisiblePosition();
						dragOffset = y - getChildAt(itemOffset).getTop();
						// Converts to screen coordinates: with row top 40, touch y 55 and raw y
						// 255, dragOffset becomes 15 - 200 = -185, so the image's window y is 55 +
						// 185 = 240, the row's top on screen.
						dragOffset -= ((int)event.getRawY() - y);
						startDrag(itemOffset, y);
						scrollWhileDragging(y);
					}
					
					break;
				
				case(MotionEvent.ACTION_MOVE):
					scrollWhileDragging(y);
					break;
				
				// Up or cancel ends the drag. A move is reported only on up, and only if both start
				// and drop hit a row.
				default:
					if(dragging)
					{
						dragging = false;
						dropPosition = pointToPosition(x, y);
						stopDrag(sourcePosition - getFirstVisiblePosition());
						ListAdapter adapter = getAdapter();
						if(adapter != null)
						{
							if(action == MotionEvent.ACTION_UP && sourcePosition != INVALID_POSITION && dropPosition != INVALID_POSITION)
								((DragAndDropListener)adapter).onItemMoved(sourcePosition, dropPosition);
						}
					}
					
					break;
			}
			
			result = true;
		}
		
		return result;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// null is accepted so the adapter can be cleared; any other adapter must implement
		// DragAndDropListener because the drop is reported through that cast.
		boolean works = adapter instanceof DragAndDropListener;
		
		if(works || adapter == null)
			super.setAdapter(adapter);
		else
			throw new IllegalArgumentException("Adapter must be instance of DragAndDropListener");
	}
}
