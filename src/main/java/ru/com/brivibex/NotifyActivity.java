package ru.com.brivibex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from the birthday notification: shows GeneralValues.birthDayTxt, the label followed by
 * one "birth - name" line per person that the main screen's timer found.
 */
public class NotifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_view);

		TextView text = (TextView) findViewById(R.id.text_notify);
		text.setText(GeneralValues.birthDayTxt);
	}

}
