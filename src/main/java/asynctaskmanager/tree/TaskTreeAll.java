/*
 * Checks the family data held in GeneralValues and, if every check passes, lays the people out as
 * family trees and writes them as an HTML page of absolutely positioned boxes and line tables to
 * GeneralValues.fileTemp. A failed check appends an error row instead, and the run stops after the
 * list of errors. Otherwise four marking passes give everyone reached from a root (a person with
 * no parents) that root's number in aYes. A layout pass then places each root's marked
 * descendants, with roots alternating right and left of x = 0 and rows 95 px apart. Optional
 * passes draw the lines inside a tree, the links between trees and the trunk lanes, and a last
 * pass draws each marked person. All methods share static fields that onPreExecute and
 * doInBackground reset, so they rely on the AsyncTask order onPreExecute, doInBackground,
 * onPostExecute.
 */
package asynctaskmanager.tree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * AsyncTask with no parameters, String progress messages and a Boolean result; doInBackground
 * returns false only when it notices cancellation, and true on every other exit, the write-failure
 * path included.
 */
public final class TaskTreeAll extends AsyncTask<Void, String, Boolean> {
    /**
     * File at GeneralValues.fileTemp; any existing file there is deleted before the writer opens
     * it, so each run starts the page from nothing.
     */
    public static File f = null;
    /**
     * Receives the header, then either the error rows or every link and person string built by the
     * methods below; the closing tags, flush and close come at the end of the error list or of the
     * full page.
     */
    public static FileWriter writer = null;
    /**
     * counter is the progress denominator and pos the count of steps done in the working passes;
     * pos*100/counter is the percentage published.
     */
    private static long counter = 0, pos = 0;
    /**
     * summary holds the page header from GeneralUtils.BeginHTML(); it starts the file and is what
     * onPostExecute stores under "HTML". sFather and sMother hold the parent field being read at
     * the moment.
     */
    private static String summary = "", sFather, sMother, s;
    /**
     * Parallel lists indexed by position in GeneralValues.listMans. aMans maps a position to the
     * person's index, and the build loop adds i itself, so the two are equal. aSexs holds 0 for
     * male and 1 for female. aFather and aMother hold parent indices: -1 in both slots makes a
     * root, and -10 marks a person left out of the tree.
     */
    private static ArrayList<Integer> aMans, aSexs, aFather, aMother;
    /**
     * i is the loop index LinkMother uses; the loops in doInBackground declare their own i, which
     * hides this field, so LinkMother's writes do not disturb them. p is the position of the rzd3
     * separator in a spouse piece.
     */
    private static int i = 0, p;
    /**
     * aX and aY are box positions in pixels before the -XmaxL shift. aYes is the tree mark, and 0
     * means the person belongs to no tree and is not drawn.
     */
    private static ArrayList<Integer> aX, aY, aYes;  // координаты и линии на человечке
    /**
     * delta puts successive roots on one side 8 px apart, and LinWidth puts trunk lanes 3 px
     * apart. iXL/iYL and iXR/iYR hold the start position of the root being placed on the left or
     * the right.
     */
    private static int iXL = 0, iXR = 0, iYL = 0, iYR = 0, delta = 8, LinWidth = 3; // для древа в оба конца
    /**
     * XmaxL is the most negative x placed on the left and XmaxR the largest on the right; YmaxL
     * and YmaxR are the lowest row on each side. cntL counts left roots down from 0 and cntR
     * counts right roots up from 0, and both later pick the trunk lanes.
     */
    private static int XmaxL = 0, YmaxL = 10, XmaxR = 0, YmaxR = 10, cntL = 0, cntR = 0; // для древа в оба конца
    /**
     * Current tree mark. The marking passes number roots 1, 2 and so on, and the layout and link
     * methods only handle people whose aYes equals it.
     */
    private static int Bougth = 0; // для древа в оба конца с родословной сверху
    /**
     * Number of male roots, so that both female passes start numbering from the same value.
     */
    private static int old;// для древа в оба конца с родословной сверху
    /**
     * Bottom of the layout, 5 px below the lowest row; for tree types 1 and 2 rows are mirrored as
     * Ht - y and the trunk lanes are sized from it.
     */
    private static int Ht;// для древа в оба конца с родословной сверху
    /**
     * Whether each side already holds a root; only a later root on that side gets the 95 px gap
     * below the previous tree.
     */
    private static boolean rightStarted = false, leftStarted = false;// для древа в оба конца с родословной сверху
    /**
     * Supplies the progress texts, the gender words the test compares against and the error texts
     * it writes.
     */
    protected final Resources mResources;
    /**
     * Static, so it holds the settings passed to the most recently constructed task; onPostExecute
     * writes the header through it.
     */
    private static SharedPreferences mSettings;
    /**
     * Set by any failed check; when set, the file ends after the error list and no tree is built.
     */
    private static boolean testError = false;
    // Persons on the line being walked, so a person listed as his own ancestor ends the line
    // instead of recursing without end.
    private static ArrayList<Integer> aLine;

    /**
     * Null until a tracker is attached, and set back to null on cancellation and after completion.
     */
    private IProgressTracker mProgressTracker;
    /**
     * Last progress text, replayed to a tracker that is attached later.
     */
    private String mProgressMessage;
    /**
     * Null until onPostExecute runs; setProgressTracker uses it to tell a late tracker that the
     * work has finished.
     */
    private Boolean mResult;

