/*
 * Shows a generated HTML report in a WebView and lets the user save, print or share it. A retained
 * background task (TaskRingAll via AsyncTaskRingAllManager) writes the report to
 * GeneralValues.fileTemp, and onTaskComplete reads that file into the static summary string, which
 * every later action uses. The menu handlers derive other outputs from summary: a file copy, an
 * e-mail version with image paths rewritten, a print version with images removed, or a JPEG drawn
 * from the WebView at GeneralValues.maxX by maxY. The file browser's results come back through
 * onActivityResult, keyed by the same numbers as the menu items.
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

import asynctaskmanager.tree.AsyncTaskRingAllManager;
import asynctaskmanager.tree.OnTaskRingAllCompleteListener;
import asynctaskmanager.tree.TaskRingAll;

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

public class RingAllActivity extends Activity implements OnTaskRingAllCompleteListener {
	public static   File	f;
	/**
	 * Static scratch values shared by the string scanning in onOptionsItemSelected; pos and
	 * sepIndex hold search positions.
	 */
	private static  int		pos,sepIndex;
	private static  String  fotoPath,iconfile,text,html;
	/**
	 * summary holds the whole report HTML and survives rotation through the saved state; buf holds
	 * one line while the temp file is read.
	 */
	private static  String	summary="",buf="";
	public static 	FileWriter writer;
	private static  WebView webView;
	private static  SharedPreferences mSettings;

	private AsyncTaskRingAllManager mAsyncTaskRingAllManager;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);  
		// создаём путь к фото
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		// Cleared on each creation so that onTaskComplete loads the temp file, unless
		// onRestoreInstanceState finds saved HTML later and sets it again.
		GeneralValues.runDone = false;
		summary = "";
		// настройки сохраняемых данных
		mSettings = getPreferences(MODE_PRIVATE);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		mAsyncTaskRingAllManager = new AsyncTaskRingAllManager(this, this);
		// Reattaches a task that was handed over by onRetainNonConfigurationInstance during a
		// configuration change, so the running work is not started twice.
		mAsyncTaskRingAllManager.handleRetainedTask(getLastNonConfigurationInstance());
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HTML",summary);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		summary = savedInstanceState.getString("HTML");
		// A non-empty saved page means the report was already loaded; runDone stops onTaskComplete
		// from appending the temp file to it a second time.
		if(summary.trim().length() > 0) {
			GeneralValues.runDone = true;
		}
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// создание задачи, unless the page is already shown (back from the menu's screens)
		if (!mAsyncTaskRingAllManager.isWorking() && summary.length() == 0) {
			mAsyncTaskRingAllManager.setupTask(new TaskRingAll( 
				getResources(), mSettings));
		}
	}


	//автоматически вызываем, если пользователь изменил поворот и т.п
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return mAsyncTaskRingAllManager.retainTask();
	}

	
	// Когда поток завершен. Получить данные и отобразить в webView
	@Override
	public void onTaskComplete(TaskRingAll task) {
		if (task.isCancelled())
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		else {
			try {
				// The Boolean result is not used; the outcome is judged only by whether the temp
				// file exists.
				Boolean ret = task.get();
			} catch (Exception e) 
			{ e.printStackTrace(); }
			//просмотрим текст
			if(!GeneralValues.runDone)
			try {
				File file = new File(GeneralValues.fileTemp);
			    if (file.exists()) {
			        FileInputStream fstream = new FileInputStream(file);
			        InputStreamReader is = new InputStreamReader(fstream);
			        BufferedReader rd = new BufferedReader(is);
			    	// Lines are joined without line breaks, which is fine for HTML, and are
			    	// appended to summary, which is empty at this point after onCreate.
			    	while ((buf = rd.readLine()) != null  )
						summary = summary + buf;
			    	webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
			    	// установка масштаба шкалы для фото
					GeneralValues.maxX = webView.getMeasuredWidth() * 2;;
					GeneralValues.maxY = webView.getMeasuredHeight();
			    }
            } catch (FileNotFoundException e) 
            {	toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());	}
            catch (IOException e) 
            {	toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());	}
		}
	}


	// пункты меню
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// These item ids are the ones onOptionsItemSelected switches on; IDM_SAVE and IDM_JPEG are also used as
	// request codes for the file browser.
	menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back))
	.setIcon(R.drawable.ic_menu_revert);
	menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save))
	.setIcon(R.drawable.ic_menu_save);
	menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face))
	.setIcon(R.drawable.ic_menu_facebook);
	menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst))
	.setIcon(R.drawable.ic_menu_instagram);
	menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit))
	.setIcon(R.drawable.ic_menu_twitter);
	menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg))
	.setIcon(R.drawable.ic_menu_gallery);
	menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send))
	.setIcon(R.drawable.ic_menu_send);
	menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin))
	.setIcon(R.drawable.ic_menu_print);
	return super.onCreateOptionsMenu(menu);
	}


	// выбрали
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// создаем нужное намерение
	switch (item.getItemId()) 
	{
	case GeneralConst.IDM_EXIT:// назад
		finish();
		break;
	case GeneralConst.IDM_SAVE:// сохранить как HTML
		ItemDialog();
		break;
	case GeneralConst.IDM_FACE:// сохр. и отпр. фейсбук
		// The JPEG is written to the fixed tree.jpg path first because each share action reads the
		// image from that file.
		createJPEG(fotoPath);
		createFacebookIntent(fotoPath);
		break;
	case GeneralConst.IDM_INST:// сохр. и отпр. инстаграм
		createJPEG(fotoPath);
		createInstagramIntent(fotoPath);
		break;
	case GeneralConst.IDM_TWIT:// сохр. и отп. в твитер
		toast(getResources().getString(R.string.task_runing));
		createJPEG(fotoPath);
		// отпр. в твитер
		share("com.twitter.android", fotoPath);
		break;
	case GeneralConst.IDM_JPEG:// сохранить как jpeg
		JpegDialog();
		break;
	case GeneralConst.IDM_SEND:// сохр. и отпр. любому
		{
			toast(getResources().getString(R.string.task_runing));
		    html = "";text = summary;
			ArrayList<Uri> files = new ArrayList<Uri>();		
			// заменяем в HTML файле пути картинок на имена файлов
			pos = text.indexOf("src='");
			while(pos > 0)
			{
				html = html + text.substring(0,pos+5);
				text=text.substring(pos+5, text.length());
				pos = text.indexOf("'");
				if(pos >  0)
				{
					iconfile = text.substring(0, pos);
					files.add(Uri.parse(iconfile));
					// The remainder keeps its closing quote, so the next copy into html starts
					// with it.
					text=text.substring(pos, text.length());
					sepIndex = iconfile.lastIndexOf(File.separator);
					if(sepIndex>0)
						html=html + iconfile.substring(sepIndex+1, iconfile.length());
					else html = html + iconfile;
				}
				pos = text.indexOf("src='");
			}
			// Text after the last image is appended so the rewritten page is complete.
			html = html + text;
			// вкладываем в email
			try {
				// The rewritten page is written to filePost and attached as well; any older file
				// there is deleted first.
				f = new File(GeneralValues.filePost);
				if (f.exists()) 
				 f.delete();
		        writer = new FileWriter(new File(GeneralValues.filePost));
		        writer.append(html);
		        writer.flush();
		        writer.close();
		        files.add(Uri.parse("file://"+GeneralValues.filePost));
			} catch (IOException e) 
			{ toast(getResources().getString(R.string.msg_unable_save_file)); }
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
			// With attachments present the action changes to ACTION_SEND_MULTIPLE, because
			// EXTRA_STREAM then carries a list of Uris.
			if(files.size()>0)
			{
			    emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			}
			// The body carries the HTML converted to styled text, in addition to the attached
			// file.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
		break;
	case GeneralConst.IDM_PRIN:// печать
		toast(getResources().getString(R.string.task_runing));
		html = "";text = summary;	
		// убираем из HTML файла картинки
		pos = text.indexOf("<img");
		while(pos >= 0)
		{
			html = html + text.substring(0,pos);
			text=text.substring(pos+1, text.length());
			pos = text.indexOf(">");
			if(pos >  0)
			 text=text.substring(pos+1, text.length());
			pos = text.indexOf("<img");
		}
		html = html + text;
		// создаем печать
		try {
			f = new File(GeneralValues.filePost);
			if (f.exists()) 
			 f.delete();
			 writer = new FileWriter(new File(GeneralValues.filePost));
			 writer.append(html);
			 writer.flush();
			 writer.close();
	    } catch (IOException e) 
		{ toast(getResources().getString(R.string.msg_unable_save_file)); }
		// PrintDialogActivity receives the image-free page as a file Uri with an HTML type.
		Uri uri = Uri.parse("file://"+GeneralValues.filePost);
		Intent printIntent = new Intent(this, PrintDialogActivity.class);
		printIntent.setDataAndType(uri, "text/html");
		printIntent.putExtra("print", "FamilyTree");
		startActivity(printIntent);
		break;
	default:
		return super.onOptionsItemSelected(item);
	}
	return true;
	}


	// диалог выбора директории и имени файла отчета
	public void ItemDialog()
	{
		String[] mask = {GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML};
    	Intent intent = new Intent();
    	// The file browser gets a mode value, the allowed extensions, the starting folder and a
    	// default file name; the chosen path comes back in the "file" extra.
    	intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
    	intent.putExtra(GeneralConst.EXT_MASK, mask);
   		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
   		intent.putExtra(GeneralConst.EXT_TEMP, "ringall.html");
   		intent.setClass(this, FileBrowser.class);
   		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}
	
	
	// диалог выбора директории и имени файла jpeg
	public void JpegDialog()
	{
		String[] mask = {GeneralConst.MASKA_JPG};
    	Intent intent = new Intent();
    	intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
    	intent.putExtra(GeneralConst.EXT_MASK, mask);
   		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
   		intent.putExtra(GeneralConst.EXT_TEMP, "ringall.jpg");
   		intent.setClass(this, FileBrowser.class);
   		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog returns no data, so the extras are read only on RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
		// обработаем результат файлового диалога
		String filePath = data.getExtras().getString(GeneralConst.EXT_FILE);
		switch(requestCode)
		{
		case GeneralConst.IDM_SAVE:
	        toast(filePath);
	    		File file = new File(filePath);
	    		try {
	    			if(file.exists())
	    			file.delete();
	    			FileWriter writer = new FileWriter(file);
	    			// The raw HTML is saved unchanged, so image paths remain absolute.
	    			writer.append(summary);
	    			writer.flush();
	    			writer.close();
	    		} catch (Exception e1) {
	    			 toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
	    		}
			break;
		case GeneralConst.IDM_JPEG:
	        	
			createJPEG(filePath);
			break;
	    }
	  }
	}

	
	// сохраним WebView как jpeg
	public boolean createJPEG(String filePath)
	{
		toast(filePath);
    	int x = GeneralValues.maxX;
    	int y = GeneralValues.maxY;
    	// Returns true on failure; a successful write leaves it false.
    	Boolean error = true;
    	Bitmap bitmap = null;
    	// возможно ошибка из-за недостатка памяти
    	while (error) 
    	{
    		try {
    			error = false;
    			bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        	} catch (OutOfMemoryError e) 
    		{
        		// Each out-of-memory failure retries with the height cut by 100 pixels, e.g. 1000
        		// then 900 then 800, until the bitmap fits or the height drops below zero.
        		y -= 100;// уменьшим
        		if(x < 0 || y < 0)
	    		{
	    			bitmap = null;
	    			error = true;
	    			break;
	    		}
        		else error = true;
        	}
    	}
    	if(bitmap!=null)
    	{
	    	Canvas canvas = new Canvas(bitmap);
	    	// Draws the WebView's current content onto the bitmap, so the picture matches what is
	    	// shown at this moment.
	    	webView.draw(canvas);
			try 
			{
	    		File file = new File(filePath);
	    		if(file.exists())
	    		file.delete();
				OutputStream fOut = new FileOutputStream(file);
				// JPEG quality is 90 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		        fOut.flush();
		        fOut.close();
		        error = false;
			} catch (Exception e) 
			{ error = true; }
			// The bitmap is released right away, since large ARGB_8888 images are what cause the
			// out-of-memory retries above.
			bitmap.recycle();
    	}
	return error;
	}

	
	// отправка в фейсбук
	public void createFacebookIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		Intent	intent = new Intent();
		// MyFacebook receives the photo path and an empty video path in its extras.
		intent.putExtra(GeneralConst.EXT_FOTO,fotoPath);
		intent.putExtra(GeneralConst.EXT_VIDEO,"");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}
	

	// отправка в инстаграм
	public void createInstagramIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		PackageManager pm = getPackageManager();
	    // A missing launch intent means the package is not installed, and the else branch opens
	    // its store page instead.
	    Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android"); 
	    if(launchIntent != null){
	    	Intent share = new Intent();
		    share.setAction(Intent.ACTION_SEND);
		    share.setPackage("com.instagram.android");
		    try {
		          // The image is first added to the media store, and the content Uri returned from
		          // there is what gets shared.
		          share.putExtra(Intent.EXTRA_STREAM,  Uri.parse(
		        		  MediaStore.Images.Media.insertImage(getContentResolver(), 
		        		  fotoPath, getResources().getString(R.string.app_name), 
		        		  getResources().getString(R.string.app_market))) );  
		    } catch (FileNotFoundException e) {
		          e.printStackTrace();
		    }
		    share.setType("image/*");
		    startActivity(share);
	    }
	    else {
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.setData(Uri.parse("market://details?id=com.instagram.android"));
	    	startActivity(intent);
	    }
	}

	
	// отпр. фото в приложение с заданным пакетом
	public void share(String packageName,String fotoPath) {
	    toast(getResources().getString(R.string.task_runing));
	    try{
	    	PackageManager pm = getPackageManager();
	    	Intent launchIntent = pm.getLaunchIntentForPackage(packageName); 
	    	if(launchIntent != null){
		        List<Intent> targetedShareIntents = new ArrayList<Intent>();
		        Intent share = new Intent(android.content.Intent.ACTION_SEND);
		        share.setType("image/*");
		        // Lists every activity that accepts an image send, then keeps only those whose
		        // package or class name contains packageName.
		        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		        if (!resInfo.isEmpty()){
		            for (ResolveInfo info : resInfo) {
		                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
		                targetedShare.setType("image/*");
		                if (info.activityInfo.packageName.toLowerCase().contains(packageName) || 
		                		info.activityInfo.name.toLowerCase().contains(packageName)) {
		                    targetedShare.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name) );
		                    targetedShare.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.app_market));
		                    targetedShare.putExtra(Intent.EXTRA_STREAM,	Uri.fromFile(new File(fotoPath)));
		                    targetedShare.setPackage(info.activityInfo.packageName);
		                    targetedShareIntents.add(targetedShare);
		                }
		            }
		            // The first matching intent becomes the chooser's main target and the rest are
		            // offered as extra initial choices.
		            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), 
		            		getResources().getString(R.string.app_name));
		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		            startActivity(chooserIntent);
		        }  
	    	}
	    	else {
	    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.setData(Uri.parse("market://details?id="+packageName));
	    		startActivity(intent);
	    	}
	    }
	    catch (Exception e) {
	    }
	}
	
	
	// сообщение
	public void toast(String msg)
	{
		// The application context is used so the message is not tied to this activity's window.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	
}
