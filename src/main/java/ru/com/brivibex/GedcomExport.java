/*
 * Lets the user export the data to a GEDCOM file on a background task. The process button opens
 * FileBrowser in save mode, limited to the ged mask and starting from GeneralValues.dlgPath. The
 * path that comes back is wrapped in a new TaskGedExp and handed to AsyncTaskGedExpManager. The
 * manager carries a running task across a configuration change through the retain and handle
 * calls, and reports back to onTaskComplete, which shows a toast and closes the screen.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.gedcom.AsyncTaskGedExpManager;
import asynctaskmanager.gedcom.OnTaskGedExpCompleteListener;
import asynctaskmanager.gedcom.TaskGedExp;

public class GedcomExport extends Activity implements
		OnTaskGedExpCompleteListener {

	private static TextView mTextView;

	private AsyncTaskGedExpManager mAsyncTaskGedExpManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gedcom_view);
		mTextView = (TextView) findViewById(R.id.textview1);
		mTextView.setText(getResources().getString(R.string.pref_gedcom_export));

		ImageButton btnexport = (ImageButton) findViewById(R.id.button_proces);
		btnexport.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String[] masks=new String[]{GeneralConst.MASKA_GED};
						Intent intent = new Intent();
						// This screen asks FileBrowser for TypeSave; the import screen asks for
						// TypeOpen under the same extra.
						intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
						intent.putExtra(GeneralConst.EXT_MASK, masks);
						intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
						intent.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_GED);
						intent.setClass(GedcomExport.this, FileBrowser.class);
						// Request code 104 must match the check in onActivityResult, or the chosen
						// path is dropped.
						GedcomExport.this.startActivityForResult(intent, 104);
					}
				});
								
		ImageButton btncancel = (ImageButton) findViewById(R.id.button_cancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		

		mAsyncTaskGedExpManager = new AsyncTaskGedExpManager(this, this);
		// The manager is rebuilt in every onCreate so it is bound to the current instance.
		// getLastNonConfigurationInstance returns null on a fresh start, and after a recreation it
		// returns whatever onRetainNonConfigurationInstance gave back, so a running export is
		// picked up rather than lost.
		mAsyncTaskGedExpManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as backing out of the browser, is ignored and the
		// screen stays open.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = intent.getExtras();
			String filePath = extras.getString(GeneralConst.EXT_FILE);
			if (requestCode == 104) {
				mAsyncTaskGedExpManager.setupTask(new TaskGedExp(getResources(), filePath));
			}
		}
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGedExpManager.retainTask();
	}

	/**
	 * A cancelled task only shows a long toast and leaves the screen open. Any other ending
	 * reports success or failure with a short toast and then finishes the activity.
	 */
	public void onTaskComplete(TaskGedExp task) {
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			Boolean result = false;
			try {
				// get() rethrows any failure raised inside the task; it is printed and counts as a
				// failure, as does a false result.
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				toast(getString(R.string.task_completed));
			} else {
				toast(getString(R.string.msg_unable_save_file));
			}
			finish();
		}
	}

	public void toast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}	

}
