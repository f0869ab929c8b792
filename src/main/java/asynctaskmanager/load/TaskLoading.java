/*
 * Reads a semicolon-separated text file on a background thread into eighteen shared lists in
 * GeneralValues, one entry per line in each list. onPreExecute empties the lists on the UI thread
 * first. doInBackground then appends exactly one value per line to every list, using an empty
 * string where the field is absent, so index i refers to the same line in all of them. It also
 * publishes a percentage message for each line. Progress text and completion go to an optional
 * IProgressTracker that may be attached at any time. The result is false when the file cannot be
 * opened or read.
 */
package asynctaskmanager.load;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

public final class TaskLoading
        extends AsyncTask<Void, String, Boolean> {

    /**
     * Current listener; null when none is attached, after cancellation, or once completion has
     * been delivered.
     */
    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    /**
     * Latest progress text, kept so a tracker attached mid-run can be shown it at once; it starts
     * as the unformatted task_loading string.
     */
    private String mProgressMessage;

    /**
     * Null until onPostExecute runs; setProgressTracker treats a non-null value as proof the task
     * has finished.
     */
    private Boolean mResult;

    private String sourceFile = "";

    public TaskLoading(Resources resources, String sourceFile) {
        mResources = resources;
        this.sourceFile = sourceFile;
        mProgressMessage = mResources.getString(R.string.task_loading);
    }


    /**
     * Attaching replays the latest message, and if the result is already set also calls
     * onComplete, so a tracker attached after the task ended still learns it is done; passing null
     * only detaches.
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
        // Detaching means no further progress or completion reaches the old tracker; mResult stays
        // null because AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is read; every publishProgress call in this class passes exactly
        // one string.
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so every list starts empty and the appends
        // below line up from index 0.
        GeneralValues.listBirth.clear();
        GeneralValues.listDeath.clear();
        GeneralValues.listMans.clear();
        GeneralValues.listFather.clear();
        GeneralValues.listMother.clear();
        GeneralValues.listGender.clear();
        GeneralValues.listPlaceb.clear();
        GeneralValues.listPlaced.clear();
        GeneralValues.listSpouse.clear();

        GeneralValues.listNati.clear();
        GeneralValues.listOccu.clear();
        GeneralValues.listPlacel.clear();
        GeneralValues.listCall.clear();
        GeneralValues.listEmail.clear();
        GeneralValues.listPlacet.clear();
        GeneralValues.listEducat.clear();
        GeneralValues.listRelig.clear();
        GeneralValues.listFamily.clear();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Stored before notifying, so a tracker attached later through setProgressTracker still
        // receives onComplete.
        mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }

        // Released so the task keeps no reference to the listener once completion has been
        // delivered.
        mProgressTracker = null;


    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            java.io.File file = new java.io.File(sourceFile);
            FileInputStream fis = new FileInputStream(file);
            java.io.InputStreamReader isr = new java.io.InputStreamReader(fis);
            java.io.BufferedReader br = new java.io.BufferedReader(isr);
            String line;
            long count_source = 0;
            long percent = 0;
            // Denominator for the percentage; an empty file never enters the loop, so it is never
            // divided by zero.
            long size_source = file.length();
            while ((line = br.readLine()) != null) {
                // count_source sums the bytes of the lines read so far, without their line
                // terminators, so the figure can end below 100; in a 1000-byte file, after lines
                // totalling 250 bytes it gives 25.
                percent = 100 * (count_source += line.getBytes().length)
                        / size_source;

                publishProgress(mResources.getString(R.string.task_loading, (int) percent));

                // String.split drops trailing empty fields, so a line such as a;b;; yields length
                // 2 and the checks below supply empty strings for the missing indices.
                String[] value = line.split("\\;");

                int length = value.length;

                // Each field check adds exactly one entry to its list per line, keeping all
                // eighteen lists the same length.
                if (length > GeneralConst.fldBEG) {
                    GeneralValues.listBirth.add(value[GeneralConst.fldBEG]);
                } else {
                    GeneralValues.listBirth.add("");
                }
                if (length > GeneralConst.fldEND) {
                    GeneralValues.listDeath.add(value[GeneralConst.fldEND]);
                } else {
                    GeneralValues.listDeath.add("");
                }
                if (length > GeneralConst.fldNAM) {
                    GeneralValues.listMans.add(value[GeneralConst.fldNAM]);
                } else {
                    GeneralValues.listMans.add("");
                }
                if (length > GeneralConst.fldFAT) {
                    GeneralValues.listFather.add(value[GeneralConst.fldFAT]);
                } else {
                    GeneralValues.listFather.add("");
                }

                if (length > GeneralConst.fldMOT) {
                    GeneralValues.listMother.add(value[GeneralConst.fldMOT]);
                } else {
                    GeneralValues.listMother.add("");
                }
                if (length > GeneralConst.fldMEN) {
                    GeneralValues.listGender.add(value[GeneralConst.fldMEN]);
                } else {
                    GeneralValues.listGender.add("");
                }
                if (length > GeneralConst.fldPLB) {
                    GeneralValues.listPlaceb.add(value[GeneralConst.fldPLB]);
                } else {
                    GeneralValues.listPlaceb.add("");
                }
                if (length > GeneralConst.fldPLE) {
                    GeneralValues.listPlaced.add(value[GeneralConst.fldPLE]);
                } else {
                    GeneralValues.listPlaced.add("");
                }

                if (length > GeneralConst.fldSPO) {
                    GeneralValues.listSpouse.add(value[GeneralConst.fldSPO]);
                } else {
                    GeneralValues.listSpouse.add("");
                }


                if (length > GeneralConst.fldNAT) {
                    GeneralValues.listNati.add(value[GeneralConst.fldNAT]);
                } else {
                    GeneralValues.listNati.add("");
                }

                if (length > GeneralConst.fldOCC) {
                    GeneralValues.listOccu.add(value[GeneralConst.fldOCC]);
                } else {
                    GeneralValues.listOccu.add("");
                }

                if (length > GeneralConst.fldPLL) {
                    GeneralValues.listPlacel.add(value[GeneralConst.fldPLL]);
                } else {
                    GeneralValues.listPlacel.add("");
                }

                if (length > GeneralConst.fldCAL) {
                    GeneralValues.listCall.add(value[GeneralConst.fldCAL]);
                } else {
                    GeneralValues.listCall.add("");
                }

                if (length > GeneralConst.fldEMA) {
                    GeneralValues.listEmail.add(value[GeneralConst.fldEMA]);
                } else {
                    GeneralValues.listEmail.add("");
                }

                if (length > GeneralConst.fldPLT) {
                    GeneralValues.listPlacet.add(value[GeneralConst.fldPLT]);
                } else {
                    GeneralValues.listPlacet.add("");
                }

                if (length > GeneralConst.fldEDU) {
                    GeneralValues.listEducat.add(value[GeneralConst.fldEDU]);
                } else {
                    GeneralValues.listEducat.add("");
                }

                if (length > GeneralConst.fldREL) {
                    GeneralValues.listRelig.add(value[GeneralConst.fldREL]);
                } else {
                    GeneralValues.listRelig.add("");
                }

                if (length > GeneralConst.fldFMS) {
                    GeneralValues.listFamily.add(value[GeneralConst.fldFMS]);
                } else {
                    GeneralValues.listFamily.add("");
                }
            }
        } catch (IOException e) {
            // The lists may already hold entries for the lines read before the failure.
            return false;
        }

        return true;
    }

}
