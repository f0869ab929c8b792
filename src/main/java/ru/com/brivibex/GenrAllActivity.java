/*
 * Runs a TaskGenrAll through AsyncTaskGenrAllManager, then shows the page it leaves under the
 * preference key "HTML" in a WebView and offers menu actions on it: save as HTML, render to JPEG,
 * share to Facebook, Instagram or Twitter, print, and send by email. The static summary holds the
 * page currently shown, and every export works from it. onCreate reattaches any task retained
 * across a configuration change, onStart starts a new one only when none is running, and
 * onTaskComplete loads the result unless a restored page already set GeneralValues.runDone.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import asynctaskmanager.genr.AsyncTaskGenrAllManager;
import asynctaskmanager.genr.OnTaskGenrAllCompleteListener;
import asynctaskmanager.genr.TaskGenrAll;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GenrAllActivity extends Activity implements OnTaskGenrAllCompleteListener {

	/**
	 * Scratch state for the print and send loops; each action resets it before use.
	 */
	private static String html, summaryRest;
	private static String fotoPath, iconfile;
	private static int    tagIndex, separatorIndex;
	private WebView  webView;
	/**
	 * Page currently displayed; it survives rotation through the instance state bundle and is what
	 * gets saved, printed and sent.
	 */
	public  static  String summary = "";

	public  static FileWriter writer;
	public  static File       f;

	private AsyncTaskGenrAllManager mAsyncTaskGenrAllManager;
	private static SharedPreferences mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		// Single fixed JPEG path reused by every share action, so each share overwrites the
		// previous image.
		fotoPath = GeneralValues.mainPath + "genr.jpg";
		// Cleared so that onTaskComplete loads the fresh result; onRestoreInstanceState sets it
		// again when a page was saved.
		GeneralValues.runDone = false;
		summary = "";
		mSettings = getPreferences(Activity.MODE_PRIVATE);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		mAsyncTaskGenrAllManager = new AsyncTaskGenrAllManager(this, this);
		// getLastNonConfigurationInstance returns what onRetainNonConfigurationInstance handed
		// over before a rotation, or null on a fresh start.
		mAsyncTaskGenrAllManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HTML", summary);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		summary = savedInstanceState.getString("HTML");
		// A non-blank restored page marks the run as done, so a task finishing later does not
		// replace the page.
		if (summary.trim().length() > 0) {
			GeneralValues.runDone = true;
		}
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// While a retained task is still working no second task is created.
		if (!mAsyncTaskGenrAllManager.isWorking()) {
			mAsyncTaskGenrAllManager.setupTask(new TaskGenrAll(getResources(), mSettings));
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGenrAllManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskGenrAll task) {
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			try {
				Boolean result = task.get();

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GeneralValues.runDone) {
				// A single space is the fallback when the key is absent, giving an almost empty
				// page.
				summary = mSettings.getString("HTML", " ");
				webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
				// These sizes are stored for later use; createJPEG overwrites them with the width
				// and content height.
				GeneralValues.maxX = 2 * webView.getMeasuredWidth();
				GeneralValues.maxY = webView.getMeasuredHeight();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The ids match those added in onCreateOptionsMenu; IDM_SAVE and IDM_JPEG are also reused as request
		// codes in onActivityResult.
		switch (item.getItemId()) {
			case GeneralConst.IDM_EXIT: {
				finish();
				break;
			}
			case GeneralConst.IDM_SAVE: {
				ItemDialog();
				break;
			}
			case GeneralConst.IDM_FACE: {
				// The share step reads the image that createJPEG has just written to fotoPath.
				createJPEG(fotoPath);
				createFacebookIntent(fotoPath);
				break;
			}
			case GeneralConst.IDM_INST: {
				createJPEG(fotoPath);
				createInstagramIntent(fotoPath);
				break;
			}
			case GeneralConst.IDM_JPEG: {
				JpegDialog();
				break;
			}
			case GeneralConst.IDM_TWIT: {
				toast(getResources().getString(R.string.task_runing));
				createJPEG(fotoPath);
				share("com.twitter.android", fotoPath);
				break;
			}
			case GeneralConst.IDM_PRIN: {
				toast(getResources().getString(R.string.task_runing));
				// strip <img> tags before printing
				html = "";
				summaryRest = summary;
				// Each pass copies the text ahead of an <img to html and moves summaryRest forward
				// past the next > after it; whatever follows the last tag is appended after the
				// loop.
				tagIndex = summaryRest.indexOf("<img");
				while (tagIndex >= 0) {
					html += summaryRest.substring(0, tagIndex);
					summaryRest = summaryRest.substring(tagIndex + 1, summaryRest.length());
					tagIndex = summaryRest.indexOf(">");
					if (tagIndex > 0) {
						summaryRest = summaryRest.substring(tagIndex + 1, summaryRest.length());
					}
					tagIndex = summaryRest.indexOf("<img");
				}
				html += summaryRest;
				try {
					// filePost is a shared scratch file that both print and send delete and
					// rewrite.
					f = new File(GeneralValues.filePost);
					if (f.exists())
						f.delete();
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(html);
					writer.flush();
					writer.close();
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_unable_save_file));
				}
				// PrintDialogActivity receives the file as a text/html URI together with the extra
				// "print".
				Uri uri = Uri.parse("file://" + GeneralValues.filePost);
				Intent print = new Intent(this, PrintDialogActivity.class);
				print.setDataAndType(uri, "text/html");
				print.putExtra("print", "FamilyTree");
				startActivity(print);
				break;
			}
			case GeneralConst.IDM_SEND: {
				toast(getResources().getString(R.string.task_runing));
				// collect image sources as attachments and replace them with bare file names
				html = "";
				summaryRest = summary;

				ArrayList<Uri> sharedImagesList = new ArrayList<Uri>();

				// For example, "<img src='/a/b.png'>" gives index 5, html becomes "<img src='",
				// iconfile is "/a/b.png" and is attached, html gains "b.png", and the leftover
				// "'>" is appended, giving "<img src='b.png'>".
				tagIndex = summaryRest.indexOf("src='");
				while (tagIndex > 0) {
					html += summaryRest.substring(0, (tagIndex + 5));
					summaryRest = summaryRest.substring((tagIndex + 5), summaryRest.length());
					tagIndex = summaryRest.indexOf("'");
					if (tagIndex > 0) {
						iconfile = summaryRest.substring(0, tagIndex);
						sharedImagesList.add(Uri.parse(iconfile));
						summaryRest = summaryRest.substring(tagIndex, summaryRest.length());
						separatorIndex = iconfile.lastIndexOf(File.separator);
						if (separatorIndex > 0)
							html += iconfile.substring(separatorIndex + 1, iconfile.length());
						else
							html += iconfile;
					}
					tagIndex = summaryRest.indexOf("src='");
				}
				html += summaryRest;

				try {
					f = new File(GeneralValues.filePost);
					if (f.exists())
						f.delete();
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(html);
					writer.flush();
					writer.close();
					// The HTML file itself is attached, so the list is non-empty whenever the
					// write succeeded.
					sharedImagesList.add(Uri.parse("file://" + GeneralValues.filePost));
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_unable_save_file));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
				if (sharedImagesList.size() > 0) {
					// ACTION_SEND_MULTIPLE is the action that accepts an ArrayList of streams in
					// EXTRA_STREAM.
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharedImagesList);
				}
				// The body carries the rewritten page as styled text produced by Html.fromHtml.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
				startActivity(Intent.createChooser(intent, "Email:"));
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Opens FileBrowser with type 2, the htm/html mask, a start folder and a suggested name; the
	 * chosen path comes back under request code IDM_SAVE.
	 */
	public void ItemDialog() {
		String[] types = {GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML};
		Intent intent = new Intent();

		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, types);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "genrall.html");

		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	public void JpegDialog() {
		String[] types = {GeneralConst.MASKA_JPG};
		Intent intent = new Intent();

		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, types);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "genrall.jpg");

		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// FileBrowser returns the chosen path under the extra "file".
			String filePath = data.getExtras().getString(GeneralConst.EXT_FILE);
			switch (requestCode) {
				case GeneralConst.IDM_SAVE: {
					toast(filePath);
					File outFile = new File(filePath);
					try {
						if (outFile.exists())
							outFile.delete();
						FileWriter writer = new FileWriter(outFile);
						// Saves the full page, including img tags with their original sources.
						writer.append(summary);
						writer.flush();
						writer.close();
					} catch (Exception e) {
						toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
					}
					break;
				}
				case GeneralConst.IDM_JPEG: {
					createJPEG(filePath);
					break;
				}
			}
		}
	}

	/**
	 * Returns true on failure and false once the JPEG is written. The bitmap is sized to the view
	 * width and the content height, and each OutOfMemoryError lowers the height by 100: with a
	 * height of 2500, the attempts go 2400, 2300 and so on. Once the height turns negative, bitmap
	 * stays null and nothing is written.
	 */
	public boolean createJPEG(String filePath) {
		boolean isError = true;
		toast(filePath);
		GeneralValues.maxX = webView.getWidth();
		// the content height is in density-independent units; the bitmap needs screen pixels
		GeneralValues.maxY = (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
		int tmpX = GeneralValues.maxX;
		int tmpY = GeneralValues.maxY;
		Boolean renew = true;
		Bitmap bitmap = null;
		// shrink the height until the bitmap fits into memory
		while (renew) {
			try {
				renew = false;
				bitmap = Bitmap.createBitmap(tmpX, tmpY, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError oome) {
				renew = true;
				tmpY -= 100;
				if (tmpX < 0 || tmpY < 0) {
					renew = false;
					break;
				}
			}
		}

		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			// Only the part of the page that fits into tmpY rows ends up in the image.
			webView.draw(canvas);
			try {
				File jpegFile = new File(filePath);
				if (jpegFile.exists()) {
					jpegFile.delete();
				}
				OutputStream fOut = new FileOutputStream(jpegFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
				isError = false;
			} catch (Exception e) {
			}
			// Frees the pixel memory at once, since the bitmap may be very large.
			bitmap.recycle();
		}
		return isError;
	}

	public void createFacebookIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		Intent myIntent = new Intent();
		myIntent.putExtra(GeneralConst.EXT_FOTO, fotoPath);
		myIntent.putExtra(GeneralConst.EXT_VIDEO, "");
		myIntent.setClass(this, MyFacebook.class);
		startActivity(myIntent);
	}

	public void createInstagramIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		PackageManager manager = getPackageManager();
		// A launch intent exists only for installed packages; otherwise the store page for
		// Instagram is opened instead.
		boolean installed = manager.getLaunchIntentForPackage("com.instagram.android") != null;
		if (installed) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(android.content.Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				// insertImage copies the file into MediaStore and returns a content URI string,
				// which Instagram receives as the stream.
				shareIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						Uri.parse(android.provider.MediaStore.Images.Media.insertImage(
								this.getContentResolver(),
								fotoPath,
								getResources().getString(R.string.app_name),
								getResources().getString(R.string.app_market))));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			shareIntent.setType("image/*");
			startActivity(shareIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}

	/**
	 * If packageName is not installed, its store page is opened. Otherwise one ACTION_SEND image
	 * intent is built for each activity whose package or class name contains packageName. The
	 * first becomes the chooser target and the rest are added as initial intents. Any exception is
	 * dropped without a message.
	 */
	public void share(String packageName, String path) {
		toast(getResources().getString(R.string.task_runing));
		try {
			PackageManager manager = getPackageManager();
			Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				List<Intent> ShareOnApps = new ArrayList<Intent>();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				List<ResolveInfo> resInfo = manager
						.queryIntentActivities(shareIntent, 0);
				if (!resInfo.isEmpty()) {
					for (ResolveInfo resolveInfo : resInfo) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						// Only the resolved names are lowercased, so packageName must already be
						// lowercase to match.
						if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
							intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
							intent.setPackage(resolveInfo.activityInfo.packageName);
							ShareOnApps.add(intent);
						}
					}
					Intent chooserIntent = Intent.createChooser(ShareOnApps.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, ShareOnApps.toArray(new Parcelable[]{}));
					startActivity(chooserIntent);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The application context is used, so the toast does not keep a reference to this activity.
	 */
	public void toast(String txt) {
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
	}

}
