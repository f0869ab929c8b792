/*
 * Copies the file at sourceFile to destFile on a background thread in 64 KiB chunks, publishing a
 * percentage message after each chunk. The last message and the result are kept, so a tracker
 * attached later, such as after a restart, catches up at once.
 */
package asynctaskmanager.core;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.com.brivibex.IProgressTracker;
import ru.com.brivibex.R;

/**
 * Copies one file, a photo, video or other file taken into an album, from its source path to its
 * destination path on a background thread.
 */
public final class Task extends AsyncTask<Void, String, Boolean> {

    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    private String mProgressMessage;

    private Boolean mResult;

    private final String sourceFile;

    private final String destFile;

    public Task(Resources resources, String sourceFile, String destFile) {
        mResources = resources;
        this.sourceFile = sourceFile;
        this.destFile = destFile;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * A tracker attached after the task has finished still gets the last message and then
     * onComplete.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A non-null mResult marks the task as finished; setProgressTracker relies on it.
        mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        // Dropping the tracker means a tracker gets onComplete only once.
        mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File src = new File(sourceFile);
        // File.length is 0 for an empty or missing file, so the floor of 1 keeps the division
        // below from dividing by zero.
        long total = Math.max(src.length(), 1);
        long progress = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(destFile)) {
            int n;
            while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                out.write(buffer, 0, n);
                progress += n;
                // With a 100000-byte file, the first 65536-byte chunk gives 65536 * 100 / 100000 =
                // 65 percent.
                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy still finishes normally, so the tracker gets onComplete with a false
            // result.
            return false;
        }
        return true;
    }
}
