package ru.com.brivibex;

import android.app.Activity;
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

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview and photo screen; the folder to save into comes in the "foto" extra, and the
 * new file's name, relative to that folder, is returned in the "file" extra with RESULT_OK.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	private SurfaceView preview;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Whether the preview surface exists; a resume with the surface kept shows the preview on it.
	 */
	private boolean hasSurface;
    /**
     * Static, so the chosen facing survives between instances of this activity; onResume reopens
     * whichever facing cameraBack names.
     */
    private static boolean cameraBack = false;

    private static String fotoPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.camera_view);

	    // The back camera is preferred; the front one is used only when no back camera exists.
	    if(findBackFacingCamera() != -1) cameraBack = true;
	    else if(findFrontFacingCamera() != -1) cameraBack = false;
	    else {
	    	Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
	    	finish();
	    	return;
	    }

	    Bundle extras = getIntent().getExtras();
	    // The value is prepended to the file name as is, so it must end with a path separator.
	    fotoPath = extras.getString("foto");

		preview = (SurfaceView) findViewById(R.id.SurfaceView01);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		ImageButton change = (ImageButton) findViewById(R.id.button_change);
		change.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if(camera != null && findBackFacingCamera() != -1 && findFrontFacingCamera() != -1){
					// The open camera is released and the one of the other facing is shown on
					// the same surface.
					camera.stopPreview();
					camera.release();
					cameraBack = !cameraBack;
					camera = Camera.open(cameraBack ? findBackFacingCamera() : findFrontFacingCamera());
					surfaceCreated(surfaceHolder);
				}
				else{
					Toast.makeText(CameraActivity.this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
				}
			}
		});

		ImageButton btnFoto = (ImageButton) findViewById(R.id.button_photo);
		btnFoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The JPEG comes back in onPictureTaken.
				if(camera != null) camera.takePicture(null, null, CameraActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		int camID = cameraBack ? findBackFacingCamera() : findFrontFacingCamera();
		if (camID != -1) {
			try {
				// The camera is reopened on every resume because onPause releases it.
				camera = Camera.open(camID);
			} catch (RuntimeException e) {
				finish();
			}
			// surfaceCreated is not called again when the surface outlived the pause.
			if (hasSurface) surfaceCreated(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	 private int findFrontFacingCamera() {
		 return findCamera(CameraInfo.CAMERA_FACING_FRONT);
	 }

	 private int findBackFacingCamera() {
		 return findCamera(CameraInfo.CAMERA_FACING_BACK);
	 }

	 /**
	  * The id of the first camera of the given facing, or -1 when there is none.
	  */
	 private int findCamera(int facing) {
	     int numberOfCameras = Camera.getNumberOfCameras();
	     for (int i = 0; i < numberOfCameras; i++) {
	    	  CameraInfo info = new CameraInfo();
	          Camera.getCameraInfo(i, info);
	          if (info.facing == facing) {
	               return i;
	  	     }
	      }
	   return -1;
	 }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera == null) return;
		// The Surface has been created, tell the camera where to draw.
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
		}

		Camera.Size size = camera.getParameters().getPreviewSize();
		// The preview width over its height, e.g. 640x480 gives 1.333.
		float aspect = (float)size.width / size.height;

		ViewGroup.LayoutParams lp = preview.getLayoutParams();

		// The preview is sized to the camera's aspect, so the picture is not distorted.
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			camera.setDisplayOrientation(90);
			lp.height = preview.getHeight();
			lp.width = (int) (preview.getHeight() / aspect);
		} else {
			camera.setDisplayOrientation(0);
			lp.width = preview.getWidth();
			lp.height = (int) (preview.getWidth() / aspect);
		}

		preview.setLayoutParams(lp);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The JPEG is saved under a millisecond-time name, e.g. "1700000000000.jpg", in the folder,
	 * and that name is returned. When it cannot be written the preview starts again.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		String fotoName = System.currentTimeMillis() + GeneralConst.EXTE_JPG;
		try {
			FileOutputStream out = new FileOutputStream(fotoPath + fotoName);
			out.write(data);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.msg_unable_save_file) + fotoPath + fotoName, Toast.LENGTH_LONG).show();
			camera.startPreview();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("file", fotoName);
		setResult(RESULT_OK, intent);
		finish();
	}
}
