/*
 * Lets the user load a GEDCOM file on a background task. The process button opens FileBrowser in
 * open mode, limited to the ged mask and starting from GeneralValues.dlgPath. The selected path is
 * wrapped in a new TaskGedImp and handed to AsyncTaskGedImpManager. The manager carries a running
 * task across a configuration change through the retain and handle calls. When the task ends,
 * onTaskComplete shows the outcome and closes the screen.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.gedcom.AsyncTaskGedImpManager;
import asynctaskmanager.gedcom.OnTaskGedImpCompleteListener;
import asynctaskmanager.gedcom.TaskGedImp;

public class GedcomImport extends Activity implements
		OnTaskGedImpCompleteListener {

	private static TextView mTextView;

	private AsyncTaskGedImpManager mAsyncTaskGedImpManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gedcom_view);
		mTextView = (TextView) findViewById(R.id.textview1);
		mTextView.setText(getResources().getString(R.string.pref_gedcom_import));

		ImageButton btnimport = (ImageButton) findViewById(R.id.button_proces);
		btnimport.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String[] masks=new String[]{GeneralConst.MASKA_GED};
						Intent intent = new Intent();
						// This screen asks FileBrowser for TypeOpen; the export screen asks for
						// TypeSave under the same extra.
						intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeOpen);
						intent.putExtra(GeneralConst.EXT_MASK, masks);
						intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
						intent.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_GED);
						intent.setClass(GedcomImport.this, FileBrowser.class);
						// Request code 102 is the only value onActivityResult acts on, so both
						// places must change together.
						GedcomImport.this.startActivityForResult(intent, 102);
					}
				});

		ImageButton btncancel = (ImageButton) findViewById(R.id.button_cancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		

		mAsyncTaskGedImpManager = new AsyncTaskGedImpManager(this, this);
		// The manager is created anew on each onCreate. getLastNonConfigurationInstance is null on
		// a first start, and after a rotation it holds what onRetainNonConfigurationInstance
		// returned, so an import already in progress keeps running and reports to this new
		// instance.
		mAsyncTaskGedImpManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A browser closed without RESULT_OK starts nothing and leaves this screen showing.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = intent.getExtras();
			String filePath = extras.getString(GeneralConst.EXT_FILE);
			if (requestCode == 102) {
				mAsyncTaskGedImpManager.setupTask(new TaskGedImp(getResources(), filePath));
			}
		}
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGedImpManager.retainTask();
	}

	/**
	 * Cancellation shows a long toast and keeps the activity open. Otherwise the Boolean from the
	 * task picks the success or loading-error message, and the activity finishes either way.
	 */
	public void onTaskComplete(TaskGedImp task) {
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
				toast(getString(R.string.msg_error_loading_file));
			}
			finish();
		}
	}

	public void toast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}	

}
