/*
 * Shows a family tree as HTML in a WebView and exports it. An AsyncTaskTreeDownManager runs a
 * TaskTreeDown that is set up in onStart. When it completes, onTaskComplete reads
 * GeneralValues.fileTemp into the static summary string and loads it into the view, unless
 * GeneralValues.runDone says summary was already restored from saved state. The options menu then
 * works from summary and from the drawn WebView: it saves the HTML, renders a JPEG, rewrites the
 * markup into GeneralValues.filePost for printing or e-mail, and hands the picture to Facebook,
 * Instagram or Twitter. Most state sits in static fields, so it is shared across calls and
 * outlives one activity instance.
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

import asynctaskmanager.tree.AsyncTaskTreeDownManager;
import asynctaskmanager.tree.OnTaskTreeDownCompleteListener;
import asynctaskmanager.tree.TaskTreeDown;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
 * Показ дерева и создание jpg фотографии
 * */
public class TreeDownActivity extends Activity implements
		OnTaskTreeDownCompleteListener {

	private String TAG = "TreeDownActivity";
	private static SharedPreferences mSettings;
	private static WebView webView;
	/**
	 * HTML of the tree, cleared in onCreate, restored in onRestoreInstanceState and filled in
	 * onTaskComplete; the save, print and mail actions all read it.
	 */
	private static String summary = "";
	private static String buf = "";
	private static String fotoPath;
	// для печати и отправки по e-mail
	public static FileWriter writer;
	public static File f;
	/**
	 * Scratch state for the tag scanning in onOptionsItemSelected: text is the part not yet
	 * scanned, html the output built so far, and pos and sepIndex are search positions.
	 */
	private static String text = "";
	private static String html = "";
	private static String iconfile;
	private static int pos;
	private static int sepIndex;
	private AsyncTaskTreeDownManager mAsyncTaskTreeDownManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		// Every share action renders the tree to this one file and then reads it back.
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		
		// Cleared so that onTaskComplete loads the temp file, unless onRestoreInstanceState sets
		// it again.
		GeneralValues.runDone = false;
		// summary is static and onTaskComplete appends to it, so without this reset the previous
		// tree's HTML would stay in front.
		summary = "";

		mSettings = getPreferences(MODE_PRIVATE);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		// Initialise the AsyncTaskManager and check for a retained task
		mAsyncTaskTreeDownManager = new AsyncTaskTreeDownManager(this, this);
		// Reattaches a task that onRetainNonConfigurationInstance handed over across a
		// configuration change, so a rotation does not restart the work.
		mAsyncTaskTreeDownManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	@Override
	protected void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		// Only the HTML is saved; the WebView is reloaded from it on restore.
		paramBundle.putString("HTML", summary);
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);
		summary = paramBundle.getString("HTML");
		// A non-blank restored page marks the work as done, so onTaskComplete does not append the
		// temp file a second time.
		if (summary.trim().length() > 0)
			GeneralValues.runDone = true;
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// A new task is created only when no retained task is still running and no page is
		// shown yet, so coming back from the menu's screens does not append the page again.
		if (!mAsyncTaskTreeDownManager.isWorking() && summary.length() == 0){
			// Create new task //
			mAsyncTaskTreeDownManager.setupTask(new TaskTreeDown( getResources(), mSettings));
		}		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Retain your AsyncTaskManager instance during a configuration change
		return mAsyncTaskTreeDownManager.retainTask();
	}

	// Receive callback
	@Override
	public void onTaskComplete(TaskTreeDown mCurTask) {

		if (mCurTask.isCancelled())
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		else {
			Boolean retStr = false;
			try {
				// get() returns the finished task's result; any exception is only printed, and the
				// temp file is still loaded below.
				retStr = mCurTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!GeneralValues.runDone) {
				// Загрузка временного файла и заполнение webView
				try {
					File file = new File(GeneralValues.fileTemp);
					if (file.exists()) {
						FileInputStream in = new FileInputStream(file);
						InputStreamReader isr = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(isr);
						// readLine strips line breaks, so the file's lines are joined without
						// separators.
						while ((buf = br.readLine()) != null) {
							summary = summary + buf;
						}
						webView.loadDataWithBaseURL(null, summary, "text/html",
								"utf-8", null);
					}
				} catch (FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found)
							+ e.getMessage());
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file)
							+ e.getMessage());
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// These ids are the cases matched in onOptionsItemSelected.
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
		switch (item.getItemId()) {
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			break;
		case GeneralConst.IDM_EXIT:
			finish();
			break;
		case GeneralConst.IDM_FACE:
			// The picture is rendered to fotoPath first, because the share step that follows reads
			// that file.
			createJPEG(fotoPath);
			createFacebookIntent(fotoPath);
			break;
		case GeneralConst.IDM_TWIT:
			// Twitter
			createJPEG(fotoPath);
			share("com.twitter.android", fotoPath);
			break;
		case GeneralConst.IDM_PRIN:
			// печать
			toast(getResources().getString(R.string.task_runing));
			html = "";
			// уберем теги img
			text = summary;
			// Each pass copies the text ahead of an "<img" into html, then cuts text after the
			// tag's closing bracket. The loop ends when no "<img" is left.
			pos = text.indexOf("<img");
			while (pos >= 0) {
				html += text.substring(0, pos);
				text = text.substring(pos + 1, text.length());
				pos = text.indexOf(">");
				if (pos > 0)
					text = text.substring(pos + 1, text.length());
				pos = text.indexOf("<img");
			}
			// добавим конец текста
			html += text;
			try {
				// Any old post file is deleted, then it is rewritten with the stripped HTML that
				// the print activity opens.
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Uri uri = Uri.parse("file://" + GeneralValues.filePost);

			Intent printIntent = new Intent(TreeDownActivity.this, PrintDialogActivity.class);
			printIntent.setDataAndType(uri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;

		case GeneralConst.IDM_JPEG:
			JpegDialog();
			break;

		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			text = summary;
			// дополним данные для передачи по e-mail //
			// обработаем файл и найдем ссылки src //
			ArrayList<Uri> uris = new ArrayList<Uri>();  // список имен присоединяемых файлов
			// Each src='path' in the page becomes a mail attachment and is replaced in html by its
			// bare file name. For example, src='/sdcard/tree/a.png' attaches /sdcard/tree/a.png,
			// and html keeps src='a.png', cutting after the last separator at index 12.
			pos = text.indexOf("src='");
			while (pos > 0) {
				html += text.substring(0, pos + 5);
				text = text.substring(pos + 5, text.length());
				pos = text.indexOf("'");
				if (pos > 0) {
					iconfile = text.substring(0, pos);
					uris.add(Uri.parse(iconfile));    // добавим имя файла
					// text keeps the closing quote, so the next append restores it after the file
					// name.
					text = text.substring(pos, text.length());
					sepIndex = iconfile.lastIndexOf(File.separator);
					if (sepIndex > 0) {	html += iconfile.substring(sepIndex+1, iconfile.length());		} 	// только имя файла без пути
					else {	html += iconfile;	}
				}
				pos = text.indexOf("src='");
			}
			// добавим конец текста
			html += text;
			// запишем файл для отправки
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
				// The HTML file itself is attached last, and only when it was written.
				uris.add(Uri.parse("file://" + GeneralValues.filePost)); 
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
			// Add the attachments if there are any
            if(uris.size() > 0) {
                // With attachments, the action switches to SEND_MULTIPLE, which takes a list of
                // streams under EXTRA_STREAM.
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
             }
			// The body also carries the HTML, converted to styled text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(sendIntent, "Email:"));
			break;
		case GeneralConst.IDM_INST:
			createJPEG(fotoPath);
			createInstagramIntent(fotoPath);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens FileBrowser to pick an .htm or .html target, starting in dlgPath with a suggested
	 * name. Request code IDM_SAVE routes the chosen path to the save branch of onActivityResult.
	 */
	public void ItemDialog() {
		String[] ext = { GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML };
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, ext);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "treedown.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	/**
	 * Same as ItemDialog, but for a .jpg target; request code IDM_JPEG makes onActivityResult render
	 * the picture there.
	 */
	public void JpegDialog() {
		String[] ext = { GeneralConst.MASKA_JPG };
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, ext);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "branchall.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bundle bndl = data.getExtras();
			// FileBrowser returns the chosen path in the "file" extra.
			String fName = bndl.getString(GeneralConst.EXT_FILE);

			switch (requestCode) {
			case GeneralConst.IDM_JPEG:
				// jpeg
				createJPEG(fName);
				break;

			case GeneralConst.IDM_SAVE:
				toast(fName);
				try {
					File file = new File(fName);
					if (file.exists()) {
						file.delete();
					}
					FileWriter writer = new FileWriter(file);
					// Saves summary unchanged, with the full image paths kept.
					writer.append(summary);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + fName);
				}
				break;

			}
		}
	}

	// returns false when the image was saved
	public boolean createJPEG(String bmpFile) {
		toast(bmpFile);
		// The bitmap starts at maxX by maxY. Each OutOfMemoryError narrows the width by 100 and
		// retries, for example 1000, then 900, then 800. The loop ends on success, or once xmax
		// drops below zero, leaving bmp null and the result true.
		int xmax = GeneralValues.maxX;
		int ymax = GeneralValues.maxY;
		Boolean rc = true;
		Boolean retry = true;
		Bitmap bmp = null;
		// уменьшаем ширину, пока хватает памяти
		while (retry)
			try {
				retry = false;
				bmp = Bitmap.createBitmap(xmax, ymax, Bitmap.Config.ARGB_8888);
			} catch (java.lang.OutOfMemoryError en) {
				xmax = xmax - 100;
				retry = true;
				if (xmax < 0 || ymax < 0)
					retry = false;
			}
		if (bmp != null) {
			Canvas canvas = new Canvas(bmp);
			// Only the part of the WebView that fits into xmax by ymax ends up in the image.
			webView.draw(canvas);
			try {
				File file = new File(bmpFile);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				// Cleared only after the file has been written, so false means saved.
				rc = false;
			} catch (Exception e) {
			}
			// The bitmap can be large, so its pixel memory is freed at once rather than left for
			// the collector.
			bmp.recycle();
		}
		return rc;
	}

	/**
	 * Hands the photo path, with an empty video path, to MyFacebook, which does the posting.
	 */
	public void createFacebookIntent(String foto) {
		toast(getResources().getString(R.string.task_runing));
		Intent i = new Intent();
		i.putExtra(GeneralConst.EXT_FOTO, foto);
		i.putExtra(GeneralConst.EXT_VIDEO, "");
		i.setClass(this, MyFacebook.class);
		startActivity(i);
	}

	/**
	 * When Instagram is installed, the photo is shared straight to its package; otherwise the
	 * app's market page is opened.
	 */
	public void createInstagramIntent(String foto) {
		toast(getResources().getString(R.string.task_runing));
		String type = "image/*";
		String mediaPath = foto;
		String packageName = "com.instagram.android";
		PackageManager pm = getPackageManager();

		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setPackage(packageName);
			try {
				// insertImage copies the file into the gallery, titled with the app name and
				// described with the app_market string, and yields a content Uri for the stream.
				// If the file is missing, the share goes out with no stream.
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mediaPath, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			share.setType(type);
			startActivity(share);
		} else {
			Intent viewIntent = new Intent("android.intent.action.VIEW");
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewIntent.setData(Uri.parse("market://details?id=" + packageName));
			startActivity(viewIntent);
		}
	}

	/**
	 * For an installed app, builds one image ACTION_SEND for each activity whose lowercase package
	 * or class name contains the given string. The first becomes the chooser's main intent and the
	 * rest go in as initial intents. Otherwise it opens the market page.
	 */
	public void share(String application, String foto) {
		toast(getResources().getString(R.string.task_runing));
		try {
			boolean installed = false;
			PackageManager pm = getPackageManager();
			installed = pm.getLaunchIntentForPackage(application) != null;
			if (installed) {
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
				if (!resInfos.isEmpty()) {
					for (ResolveInfo resInfo : resInfos) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						if (resInfo.activityInfo.packageName.toLowerCase().contains(application) || resInfo.activityInfo.name.toLowerCase().contains(application)) {
							intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(foto)));
							intent.setPackage(resInfo.activityInfo.packageName);
							targetShareIntents.add(intent);
						}
					}
					// If no activity matched, remove(0) throws, and the outer catch ends the call
					// without opening anything.
					Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				}
			} else {
				Intent viewIntent = new Intent("android.intent.action.VIEW");
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setData(Uri.parse("market://details?id=" + application));
				startActivity(viewIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the application context, so the toast does not hold on to this activity.
	 */
	public void toast(String inValue) {
		Toast.makeText(getApplicationContext(), inValue, Toast.LENGTH_SHORT).show();
	}

}
