package ru.com.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the family's data file (mainPath + familytree.csv) to the Google Drive app, or opens
 * Drive's store page when it is not installed.
 */
public class GoogleDriveActivity extends Activity {

	private static final String DRIVE = "com.google.android.apps.docs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((GeneralUtils) getApplication()).share(DRIVE, GeneralValues.mainPath + GeneralValues.fileCSV);

		finish();
	}

}
