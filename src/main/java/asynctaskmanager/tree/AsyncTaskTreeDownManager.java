package asynctaskmanager.tree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a TaskTreeDown with this manager as its tracker: shows its progress in a cancelable dialog and
 * hands the finished or cancelled task to the listener. A task retained over a restart is taken
 * back by handleRetainedTask, and only when it is a TaskTreeDown.
 */
public final class AsyncTaskTreeDownManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final OnTaskTreeDownCompleteListener mTaskCompleteListener;

    private final ProgressDialog mProgressDialog;

    private TaskTreeDown mAsyncTask;

    public AsyncTaskTreeDownManager(Context context, OnTaskTreeDownCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(TaskTreeDown asyncTask) {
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
        TaskTreeDown task = mAsyncTask;
        mAsyncTask = null;
        task.cancel(true);
        mTaskCompleteListener.onTaskComplete(task);
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        TaskTreeDown task = mAsyncTask;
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
        if (instance instanceof TaskTreeDown) {
            mAsyncTask = (TaskTreeDown) instance;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
