/*
 * Shows a family-tree HTML page in a WebView and lets the user save, print, email or share it. A
 * retained AsyncTaskTreeAllManager runs TaskTreeAll, and onTaskComplete then reads
 * GeneralValues.fileTemp into the static summary string and loads it. Every export works from
 * summary or from a JPEG drawn from the WebView by createJPEG. The file-browser dialogs return
 * through onActivityResult under the same request codes as their menu ids (IDM_SAVE and IDM_JPEG). State is
 * held in static fields, so it outlives the activity instance across configuration changes.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import asynctaskmanager.tree.AsyncTaskTreeAllManager;
import asynctaskmanager.tree.OnTaskTreeAllCompleteListener;
import asynctaskmanager.tree.TaskTreeAll;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeAllActivity extends Activity
							 implements OnTaskTreeAllCompleteListener {

	/**
	 * Static, so one preferences object and one WebView reference are shared by every instance;
	 * onCreate reassigns both each time.
	 */
	private static SharedPreferences 		mSettings;
	private static WebView 					webView;
	private AsyncTaskTreeAllManager 		mAsyncTaskTreeAllManager;

	
	/**
	 * Scratch strings and indexes reused by the email and print branches of onOptionsItemSelected;
	 * each branch resets html and text before use.
	 */
	private static String 					text, html, iconfile;	
	public static FileWriter 				writer;
	public static File 						f; 
	private static int 						sepIndex, pos; 
	private static String 					fotoPath;
	/**
	 * Full HTML of the tree as loaded into the WebView; every save, print and email action reads
	 * it.
	 */
	private static String 					summary = "";
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		// Cleared so that onTaskComplete reloads the page unless onRestoreInstanceState marks it
		// as already restored.
		GeneralValues.runDone = false;
		summary = "";
		
		mSettings = getPreferences(MODE_PRIVATE);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
			
		mAsyncTaskTreeAllManager = new AsyncTaskTreeAllManager(this, this);
		// Must run before onStart, so that a task kept across a configuration change is reattached
		// before onStart checks isWorking.
		mAsyncTaskTreeAllManager.handleRetainedTask(getLastNonConfigurationInstance());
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

	    // A non-blank restored page sets runDone, so a task that completes afterwards does not
	    // append the file contents to summary a second time.
	    if(summary.trim().length() > 0) GeneralValues.runDone = true;
	    
	    webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null );
	}
	

	@Override
	public void onStart(){
		super.onStart();

		if(!mAsyncTaskTreeAllManager.isWorking() && summary.length() == 0){
			// A fresh task is installed only when none is running, so a task retained from the
			// previous instance keeps its progress, and only while no page is shown, so coming
			// back from the menu's screens does not append the page again.
			mAsyncTaskTreeAllManager.setupTask(new TaskTreeAll(getResources(), mSettings));
		}	
	}
	

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskTreeAllManager.retainTask();
	}
	
	@Override
	public void onTaskComplete(TaskTreeAll task) {
	    if(task.isCancelled()){
	        Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
	    } else {
			try {
				// The Boolean result is not used; get() only surfaces any exception from the task,
				// which is printed and ignored.
				@SuppressWarnings("unused")
			Boolean isOK = task.get();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Lines are appended without separators, so the HTML must not depend on line breaks;
			// summary is not cleared here and keeps any earlier content.
			if(!GeneralValues.runDone){
				try {
					File file = new File(GeneralValues.fileTemp);
					if(file.exists()){
					    FileInputStream fstream = new FileInputStream(file);
					    InputStreamReader isr = new InputStreamReader(fstream);
					    BufferedReader buf_r = new BufferedReader(isr);
					    while ((buf = buf_r.readLine()) != null){
					    summary += buf;
					    }
						
						webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null );
					}		
				} catch (FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
			}
	    }
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		// Item ids double as the switch cases in onOptionsItemSelected, and IDM_SAVE/IDM_JPEG also serve as
		// request codes for the file dialogs.
		item = menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back)); 
		item.setIcon(R.drawable.ic_menu_revert);
		item = menu.add(Menu.NONE, GeneralConst.IDM_SAVE, Menu.NONE, getResources().getString(R.string.menu_save)); 
		item.setIcon(R.drawable.ic_menu_save);
		item = menu.add(Menu.NONE, GeneralConst.IDM_FACE, Menu.NONE, getResources().getString(R.string.menu_face)); 
		item.setIcon(R.drawable.ic_menu_facebook);
		item = menu.add(Menu.NONE, GeneralConst.IDM_INST, Menu.NONE, getResources().getString(R.string.menu_inst)); 
		item.setIcon(R.drawable.ic_menu_instagram);
		item = menu.add(Menu.NONE, GeneralConst.IDM_TWIT, Menu.NONE, getResources().getString(R.string.menu_twit)); 
		item.setIcon(R.drawable.ic_menu_twitter);
		item = menu.add(Menu.NONE, GeneralConst.IDM_JPEG, Menu.NONE, getResources().getString(R.string.menu_jpeg)); 
		item.setIcon(R.drawable.ic_menu_gallery);
		item = menu.add(Menu.NONE, GeneralConst.IDM_SEND, Menu.NONE, getResources().getString(R.string.menu_send)); 
		item.setIcon(R.drawable.ic_menu_send);
		item = menu.add(Menu.NONE, GeneralConst.IDM_PRIN, Menu.NONE, getResources().getString(R.string.menu_prin)); 
		item.setIcon(R.drawable.ic_menu_print);
		
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case GeneralConst.IDM_EXIT:
			finish();
			break;
			
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			break;
			
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			break;
			
		case GeneralConst.IDM_FACE:
			// Facebook, Instagram and Twitter all share the same fixed fotoPath, which is
			// rewritten each time; the boolean result of createJPEG is ignored.
			createJPEG(fotoPath);
			createFacebookIntent(fotoPath);
			break;
								
		case GeneralConst.IDM_INST:
			createJPEG(fotoPath);
			createInstagramIntent(fotoPath);
			break;
				
		case GeneralConst.IDM_TWIT:
			toast(getResources().getString(R.string.task_runing));
			createJPEG(fotoPath);
			share("com.twitter.android", fotoPath);
			break;
				
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
				
			html = "";
			text = summary;
			
			// Collect image sources as attachments and keep only their file names in the html
			ArrayList<Uri> uri = new ArrayList<Uri>();
			pos = text.indexOf("src='"); 
			// Matches at index 0 are not taken; pos is searched again in the remaining tail of text
			// after each tag.
			while (pos > 0){ 
				html += text.substring(0, pos + 5);
				text = text.substring(pos + 5, text.length()); 
				// After the cut, text starts at the path, so this finds the closing quote of the src
				// value.
				pos = text.indexOf("'");
				if(pos > 0){
					iconfile = text.substring(0, pos);		
					uri.add(Uri.parse(iconfile));
					// Keeps the closing quote in text so it is copied into html on the next pass or
					// by the final append.
					text = text.substring(pos, text.length());
					sepIndex = iconfile.lastIndexOf(File.separator);
					if(sepIndex > 0) html += iconfile.substring(sepIndex+1, iconfile.length());
					else html += iconfile;
					} 
				pos = text.indexOf("src='");
				}
			html += text;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists())
					f.delete();
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
					
				// The rewritten HTML file is attached after the images; ACTION_SEND_MULTIPLE is
				// used whenever at least one Uri was collected.
				uri.add(Uri.parse("file://" + GeneralValues.filePost));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
				
			Intent msg = new Intent(android.content.Intent.ACTION_SEND);
			msg.setType("text/html");
			msg.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
			if(uri.size() > 0){
				msg.setAction(Intent.ACTION_SEND_MULTIPLE);
				msg.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
			}
			msg.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));		
			startActivity(Intent.createChooser(msg, "Email:"));
			break;
				
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			text = summary;
			// Strip image tags before printing
			pos = text.indexOf("<img"); 
			// Each pass copies the text before "<img" into html and drops the tag up to and
			// including its ">"; the loop ends when no later "<img" remains.
			while (pos >= 0){ 
				html += text.substring(0, pos);
				text = text.substring(pos + 1, text.length()); 
				pos = text.indexOf(">");
				if(pos > 0) {
					text = text.substring(pos + 1, text.length());
				}
				pos = text.indexOf("<img");
			}
			html += text;
			
			try {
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
				 
			// PrintDialogActivity receives the image-free copy written to filePost, not summary
			// itself.
			Uri fullPathUri = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);     
			printIntent.setDataAndType(fullPathUri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;
		default: 	
		return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
		
	 /**
	  * Opens FileBrowser filtered to htm/html files; the chosen path comes back as the "file"
	  * extra to onActivityResult under request code IDM_SAVE.
	  */
	 public void ItemDialog() {
			String[] ent = { GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML };
			Intent intent = new Intent();
			intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
			intent.putExtra(GeneralConst.EXT_MASK, ent);
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
			intent.putExtra(GeneralConst.EXT_TEMP, "treeall.html");
			intent.setClass(TreeAllActivity.this, ru.com.brivibex.FileBrowser.class);
			startActivityForResult(intent, GeneralConst.IDM_SAVE);
		}
	 
	 /**
	  * Same as ItemDialog, but for jpg files, returning under request code IDM_JPEG.
	  */
	 public void JpegDialog() {
			String[] ent = { GeneralConst.MASKA_JPG };
			Intent intent = new Intent();
			intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
			intent.putExtra(GeneralConst.EXT_MASK, ent);
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
			intent.putExtra(GeneralConst.EXT_TEMP, "treeall.jpg");
			intent.setClass(TreeAllActivity.this, ru.com.brivibex.FileBrowser.class);
			startActivityForResult(intent, GeneralConst.IDM_JPEG);
		}
					
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Cancelled dialogs are ignored; for IDM_SAVE the current summary is written to the chosen
	        // file, and for IDM_JPEG a JPEG snapshot is written.
	        if (resultCode == RESULT_OK) {	 
	        	Bundle extras = data.getExtras();
	        	String file = extras.getString(GeneralConst.EXT_FILE);
			    
			    switch(requestCode) {
			    case GeneralConst.IDM_JPEG:
			    	createJPEG(file);
			    	break;
			    case GeneralConst.IDM_SAVE:
			    	toast(file);
			    	File newfile = new File(file);
			    	try {
						if (newfile.exists())
							newfile.delete();
						FileWriter writer = new FileWriter(newfile);
						writer.append(summary);
						writer.flush();
						writer.close();
					} catch (Exception e) {
						toast(getResources().getString(R.string.msg_unable_save_file) + file);
					}
					break;
			    }
	        }	
	    }
		
		
		
	/**
	 * Returns false on success and true when no bitmap could be made or the file could not be
	 * written.
	 */
	public boolean createJPEG(String filename) {

		toast(filename);
		boolean failed = true;
		int WindowWidth = GeneralValues.maxX;
		int WindowHeight = GeneralValues.maxY;
		Bitmap bmp = null;

		// Shrink the bitmap until it fits into memory
		while ((failed) ? ((WindowWidth >= 0) && (WindowHeight >= 0)) : false) {
			try {
				failed = false;
				bmp = Bitmap.createBitmap(WindowWidth, WindowHeight,
						Bitmap.Config.ARGB_8888);
			} catch (java.lang.OutOfMemoryError e) {
				WindowWidth -= 100;
				WindowHeight -= 100;
				failed = true;
			}
		}
		if (bmp != null) {
			Canvas c = new Canvas(bmp);
			// Draws only what the WebView renders at its current size onto the bitmap; the rest of
			// the bitmap is left as allocated.
			webView.draw(c);
			failed = true;
			try {
				File file = new File(filename);
				if (file.exists())
					file.delete();
				OutputStream stream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.flush();
				stream.close();
				// The flag is reused as the result, so it is cleared only after the JPEG has been
				// fully written and closed.
				failed = false;
			} catch (Exception e) {
				failed = true;
			}
			// Frees the pixel memory right away, since large ARGB_8888 bitmaps are what caused the
			// retries above.
			bmp.recycle();
		}

		return failed;
	}
			
		
	public void createFacebookIntent(String filename) {
		toast(getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FOTO, filename);
		intent.putExtra(GeneralConst.EXT_VIDEO, "");
		// MyFacebook receives the image path in "foto" and an empty "video" extra.
		intent.setClass(TreeAllActivity.this, ru.com.brivibex.MyFacebook.class);
		startActivity(intent);
	}
	
	public void createInstagramIntent(String filename) {
		toast(getResources().getString(R.string.task_runing));
		PackageManager manager = getPackageManager();
		// A launch intent serves as the test of whether the app is installed; without one, the
		// store listing is opened instead.
		if (manager.getLaunchIntentForPackage("com.instagram.android") != null) {	
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				// The JPEG is copied into MediaStore and the returned content Uri is shared; if
				// the file is missing, the intent is still sent with no stream.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), filename, getResources().getString(R.string.app_name) , getResources().getString(R.string.app_market))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			shareIntent.setType("image/*");
			startActivity(shareIntent);	
		} else{	
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
		}
	}
	
	
	public void share(String shareApp, String filename) {
		toast(getResources().getString(R.string.task_runing));
			try {
				PackageManager manager = getPackageManager();	
			// Collects one ACTION_SEND intent for each activity whose package or class name
			// contains shareApp, each pinned to its package with the image, title and store text
			// attached.
			if (manager.getLaunchIntentForPackage(shareApp) != null) {
				final List<Intent> listintend = new ArrayList<Intent>();
				Intent shareintent = new Intent(Intent.ACTION_SEND);
        		shareintent.setType("image/*");
        		final List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareintent, 0);
        		if (!resInfos.isEmpty()){
            		for (ResolveInfo resInfo : resInfos) {
            			Intent intent = new Intent(Intent.ACTION_SEND);
            			intent.setType("image/*");
            			if(resInfo.activityInfo.packageName.toLowerCase().contains(shareApp) || 
            					resInfo.activityInfo.name.toLowerCase().contains(shareApp)){
            				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));   
            				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
            				intent.setPackage(resInfo.activityInfo.packageName);
            				listintend.add(intent);
            			}
            		}
        			// The first matching intent becomes the chooser target and the rest are
        			// offered as extra initial choices.
        			Intent chooserintent = Intent.createChooser(listintend.remove(0), getResources().getString(R.string.app_name));
        			chooserintent.putExtra(Intent.EXTRA_INITIAL_INTENTS, listintend.toArray(new Parcelable[]{}));
        			startActivity(chooserintent);
        		}
			} else{	
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            marketIntent.setData(Uri.parse("market://details?id=" + shareApp));
	            startActivity(marketIntent);
			}
			} catch (Exception e) {}
	}
	
		
	public void toast(String message){
		// Uses the application context so the short toast does not hold a reference to this
		// activity.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();	
	}
	
	/**
	 * Line buffer for the reader loop in onTaskComplete; being static, it keeps the last value
	 * read.
	 */
	private static String buf="";

}
