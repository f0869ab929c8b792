package asynctaskmanager.genr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a TaskGenrAll with this manager as its tracker: shows its progress in a cancelable dialog and
 * hands the finished or cancelled task to the listener. A task retained over a restart is taken
 * back by handleRetainedTask, and only when it is a TaskGenrAll.
 */
public final class AsyncTaskGenrAllManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final OnTaskGenrAllCompleteListener mTaskCompleteListener;

    private final ProgressDialog mProgressDialog;

    private TaskGenrAll mAsyncTask;

    public AsyncTaskGenrAllManager(Context context, OnTaskGenrAllCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    public void setupTask(TaskGenrAll asyncTask) {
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
        TaskGenrAll task = mAsyncTask;
        mAsyncTask = null;
        task.cancel(true);
        mTaskCompleteListener.onTaskComplete(task);
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        TaskGenrAll task = mAsyncTask;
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
        if (instance instanceof TaskGenrAll) {
            mAsyncTask = (TaskGenrAll) instance;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
