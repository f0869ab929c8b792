/*
 * Writes the eighteen shared GeneralValues lists to a text file on a background thread, one
 * semicolon-separated line per index. onPreExecute stores DIALOG_SAVEING in
 * GeneralValues.numAsyncTask on the UI thread. doInBackground then recreates the file and
 * publishes a percentage before each record. Progress text and the boolean result go to an
 * optional IProgressTracker that can be attached at any time; attaching after the end still
 * delivers onComplete. Any exception during writing makes the result false.
 */
package asynctaskmanager.save;

import android.content.res.Resources;
import android.os.AsyncTask;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

public final class TaskSaveing
        extends AsyncTask<Void, String, Boolean> {

    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    private String mProgressMessage;

    /**
     * Null until onPostExecute runs; setProgressTracker uses a non-null value to replay completion
     * to a tracker attached late.
     */
    private Boolean mResult;

    private String sourceFile = "";


    public TaskSaveing(Resources resources, String sourceFile) {
        mResources = resources;
        this.sourceFile = sourceFile;
        mProgressMessage = mResources.getString(R.string.task_saveing);
    }


    /**
     * Attaching replays the latest message and, if the task already ended, calls onComplete at
     * once; null only detaches.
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
        // AsyncTask skips onPostExecute for a cancelled task, so mResult stays null and the
        // detached tracker hears nothing more.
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
    protected void onPreExecute() {
        GeneralValues.numAsyncTask = GeneralConst.DIALOG_SAVEING;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Set before notifying so a tracker attached afterwards still gets onComplete; the
        // reference is then dropped.
        mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }

        mProgressTracker = null;

    }


    @Override
    protected Boolean doInBackground(Void... Params) {
        try {
            java.io.File file = new java.io.File(sourceFile);
            // Any existing file is removed first, so the output holds only the records written
            // below.
            if (file.exists()) {
                file.delete();
            }



            java.io.FileWriter writer = new java.io.FileWriter(new java.io.File(
                    sourceFile));
            // listMans sets the record count; every other list needs at least as many entries, or
            // get throws and the task returns false.
            int count = GeneralValues.listMans.size();


            for (int i = 0; i < GeneralValues.listMans.size(); i++) {
                // An empty list never enters the loop, so count is never zero here; 3 of 4 people
                // done shows 75.
                publishProgress(mResources.getString(R.string.task_saveing, i * 100 / count));
                // Fields go out in list order, each followed by a semicolon, and two more
                // semicolons close the line after listFamily, so each line carries 20 separators
                // before the newline.
                writer.append(GeneralValues.listBirth.get(i) + ";"
                        + GeneralValues.listDeath.get(i) + ";"
                        + GeneralValues.listMans.get(i) + ";"
                        + GeneralValues.listFather.get(i) + ";"
                        + GeneralValues.listMother.get(i) + ";"
                        + GeneralValues.listGender.get(i) + ";"
                        + GeneralValues.listPlaceb.get(i) + ";"
                        + GeneralValues.listPlaced.get(i) + ";"
                        + GeneralValues.listSpouse.get(i) + ";"
                        + GeneralValues.listNati.get(i) + ";"
                        + GeneralValues.listOccu.get(i) + ";"
                        + GeneralValues.listPlacel.get(i) + ";"
                        + GeneralValues.listCall.get(i) + ";"
                        + GeneralValues.listEmail.get(i) + ";"
                        + GeneralValues.listPlacet.get(i) + ";"
                        + GeneralValues.listEducat.get(i) + ";"
                        + GeneralValues.listRelig.get(i) + ";"
                        + GeneralValues.listFamily.get(i) + ";" + ";" + ";"
                        + "\n");
            }
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Any exception, whether an I/O error or an index out of range, ends the save with
            // false.
            return false;
        }

        return true;
    }

}
