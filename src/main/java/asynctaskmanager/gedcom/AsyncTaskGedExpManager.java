package asynctaskmanager.gedcom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a TaskGedExp with this manager as its tracker: shows its progress in a cancelable dialog and
 * hands the finished or cancelled task to the listener. A task retained over a restart is taken
 * back by handleRetainedTask, and only when it is a TaskGedExp.
 */
public final class AsyncTaskGedExpManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final OnTaskGedExpCompleteListener mTaskCompleteListener;

    private final ProgressDialog mProgressDialog;

    private TaskGedExp mAsyncTask;

    public AsyncTaskGedExpManager(Context context, OnTaskGedExpCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(TaskGedExp asyncTask) {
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
        TaskGedExp task = mAsyncTask;
        mAsyncTask = null;
        task.cancel(true);
        mTaskCompleteListener.onTaskComplete(task);
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        TaskGedExp task = mAsyncTask;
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
        if (instance instanceof TaskGedExp) {
            mAsyncTask = (TaskGedExp) instance;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
