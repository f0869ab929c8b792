/*
 * Lets the user pick a zip archive and runs an import task that loads the database from it, then
 * reports the outcome. The process button sets the shared reload and repaint flags and opens
 * FileBrowser in open mode. The browser's result, matched by request code 102, supplies the path
 * that is wrapped in a TaskZipImp for the manager. The manager is recreated in each onCreate and
 * handed any task retained across a configuration change. onTaskComplete shows the result and
 * finishes unless the task was cancelled.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.zip.AsyncTaskZipImpManager;
import asynctaskmanager.zip.OnTaskZipImpCompleteListener;
import asynctaskmanager.zip.TaskZipImp;

/**
 * Импорт базы данных из zip-архива. Размещение в res/layout/gedcom_view.xml
 */
public class ZipImport extends Activity implements OnTaskZipImpCompleteListener {

  private static TextView mTextView;
  private AsyncTaskZipImpManager mAsyncTaskZipImpManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.gedcom_view);

    mTextView = (TextView) findViewById(R.id.textview1);
    mTextView.setText(getResources().getString(R.string.pref_zip_import));

    ImageButton imgBtn = (ImageButton) findViewById(R.id.button_proces);
    imgBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Загрузка базы данных
        GeneralValues.reLoadBase = true;
        GeneralValues.rePaintScreen = true;
        String[] mask = {GeneralConst.MASKA_ZIP};
        // FileBrowser opens in open mode with the zip mask, the shared dialog path and the zip
        // template, and returns the chosen file under EXT_FILE.
        Intent intent = new Intent();
        intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeOpen);
        intent.putExtra(GeneralConst.EXT_MASK, mask);
        intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        intent.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_ZIP);
        intent.setClass(ZipImport.this, FileBrowser.class);
        // Request code 102 has to match the case below, or the selected path never reaches the
        // manager.
        startActivityForResult(intent, 102);
      }
    });

    final ImageButton cancelBtn = (ImageButton) findViewById(R.id.button_cancel);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    mAsyncTaskZipImpManager = new AsyncTaskZipImpManager(this, this);
    // On a fresh start getLastNonConfigurationInstance returns null; after a rotation it returns
    // what retainTask gave back.
    mAsyncTaskZipImpManager.handleRetainedTask(getLastNonConfigurationInstance());
  }


  @Override
  //Функция вызывается когда другой процесс, которому был дан результат, завершается.
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Bundle extras;
    String filePath;

    // A cancelled browser returns no file, so no task is started and the screen stays open.
    if (resultCode == RESULT_OK) {
      extras = data.getExtras();
      filePath = extras.getString(GeneralConst.EXT_FILE);
      switch (requestCode) {
        case 102: //Получаем значение пути к файлу импорта zip
          mAsyncTaskZipImpManager.setupTask(new TaskZipImp(getResources(), filePath));
          break;
      }
    }
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return mAsyncTaskZipImpManager.retainTask();
  }

  @Override
  public void onTaskComplete(TaskZipImp task) {
    if (task.isCancelled()) {
      Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
    } else {
      // When get throws, result keeps its false value and the loading-error message is shown.
      Boolean result = false;
      try {
        result = task.get();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The flags are set only when the import succeeded, so the main screen reloads the new data.
      if (result) {
        this.toast(getString(R.string.task_completed));
        GeneralValues.reLoadBase = true;
        GeneralValues.rePaintScreen = true;
      } else {
        this.toast(getString(R.string.msg_error_loading_file));
      }
      // Closing only after a finished run keeps the screen open when the task was cancelled.
      finish();
    }
  }

  public void toast(String text) {
    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    toast.show();
  }
}
