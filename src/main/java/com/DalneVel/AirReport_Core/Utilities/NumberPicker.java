/*
 * Numeric stepper built in code from a minus button, a value label and a plus button, arranged in
 * a row or, with the vertical attribute, in a column. The constructor reads limits, step, text
 * size and repeat timing from attributes looked up with no namespace, before initViews creates and
 * places the children. A tap moves the value by one step within the limits; a long press sets
 * repeatDirection and posts NumberPickerRepeater on the handler, which keeps stepping until a
 * release sets the direction to zero.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NumberPicker extends RelativeLayout
{
	private TextView valueView;
	private Button incrementButton;
	private Button decrementButton;
	private int buttonWidth = 0;
	private int buttonHeight = 0;
	private int valueWidth = 0;
	private int valueHeight = 0;
	private int value = 0;
	private int maxValue = 100;
	private int minValue = 0;
	private int textSize = 25;
	private OnValueChangeListener valueChangeListener;
	/**
	 * Static counter shared by all pickers, giving each instance three ids of its own so the
	 * RelativeLayout rules can refer to its children.
	 */
	private static int nextViewId = 0x1e36;
	private int decrementId = nextViewId++;
	private int incrementId = nextViewId++;
	private int valueId = nextViewId++;
	int step = 1;
	int repeatDirection = 0;
	int repeatInterval = 200;
	/**
	 * Delay in milliseconds before the next repeat; it shrinks by repeatAcceleration per repeat
	 * and is reset to repeatInterval when repeating stops.
	 */
	int currentRepeatDelay = repeatInterval;
	/**
	 * Bound to the looper of the thread that builds the picker, so repeats run on that thread.
	 */
	Handler handler = new Handler();
	int repeatAcceleration = 0;
	NumberPickerRepeater repeatRunnable = new NumberPickerRepeater(this);
	
	public NumberPicker(Context context)
	{
		this(context, null);
	}
	
	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		boolean vertical = attrs != null && attrs.getAttributeBooleanValue(null, "vertical", false);
		if(attrs != null)
		{
			textSize = attrs.getAttributeIntValue(null, "textSize", textSize);
			minValue = attrs.getAttributeIntValue(null, "minValue", minValue);
			maxValue = attrs.getAttributeIntValue(null, "maxValue", maxValue);
			step = attrs.getAttributeIntValue(null, "step", step);
			// Starts at minValue when no default is given; the value read here is not clamped to
			// the limits.
			value = attrs.getAttributeIntValue(null, "defaultValue", minValue);
			repeatInterval = attrs.getAttributeIntValue(null, "repeatInterval", repeatInterval);
			currentRepeatDelay = repeatInterval;
			repeatAcceleration = attrs.getAttributeIntValue(null, "repeatAcceleration", repeatAcceleration);
		}
		initViews(context, attrs, vertical);
	}
	
	public NumberPicker(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	private Button createButton(Context context, AttributeSet attrs, boolean increment)
	{
		Button result = new Button(context, attrs);
		result.setTextSize(textSize);
		result.setText(increment ? " + " : " - ");
		result.setId(increment ? incrementId : decrementId);
		
		int widthSpec, heightSpec;
		widthSpec = heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		result.measure(widthSpec, heightSpec);
		
		// Both buttons take the larger of the two measured sizes, so they end up the same size.
		buttonWidth = Math.max(result.getMeasuredWidth(), buttonWidth);
		buttonHeight = Math.max(result.getMeasuredHeight(), buttonHeight);
		
		result.setOnClickListener(new NumberPickerClickListener(this, increment));
		result.setOnLongClickListener(new NumberPickerLongClickListener(this, increment));
		result.setOnTouchListener(new NumberPickerTouchListener(this));
		return result;
	}
	
	private TextView createValueView(Context context, AttributeSet attrs)
	{
		TextView result = new TextView(context, attrs);
		
		TextView t = new TextView(context, attrs);
		
		t.setTextSize(textSize);
		t.setGravity(Gravity.CENTER);
		// A probe view holding the widest expected number sets the label width, e.g. maxValue 100
		// measures "100"; the probe is never added to the layout.
		t.setText(String.valueOf(attrs == null ? maxValue : attrs.getAttributeIntValue(null, "maxValueSize", maxValue)));
		int widthSpec, heightSpec;
		widthSpec = heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		t.measure(widthSpec, heightSpec);
		valueWidth = Math.max(valueWidth, t.getMeasuredWidth());
		valueHeight = Math.max(valueHeight, Math.max(buttonHeight, t.getMeasuredHeight()));
		
		result.setId(valueId);
		result.setTextSize(textSize);
		result.setGravity(Gravity.CENTER);
		result.setText(String.valueOf(value));
		result.setWidth(valueWidth);
		result.setHeight(buttonHeight);
		
		return result;
	}
	
	private void initViews(Context context, AttributeSet attrs, boolean vertical)
	{
		// The buttons must be created first, as the value view reads buttonHeight.
		incrementButton = createButton(context, attrs, true);
		decrementButton = createButton(context, attrs, false);
		valueView = createValueView(context, attrs);
		LayoutParams buttonParams = new LayoutParams(buttonWidth, buttonHeight);
		LayoutParams valueParams = null;
		
		if(vertical)
		{
			// In a column the minus button sits at the bottom, the label above it and the plus
			// button at the top.
			buttonParams.addRule(ALIGN_PARENT_BOTTOM);
			buttonParams.addRule(CENTER_HORIZONTAL);
			buttonParams.addRule(ALIGN_LEFT, incrementId);
			buttonParams.addRule(ALIGN_RIGHT, incrementId);
		}
		else
			buttonParams.addRule(CENTER_VERTICAL);
		addView(decrementButton, buttonParams);
		
		valueParams = new LayoutParams(valueWidth, valueHeight);
		
		if(vertical)
		{
			valueParams.addRule(ABOVE, decrementId);
			valueParams.addRule(BELOW, incrementId);
			valueParams.addRule(CENTER_HORIZONTAL);
		}
		
		else
		{
			valueParams.addRule(RIGHT_OF, decrementId);
			valueParams.addRule(CENTER_VERTICAL);
		}
		addView(valueView, valueParams);
		buttonParams = new LayoutParams(buttonWidth, buttonHeight);
		
		if(vertical)
		{
			buttonParams.addRule(ALIGN_PARENT_TOP);
			buttonParams.addRule(CENTER_HORIZONTAL);
		}
		
		else
		{
			buttonParams.addRule(RIGHT_OF, valueId);
			buttonParams.addRule(CENTER_VERTICAL);
		}
		addView(incrementButton, buttonParams);
	}
	
	final void setRepeatDirection(int direction)
	{
		repeatDirection = direction;
		
		// Posts the first repeat after the current delay; from then on the repeater reposts
		// itself.
		if(direction != 0) 
			handler.postDelayed(repeatRunnable, currentRepeatDelay);
	}
	
	public int getValue()
	{
		return value;
	}
	
	public int setValue(int newValue)
	{
		// Clamps to the limits, e.g. with 0 to 100 a call with 150 stores 100; the listener is
		// called even if the value did not change, and it receives the stored value.
		if(newValue > maxValue)
			newValue = maxValue;
		
		value = newValue < minValue ? minValue : newValue;
		valueView.setText(String.valueOf(value));
		valueView.invalidate();
		
		if(valueChangeListener != null)
			valueChangeListener.onValueChanged(this, value);
		
		return value;
	}
	
	public void setOnValueChangeListener(OnValueChangeListener listener)
	{
		valueChangeListener = listener;
	}
	
	public void increment()
	{
		int oldValue = value;
		// Capped at maxValue, e.g. 98 plus step 5 with a maximum of 100 gives 100; the label and
		// the listener are touched only on a change, and the listener receives the value from
		// before it.
		value = Math.min(maxValue, value + step);
		
		if(value != oldValue)
		{
			valueView.setText(String.valueOf(value));
			
			if(valueChangeListener != null)
				valueChangeListener.onValueChanged(this, oldValue);
		}
	}
	
	public void decrement()
	{
		int oldValue = value;
		value = Math.max(minValue, value - step);
		
		if(value != oldValue)
		{
			valueView.setText(String.valueOf(value));
			
			if(valueChangeListener != null)
				valueChangeListener.onValueChanged(this, oldValue);
		}
	}
}
