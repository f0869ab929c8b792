/*
 * Sorts the shared GeneralValues person lists in place on a background thread by one column,
 * chosen by the constructor's item. Items 0 and 1 compare birth or death values after passing them
 * through GeneralUtils.ReFormatDate. Items 2 to 5 compare the listMans, listFather, listMother or
 * listGender strings directly. Each case is an adjacent-pair bubble sort whose swaps go through
 * SwapPerson, which exchanges the entry in all eighteen lists so an index keeps one person's
 * fields together. A percentage is published once per outer pass to an optional IProgressTracker.
 * On completion, if a tracker is attached, GeneralValues.runMain and rePaintScreen are updated
 * before onComplete.
 */
package asynctaskmanager.sort;

import android.content.res.Resources;
import android.os.AsyncTask;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

public final class TaskSorting
        extends AsyncTask<Void, String, Boolean> {

    private IProgressTracker mProgressTracker;

    protected final Resources mResources;

    private String mProgressMessage;

    private Boolean mResult;

    /**
     * Selects the sort key in doInBackground; any value other than 0 to 5 leaves the lists
     * untouched.
     */
    private int mItem = 0;


    public TaskSorting(Resources resources, int item) {
        mResources = resources;
        mItem = item;
        mProgressMessage = mResources.getString(R.string.task_sorting);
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
        // Runs on the UI thread before doInBackground starts, so the shared value is set before
        // any sorting happens.
        GeneralValues.numAsyncTask = GeneralConst.DIALOG_SORTING;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mResult = result;

        // runMain and rePaintScreen change only when a tracker is attached at this moment; with
        // none attached they keep their previous values.
        if (mProgressTracker != null) {
            GeneralValues.runMain = false;
            GeneralValues.rePaintScreen = true;
            mProgressTracker.onComplete();
        }

        mProgressTracker = null;

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        switch (mItem) {
            case 0:
                // After pass i1 the last i1 + 1 positions hold the largest keys, so the inner loop
                // stops one place earlier each pass; with fewer than two people the body never
                // runs.
                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    // The percentage is taken before each pass: with 5 people, passes 0 to 3 show
                    // 0, 20, 40 and 60, and it never reaches 100. The list size here is at least
                    // 2, so there is no division by zero.
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        // Compares the strings GeneralUtils.ReFormatDate returns rather than the
                        // stored values; swapping only on a result above zero leaves equal keys in
                        // their existing order, so the sort is stable.
                        if (GeneralUtils.ReFormatDate(GeneralValues.listBirth.get(j))
                                .compareTo(
                                        GeneralUtils
                                                .ReFormatDate(GeneralValues.listBirth
                                                        .get(j + 1))) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
            case 1:
                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        // Same pass as the birth case, keyed on the ReFormatDate form of
                        // listDeath.
                        if (GeneralUtils.ReFormatDate(GeneralValues.listDeath.get(j))
                                .compareTo(
                                        GeneralUtils.ReFormatDate(GeneralValues.listDeath
                                                .get(j + 1))) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
            case 2:

                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        // Plain String.compareTo orders by UTF-16 code unit and is case-sensitive,
                        // so uppercase initials sort before lowercase ones.
                        if (GeneralValues.listMans.get(j).compareTo(
                                GeneralValues.listMans.get(j + 1)) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
            case 3:
                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        if (GeneralValues.listFather.get(j).compareTo(
                                GeneralValues.listFather.get(j + 1)) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
            case 4:
                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        if (GeneralValues.listMother.get(j).compareTo(
                                GeneralValues.listMother.get(j + 1)) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
            case 5:
                for (int i1 = 0; i1 < GeneralValues.listMans.size() - 1; i1++) {
                    publishProgress(mResources.getString(R.string.task_sorting, i1 * 100 / GeneralValues.listMans.size()));
                    for (int j = 0; j < GeneralValues.listMans.size() - i1 - 1; j++) {
                        if (GeneralValues.listGender.get(j).compareTo(
                                GeneralValues.listGender.get(j + 1)) > 0) {
                            SwapPerson(j, j + 1);
                        }
                    }
                }
                break;
        }

        // Reached by every case, including an item matching no case, so the result is always true.
        return true;
    }

    /**
     * Exchanges positions pos0 and pos1 in all eighteen lists so each index still holds one whole
     * person; both positions must exist in every list, or get throws IndexOutOfBoundsException.
     */
    public void SwapPerson(int pos0, int pos1) {
        // The same three-step exchange through the one temporary repeats for each list; omitting
        // any list would pair that column with the wrong person.
        String swap = GeneralValues.listBirth.get(pos0);
        GeneralValues.listBirth.set(pos0, GeneralValues.listBirth.get(pos1));
        GeneralValues.listBirth.set(pos1, swap);

        swap = GeneralValues.listDeath.get(pos0);
        GeneralValues.listDeath.set(pos0, GeneralValues.listDeath.get(pos1));
        GeneralValues.listDeath.set(pos1, swap);

        swap = GeneralValues.listMans.get(pos0);
        GeneralValues.listMans.set(pos0, GeneralValues.listMans.get(pos1));
        GeneralValues.listMans.set(pos1, swap);

        swap = GeneralValues.listGender.get(pos0);
        GeneralValues.listGender.set(pos0, GeneralValues.listGender.get(pos1));
        GeneralValues.listGender.set(pos1, swap);

        swap = GeneralValues.listFather.get(pos0);
        GeneralValues.listFather.set(pos0, GeneralValues.listFather.get(pos1));
        GeneralValues.listFather.set(pos1, swap);

        swap = GeneralValues.listMother.get(pos0);
        GeneralValues.listMother.set(pos0, GeneralValues.listMother.get(pos1));
        GeneralValues.listMother.set(pos1, swap);

        swap = GeneralValues.listPlaceb.get(pos0);
        GeneralValues.listPlaceb.set(pos0, GeneralValues.listPlaceb.get(pos1));
        GeneralValues.listPlaceb.set(pos1, swap);

        swap = GeneralValues.listPlaced.get(pos0);
        GeneralValues.listPlaced.set(pos0, GeneralValues.listPlaced.get(pos1));
        GeneralValues.listPlaced.set(pos1, swap);

        swap = GeneralValues.listSpouse.get(pos0);
        GeneralValues.listSpouse.set(pos0, GeneralValues.listSpouse.get(pos1));
        GeneralValues.listSpouse.set(pos1, swap);

        swap = GeneralValues.listNati.get(pos0);
        GeneralValues.listNati.set(pos0, GeneralValues.listNati.get(pos1));
        GeneralValues.listNati.set(pos1, swap);

        swap = GeneralValues.listOccu.get(pos0);
        GeneralValues.listOccu.set(pos0, GeneralValues.listOccu.get(pos1));
        GeneralValues.listOccu.set(pos1, swap);

        swap = GeneralValues.listPlacel.get(pos0);
        GeneralValues.listPlacel
                .set(pos0, GeneralValues.listPlacel.get(pos1));
        GeneralValues.listPlacel.set(pos1, swap);

        swap = GeneralValues.listCall.get(pos0);
        GeneralValues.listCall.set(pos0, GeneralValues.listCall.get(pos1));
        GeneralValues.listCall.set(pos1, swap);

        swap = GeneralValues.listEmail.get(pos0);
        GeneralValues.listEmail.set(pos0, GeneralValues.listEmail.get(pos1));
        GeneralValues.listEmail.set(pos1, swap);

        swap = GeneralValues.listPlacet.get(pos0);
        GeneralValues.listPlacet
                .set(pos0, GeneralValues.listPlacet.get(pos1));
        GeneralValues.listPlacet.set(pos1, swap);

        swap = GeneralValues.listEducat.get(pos0);
        GeneralValues.listEducat
                .set(pos0, GeneralValues.listEducat.get(pos1));
        GeneralValues.listEducat.set(pos1, swap);

        swap = GeneralValues.listRelig.get(pos0);
        GeneralValues.listRelig.set(pos0, GeneralValues.listRelig.get(pos1));
        GeneralValues.listRelig.set(pos1, swap);

        swap = GeneralValues.listFamily.get(pos0);
        GeneralValues.listFamily
                .set(pos0, GeneralValues.listFamily.get(pos1));
        GeneralValues.listFamily.set(pos1, swap);

    }

}
