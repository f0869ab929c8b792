/*
 * doInBackground reads the archive entry by entry with ZipInputStream, writes each under mainPath
 * and publishes progress as the share of the archive's bytes passed; the result and last message
 * are kept for setProgressTracker just as in the export task.
 */
package asynctaskmanager.zip;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Unpacks a zip archive made by TaskZipExp into GeneralValues.mainPath, overwriting the files
 * it holds, so that the main screen can load the data file from there.
 */
public final class TaskZipImp extends AsyncTask<Void, String, Boolean> {

    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    private String mProgressMessage;

    private Boolean mResult;

    private final String zipFile;

    public TaskZipImp(Resources resources, String zipFile) {
        mResources = resources;
        this.zipFile = zipFile;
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
        mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File source = new File(zipFile);
        // The archive size is the progress base; the floor of 1 avoids a division by zero for an
        // empty or missing file.
        long total = Math.max(source.length(), 1);
        long done = 0;
        byte[] buffer = new byte[65536];
        // A file that is no zip gives no entry, and counts as a failed import.
        boolean found = false;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(source))) {
            ZipEntry entry;
            // Cancellation is checked between entries, so a file being written is finished first.
            while ((entry = zis.getNextEntry()) != null && !isCancelled()) {
                found = true;
                File file = new File(GeneralValues.mainPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made because an archive need not hold directory entries
                // before its files.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zis.read returns only the current entry's bytes and -1 at its end.
                    while ((n = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // The compressed size can be -1 when unknown, which is counted as 0 so the sum
                // never drops.
                done += Math.max(entry.getCompressedSize(), 0);
                // E.g. 30000 compressed bytes done of a 120000-byte archive gives 25; the cap at
                // 100 covers sums past the file length.
                publishProgress(mResources.getString(R.string.task_working, Math.min(done * 100 / total, 100)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files already unpacked are kept when reading fails.
            return false;
        }
        // False for an archive with no entries or a cancelled import.
        return found && !isCancelled();
    }
}
