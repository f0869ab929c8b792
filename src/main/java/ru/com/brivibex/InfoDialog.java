package ru.com.brivibex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: shows the app's name and the owner's details kept in GeneralValues, which
 * InitPrefs and EditOwner write. It takes no extras and returns no result.
 */
public class InfoDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_view);

		setTitle(getResources().getString(R.string.menu_abou));

		// One owner detail a line, in the order of the owner screen.
		TextView info = (TextView) findViewById(R.id.text_info);
		info.setText(getResources().getString(R.string.app_name) + "\n\n"
				+ getResources().getString(R.string.owner_name) + ":\n"
				+ GeneralValues.ownerName + "\n"
				+ GeneralValues.ownerAdrs + "\n"
				+ GeneralValues.ownerPhon + "\n"
				+ GeneralValues.ownerMail + "\n"
				+ GeneralValues.ownerUrls + "\n"
				+ GeneralValues.ownerSkyp);
	}

}
