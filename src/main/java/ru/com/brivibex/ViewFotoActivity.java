/*
 * Shows one photo, whose path arrives in the "foto" extra, and offers an options menu for it.
 * Editing opens InfoFotoDialog with the "mans" and "note" extras; on RESULT_OK the new values go
 * back to this activity's caller and the activity finishes. Deleting only asks for confirmation
 * and reports a yes as RESULT_FIRST_USER. The send and share items hand the file to other apps
 * through ACTION_SEND intents, or open a store page when the target app is missing. State sits in
 * static fields, so the most recently created instance owns it.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ViewFotoActivity extends Activity {
	private static String fotoPath;		// путь к фотографии
	/**
	 * Caption values from the extras; onActivityResult replaces them with the edited values.
	 */
	private static String fotoMans;
    private static String fotoNote;
    private static ImageView mFoto;
    /**
     * Display size in pixels, measured in onCreate.
     */
    private static int screen_width;
    private static int screen_height;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_foto);
	    
	    mFoto = (ImageView) findViewById(R.id.imageView1);
        mFoto.setOnTouchListener(new Touch());

	    Bundle extras = getIntent().getExtras();
	    fotoMans = extras.getString("mans");
	    fotoNote = extras.getString("note");
	    fotoPath = extras.getString("foto");
	    
	  //определяем размер экрана
	    DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screen_width = displaymetrics.widthPixels;
        screen_height = displaymetrics.heightPixels;

	    // Decoding is skipped when the file does not exist, which leaves the view empty.
	    if (new File(fotoPath).exists()){SetPicture();};
	   }
	
	
	public void SetPicture(){
		Bitmap bmp = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a
			// quarter of the pixels; inScaled false turns density scaling off.
			options.inSampleSize = 2;
			options.inScaled = false;
		    // decodeFile returns null when the file cannot be decoded, and a null bitmap leaves
		    // the view blank.
		    bmp = BitmapFactory.decodeFile(fotoPath, options); 
		mFoto.setImageBitmap(bmp);
		
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Each handled case breaks out to return true; only ids with no case go to the
	        // superclass.
	        case GeneralConst.IDM_EXIT:
	        	        this.finish();
	        			break;
	        case GeneralConst.IDM_EDIT:
	                    Intent editIntent = new Intent();
	                    editIntent.putExtra("mans", fotoMans);
	                    editIntent.putExtra("note", fotoNote);
	                    editIntent.setClass(this, InfoFotoDialog.class);
	                    // The request code is IDM_EDIT, but onActivityResult checks only the
	                    // result code.
	                    startActivityForResult(editIntent, GeneralConst.IDM_EDIT);
	        			break;
	        case GeneralConst.IDM_DELE:
	        			AlertDialog.Builder ad = new AlertDialog.Builder(this);
	                    // The prompt is the delete message followed by the mans value.
	                    ad.setMessage(getResources().getString(R.string.msg_del_foto)+fotoMans);
	                    ad.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int arg1) { //если да
	                                	// Nothing is deleted here; the choice is reported through
	                                	// the result code and the activity closes.
	                                	ViewFotoActivity.this.setResult(RESULT_FIRST_USER);// результат = да
	                                    ViewFotoActivity.this.finish();
	                                                    }
	                    });
	                    ad.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
	                                        public void onClick(DialogInterface dialog, int arg1) {
	                                                dialog.cancel();  //если нет
	                   
	                                                       }
	                     });
	                    // Not cancelable, so the dialog closes only through one of its two
	                    // buttons.
	                    ad.setCancelable(false);
	                    ad.show();
	                    break;
	        case GeneralConst.IDM_SEND:
				    	toast(getResources().getString(R.string.task_runing));
				    	Intent email = new Intent(android.content.Intent.ACTION_SEND);
        			    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Animal Pedigree");
        			    email.setType("application/image");
        			    // The photo goes as a file URI built from the raw path, and a chooser lets
        			    // the user pick the sending app.
        			    email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + fotoPath));
				        startActivity(Intent.createChooser(email,"Email:"));
	        			break;
	        case GeneralConst.IDM_FACE:
			            toast(getResources().getString(R.string.task_runing));
			            Intent intent = new Intent();
	        			// The started activity receives the photo path and an empty video path.
	        			intent.putExtra("foto", fotoPath);
	        			intent.putExtra("video", "");
	        			intent.setClass(this, MyFacebook.class);
	        			startActivity(intent);
	        			break;
	        case GeneralConst.IDM_INST:   
	         	        createInstagramIntent();
	                    break;
	                  
	        case GeneralConst.IDM_TWIT:   
 	        	        // The package name is passed as given; share matches it against
 	        	        // lower-cased names, so it has to be lower case itself.
 	        	        share("com.twitter.android");
 	                    break;
	                  
	        default:
	                    return super.onContextItemSelected(item);
	    }
	    return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Any request code is handled; a canceled edit leaves this activity open and unchanged.
	    if (resultCode == RESULT_OK){
	        Bundle extras = intent.getExtras();
	        fotoMans = extras.getString("mans");
	        fotoNote = extras.getString("note");
	        Intent i = new Intent();
            i.putExtra("mans", fotoMans);
            i.putExtra("note", fotoNote);
	        setResult(RESULT_OK, i);
	        this.finish();
	       }
	   }
	
	public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids here must match the cases in onOptionsItemSelected.
        menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        menu.add(0, GeneralConst.IDM_EDIT, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_edit);
        menu.add(0, GeneralConst.IDM_DELE, 0, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        return super.onCreateOptionsMenu(menu);
        
      }
	
	    

	public void createInstagramIntent() {

            PackageManager pm = getPackageManager();
            String packageName = "com.instagram.android";
            // A launch intent exists only when the package is installed, so this serves as the
            // install check.
            Intent checkIntent = pm.getLaunchIntentForPackage(packageName);
            
            if(checkIntent != null){
	    	     Intent shareIntent = new Intent();
	             shareIntent.setAction(Intent.ACTION_SEND);
	             shareIntent.setPackage("com.instagram.android");
	             try {
		                  // insertImage copies the photo into the media store, with the app name
		                  // as title and app_market as description, and returns its content URI as
		                  // a string; the target receives that URI, not the file path. When the
		                  // file is not found, the intent goes out without a stream.
		                  String path = MediaStore.Images.Media.insertImage(getContentResolver(), fotoPath, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
		                  Uri uri = Uri.parse(path);
		                  shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		             } catch (FileNotFoundException e) {
		                  e.printStackTrace();
		             }
		                 shareIntent.setType("image/*");
		                 startActivity(shareIntent);
		                 } else {
		                	 // Without the app installed, the store page for the package opens in
		                	 // a new task.
		                	 Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.instagram.android"));
		                	 viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                	 startActivity(viewIntent);}
	    	
	    }
	  
	    public void share(String appname) {
            
	    	// Any exception in the sharing flow is swallowed, so a failure shows nothing to the
	    	// user.
	    	try {
              PackageManager pm = getPackageManager();
              Intent checkIntent = pm.getLaunchIntentForPackage(appname);
              if(checkIntent != null){
		            List<Intent> targets = new ArrayList<Intent>();
		            Intent template = new Intent(Intent.ACTION_SEND);
		            template.setType("image/*");
		            // Lists every activity that accepts ACTION_SEND for an image.
		            List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(template, 0);
		
		            if (!candidates.isEmpty()){
		 	            for (ResolveInfo candidate : candidates) {
		 	            	Intent target = new Intent(Intent.ACTION_SEND);
			 	            target.setType("image/*");
		 	            	String packageName = candidate.activityInfo.packageName;
		 	            	// Keeps candidates whose package or activity class name, lower-cased,
		 	            	// contains appname; each match gets its own intent pinned to its
		 	            	// package.
		 	            	if (packageName.toLowerCase().contains(appname) || candidate.activityInfo.name.toLowerCase().contains(appname)) {
		 	            		target.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		 	                    target.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
		 	                    target.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fotoPath)));
		 	                    target.setPackage(packageName);
		 	                    targets.add(target);
		 	                   }
		 	              }
	            
	               if (!targets.isEmpty()) {
	                   // The first match becomes the chooser's main intent and the rest are added
	                   // as initial intents, so three matches give one main intent plus two
	                   // extras; with no match nothing starts.
	                   Intent chooser = Intent.createChooser(targets.remove(0), getResources().getString(R.string.app_name));
	                   chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
	                   startActivity(chooser);}
		
	 	           }}else 
	            	 {
	                	 // Opens the store page for appname when it has no launch intent.
	                	 Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appname));
	                	 viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	 startActivity(viewIntent);
	            		}
              
	    	} catch(Exception e) {}
	    }

	public void toast(String msg){
        // Uses the application context and the short duration.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
	    }
	
}
