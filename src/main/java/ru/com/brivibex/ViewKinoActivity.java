/*
 * Plays one video file, whose path arrives in the "foto" extra, in a VideoView with a media
 * controller. Playback starts right away, and a touch that reaches the activity pauses or resumes
 * it; onDestroy stops playback. The options menu mirrors the photo viewer. Editing through
 * InfoFotoDialog returns the new "mans" and "note" values to the caller, and deleting reports a
 * confirmed choice as RESULT_FIRST_USER. The send items pass the video path on to other apps.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class ViewKinoActivity extends Activity implements OnCompletionListener, OnPreparedListener{

	/**
	 * Static fields shared by all instances; each onCreate overwrites them.
	 */
	private static String fotoPath;		// путь к видеофайлу
	private static String fotoMans;
    private static String fotoNote;
	private static VideoView videoPlayer;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_kino);
	    
	    Bundle extras = getIntent().getExtras();
	    fotoMans = extras.getString("mans");
	    fotoNote = extras.getString("note");
	    fotoPath = extras.getString("foto");
	    
	    videoPlayer = (VideoView)findViewById(R.id.videoView1);

	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
	    
	    MediaController mediaController = new MediaController(this);
	    // The controller is anchored to the player so its bar shows over the video.
	    mediaController.setAnchorView(videoPlayer);
	    
	    videoPlayer.setMediaController(mediaController);
	    videoPlayer.setOnPreparedListener(this);
	    videoPlayer.setOnCompletionListener(this);

	    videoPlayer.setKeepScreenOn(true);
	    videoPlayer.setVideoPath(fotoPath);
	    videoPlayer.requestFocus();
	    // start is called before preparation ends, and onPrepared calls it again once the file is
	    // ready.
	    videoPlayer.start();
	   }
	
	/**
	 * Nothing happens when playback ends; the activity stays open.
	 */
	public void onCompletion(MediaPlayer mp) {
	   }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	    // The null check covers a destroy before the field was ever set; stopPlayback releases the
	    // player.
	    if(videoPlayer != null){videoPlayer.stopPlayback();}
	    				
	}
	
	public void onPrepared(MediaPlayer mp) {
		videoPlayer.start();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	    // Only ACTION_DOWN toggles playback and is consumed; other actions return false. The
	    // activity only sees touches that its views did not consume.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        if (videoPlayer.isPlaying()) { videoPlayer.pause();}
	        else videoPlayer.start();
	        return true;}
	    return false;
	   }
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case GeneralConst.IDM_EXIT:
	        	        this.finish();
	        			break;
	        case GeneralConst.IDM_EDIT:
	                    Intent editIntent = new Intent();
	                    editIntent.putExtra("mans", fotoMans);
	                    editIntent.putExtra("note", fotoNote);
	                    editIntent.setClass(this, InfoFotoDialog.class);
	                    startActivityForResult(editIntent, GeneralConst.IDM_EDIT);
	        			break;
	        case GeneralConst.IDM_DELE:
	        			AlertDialog.Builder ad = new AlertDialog.Builder(this);
	                    ad.setMessage(getResources().getString(R.string.msg_del_kino)+fotoMans);
	                    ad.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int arg1) { //если да
	                                	// Only the result code reports the choice; nothing is
	                                	// deleted here.
	                                	ViewKinoActivity.this.setResult(RESULT_FIRST_USER);// результат = да
	                                    ViewKinoActivity.this.finish();
	                                                    }
	                    });
	                    ad.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
	                                        public void onClick(DialogInterface dialog, int arg1) {
	                                                dialog.cancel();  //если нет
	                   
	                                                       }
	                     });
	                    // Not cancelable, so only its buttons close it.
	                    ad.setCancelable(false);
	                    ad.show();
	                    break;
	        case GeneralConst.IDM_SEND:
			    	toast(getResources().getString(R.string.task_runing));
			    	Intent email = new Intent(android.content.Intent.ACTION_SEND);
    			    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Animal Pedigree");
    			    email.setType("application/video");
    			    // The video goes as a file URI from the raw path, with a generic video type.
    			    email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + fotoPath));
			        startActivity(Intent.createChooser(email,"Email:"));
	        			break;
	        case GeneralConst.IDM_FACE:
		            toast(getResources().getString(R.string.task_runing));
		            Intent intent = new Intent();
	        			// Mirrors the photo viewer: an empty photo path and the video path set.
	        			intent.putExtra("foto", "");
	        			intent.putExtra("video", fotoPath);
	        			intent.setClass(this, MyFacebook.class);
	        			startActivity(intent);
	        			break;
	                     
	        default:
	                    return super.onContextItemSelected(item);
	    }
	    return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Any request code is accepted; only RESULT_OK carries the edited values back to this
	    // activity's caller, and the activity then finishes.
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
	
	/**
	 * The ids must match the ones handled in onOptionsItemSelected; IDM_EXIT is added last so Back
	 * appears last.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, GeneralConst.IDM_EDIT, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_edit);
        menu.add(0, GeneralConst.IDM_DELE, 0, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
        
      }	
	
	public void toast(String msg){
        // Short toast on the application context.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
	    }
}
