package ru.com.brivibex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the photo ("foto") or video ("video") given in the extras to the Facebook app, or with both
 * empty the app's store link; when Facebook is not installed its store page is opened instead.
 */
public class MyFacebook extends Activity {

	private static final String FACEBOOK = "com.facebook.katana";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String path = getIntent().getStringExtra(GeneralConst.EXT_FOTO);
		if (path.length() == 0) path = getIntent().getStringExtra(GeneralConst.EXT_VIDEO);

		if (path.length() > 0)
			((GeneralUtils) getApplication()).share(FACEBOOK, path);
		else
			((GeneralUtils) getApplication()).shareLink(FACEBOOK);

		finish();
	}

}
