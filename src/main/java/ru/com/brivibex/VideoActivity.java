/*
 * Records a video from the device camera into a directory the caller passes in, then returns the
 * new file name. onCreate picks the back camera if there is one, else the front one, and wires two
 * buttons. One button swaps between the back and front cameras; the other starts a recording
 * through VideoRecorder and then stops it. onResume opens the camera for the facing held in the
 * static cameraBack and sets the recording parameters. onPause closes the recorder and releases
 * the camera, so each resume opens it again. surfaceCreated starts the preview and sizes the view
 * to the preview's aspect ratio.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.PreviewCallback, Camera.AutoFocusCallback {

	/**
	 * Static so the anonymous click listeners can show toasts; it holds the most recently created
	 * instance.
	 */
	private static Context context;
	private ImageButton recordBtn;
	/**
	 * Flipped after every record click; it is true between the start click and the stop click.
	 */
	private Boolean isRecording = false;
	private VideoRecorder recorder;
	private SurfaceView preview;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Whether the preview surface exists; a resume with the surface kept shows the preview on it.
	 */
	private boolean hasSurface;
    /**
     * Static, so the chosen camera outlives the activity instance; onResume reopens the facing
     * that cameraBack names, not this id.
     */
    private static int currentCameraId;
    private static boolean cameraBack = false;

    /**
     * Directory prefix from the "foto" extra; the file name is appended with no separator, so the
     * prefix must end with one.
     */
    private static String fotoPath = "";
    /**
     * Name of the file being recorded, built from the clock when recording starts and returned to
     * the caller when it stops.
     */
    private static String fotoName = "";
    /**
     * Recording settings, filled in on each onResume and handed to the recorder when a recording
     * starts.
     */
    private int videoBitrate;
    private int videoFramerate;
    private int audioBitrate;
    private int audioSamplingrate;
    private int audioChannels;
    private int videoWidth;
    private int videoHeight;
    private int videoMaxDuration;
    private int videoMaxFileSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature comes before setContentView because the platform rejects window
		// features requested after content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.video_view);
		
	    context = this;
	    
	    // The back camera is preferred and the front one is used only when no back camera exists;
	    // for example, a single front camera at index 0 gives currentCameraId 0 and cameraBack
	    // false.
	    currentCameraId = findBackFacingCamera();
	    if(currentCameraId != -1)cameraBack = true;
	    	else{
                currentCameraId = findFrontFacingCamera();
                if(currentCameraId != -1)cameraBack = false;
                    else {
	    	                Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
	    	                finish();
                     }
	    	 }
	    
	    Bundle extras = getIntent().getExtras();
	    fotoPath = extras.getString("foto");

	    // Превью
		preview = (SurfaceView) findViewById(R.id.SurfaceView01);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers is the surface type that camera preview needs on older platform versions;
		// newer versions ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		recorder = new VideoRecorder();
		
		ImageButton change = (ImageButton) findViewById(R.id.button_change);
		change.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if(camera != null){
			         // Switching needs both facings; with only one camera a toast is shown
			         // instead.
			         if (findBackFacingCamera() != -1 && findFrontFacingCamera() != -1) {
	        	        //release the old camera instance
	        	        //switch camera, from the front and the back and vice versa

	        	        if (camera != null) {
	        	            // The old instance is stopped and released before the other is opened,
	        	            // since a device may allow only one open camera.
	        	            camera.stopPreview();
	        	            camera.release();
	        	            camera = null;
	        	           }

	        	        // cameraBack still describes the camera being closed here, and it is
	        	        // flipped only after the new one shows its preview. The camera of the
	        	        // other facing is looked up and opened by its id.
	        	        if(cameraBack){
	        	              currentCameraId = findFrontFacingCamera();
			        	      camera =  Camera.open(currentCameraId);
		        	    }
	        	      	  else {
	        	           	      currentCameraId = findBackFacingCamera();
		          	              camera = Camera.open(currentCameraId);
	        	          }
	      	
	        	        try {
	        	        	 camera.setPreviewDisplay(surfaceHolder);
	        	        	 // Same rule as in surfaceCreated: 90 degrees when not in landscape, 0
	        	        	 // in landscape.
	        	        	 camera.setDisplayOrientation(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
	        	        	 camera.startPreview();
	        	        	 cameraBack = !cameraBack;
	        	        	}catch (Exception exception){
	        	        		// After a failed preview start the camera is released and the field
	        	        		// cleared, so the next resume reopens the former facing.
	        	        		camera.release();
	        	        		camera = null;
	        	        	   }
	        	}else{
	        		//В вашем устройстве нет второй камеры...
	        		  Toast.makeText(context, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
	        	   }
			 }
		 }
		}); 
		
		 final ImageButton btnVideo = (ImageButton) findViewById(R.id.button_photo);
		 btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No camera is open after a failed switch, so there is nothing to record with.
				if (camera == null) return;
				
				if (isRecording){

					// After stopping, reconnect takes back the camera lock that unlock gave up; a
					// failure is ignored because the activity finishes right after.
					recorder.stop();
					try {
						camera.reconnect();
					} catch (IOException e) {
					}
					btnVideo.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_record_video));
					// Only the bare file name goes back under "file"; the directory is the one the
					// caller passed in.
					Intent data = new Intent();
				    data.putExtra("file", fotoName);
				    setResult(RESULT_OK,data);
				    finish();

				} else {

					btnVideo.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_stop_recording));
					// Preview is stopped and the camera unlocked so that a media recorder can use
					// it; both must happen before the camera is handed to the recorder.
					camera.stopPreview();
					camera.unlock();

					recorder.setCamera(camera);
					try {
						// The values come from onResume; an IllegalStateException is swallowed and
						// recording still starts.
						recorder.setRecorderParams(videoBitrate, audioBitrate,
								audioSamplingrate, audioChannels,
								videoFramerate, videoWidth, videoHeight,
								videoMaxDuration, videoMaxFileSize);
					} catch (IllegalStateException e) {
					}

					recorder.setPreview(surfaceHolder.getSurface());

					// Example: a clock reading of 12345 ms gives 12345.mp4, recorded to fotoPath +
					// "12345.mp4".
					fotoName = System.currentTimeMillis() + ".mp4";
					recorder.start(fotoPath + fotoName);

				}

				// After a stop the activity is already finishing, so the flip only matters after a
				// start.
				isRecording = !isRecording;
			}
		});
	}
		  
	@Override
	protected void onResume() {
		super.onResume();
		// The facing comes from cameraBack, which keeps its value across pauses.
		int camID = 0;
		if(cameraBack) camID = findBackFacingCamera();
			else camID = findFrontFacingCamera();
		
		if (camID != -1) {
			try {
				// Opening throws a RuntimeException when the camera is in use or unavailable, and
				// the activity then closes.
				camera = Camera.open(camID);
			} catch (RuntimeException e) {
				finish();
				return;
			}
			// surfaceCreated is not called again when the surface outlived the pause.
			if (hasSurface) surfaceCreated(surfaceHolder);

			recorder.open();
			// Fixed settings: 1,500,000 bit/s video at 15 frames/s in 640x480, and 8000 bit/s mono
			// audio sampled at 8000 Hz; they are set again on every resume.
			videoBitrate = 1500000;
			videoFramerate = 15;
			audioBitrate = 8000;
			audioSamplingrate = 8000;
			audioChannels = 1;
			videoWidth = 640;
			videoHeight = 480;
			videoMaxDuration = 0;
			videoMaxFileSize = 0;
				
			
		} else {
			Toast.makeText(context, getString(R.string.camera_front_found), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The recorder is closed before the camera is released.
		recorder.close();

		if (camera != null) {
			// The frame callback is cleared before release so no frame arrives for a released
			// camera; the field is nulled so the click handlers see that no camera is open.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
 	 // проводим поиск фронтальной камеры
	 private int findFrontFacingCamera() {
	 	// Returns the lowest index whose facing is front, or -1 when there is none; with camera 0
	 	// back and camera 1 front it returns 1.
	 	int cameraId = -1;
	 	int numberOfCameras = Camera.getNumberOfCameras();
	 	for (int i = 0; i < numberOfCameras; i++) {
	 		CameraInfo info = new CameraInfo();
	 		Camera.getCameraInfo(i, info);
	 		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	 			cameraId = i;
	 			break;
	 	    }
	     }
	     return cameraId;
	 }
	 //проводим поиск основной камеры
	 private int findBackFacingCamera() {
	     
		 // Same scan for the back facing; with camera 0 back and camera 1 front it returns 0.
		 int cameraId = -1;
	     int numberOfCameras = Camera.getNumberOfCameras();
	     for (int i = 0; i < numberOfCameras; i++) {
	    	  CameraInfo info = new CameraInfo();
	          Camera.getCameraInfo(i, info);
	          if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
	               cameraId = i;
	               break;
	  	     }
	      }
	   return cameraId;
	 }
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The Surface has been created, tell the camera where to draw.
		try {
			// An IOException here is ignored; the code below still sizes the view and starts the
			// preview.
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			} catch (IOException exception) {
		   	}
		
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Example: a 640x480 preview gives an aspect of 1.333.
		float aspect = (float)size.width / size.height;
		
		int previewSurfaceWidth = preview.getWidth();
		int previewSurfaceHeight = preview.getHeight();

		ViewGroup.LayoutParams lp = preview.getLayoutParams();

		// здесь корректируем размер отображаемого preview, чтобы не было искажений
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			// портретный вид
			camera.setDisplayOrientation(90);
			// In portrait the image is turned 90 degrees, so the view keeps its height and its
			// width becomes height / aspect; a 1200 px high view gets a 900 px width.
			lp.height = previewSurfaceHeight;
			lp.width = (int) (previewSurfaceHeight / aspect);
		} else {
			// горизонтальный вид
			camera.setDisplayOrientation(0);
			// In landscape the width is kept and the height becomes width / aspect; a 1280 px wide
			// view gets a 960 px height.
			lp.width = previewSurfaceWidth;
			lp.height = (int) (previewSurfaceWidth / aspect);
		}

		preview.setLayoutParams(lp);
		// Preview starts only once a surface exists; onResume calls this method itself when the
		// surface survived the pause.
		camera.startPreview();
	   }
	
 	/**
 	 * Nothing to do here, since sizing and preview start already happen in surfaceCreated.
 	 */
 	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
 		
 		}
  
 
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume waits for a fresh surfaceCreated instead of drawing on a
		// surface that is gone.
		hasSurface = false;
	}

	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		
		// Writes the JPEG bytes into a fixed directory, creating it first, under a clock-based
		// name such as 12345.jpg; any failure is ignored.
		try {
			File file = new File("/sdcard/CameraExample/");
			if(!file.exists()){
				file.mkdirs();   
			   }
		 FileOutputStream out = new FileOutputStream(String.format("/sdcard/CameraExample/%d.jpg", System.currentTimeMillis()));
		 out.write(data);
         out.close();
        } catch (Exception e){
           }
		
		// Taking a picture stops the preview, so it is started again here.
		camera.startPreview();
   }

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	  // A picture is taken only after a successful focus, with this object as the JPEG callback.
	  if(success){
		 camera.takePicture(null, null, null, this);
		 }
   }
	
	/*
	 * Custom listener methods
	 */

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}

	
}