    /**
     * Reads the starting message at once, so a tracker attached before the first progress update
     * still has text to show.
     */
    public TaskTreeAll(Resources resources, SharedPreferences settings) {
        mResources = resources;
        mSettings = settings;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Attaching replays the last message and, if a result is already stored, calls onComplete at
     * once. Passing null just detaches without any callback.
     */
    public void setProgressTracker(IProgressTracker iProgressTracker) {
        mProgressTracker = iProgressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so mResult stays null and
     * no page size or header is stored.
     */
    @Override
    protected void onCancelled() {
        // Прекращаем отслеживать прогресс, т.к. диалог закрыт
        mProgressTracker = null;
    }
    /**
     * Runs on the UI thread for each publishProgress call; only the first value is read.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        mProgressMessage = values[0]; // Перехватываем сообщение для передачи новому отследивателю прогресса
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }
    /**
     * Runs on the UI thread before doInBackground and replaces every static list, so nothing from
     * an earlier run stays in them; the layout fields are reset later, inside doInBackground.
     */
    @Override
    protected void onPreExecute() {
        summary = GeneralUtils.BeginHTML();
        aMans = new ArrayList<Integer>();
        aSexs = new ArrayList<Integer>();
        aFather = new ArrayList<Integer>();
        aMother = new ArrayList<Integer>();
        aX = new ArrayList<Integer>();
        aY = new ArrayList<Integer>();
        aYes = new ArrayList<Integer>();
        aLine = new ArrayList<Integer>();
    }
    /**
     * Page size and the header are stored only while a tracker is attached; with no tracker, only
     * the result is kept for a tracker attached later.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        mResult = result;
        if (mProgressTracker != null) {
            // Page width is the span between the two extremes, each already widened by 40 px.
            // Example: XmaxL -300 and XmaxR 500 give 800. This replaces the maximum computed while
            // the people were drawn.
            GeneralValues.maxX = -XmaxL+XmaxR;
            // Page height is the lowest row on either side, without the 5 px added for Ht.
            if (YmaxL>YmaxR) GeneralValues.maxY = YmaxL;
            else GeneralValues.maxY = YmaxR;
            SharedPreferences.Editor editor = mSettings.edit();
            // summary still holds only the header made in onPreExecute; the drawn page itself is
            // in the file at GeneralValues.fileTemp.
            editor.putString("HTML", summary);
            editor.commit();
            mProgressTracker.onComplete();
        }

        mProgressTracker = null; // Обнуляем трэкер, теперь это бесполезно
    }
    /**
     * Runs off the UI thread. In order: open the file, test the data, build the per-person lists,
     * mark trees, lay out roots and descendants, mirror rows for types 1 and 2, draw the optional
     * link sets, then draw the people. Each step reads what the earlier ones left in the static
     * fields, so the order matters. Both runDone and cancellation are checked before every person
     * in every loop.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Names already seen by the test, used for the duplicate check.
        ArrayList<String> aMan = new ArrayList<String>();
        try {
            f = new File(GeneralValues.fileTemp);
            if (f.exists()) f.delete(); // если файл существует - удаляем ;)
            // Any IOException here or in a later append goes to the catch at the end.
            writer = new FileWriter(new File(GeneralValues.fileTemp));
            // The header goes first, so both the error page and the tree page start with it.
            writer.append(summary);
            // These additions to counter only matter if the task stops during the test loop.
            // counter is static, so the value carried over from an earlier run is added to as
            // well; the assignment after the test loop replaces it before the working passes.
            if (GeneralValues.treeAllMother) counter = counter+GeneralValues.listMans.size();
            if (GeneralValues.treeAllFather) counter = counter+GeneralValues.listMans.size();
            if (GeneralValues.treeAllTree) counter = counter+GeneralValues.listMans.size();
            // Reset because the field is static and would otherwise keep an earlier run's result.
            testError = false;

            // === Test ===========================================
            for (int i = 0; i < GeneralValues.listMans.size(); i++) {
                // When runDone is set, the task returns true at once and skips every remaining
                // step.
                if (GeneralValues.runDone) return true; // передаем управление
                // Returning false after cancellation makes AsyncTask call onCancelled rather than
                // onPostExecute.
                if (isCancelled())
                    return false;
                // Percent of people checked so far, in integer steps. Example: with 40 people, the
                // one at index 10 shows 25.
                publishProgress(mResources.getString(R.string.task_testing, (i*100/GeneralValues.listMans.size())));
                    // indexOf compares with equals, so this duplicate check is case-sensitive: two
                    // names that differ only in case both pass.
                    if (aMan.indexOf(GeneralValues.listMans.get(i))==-1) {
                        aMan.add(GeneralValues.listMans.get(i));
                    }
                    else { // ошибка: нашли два одинаковых имени!
                        // Each error row is the person's name, then a bold message, the value in
                        // question and "???", ending in <br> so the rows stack down the page.
                        writer.append(GeneralValues.listMans.get(i)+
                                " = <b>"+ mResources.getString(R.string.pref_test_err0) +" - "+ GeneralValues.listMans.get(i)+
                                " <i>???</i></b><br>");
                        testError = true;
                    }
                // Gender must equal the male or the female word from resources, with case ignored;
                // any other value is reported.
                if (!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) &&
                        !GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))){ // ошибка: признак пола
                    writer.append(GeneralValues.listMans.get(i)+
                                    " = <b>"+ mResources.getString(R.string.field_gender) +" "+ GeneralValues.listGender.get(i)+
                                    " <i>???</i></b><br>");
                    testError = true;
                }
                sFather = GeneralValues.listFather.get(i);
                // A parent field may list several names separated by ':'. Each one must name an
                // existing person, with case ignored; isPerson accepts empty pieces. These errors
                // go to the file like the others, so the error page lists them.
                if (sFather.trim().length()>0) { // если отец указан
                    // Splitting on ':' gives one piece per listed parent. The pieces are not
                    // trimmed, so isPerson compares them with any surrounding spaces kept.
                    String[] ss = sFather.split("\\:");
                    for (int u = 0; u < ss.length; u++) {
                        if (isPerson(ss[u]) == false) {// ошибка: в имени отца неверное имя
                            // The row shows the whole father field, not the failing piece, so a
                            // field with two unknown names adds two identical rows.
                            writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listFather.get(i) + " <i>???</i></b><br>");
                            testError = true;
                        }
                    }
                }
                // The mother field gets the same check and the same error text as the father
                // field.
                sMother = GeneralValues.listMother.get(i);
                if (sMother.trim().length()>0) { // если мать указана
                    String[] ss = sMother.split("\\:");
                    for (int u = 0; u < ss.length; u++) {
                        if (isPerson(ss[u]) == false) {// ошибка: в имени матери неверное имя
                            writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listMother.get(i) + " <i>???</i></b><br>");
                            testError = true;
                        }
                    }
                }
                // Within one spouse field no name may repeat. Each ':' piece is first passed
                // through GeneralUtils.newRzdChar and cut at its first GeneralConst.rzd3, and only
                // what is left is compared.
                if (GeneralValues.listSpouse.get(i).trim().length()>0) { // если брак указан
                    ArrayList<String> spouseNames = new ArrayList<String>();

                    String[] ss = GeneralValues.listSpouse.get(i).split("\\:");
                    for (int u = 0; u < ss.length; u++) {
                        ss[u] = GeneralUtils.newRzdChar(ss[u]);
                        p = ss[u].indexOf(GeneralConst.rzd3);
                        if (p != -1) ss[u] = ss[u].substring(0, p);
                            // Comparison by indexOf, so it is case-sensitive. Example: pieces "A"
                            // and "A" in one field add a single error row naming "A".
                            if (spouseNames.indexOf(ss[u])==-1) {
                                spouseNames.add(ss[u]);
                            }
                            else { // ошибка: нашли одинаковые имена в "художественном" сочетании
                                writer.append(GeneralValues.listMans.get(i)+
                                                " = <b>"+ mResources.getString(R.string.pref_test_err4) +" - "+ ss[u]+
                                                " <i>???</i></b><br>");
                                testError = true;
                            }
                    }
                    spouseNames.clear(); // на выброс
                }
            }

            aMan.clear(); // на выброс уже не нужен

            // === прервали и на выход - ошибка in test
            if (testError) {
                writer.append("</body></html>");
                writer.flush();
                writer.close();
                return true;
            }
            // === Сбор от тестовой программы === окончен ===========================

            counter = GeneralValues.listMans.size() * 11; // шагов прогресса на каждого человека
            if (GeneralValues.treeAllMother) counter++;
            if (GeneralValues.treeAllFather) counter++;
            if (GeneralValues.treeAllTree) counter++;
            // pos restarts here; the test loop published its own percentage from its index.
            pos = 0;

            // Builds the parallel lists in listMans order, adding i to aMans, so later code can
            // use a position as a person index, as the link methods do.
            for (int i = 0; i < GeneralValues.listMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                    aMans.add(i);
                    // The test accepted only these two words, so the -1 branch is not reached by a
                    // run that gets this far.
                    if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)))
                        aSexs.add(0);
                    else if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female)))
                            aSexs.add(1);
                        else aSexs.add(-1);
                    // A blank name gets -10 in both slots, so it is never taken as a root.
                    if (GeneralValues.listMans.get(i).trim().length() > 0) {
                        // treeGender 0 keeps everyone's parent indices from
                        // GeneralUtils.iParentPerson. Type 1 keeps them only for men whose parent
                        // fields are both blank, and type 2 only for such women. Everyone else
                        // gets -10, so roots can only come from that group, and -10 slots never
                        // pass the > -1 test for a known parent.
                        if (GeneralValues.treeGender == 0) {
                            // The passes below compare these values with -1 for a root and with >
                            // -1 for a known parent.
                            aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
                            aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
                        } else if (GeneralValues.treeGender == 1) {
                            if (GeneralValues.listFather.get(i).trim().length() == 0 && // предок для мужчин
                                    GeneralValues.listMother.get(i).trim().length() == 0 &&
                                    GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
                                aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
                                aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
                            } else {
                                aFather.add(-10);
                                aMother.add(-10);
                            }
                        } else if (GeneralValues.treeGender == 2) {
                            if (GeneralValues.listFather.get(i).trim().length() == 0 && // предок для женщин
                                    GeneralValues.listMother.get(i).trim().length() == 0 &&
                                    GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                                aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
                                aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
                            } else {
                                aFather.add(-10);
                                aMother.add(-10);
                            }
                        }
                    } else {
                        aFather.add(-10);
                        aMother.add(-10);
                    }
                    // Every person starts unplaced at (0, 0) with mark 0.
                    aX.add(0);
                    aY.add(0);
                    aYes.add(0);
            }

            // First marking pass: each male root gets the next number, and ParentsFather spreads
            // it through the father fields. The second pass also starts Bougth at 0 and walks the
            // same roots in the same order, so each male root gets the same number twice.
            Bougth = 0;   // для древа в оба конца с родословной сверху дерево_в_оба_конца
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                // A root is a person whose two slots are both -1.
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    if (aSexs.get(i)==0){ /*ParentsFather only man*/
                        Bougth++; // new warning stick
                        ParentsFather(GeneralValues.listMans.get(aMans.get(i)),i); // ParentsFather set aYes
                    }
                }
            }
