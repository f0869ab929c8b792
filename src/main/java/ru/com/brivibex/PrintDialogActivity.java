package ru.com.brivibex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints the HTML page given as the intent's data (file:// + GeneralValues.filePost) through
 * Android's PrintManager, under the job title from the extra "print", and then finishes.
 */
public class PrintDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("print");

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page is printed only once it is fully loaded
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				printManager.print(title, view.createPrintDocumentAdapter(title), null);
				finish();
			}
		});
		webView.loadUrl(getIntent().getData().toString());
	}
}
