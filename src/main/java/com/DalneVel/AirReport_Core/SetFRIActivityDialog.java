/*
 * Edits the six decoder thresholds with number pickers. onCreate loads the current values and
 * starts listening. Each change writes all six values back through ReportDecoder.setThresholds and
 * reloads the pickers with what the decoder then returns. Picker index i maps to threshold index
 * i, so the picker order must match the threshold array.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Utilities.NumberPicker;
import com.DalneVel.AirReport_Core.Utilities.OnValueChangeListener;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

public class SetFRIActivityDialog extends Activity implements OnValueChangeListener {
	private NumberPicker[] pickers = null;

	private void loadPickerValues() {
		int[] values = ReportDecoder.getThresholds();
    	for(int i = 0; i < pickers.length; i++)
    		pickers[i].setValue(values[i]);
	}
	
	private void setPickerListener(OnValueChangeListener listener) {
    	for(int i = 0; i < pickers.length; i++)
    		pickers[i].setOnValueChangeListener(listener);
	}

	private void saveFriRules(boolean abandon) {
    	// Temporarily disable the listeners since we update values
		setPickerListener(null);
		
		// The returned array is filled with the picker values and passed back whole, not just the
		// one that changed.
		int[] values = ReportDecoder.getThresholds();
    	for(int i = 0; i < pickers.length; i++)
    		values[i] = pickers[i].getValue();
    	
		// The flag is true when a value went up; reloading afterwards shows the values the decoder
		// now returns.
		ReportDecoder.setThresholds(values, abandon);
		
		// Refresh ourselves
		loadPickerValues();

		// Re-enable the listeners
		setPickerListener(this);
	}
	
	@Override
	public void onValueChanged(NumberPicker picker, int oldVal) {
    	int value = picker.getValue();

		// Example: moving a picker from 3 to 5 passes true, and from 5 to 3 passes false.
		saveFriRules(value > oldVal);
	}
	
	public void closeClicked(View view) {
		finish();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.set_fri_rules);
    	setTitle(getString(R.string.FRI));
    	
    	pickers = new NumberPicker[] {
	   	    (NumberPicker) findViewById(R.id.ifrft),
	   	    (NumberPicker) findViewById(R.id.ifrmi),
	   	    (NumberPicker) findViewById(R.id.mvfrft),
	   	    (NumberPicker) findViewById(R.id.mvfrmi),
	   	    (NumberPicker) findViewById(R.id.vfrft),
	   	    (NumberPicker) findViewById(R.id.vfrmi)
	   };
    	loadPickerValues();
    	// The listener is attached after loading, so setting the initial values does not trigger a
    	// save.
    	setPickerListener(this);
    }

}
