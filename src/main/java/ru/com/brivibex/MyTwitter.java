package ru.com.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the app's store link to the Twitter app, or opens Twitter's store page when it is not
 * installed.
 */
public class MyTwitter extends Activity {

	private static final String TWITTER = "com.twitter.android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((GeneralUtils) getApplication()).shareLink(TWITTER);

		finish();
	}

}