/* ================ man / woman - dont mater ==================================*/
            Bougth = 0;   // для древа в оба конца с родословной сверху дерево_в_оба_конца
            // Second pass over the same male roots: ParentsFatherDau follows both parent fields,
            // so daughters' children are reached too, but through a woman it only marks people who
            // are still unmarked.
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    if (aSexs.get(i)==0){ /*ParentsFatherDau only man*/
                        Bougth++; // new warning stick
                        // The root's own sex, 0, is passed, so the root is always entered and
                        // marked again.
                        ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)),i,aSexs.get(i)); // ParentsFatherDau set aYes
                    }
                }
            }
/* ================================================*/

            old = Bougth;   // для древа в оба конца с родословной сверху дерево_в_оба_конца
            // Third pass: female roots continue numbering after the male roots, so the two groups
            // never share a number. ParentsMother follows mother fields and marks only people who
            // are still unmarked.
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    if (aSexs.get(i)==1){ /*ParentsMother only woman*/
                        Bougth++; // new warning stick
                        ParentsMother(GeneralValues.listMans.get(aMans.get(i)),i); // ParentsMother set aYes
                    }
                }
            }

            // Back to the male root count, so the fourth pass gives each female root the same
            // number as the third.
            Bougth = old;
            // ParentsMotherSon extends each female tree: from a woman it continues only into
            // people who already carry her mark, and from a man only into unmarked people, so
            // sons' children join the tree when no other tree has claimed them.
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    if (aSexs.get(i)==1){ /*ParentsMother only women*/
                        Bougth++; // new warning stick
                        // The root's sex 1 is passed, so the root is entered only if the third
                        // pass gave it this same mark.
                        ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)),i,aSexs.get(i)); // ParentsMotherSon set aYes
                    }
                }
            }
