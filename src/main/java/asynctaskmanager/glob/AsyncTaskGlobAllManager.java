package asynctaskmanager.glob;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a TaskGlobAll with this manager as its tracker: shows its progress in a cancelable dialog and
 * hands the finished or cancelled task to the listener. A task retained over a restart is taken
 * back by handleRetainedTask, and only when it is a TaskGlobAll.
 */
public final class AsyncTaskGlobAllManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final OnTaskGlobAllCompleteListener mTaskCompleteListener;

    private final ProgressDialog mProgressDialog;

    private TaskGlobAll mAsyncTask;

    public AsyncTaskGlobAllManager(Context context, OnTaskGlobAllCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(TaskGlobAll asyncTask) {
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
        TaskGlobAll task = mAsyncTask;
        mAsyncTask = null;
        task.cancel(true);
        mTaskCompleteListener.onTaskComplete(task);
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        TaskGlobAll task = mAsyncTask;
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
        if (instance instanceof TaskGlobAll) {
            mAsyncTask = (TaskGlobAll) instance;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
