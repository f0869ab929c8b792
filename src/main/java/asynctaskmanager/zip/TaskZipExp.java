/*
 * doInBackground collects the files with listFiles, streams each into a ZipOutputStream and
 * publishes a percentage after each one; the UI-thread callbacks keep the last message and the
 * result in fields, so a tracker attached with setProgressTracker at any time is brought up to
 * date at once.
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
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Packs every file under GeneralValues.mainPath, the data file, notes and albums, into one zip
 * archive with entry names relative to mainPath; the archive itself is left out.
 */
public final class TaskZipExp extends AsyncTask<Void, String, Boolean> {

    /**
     * Cleared on cancel and after completion, so onComplete reaches a tracker at most once from
     * onPostExecute.
     */
    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    private String mProgressMessage;

    /**
     * Null until onPostExecute; non-null marks a finished task for setProgressTracker.
     */
    private Boolean mResult;

    private final String zipFile;

    public TaskZipExp(Resources resources, String zipFile) {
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
        File root = new File(GeneralValues.mainPath);
        File dest = new File(zipFile);
        // Deleting the old archive first keeps it out of the file list when it lies under the
        // root.
        dest.delete();
        ArrayList<File> files = new ArrayList<File>();
        listFiles(root, files);
        files.remove(dest.getAbsoluteFile());
        String rootPath = root.getAbsolutePath() + File.separator;
        byte[] buffer = new byte[65536];
        int done = 0;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest))) {
            for (File file : files) {
                if (isCancelled()) {
                    break;
                }
                // The entry name is the path with the root prefix cut off, e.g. root/albums/a.jpg
                // becomes albums/a.jpg, with separators turned to '/' as zip names use.
                zos.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(rootPath.length())
                        .replace(File.separatorChar, '/')));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, n);
                    }
                }
                zos.closeEntry();
                done++;
                // Percent by file count, not size: the third of eight files gives 300 / 8 = 37.
                publishProgress(mResources.getString(R.string.task_working, done * 100 / files.size()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial archive is removed so a failed export leaves no file.
            dest.delete();
            return false;
        }
        // A cancel breaks the loop without an exception, so the incomplete archive is deleted here
        // too.
        if (isCancelled()) {
            dest.delete();
            return false;
        }
        return true;
    }

    private static void listFiles(File dir, ArrayList<File> files) {
        File[] list = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which is then skipped, so a
        // missing root gives an empty archive.
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                listFiles(file, files);
            } else {
                files.add(file.getAbsoluteFile());
            }
        }
    }
}