/* ================================================*/
            XmaxL = 0; YmaxL = 10; XmaxR = 0; YmaxR = 10; cntL = 0; cntR = 0;
            // side decides the side of the next root: false puts it on the left and true on the
            // right. rightStarted and leftStarted record whether each side already has a root,
            // which decides whether the next root gets the 95 px gap.
            boolean side = false; rightStarted = false; leftStarted = false;

            // Roots take sides in turn in list order, the first going left. Example: the first
            // left root starts at (-230, 10), the first right root at (40, 10), and the second
            // left root at (-238, YmaxL + 95), below the deepest row of the first left tree.
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    // The root's own mark decides which people ParentsAlls places for this tree.
                    Bougth = aYes.get(i);
                    if (side) // go to right
                    {
                        // The gap puts the new tree 95 px, one row, below the deepest row already
                        // placed on this side.
                        if (rightStarted) iYR = YmaxR + 95;
                        else {
                            iYR = YmaxR;
                            rightStarted = true;
                        }
                        // Each later right root starts 8 px further right, since cntR grows; left
                        // roots start at -230 and move 8 px further left each time, since cntL
                        // falls.
                        iXR = cntR * delta + 40;
                        // The returned x is the outermost x of this tree; it is kept in iXR, but
                        // the next root's x comes from cntR alone.
                        iXR = ParentsAlls(iXR, iYR, GeneralValues.listMans.get(aMans.get(i)), i, side);
                        cntR++;
                        side = false;
                    } else {
                        if (leftStarted) iYL = YmaxL + 95;
                        else {
                            iYL = YmaxL;
                            leftStarted = true;
                        }
                        iXL = cntL * delta - 230;
                        iXL = ParentsAlls(iXL, iYL, GeneralValues.listMans.get(aMans.get(i)), i, side);
                        cntL--;
                        side = true;
                    }
                }
            }
            // Layout bottom. Example: YmaxL 200 and YmaxR 295 give Ht 300.
            if (YmaxL>YmaxR) Ht = YmaxL+5;
            else Ht = YmaxR+5;
            // Both extremes widen by 40 px, so the outermost boxes keep a margin.
            XmaxR = XmaxR+40; XmaxL=XmaxL-40;

            // For types 1 and 2, each marked person's row becomes Ht - y, so roots sit low and
            // descendants rise. Example: with Ht 300, a root at 10 moves to 290 and its child at
            // 105 moves to 195. Then x moves outward by 3 px per root on that side, leaving room
            // for the trunk lanes between 3*cntL and 3*cntR.
            if (GeneralValues.typeDirectTree != 0) { // изменяем координаты только не для древа вправо
                for (int i = 0; i < aMans.size(); i++) {
                    if (GeneralValues.runDone) return true; // передаем управление
                    if (isCancelled())
                        return false;
                    pos++;
                    publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                    if (aYes.get(i) != 0) {
                        aY.set(i, (Ht - aY.get(i)));
                    }
                    if (aX.get(i) >= 0) aX.set(i, aX.get(i) + (LinWidth * cntR));
                    // This test sees the value already changed above; a right-side x only grows
                    // there, so it is never moved twice.
                    if (aX.get(i) < 0) aX.set(i, aX.get(i) + (LinWidth * cntL));
                }
                // The left edge moves with the left people, so the 40 px margin stays.
                XmaxL = XmaxL + (LinWidth * cntL);
            }


            // === Mother + = оба конца ===================================
            if (GeneralValues.treeAllMother) for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                // Draws a link for each known father or mother. LinkMother skips pairs that carry
                // the same mark, so it only joins people placed in different trees.
                if (aFather.get(i) > -1) writer.append(LinkMother(aFather.get(i), i));
                if (aMother.get(i) > -1) writer.append(LinkMother(aMother.get(i), i));
            }
            // === Mother - оба конца ===================================
            if (GeneralValues.treeAllFather)
            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                // Each root sets Bougth to its own mark before LinkFather walks its tree, so only
                // the lines within that tree are drawn.
                if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                    Bougth = aYes.get(i);
                    writer.append(LinkFather(GeneralValues.listMans.get(aMans.get(i)), i, 0));
                }
            }

            // Trunk lanes. cntL is raised by one first, and roots then take sides in the same
            // order as the layout, each side using its lanes from the outermost inward. Example:
            // two left roots and one right root leave cntL -2 and cntR 1; the lanes come out as
            // -1, 1, 0, at x -3, 3 and 0 before the XmaxL shift.
            if (GeneralValues.treeAllTree) {
                side = false;  cntL++;
                for (int i = 0; i < aMans.size(); i++) {
                    if (GeneralValues.runDone) return true; // передаем управление
                    if (isCancelled())
                        return false;
                    pos++;
                    publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                    if ((aFather.get(i) == -1) && (aMother.get(i) == -1)) {// No parents its ancestor
                        if (side){
                            side = false;
                            writer.append(LinkTree(i,cntR));
                            cntR--;
                        } else {
                            side = true;
                            writer.append(LinkTree(i,cntL));
                            cntL++;
                        }
                    }
                }
            }
