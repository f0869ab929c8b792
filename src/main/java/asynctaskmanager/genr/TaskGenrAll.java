package asynctaskmanager.genr;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Validates the person lists and then builds one HTML report of descendant tables. State lives in
 * static fields, so two instances running together would overwrite each other's output.
 */
public final class TaskGenrAll extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    public static String summary;
    public static int generation;
    public static int Bougth;
    public static int old;
    public static int separatorIndex;
    public static int rowNumber;
    private static SharedPreferences mSettings;

    private String mProgressMessage;

    private IProgressTracker mProgressTracker;

    private Boolean mResult;

    // Настраиваем задачу на обработку входных данных
    public TaskGenrAll(Resources resources, SharedPreferences settings) {

        mResources = resources;
        mSettings = settings;

        // The message is kept so that a tracker attached later still receives the latest progress
        // text.
        mProgressMessage = mResources.getString(R.string.task_starting);

    } // TaskGenrAll()

    // Для связывания с Activity; вызываем из onCreate (), чтобы настроить этот
    // трекер, когда Activity создается или пересоздается
    public void setProgressTracker(IProgressTracker tracker) {

        mProgressTracker = tracker;

        // Если задача не завершена,
        // она должна вызывать только обратные вызовы
        // onProgress() по мере обновления
        // в этом случае onComplete() будет вызван из onPostExecute()
        // но мы также можем быть присоединены к одной, которая уже завершена
        // во всех случаях мы нуждаемся в вызове onComplete()
        if (mProgressTracker != null) {

            // Передать текущий прогресс
            mProgressTracker.onProgress(mProgressMessage);

            // Примечание: если у нас нет результата, отложим вызов,
            // пока он не станет доступным в onPostExecute()
            if (mResult != null)
                mProgressTracker.onComplete();
        } // if

    } // setProgressTracker()

    /**
     * Dropping the tracker means a cancelled task never calls onComplete() or saves the HTML.
     */
    @Override
    protected void onCancelled() {

        mProgressTracker = null;
        return;

    } // onCancelled()

    @Override
    protected void onProgressUpdate (String... values) {

        // Only the first value is used; doInBackground publishes exactly one string per call.
        mProgressMessage = values[0];

        if (mProgressTracker != null)
            mProgressTracker.onProgress(mProgressMessage);

    } // onProgressUpdate()

    @Override
    protected void onPreExecute() {

        // The report is started here on the UI thread, before doInBackground appends to it.
        summary = GeneralUtils.BeginHTML();

        return;

    } // onPreExecute()


    @Override
    protected void onPostExecute(Boolean result) {

        // Записываем результат для передачи его в Activity
        mResult=result;

        // The HTML is saved even while no tracker is attached, so a tracker attached later
        // finds the report of this run.
        // Сохраняем HTML-код генерации в настройках
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putString("HTML", summary);
        ed.commit();

        if (mProgressTracker != null) {

            // Сигнализируем о завершении
            mProgressTracker.onComplete();

        } // if

        // Убираем ссылку на трекер
        mProgressTracker = null;

        return;

    } // onPostExecute()

    private static String sFather;
    private static String sMother;

    private static boolean testError;

    private static ArrayList<String> aSpouse;
    private static ArrayList<String> aWeddin;
    private static ArrayList<String> aPlacew;
    // Persons on the current line of descent, so that a person listed as his own ancestor
    // ends the line instead of recursing without end.
    private static ArrayList<Integer> aLine;

    /**
     * Runs in two passes: first check every person, then generate. If any check fails, only the
     * error lines are reported and the report gets no closing tags.
     */
    protected Boolean doInBackground(Void... args) {

        // Reset here because the flag is static and would otherwise carry over from an earlier
        // run.
        testError=false;
        aLine = new ArrayList<Integer>();

        ArrayList<String> listTest = new ArrayList<String>();

        // mani test
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {

            // Если запускаем повторно, то выходим из потока
            if (GeneralValues.runDone)
                return true;

            // Если задача отменена, выходим
            if (isCancelled())
                return false;

            // Текущее состояние
            publishProgress(mResources.getString(R.string.task_testing, i * 100
                    / GeneralValues.listMans.size()));

            // mani name
            if (listTest.indexOf(GeneralValues.listMans.get(i)) != -1) {
                // mani name more
                summary=summary+GeneralValues.listMans.get(i) + " = " + "<b>" + mResources.getString(R.string.pref_test_err0) + " - "
                        + GeneralValues.listMans.get(i) + " <i>"+"???"+"</i></b><br>";
                // A name seen twice counts as an error; the first occurrence is kept in listTest
                // and later copies are reported.
                testError=true;
            } else
                listTest.add(GeneralValues.listMans.get(i));

            // gender name
            if (!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) && !GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                // gender name more
                summary=summary+GeneralValues.listMans.get(i) + " = " + "<b>" + mResources.getString(R.string.field_gender) + " " + GeneralValues.listGender.get(i) + " <i>"+"???"+"</i></b><br>";
                // A gender that matches neither localized male nor female string counts as an
                // error.
                testError=true;
            }

            // father name
            sFather = GeneralValues.listFather.get(i);
            // Several fathers may be listed, separated by ':'. Each one must name a known person,
            // and empty segments pass.
            if (sFather.trim().length() > 0) {
                String[] ssFather = sFather.split("\\:");
                for (int f = 0; f < ssFather.length; f++)
                    if (!isPerson(ssFather[f])) {
                        // father name more
                        summary=summary+GeneralValues.listMans.get(i) + " = " + "<b>" + mResources.getString(R.string.pref_test_err2) + " - "
                                + GeneralValues.listFather.get(i) + " <i>"+"???"+"</i></b><br>";
                        testError=true;
                    }
            }

            // mother name
            sMother = GeneralValues.listMother.get(i);
            // Mothers are checked the same way as fathers.
            if (sMother.trim().length() > 0) {
                String[] ssMother = sMother.split("\\:");
                for (int m = 0; m < ssMother.length; m++)
                    if (!isPerson(ssMother[m])) {
                        // mother name more
                        summary=summary+GeneralValues.listMans.get(i) + " = " + "<b>" + mResources.getString(R.string.pref_test_err2) + " - "
                                + GeneralValues.listMother.get(i) + " <i>"+"???"+"</i></b><br>";
                        testError=true;
                    }
            }

            // spouse name
            if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
                String sSpouse = GeneralValues.listSpouse.get(i);
                ArrayList<String> spouseNames = new ArrayList<String>();
                String[] ssSpouse = sSpouse.split("\\:");
                for (int p = 0; p < ssSpouse.length; p++) {
                    // The date and place of the wedding follow '±', so only the spouse's name is
                    // compared for duplicates.
                    ssSpouse[p] = GeneralUtils.newRzdChar(ssSpouse[p]);
                    // отрезаем дату и место свадьбы после "±"
                    separatorIndex = ssSpouse[p].indexOf(GeneralConst.rzd3);
                    if (separatorIndex != -1)
                        ssSpouse[p] = ssSpouse[p].substring(0, separatorIndex);
                }
                // Listing the same spouse twice in one person's record counts as an error.
                for (int p = 0; p < ssSpouse.length; p++)
                    if (spouseNames.indexOf(ssSpouse[p]) != -1) {
                        // spouse name more
                        summary=summary+GeneralValues.listMans.get(i) + " = " + "<b>" + mResources.getString(R.string.pref_test_err4) + " - "
                                + ssSpouse[p] + " <i>"+"???"+"</i></b><br>";
                        testError=true;
                    } else
                        spouseNames.add(ssSpouse[p]);
                spouseNames.clear();
            }

        } // for mani test
        listTest.clear();

        // Returning true here still makes onPostExecute save the HTML, which then contains only
        // the error lines.
        if (testError)
            return true;

        // mani List : test and generate
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {

            // Если запускаем повторно, то выходим из потока
            if (GeneralValues.runDone)
                return true;

            // Если задача отменена, выходим
            if (isCancelled())
                return false;

            // Текущее состояние
            publishProgress(mResources.getString(R.string.task_working, i * 100
                    / GeneralValues.listMans.size()));

            // test
                if (GeneralValues.listFather.get(i).trim().length() == 0
                        && GeneralValues.listMother.get(i).trim().length() == 0) {
                    // initialize
                    if ((GeneralValues.treeGender == 0 || GeneralValues.treeGender == 1)
                            && SexPerson(i) == 0) {
                        // initialize
                        rowNumber = 0;
                        // Only people without either parent start a table. rowNumber numbers the
                        // rows and generation tracks the depth, both starting at zero for each root.
                        generation = 0;
                        // build
                        summary=summary+"<i><b><center>"
                                + mResources.getString(R.string.title_listgenerat) + "</center></b></i>";
                        summary=summary+"<b>" + GeneralValues.listMans.get(i) + "</b>";
                        // A person with an unknown gender is never a root, since SexPerson gives
                        // -1.
                        summary=summary+"<table border='1' style='BORDER-TOP: 2pt solid; BORDER-BOTTOM: 2pt solid; BORDER-RIGHT: 2pt solid; BORDER-LEFT: 2pt solid' width='100%'>";
                        // build table caption
                        summary=summary+"<tr>";
                        summary=summary+"<td width='5%' align='center'>NN</td>";
                        summary=summary+"<td width='10%' align='center'>"
                                + mResources.getString(R.string.title_generation) + "</td>";
                        summary=summary+"<td width='85%'>"
                                + mResources.getString(R.string.title_family) + "</td>";
                        summary=summary+"</tr>";
                        // build table procedure
                        ParentsAlls(GeneralValues.listMans.get(i), i);
                        summary=summary+"</table>";
                    } // if treeGender
                    // initialize
                    if ((GeneralValues.treeGender == 0 || GeneralValues.treeGender == 2)
                            && SexPerson(i) == 1) {
                        // initialize
                        rowNumber = 0;
                        // The same table as for male roots, produced when female trees are enabled
                        // (treeGender 0 or 2).
                        generation = 0;
                        // build
                        summary=summary+"<i><b><center>"
                                + mResources.getString(R.string.title_listgenerat) + "</center></b></i>";
                        summary=summary+"<b>" + GeneralValues.listMans.get(i) + "</b>";
                        summary=summary+"<table border='1' style='BORDER-TOP: 2pt solid; BORDER-BOTTOM: 2pt solid; BORDER-RIGHT: 2pt solid; BORDER-LEFT: 2pt solid' width='100%'>";
                        // build table caption
                        summary=summary+"<tr>";
                        summary=summary+"<td width='5%' align='center'>NN</td>";
                        summary=summary+"<td width='10%' align='center'>"
                                + mResources.getString(R.string.title_generation) + "</td>";
                        summary=summary+"<td width='85%'>"
                                + mResources.getString(R.string.title_family) + "</td>";
                        summary=summary+"</tr>";
                        // build table procedure
                        ParentsAlls(GeneralValues.listMans.get(i), i);
                        summary=summary+"</table>";
                    } // if treeGender
                } // if Parents.length

        } // for mani List

        // Complete generation
        summary = summary + "</body></html>";

        return true;

    } // doInBackground()

    // ----------------------------- Process Element -------------------------------------

    // ########### create ParentsAlls()-START
    public int ParentsAlls(String sMan, int i) {

        // -------------- begin: table row and cell
        rowNumber++;
        // Both counters go up on entry. generation goes down again on exit, so it equals the
        // recursion depth; for example, a grandchild row shows generation 3. rowNumber keeps
        // counting and never goes down.
        generation++;
        // build table row
        summary=summary+"<tr>";
        // NN
        summary=summary+"<td align='center'>" + rowNumber + "</td>";
        // Generation
        summary=summary+"<td align='center'><b>" + generation + "</b></td>";
        // Family
        summary=summary+"<td>";

        // -------------- begin: Display HTML
        summary=summary+GeneralUtils.DrawIcon(sMan, GeneralValues.listBirth.get(i).toString(),
                GeneralValues.listDeath.get(i).toString(), SexPerson(i));
        // Each optional field is added only when it is not blank.
        summary=summary+"<b>" + sMan + "</b>";
        if (GeneralValues.listBirth.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_birth) + "</i> "
                    + GeneralValues.listBirth.get(i);
        if (GeneralValues.listPlaceb.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_placeb) + "</i> "
                    + GeneralValues.listPlaceb.get(i);
        if (GeneralValues.listDeath.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_death) + "</i> "
                    + GeneralValues.listDeath.get(i);
        if (GeneralValues.listPlaced.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_placed) + "</i> "
                    + GeneralValues.listPlaced.get(i);
        if (GeneralValues.listPlacet.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_placet) + "</i> "
                    + GeneralValues.listPlacet.get(i);
        if (GeneralValues.listNati.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_nati) + "</i> "
                    + GeneralValues.listNati.get(i);
        if (GeneralValues.listOccu.get(i).trim().length() > 0)
            summary=summary+"<br><i>" + mResources.getString(R.string.field_occu) + "</i> "
                    + GeneralValues.listOccu.get(i);
        // spouse
        if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
            summary=summary+"<br>";
            if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)))
                summary=summary+"<i>"
                        + mResources.getString(R.string.field_wife) + "</i><br>";
            else if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female)))
                summary=summary+"<i>"
                        + mResources.getString(R.string.field_husband) + "</i><br>";
            else
                summary=summary+"<i>" + mResources.getString(R.string.field_spouse) + "</i><br>";
            // start
            String sSpouse = GeneralValues.listSpouse.get(i);
            // These are new lists on every call. A recursive call replaces them, but the spouse
            // loop below has finished before any recursion begins.
            aSpouse = new ArrayList<String>();
            aWeddin = new ArrayList<String>();
            aPlacew = new ArrayList<String>();
            if (sSpouse.trim().length() > 0) {
                String[] ssSpouse = sSpouse.split("\\:");
                for (int p = 0; p < ssSpouse.length; p++) {
                    ssSpouse[p] = GeneralUtils.newRzdChar(ssSpouse[p]);
                    String[] ssSub = ssSpouse[p].split("\u00b1");
                    // For "Name±date±place", ssSub holds {Name, date, place}. Missing parts become
                    // empty strings so that the three lists stay the same length.
                    if (ssSub.length > 0)
                        aSpouse.add(ssSub[0]);
                    else
                        aSpouse.add(ssSpouse[p]);
                    if (ssSub.length > 1)
                        aWeddin.add(ssSub[1]);
                    else
                        aWeddin.add("");
                    if (ssSub.length > 2)
                        aPlacew.add(ssSub[2]);
                    else
                        aPlacew.add("");
                } // for p
            } // if
            // go
            for (int ps = 0; ps < aSpouse.size(); ps++) {
                // The result is -1 when the spouse is not in the person list; then only the name
                // and wedding fields are shown.
                int iThatPersonIs = iRetrPerson(aSpouse.get(ps));
                // ps is never negative, so this branch always runs.
                if (ps != -1) {
                    summary=summary+aSpouse.get(ps) + "<br>";
                    if (iThatPersonIs != -1) {
                        if (GeneralValues.listBirth.get(iThatPersonIs).toString().trim().length() > 0)
                            summary=summary+mResources.getString(R.string.field_birth) + " "
                                    + GeneralValues.listBirth.get(iThatPersonIs).toString() + "<br>";
                        if (GeneralValues.listDeath.get(iThatPersonIs).toString().trim().length() > 0)
                            summary=summary+mResources.getString(R.string.field_death) + " "
                                    + GeneralValues.listDeath.get(iThatPersonIs).toString() + "<br>";
                    }
                    if (!aWeddin.get(ps).isEmpty())
                        summary=summary+mResources.getString(R.string.field_wedding) + " "
                                + aWeddin.get(ps) + "<br>";
                    if (!aPlacew.get(ps).isEmpty())
                        summary=summary+mResources.getString(R.string.field_placew) + " "
                                + aPlacew.get(ps) + "<br>";
                }
            } // for spouse (go)
        } // if spouse
        // Adds per-person text loaded from a file named after the person under textPath.
        summary=summary+GeneralUtils.LoadStringHTML(GeneralValues.textPath + sMan + ".txt");
        summary=summary+"</td></tr>";
        // end

        // -------------- proc

        // search child
        aLine.add(i);
        for (int k = 0; k < GeneralValues.listMans.size(); k++) {
            // proc: if male
            if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
                sFather = GeneralValues.listFather.get(k);
                if (sFather.trim().length() > 0) {
                    String[] ssFather = sFather.split("\\:");
                    for (int f = 0; f < ssFather.length; f++)
                        if (ssFather[f].equalsIgnoreCase(sMan) && aLine.indexOf(k) == -1)
                            // recursive...
                            ParentsAlls(GeneralValues.listMans.get(k), k);
                } // if Parents.length
            } // if father
            // proc: if female
            if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                sMother = GeneralValues.listMother.get(k);
                if (sMother.trim().length() > 0) {
                    String[] ssMother = sMother.split("\\:");
                    for (int m = 0; m < ssMother.length; m++)
                        if (ssMother[m].equalsIgnoreCase(sMan) && aLine.indexOf(k) == -1)
                            // recursive...
                            ParentsAlls(GeneralValues.listMans.get(k), k);
                } // if Parents.length
            } // if mother
        } // search child
        aLine.remove(aLine.size() - 1);

        // Undoes this call's increment so that siblings show the same generation.
        generation--;

        return 0;

    } // ParentsAlls(String sMan,int i)
    // ########### create ParentsAlls()-END

    // ----------------------------- Utils -------------------------------------

    // ########### isPerson : test manilist over name
    public boolean isPerson(String sName) {
        // An empty or blank name counts as valid, so empty parent segments are not errors.
        if (sName.trim().length() > 0) {
            for (int p = 0; p < GeneralValues.listMans.size(); p++)
                if (GeneralValues.listMans.get(p).equalsIgnoreCase(sName))
                    return true;
            return false;
        } else
            return true;
    } // isPerson(String sName)

    // ########### iRetrPerson : man manilist over name
    public int iRetrPerson(String sName) {
        // The match ignores case and returns the first matching index, or -1.
        if (sName.trim().length() > 0) {
            for (int p = 0; p < GeneralValues.listMans.size(); p++)
                if (GeneralValues.listMans.get(p).equalsIgnoreCase(sName))
                    return p;
        }
        return -1;
    } // iRetrPerson(String sName)

    // ########### SexPerson
    public int SexPerson(int i) {
        // 0 means male and 1 means female, matching the localized strings; any other value gives
        // -1.
        if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)))
            return 0;
        if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female)))
            return 1;
        return -1;
    } // SexPerson

    public void toast(String msg) {
    } //toast
    
}
