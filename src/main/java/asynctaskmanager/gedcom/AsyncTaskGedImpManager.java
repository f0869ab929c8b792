package asynctaskmanager.gedcom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a TaskGedImp with this manager as its tracker: shows its progress in a cancelable dialog and
 * hands the finished or cancelled task to the listener. A task retained over a restart is taken
 * back by handleRetainedTask, and only when it is a TaskGedImp.
 */
public final class AsyncTaskGedImpManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final OnTaskGedImpCompleteListener mTaskCompleteListener;

    private final ProgressDialog mProgressDialog;

    private TaskGedImp mAsyncTask;

    public AsyncTaskGedImpManager(Context context, OnTaskGedImpCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(TaskGedImp asyncTask) {
        mAsyncTask = asyncTask;
        mAsyncTask.setProgressTracker(this);
        mAsyncTask.execute();
    }

    @Override
    public void onProgress(String message) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mProgressDialog.setMessage(message);
    }

    /**
     * A cancelled task never calls onComplete, so the listener is told here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        TaskGedImp task = mAsyncTask;
        mAsyncTask = null;
        task.cancel(true);
        mTaskCompleteListener.onTaskComplete(task);
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        TaskGedImp task = mAsyncTask;
        mAsyncTask = null;
        mTaskCompleteListener.onTaskComplete(task);
    }

    public Object retainTask() {
        if (mAsyncTask != null) {
            mAsyncTask.setProgressTracker(null);
        }
        mProgressDialog.dismiss();
        return mAsyncTask;
    }

    public void handleRetainedTask(Object instance) {
        if (instance instanceof TaskGedImp) {
            mAsyncTask = (TaskGedImp) instance;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