/* ==============test max drop ============================================*/

            for (int i = 0; i < aMans.size(); i++) {
                if (GeneralValues.runDone) return true; // передаем управление
                if (isCancelled())
                    return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int) (pos * 100 / counter)));
                // People with mark 0 belong to no tree and are not drawn.
                if (aYes.get(i) != 0) {
                    // x is shifted by -XmaxL, which puts the leftmost left-side box 40 px in from
                    // the page's left edge. Example: XmaxL -310 and aX -270 give 40.
                    writer.append(GeneralUtils.DrawHMen(aMans.get(i),
                            (aX.get(i) - XmaxL),
                            (aY.get(i)),
                            GeneralValues.listMans.get(aMans.get(i)),
                            GeneralValues.listBirth.get(aMans.get(i)),GeneralValues.listDeath.get(aMans.get(i)),
                            aSexs.get(i)));
                    // These track the largest drawn position; onPostExecute replaces them with the
                    // side extremes when a tracker is attached.
                    if (aX.get(i)-XmaxL > GeneralValues.maxX) GeneralValues.maxX = aX.get(i)-XmaxL;
                    if (aY.get(i) > GeneralValues.maxY) GeneralValues.maxY = aY.get(i);
                }
            }
            // Closing tags, flush and close end the normal run.
            writer.append("</body></html>");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // The message goes to toast, and true is returned as after a full build.
            toast(mResources.getString(R.string.msg_unable_save_file));
            return true;
        }
        // The normal finish returns true, so a tracker attached after that still gets onComplete
        // from setProgressTracker.
        return true;
    }
     // ==============oбщие методы ======================
    public void toast(String str) {
    }
    /**
     * Blank input counts as found, so empty pieces between ':' separators pass the test. Any other
     * piece must equal a listed name with case ignored, compared as given without trimming, by a
     * linear scan of listMans.
     */
    public boolean isPerson(String sPer) {
        int i;
        if (sPer.trim().length() > 0) {
            for (i = 0; i< GeneralValues.listMans.size(); i++)
                if(GeneralValues.listMans.get(i).equalsIgnoreCase(sPer))
                    return true; // ok
            return false; // not found
        } else return true; // ok
    }

    /**
     * Draws one trunk lane for a root: a vertical line at x = LinWidth*iLane - XmaxL and a horizontal
     * line from it to the root's box. Type 0 runs the vertical line from the top of the page down
     * to the box. Types 1 and 2 run it from the box down to Ht, because their rows were mirrored.
     * A positive x puts the box right of the lane; otherwise the line runs from the box's right
     * edge (+192/+193) to the lane.
     */
    public String LinkTree(int iWhere, int iLane) {
        String sWrite = "";
        // Type 0: rows run downward, so the lane runs from the top of the page to 30 px below the
        // root's row, where the horizontal line meets it.
        if (GeneralValues.typeDirectTree == 0) { // last тип древа вправо от искомого
            // A right-side box: the horizontal starts 1 px right of the lane and ends at aX -
            // XmaxL + 2, the box's left edge. Example: iLane 1, aX 49, XmaxL -300: it starts at
            // 304, is 47 px wide and ends at 351.
            if (aX.get(iWhere) > 0) {
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+((LinWidth*iLane)-XmaxL)+"px;"+
                        "TOP:0px;"+
                        "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                        ( aY.get(iWhere)+30)+"px'><tr><td></td></tr></table>";
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+
                        ( (LinWidth*iLane)-XmaxL+1)+"px;TOP:"+
                        (aY.get(iWhere)+30)+"px;"+
                        "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                        (aX.get(iWhere)-(LinWidth*iLane)+1)+"px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+((LinWidth*iLane)-XmaxL)+"px;"+
                        "TOP:0px;"+
                        "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+(aY.get(iWhere)+30)+"px'><tr><td></td></tr></table>";
                // A left-side box: the horizontal starts at the box's right side and ends 1 px
                // past the lane. Example: iLane -1, aX -230, XmaxL -310: it starts at 272, is 36
                // px wide and ends at 308, next to the lane at 307.
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere)-XmaxL+192)+"px;TOP:"+(aY.get(iWhere)+30)+"px;"+
                        "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+((LinWidth*iLane)-aX.get(iWhere)-191)+"px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
        } else { // если типы древа 1,2
            // Types 1 and 2: the lane starts 40 px below the mirrored row and has height Ht - aY +
            // 40, so every lane ends at the same depth, Ht + 80.
            if (aX.get(iWhere) > 0) {
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+((LinWidth*iLane)-XmaxL)+"px;"+
                        "TOP:"+( aY.get(iWhere)+40)+"px;"+
                        "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                        (Ht-aY.get(iWhere)+40)+"px'><tr><td></td></tr></table>";
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+( (LinWidth*iLane)-XmaxL+2)+"px;TOP:"+ (aY.get(iWhere)+40)+"px;"+
                        "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                        (aX.get(iWhere)-(LinWidth*iLane)+2)+"px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+((LinWidth*iLane)-XmaxL)+"px;"+
                        "TOP:"+(aY.get(iWhere)+40)+"px;"+
                        "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+(Ht-aY.get(iWhere)+40)+"px'><tr><td></td></tr></table>";
                // Width 3*iLane - aX - 193 makes this line end exactly at the lane's x.
                sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere)-XmaxL+193)+"px;"+
                        "TOP:"+(aY.get(iWhere)+40)+"px;"+
                        "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                        ((LinWidth*iLane)-aX.get(iWhere)-193)+"px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
        }
        return sWrite;
    }
    /**
     * Recursive walk from a root through everyone whose father or mother field names sMan, drawing a
     * vertical and a horizontal line between the parent at index iParent and the child at iWhere. Only
     * people carrying the current Bougth mark are drawn or descended into. The root call passes
     * iParent=0, but a root has no parents, so nothing is drawn for the root itself.
     */
    public String LinkFather(String sMan, int iWhere, int iParent) {
        String sWrite="";
        int iHow;
        // A person with another mark ends this branch, and no line is drawn for them.
        if (aYes.get(iWhere).intValue() == Bougth) { // Ok info exist
            // A root has both slots -1 and draws nothing here; any other value, -10 included,
            // counts as having parents.
            if ((aFather.get(iWhere) != -1) || (aMother.get(iWhere) != -1)) { // есть предки - отец или мать
                if (GeneralValues.typeDirectTree == 0) { // last тип древа вправо от искомого
                    // Type 0 with the parent on the right: a vertical at the child's x + 95 runs
                    // from 30 px below the parent's row to 25 px below the child's, and the
                    // horizontal runs from the parent's x + 190 to it. Example: parent (40, 10),
                    // child (150, 105): the vertical starts at 40 and is 90 px tall, and the
                    // horizontal starts at 230 and is 15 px wide, reaching 245.
                    if (aX.get(iParent).intValue() > 0) {
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+
                                ((aX.get(iWhere).intValue()-XmaxL)+95)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                                (aY.get(iWhere).intValue()-aY.get(iParent).intValue()-5)+"px'><tr><td></td></tr></table>";
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iParent).intValue()-XmaxL+190)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                                (aX.get(iWhere).intValue()-aX.get(iParent).intValue()-95)+"px;HEIGHT:0px'><tr><td></td></tr></table>"; }
                    else {
                        // Parent on the left: the horizontal runs from the child's x + 95 to the
                        // parent's own x. Example: parent -230, child -340: it spans from -245 to
                        // -230, 15 px.
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere).intValue()-XmaxL+95)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                                (aY.get(iWhere).intValue()-aY.get(iParent).intValue()-5)+"px'><tr><td></td></tr></table>";
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere).intValue()-XmaxL+95)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                                (aX.get(iParent).intValue()-aX.get(iWhere).intValue()-95)+"px;HEIGHT:0px'><tr><td></td></tr></table>"; }
                } else { // типы 1,2
                    // Types 1 and 2: rows are mirrored, so the child sits above; the vertical runs
                    // from the child's row + 30 down to the parent's row + 32.
                    if (aX.get(iParent).intValue() > 0) {
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+
                                ((aX.get(iWhere).intValue()-XmaxL)+95)+"px;TOP:"+(aY.get(iWhere).intValue()+30)+"px;"+
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                                (aY.get(iParent).intValue()-aY.get(iWhere).intValue()+2)+"px'><tr><td></td></tr></table>";
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iParent).intValue()-XmaxL+190)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                                (aX.get(iWhere).intValue()-aX.get(iParent).intValue()-95)+"px;HEIGHT:0px'><tr><td></td></tr></table>"; }
                    else { // когда слева
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere).intValue()-XmaxL+95)+"px;TOP:"+(aY.get(iWhere).intValue()+30)+"px;"+
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:"+
                                (aY.get(iParent).intValue()-aY.get(iWhere).intValue()+2)+"px'><tr><td></td></tr></table>";
                        sWrite = sWrite +"<table style='POSITION:absolute;LEFT:"+(aX.get(iWhere).intValue()-XmaxL+95)+"px;TOP:"+(aY.get(iParent).intValue()+30)+"px;"+
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:"+
                                (aX.get(iParent).intValue()-aX.get(iWhere).intValue()-95)+"px;HEIGHT:0px'><tr><td></td></tr></table>"; }
                }
            }
            // Pushed before the children are scanned and popped after, so aLine holds the chain
            // from the root down to this person.
            aLine.add(iWhere);
            // Every person whose father or mother field GeneralUtils.parentPerson matches to sMan
            // is tried, and the nested call filters by mark.
            for (iHow = 0; iHow < aMans.size(); iHow++) { // cycle all persons
                if (((GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(iHow))) > -1) ||
                    (GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(iHow))) > -1)) && aLine.indexOf(iHow) == -1)
                    sWrite = sWrite +LinkFather(GeneralValues.listMans.get(aMans.get(iHow).intValue()),iHow,iWhere);
            }
            aLine.remove(aLine.size() - 1);
        }
        return sWrite;
    }

    /**
     * Draws a cross-tree link from a parent (iParent) to a child (iNow) in a different tree. It
     * returns "" when the parent is not found, when the parent is excluded from the tree (-10 in
     * both parent slots), or when both already share a mark. It uses the static field i as its
     * loop index, so it overwrites that shared value.
     */
    public String LinkMother(int iParent, int iNow) {
        String sWrite = "";
        int iGap, iBottom, iTop;
        // Linear search; because each aMans entry equals its position, a parent index within range
        // is found at that same position.
        for (i = 0; i < aMans.size(); i++)
            if (aMans.get(i).intValue() == iParent)
                break; // нашли и вышли

        if (i == aMans.size())
            return ""; // not found

        if ((aFather.get(i) == -10) && (aMother.get(i) == -10))
            return ""; // не участвует в древе

        // A shared mark means one tree, whose lines LinkFather draws.
        if (aYes.get(iNow).intValue() == aYes.get(iParent).intValue()) return "";
        // iTop and iBottom order the two rows whatever sides the people are on.
        if (aY.get(iParent).intValue() > aY.get(iNow).intValue()) {
            iBottom = aY.get(iParent).intValue();
            iTop = aY.get(iNow).intValue();
        } else {
            iBottom = aY.get(iNow).intValue();
            iTop = aY.get(iParent).intValue();
        }
        // iGap is the vertical distance between the two rows plus one. Example: rows 105 and 295
        // give 191, which then sets the vertical line height with an offset of ±45 or ±49.
        iGap = iBottom - iTop + 1;

        // Type 0 first draws a 15 px stub at the parent's row + 35, on the box's outer side:
        // starting at x + 190 on the right, or ending at the box's x on the left.
        if (GeneralValues.typeDirectTree == 0) { // last тип древа вправо от искомого
                if (aX.get(iParent).intValue() > 0) {
                    sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 190) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                            "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (15) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                            "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (15) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }

                // Parent right, child left, parent row at or below the child's: the vertical at
                // parent x + 205, the stub's end, runs from 10 px above the child's row down to
                // the parent's row + 36. The horizontal at the child's row - 10 runs from the
                // child's x + 95 to that vertical.
                if ((aX.get(iParent).intValue() > 0) && (aX.get(iNow).intValue() < 0)) {
                    if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother over or at child
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else { // mother under child
                        // Parent row above the child's: the vertical starts at the stub and ends
                        // at the child's row - 9, just past the child's horizontal at row - 10.
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else if ((aX.get(iParent).intValue() < 0) && (aX.get(iNow).intValue() > 0)) {
                    // Parent left, child right: the vertical stands at the stub's outer end,
                    // parent x - 15, and the horizontal runs from there to the child's x + 95,
                    // width childX - parentX + 110.
                    if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) {     // mother over or at child
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else { // mother under child
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else if ((aX.get(iParent).intValue() > 0) && (aX.get(iNow).intValue() > 0)) { // both right
                    // Both right: the test is parentX + 110 >= childX, that is, whether the
                    // child's middle lies left of the vertical at parent x + 205. It only chooses
                    // where the horizontal starts so that its width stays positive; either way it
                    // spans child x + 95 to parent x + 205. Example: parent 150, child 470: the
                    // line runs from 355 to 565.
                    if ((aX.get(iParent).intValue() + 95) >= (aX.get(iNow).intValue() - 15)) { // line overdraw ch
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother over or at child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else { // mother under child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    } else {
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother over or at child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - 205 - aX.get(iParent).intValue() + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else { // mother under child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - 110 - aX.get(iParent).intValue()) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    }
                } else if ((aX.get(iParent).intValue() < 0) && (aX.get(iNow).intValue() < 0)) { // both left
                    // Both left: the test is parentX - 110 >= childX, that is, whether the child's
                    // middle lies left of the vertical at parent x - 15; the horizontal runs from
                    // child x + 95 to that vertical, or the other way round.
                    if (aX.get(iParent).intValue() - 15 >= aX.get(iNow).intValue() + 95) { // line overdraw ch
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother over or at child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() - aX.get(iNow).intValue() - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else { // mother under child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() - aX.get(iNow).intValue() - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    } else { // not overdraw bounders
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother over or at child
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() - 10) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    }
                }
        } else { // если типы древа 1,2
                if (aX.get(iParent).intValue() > 0) {
                    sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 190) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                            "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (15) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                            "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (15) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }

                // Types 1 and 2 use the same stub, but the child's horizontal lies below its
                // mirrored row, at + 80 or + 85, not 10 px above it. Example: child row 105,
                // parent row 295: iGap 191, and the vertical runs from 190 for 142 px to 332, 2 px
                // past the stub at 330.
                if ((aX.get(iParent).intValue() > 0) && (aX.get(iNow).intValue() < 0)) {
                    if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) { // mother under or at child
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 49) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else { // mother over child
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 46) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else if ((aX.get(iParent).intValue() < 0) && (aX.get(iNow).intValue() > 0)) {
                    // This branch tests > rather than >=, so equal rows take the second form, with
                    // the vertical from the stub down past the child's row + 80.
                    if (aY.get(iParent).intValue() > aY.get(iNow).intValue()) {
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 49) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else {
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 46) + "px'><tr><td></td></tr></table>";
                        sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else if ((aX.get(iParent).intValue() > 0) && (aX.get(iNow).intValue() > 0)) { // both right
                    // Same positive-width test as in type 0: either horizontal spans the child's x
                    // + 95 and the parent's x + 205.
                    if ((aX.get(iParent).intValue() + 95) >= (aX.get(iNow).intValue() - 15)) { // line overdraw ch
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 49) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 46) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() + 205 - aX.get(iNow).intValue() - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    } else {
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - 205 - aX.get(iParent).intValue() + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL + 205) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    }
                } else if ((aX.get(iParent).intValue() < 0) && (aX.get(iNow).intValue() < 0)) { // both left
                    // Same test as in type 0 for two left-side people: the horizontal spans the
                    // child's x + 95 and the parent's x - 15.
                    if (aX.get(iParent).intValue() - 15 >= aX.get(iNow).intValue() + 95) { // line overdraw ch
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() - aX.get(iNow).intValue() - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iNow).intValue() - XmaxL + 95) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iParent).intValue() - aX.get(iNow).intValue() - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    } else { // not overdraw bounders
                        if (aY.get(iParent).intValue() >= aY.get(iNow).intValue()) {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap - 50) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 85) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        } else {
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iParent).intValue() + 35) + "px;" +
                                    "BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + (iGap + 45) + "px'><tr><td></td></tr></table>";
                            sWrite = sWrite + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent).intValue() - XmaxL - 15) + "px;TOP:" + (aY.get(iNow).intValue() + 80) + "px;" +
                                    "BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + (aX.get(iNow).intValue() - aX.get(iParent).intValue() + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                        }
                    }
                }
        }
        return sWrite;
    }

    // ======== поиск по типу нисходящая ===================================
    public int ParentsAlls(int iAx, int iAy, String sMan, int iWhere, boolean side) {
        int iHow;
        if (aYes.get(iWhere).intValue() == Bougth) {
            aY.set(iWhere,iAy);
            aX.set(iWhere,iAx);
            // Extremes only grow: XmaxR and YmaxR on the right, XmaxL toward negative and YmaxL on
            // the left.
            if (side) {
                if (iAx > XmaxR) XmaxR = iAx;
                if (iAy > YmaxR) YmaxR = iAy;
            } else {
                if (iAx < XmaxL) XmaxL = iAx;
                if (iAy > YmaxL) YmaxL = iAy;
            }

            iHow = 0;
            aLine.add(iWhere);
            for (int u = 0; u < aMans.size(); u++) {
                // The shared static fields are read before any nested call in this pass of the
                // loop, so the nested calls overwriting them do not change this test.
                sFather = GeneralValues.listFather.get(aMans.get(u));
                sMother = GeneralValues.listMother.get(aMans.get(u));
                if ((GeneralUtils.parentPerson(sMan, sFather) > -1) || (GeneralUtils.parentPerson(sMan, sMother) > -1)) {
                    if (aYes.get(u).intValue() == Bougth && aLine.indexOf(u) == -1) {
                        // Example on the right, root at x 40: the first child goes to 150, its
                        // first child to 260, and 260 comes back; the root's second child then
                        // goes to 260 + 210 = 470.
                        if (side) {
                            if (iHow != 0)
                                iAx = iAx + 210;
                            else iAx = iAx + 110;
                            iAx = ParentsAlls(iAx, iAy + 95, GeneralValues.listMans.get(aMans.get(u)), u, side);
                        } else {
                            if (iHow != 0)
                                iAx = iAx - 210;
                            else iAx = iAx - 110;
                            iAx = ParentsAlls(iAx, iAy + 95, GeneralValues.listMans.get(aMans.get(u)), u, side);
                        }
                    }
                    // Counts every child found, marked or not, so a skipped first child still
                    // makes the next one use the 210 px step.
                    iHow++;
                }
            }
            aLine.remove(aLine.size() - 1);
        }
        return iAx;
    }

    /**
     * Gives the current mark to sMan and to every person whose father field names sMan, recursively,
     * following only the male line. A person already on the line is not entered again, so a cycle
     * in the father fields ends. Later marks overwrite earlier ones.
     */
    public void ParentsFather(String sMan, int iWhere) {
        // this for parent - dad only man
        int iHow;
        // Set before the scan, so it overwrites any earlier mark: a person reached from two male
        // roots ends with the later root's number.
        aYes.set(iWhere,Bougth); // Ok info exist
        aLine.add(iWhere);
        for (iHow = 0; iHow < aMans.size(); iHow++) { // cycle all parent's persons
            // Only the father field is followed; a child linked only through the mother field is
            // not reached from here.
            if (GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(iHow))) > -1 && aLine.indexOf(iHow) == -1) {
                ParentsFather(GeneralValues.listMans.get(aMans.get(iHow)),iHow);
                // here is the recursion
            }
        }
        aLine.remove(aLine.size() - 1);
    }


    /**
     * Spreads the current mark through both parent fields. sExcept is the sex of the person the
     * call came from: from a man (0) the person is entered and marked even over an earlier mark,
     * and from a woman (1) only if still unmarked. Each entered person passes its own sex on to
     * its children. Example: a male root's daughter is marked, but her child, already marked by
     * another tree, keeps that mark and is not entered.
     */
    public void ParentsFatherDau(String sMan, int iWhere, int sExcept) {
        // this for parent - dad only man
        int iHow;
        if ((sExcept == 0) || ((sExcept == 1) && (aYes.get(iWhere) == 0))) {
            sExcept = aSexs.get(iWhere);
            aYes.set(iWhere, Bougth);
            aLine.add(iWhere);
            for (iHow = 0; iHow < aMans.size(); iHow++) { // cycle all parent's persons
                if (((GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(iHow))) > -1) ||
                        (GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(iHow))) > -1)) && aLine.indexOf(iHow) == -1) {
                    ParentsFatherDau(GeneralValues.listMans.get(aMans.get(iHow)), iHow, sExcept);
                    // here is the recursion
                }
            }
            aLine.remove(aLine.size() - 1);
        }
    }

    /**
     * Marks sMan and, through mother fields only, her descendants, but only people still unmarked.
     * Bougth is at least 1 here and the mark is set before the scan, so a person met again fails
     * the test, which ends cycles without aLine. A root that already carries a mark is left alone
     * with its whole line.
     */
    public void ParentsMother(String sMan, int iWhere) {  // this for parent - mother (every one)
        int iHow;
        if (aYes.get(iWhere) < 1) { // Ok info exist
            aYes.set(iWhere, Bougth);
            for (iHow = 0; iHow < aMans.size(); iHow++) { // cycle all parent's persons
                if (GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(iHow))) > -1) {
                    ParentsMother(GeneralValues.listMans.get(aMans.get(iHow)), iHow);
                    // here is the recursion
                }
            }
        }
    }

    /**
     * Extends a female root's tree through both parent fields. Coming from a woman (sExcept 1), a
     * person is entered only if ParentsMother already gave it this tree's mark; coming from a man
     * (0), only if unmarked. So a son's children join the tree when no other tree claimed them.
     * The root call passes the root's own sex, 1, so the root must already carry this mark.
     */
    public void ParentsMotherSon(String sMan, int iWhere, int sExcept) {  // this for parent - mother (every er)
        int iHow;
        if (((sExcept == 1) && (aYes.get(iWhere) == Bougth)) || ((sExcept == 0) && (aYes.get(iWhere) == 0))) {
            sExcept = aSexs.get(iWhere);
            aYes.set(iWhere, Bougth);
            // Pushed before the child scan and popped after, so no one is entered twice along one
            // chain.
            aLine.add(iWhere);
            for (iHow = 0; iHow < aMans.size(); iHow++) { // cycle all parent's persons
                if (((GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(iHow))) > -1) ||
                        (GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(iHow))) > -1)) && aLine.indexOf(iHow) == -1) {
                    ParentsMotherSon(GeneralValues.listMans.get(aMans.get(iHow)), iHow, sExcept);
                    // here is the recursion
                }
            }
            aLine.remove(aLine.size() - 1);
        }
    }
}
