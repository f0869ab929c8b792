/*
 * Lets the user choose a destination zip file, runs an export task that writes the database into
 * it, and reports the outcome. A press on the process button opens FileBrowser in save mode. The
 * browser's result, matched by request code 104, supplies the path that is wrapped in a TaskZipExp
 * and handed to the manager. The manager is rebuilt in each onCreate and given whatever task was
 * retained across a configuration change. onTaskComplete receives the finished task, shows a toast
 * and closes the screen unless the task was cancelled.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.zip.AsyncTaskZipExpManager;
import asynctaskmanager.zip.OnTaskZipExpCompleteListener;
import asynctaskmanager.zip.TaskZipExp;

/**
 * Экспорт базы данных в zip-архив. Размещение в res/layout/gedcom_view.xml
 */
public class ZipExport extends Activity implements OnTaskZipExpCompleteListener {

  private static TextView mTextView;
  private AsyncTaskZipExpManager mAsyncTaskZipExpManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.gedcom_view);

    mTextView = (TextView) findViewById(R.id.textview1);
    mTextView.setText(getResources().getString(R.string.pref_zip_export));

    ImageButton imgBtn = (ImageButton) findViewById(R.id.button_proces);
    imgBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Сохранение базы данных
        String[] mask = {GeneralConst.MASKA_ZIP};
        // The extras open FileBrowser in save mode, show only files matching the zip mask, start
        // at the shared dialog path and use the zip template; the chosen file comes back under
        // EXT_FILE.
        Intent intent = new Intent();
        intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
        intent.putExtra(GeneralConst.EXT_MASK, mask);
        intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        intent.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_ZIP);
        intent.setClass(ZipExport.this, FileBrowser.class);
        // Request code 104 must match the case in onActivityResult, or the returned path is
        // ignored.
        startActivityForResult(intent, 104);
      }
    });

    final ImageButton cancelBtn = (ImageButton) findViewById(R.id.button_cancel);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    // The argument is the object that onRetainNonConfigurationInstance returned in the previous
    // instance, or null on a fresh start.
    mAsyncTaskZipExpManager = new AsyncTaskZipExpManager(this, this);
    mAsyncTaskZipExpManager.handleRetainedTask(getLastNonConfigurationInstance());
  }


  @Override
  //Функция вызывается когда другой процесс, которому был дан результат, завершается.
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Bundle extras;
    String filePath;

    // Any other result code, such as leaving the browser without choosing a file, starts no task
    // and leaves this screen open.
    if (resultCode == RESULT_OK) {
      extras = data.getExtras();
      filePath = extras.getString(GeneralConst.EXT_FILE);
      switch (requestCode) {
        case 104: //Получаем значение пути к файлу экспорта zip
          mAsyncTaskZipExpManager.setupTask(new TaskZipExp(getResources(), filePath));
          break;
      }
    }
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Android passes this object back through getLastNonConfigurationInstance in the next
    // onCreate.
    return mAsyncTaskZipExpManager.retainTask();
  }

  @Override
  public void onTaskComplete(TaskZipExp task) {
    if (task.isCancelled()) {
      Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
    } else {
      // If get throws, result stays false and the save-failure message is shown.
      Boolean result = false;
      try {
        result = task.get();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (result) {
        this.toast(getString(R.string.task_completed));
      } else {
        this.toast(getString(R.string.msg_unable_save_file));
      }
      // Only a completed or failed run closes the screen; after a cancel it stays open.
      finish();
    }
  }

  public void toast(String text) {
    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    toast.show();
  }
}
