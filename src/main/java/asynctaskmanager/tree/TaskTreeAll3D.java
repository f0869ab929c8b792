/*
 * Checks the person lists held in GeneralValues, then draws them as an HTML page of absolutely
 * positioned boxes written to the file GeneralValues.fileTemp. onPreExecute builds the page header
 * and empties the working lists. doInBackground writes an error line per data problem and stops if
 * there are any. Otherwise it numbers branches from each root person, places each branch's
 * descendants left or right of the centre, optionally flips the page vertically, and writes one
 * box per placed person. All working state is in static fields shared by every method, and
 * recursion guards rely on aLine. onPostExecute publishes the page extents and saves the header to
 * preferences.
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
 * Progress strings go through publishProgress to an optional IProgressTracker, and the Boolean
 * result reaches onPostExecute only when the task was not cancelled.
 */
public final class TaskTreeAll3D extends AsyncTask<Void,String,Boolean> {

    /**
     * Receives progress text and completion. It is cleared after cancel or completion, and it can
     * be attached late through setProgressTracker.
     */
    private IProgressTracker mProgressTracker;
    /**
     * Holds the last progress text so that a tracker attached later is shown it at once.
     */
    private String mProgressMessage;
    protected final Resources mResources;

    /**
     * Static, so onPostExecute writes to the preferences passed to the most recent constructor.
     */
    private static SharedPreferences mSettings;

    /**
     * Stays null until onPostExecute runs; setProgressTracker treats a non-null value as the sign
     * that the task has finished.
     */
    private Boolean mResult;
    /**
     * Any failed check in the testing pass sets this, and when it is true the drawing passes are
     * skipped.
     */
    private static boolean testError;
    // Persons on the line being walked, so a person listed as his own ancestor ends the line
    // instead of recursing without end.
    private static ArrayList<Integer> aLine;
    /**
     * Each flag is false until the first root is placed on its side. The first root on a side sits
     * at that side's starting height, and each later root sits 95 px below the side's deepest
     * point.
     */
    private static boolean rightStarted,leftStarted;
    private static String s;
    /**
     * Page header built in onPreExecute. It is written to the file first, and it is also what
     * onPostExecute saves, without the drawn boxes.
     */
    private static String summary="";
    /**
     * Parallel per-person lists indexed like GeneralValues.listMans. aMans holds the row index
     * itself. aSexs holds 0 for male, 1 for female and -1 otherwise. aFather and aMother hold
     * GeneralUtils.iParentPerson results, or -10 for rows kept out of the tree. A row with -1 in
     * both parent lists is a root and starts a branch.
     */
    private static ArrayList<Integer> aMans, aSexs, aFather, aMother;
    /**
     * aX and aY hold each placed person's position before the XmaxL shift. aYes holds the branch
     * number the person belongs to; 0 means no branch, and such people are not drawn.
     */
    private static ArrayList<Integer> aX, aY, aYes;
    private static String sFather, sMother;
    /**
     * XmaxL is the smallest x on the left side and XmaxR the largest x on the right. YmaxL and
     * YmaxR are the deepest y on each side. cntL counts down and cntR counts up for each root
     * placed on that side. p is scratch space for the spouse cut.
     */
    private static int p, XmaxL, XmaxR, cntL, cntR, YmaxL, YmaxR, i;
    /**
     * delta is the x step between successive roots on one side, and LinWidth is the spacing per
     * root used to push x outward. old keeps the count of male roots so that the mother passes can
     * number on after them. Ht is the page height used to flip y.
     */
    private static int delta = 8, iXR, iXL, iYR, iYL, LinWidth = 3, old, Ht;
    /**
     * Number of the branch currently being marked, laid out or linked; methods compare aYes
     * against it to stay inside one branch.
     */
    private static int Bougth;
    /**
     * counter is the progress budget and pos the steps done; the percent shown is pos*100/counter.
     */
    private static long counter, pos;
    public static File f;
    /**
     * Stays open while doInBackground runs; everything after the header goes straight into it
     * rather than into summary.
     */
    public static FileWriter writer;

    /**
     * Keeps the resources for messages and stores the settings in the static mSettings, so the
     * starting message is ready before any tracker is attached.
     */
    public TaskTreeAll3D(Resources resources, SharedPreferences settings) {
        super ();
        mResources = resources;
        mSettings = settings;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Shows the latest message to the new tracker at once. If the task has already finished
     * (mResult is set), it also calls onComplete, so a tracker attached after the end is not left
     * waiting. Passing null detaches the current tracker.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            if(mResult!=null) {
                mProgressTracker.onComplete();
            }
        }
    }

    /**
     * Drops the tracker. AsyncTask does not run onPostExecute after a cancel, so no completion is
     * reported and no extents are published.
     */
    @Override
    protected void onCancelled() {
        mProgressTracker = null;
    }


    /**
     * Runs on the main thread for each publishProgress call; only the first string is used, and it
     * is kept for trackers attached later.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        mProgressMessage=values[0];
        if(mProgressTracker!=null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    /**
     * Runs on the main thread before doInBackground and replaces every working list. The lists are
     * static and would otherwise still hold rows from an earlier run. The div opened here is
     * closed by doInBackground only after a full drawing.
     */
    @Override
    protected void onPreExecute() {
        summary = GeneralUtils.Begin3DHTML();
        summary += "<div class=\"tree\" style=\"width:" + GeneralValues.screenWidth + "px;height:"+GeneralValues.screenHeight+"px;top:0px;\">";
        aMans = new ArrayList<>();
        aSexs = new ArrayList<>();
        aFather = new ArrayList<>();
        aMother = new ArrayList<>();
        aX = new ArrayList<>();
        aY = new ArrayList<>();
        aYes = new ArrayList<>();
        aLine = new ArrayList<>();
    }

    /**
     * Page extents and preferences are written only while a tracker is attached, and the tracker
     * is cleared afterwards either way.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        mResult = result;
        if(mProgressTracker!=null) {
            // maxX is the full width from the left margin to the right margin; for example, XmaxL
            // -270 and XmaxR 400 give 670. This replaces the maxX and maxY values the draw pass
            // set.
            GeneralValues.maxX = -XmaxL+XmaxR;
            if (YmaxL > YmaxR) {
                GeneralValues.maxY = YmaxL;
            } else {
                GeneralValues.maxY = YmaxR;
            }
            // save results
            SharedPreferences.Editor ed = mSettings.edit();
            ed.putString("HTML", summary);
            ed.commit();

            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    /**
     * Return values: true when GeneralValues.runDone is set, when the data check fails, when
     * writing fails, or after a full drawing; false when cancelled.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Two phases share one FileWriter. First, every row is checked and each problem is written
        // as an error line. Then up to eight passes over the rows build, mark, place, optionally
        // flip and draw the tree. Each loop checks runDone and isCancelled once per row, so a stop
        // takes effect at the next row. Any IOException ends the run with true after the toast,
        // which does nothing.
        try {
            //------- writer html file
            f=new File(GeneralValues.fileTemp);
            // The file starts empty, and the header from onPreExecute becomes its first content.
            if(f.exists()) f.delete();
            writer = new FileWriter(new File(GeneralValues.fileTemp));
            writer.append(summary);
            // These additions are overwritten before the drawing phase; the checking loop computes
            // its own percent from i.
            if(GeneralValues.treeAllMother) counter=counter+GeneralValues.listMans.size();
            if(GeneralValues.treeAllFather) counter=counter+GeneralValues.listMans.size();
            if(GeneralValues.treeAllTree) counter=counter+GeneralValues.listMans.size();
            //------- testing
            testError=false;
            // Holds the names seen so far. indexOf uses equals, so names that differ only in case
            // are not reported as duplicates, while isPerson matches parent names ignoring case.
            ArrayList<String> aTesting=new ArrayList<>();
            for (int i=0;i< GeneralValues.listMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                // Share of rows checked so far; for example, row 50 of 200 gives 25.
                int percent = i * 100 / GeneralValues.listMans.size();
                publishProgress(mResources.getString(R.string.task_testing, percent));
                if(aTesting.indexOf(GeneralValues.listMans.get(i))==-1) aTesting.add(GeneralValues.listMans.get(i));
                else {
                    // Each error line is the person's name followed by the message in bold, the
                    // offending value and ???. One person can add several lines.
                    writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err0) + " - " + GeneralValues.listMans.get(i) + " <i>???</i></b><br>");
                    testError=true;
                }
                // The empty statement is the accepted case: gender must match the male or the
                // female string, ignoring case, and anything else, blank included, is reported.
                if (GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))||GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female)));
                else {
                    writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.field_gender) + " " + GeneralValues.listGender.get(i) + " <i>???</i></b><br>");
                    testError=true;
                }
                sFather = GeneralValues.listFather.get(i);
                if (sFather.trim().length() > 0) {
                    // A parent field may list several names separated by ':', and each one must be
                    // a listed person. Blank pieces pass because isPerson accepts blanks, and the
                    // whole field is reported once for each bad piece.
                    String[] ss = sFather.split("\\:");
                    for (int j = 0; j < ss.length; j++)
                        if (!isPerson(ss[j])){
                            // This report goes to the file like the others, so the error page
                            // lists it.
                            writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listFather.get(i) + " <i>???</i></b><br>");
                            testError=true;
                        }
                }
                sMother = GeneralValues.listMother.get(i);
                if (sMother.trim().length() > 0) {
                    String[] ss = sMother.split("\\:");
                    for (int j = 0; j < ss.length; j++)
                        if (!isPerson(ss[j])){
                            // The mother field follows the same rules and reports with the same
                            // message as the father field.
                            writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listMother.get(i) + " <i>???</i></b><br>");
                            testError=true;
                        }

                }
                // Each spouse entry is normalised with newRzdChar and cut at its first rzd3, so
                // only the part before that separator is compared. The same spouse twice for one
                // person is an error.
                if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
                    ArrayList<String> spouseNames=new ArrayList<>();
                    String[] ss = GeneralValues.listSpouse.get(i).split("\\:");
                    for (int j=0;j<ss.length;j++) {
                        ss[j] = GeneralUtils.newRzdChar(ss[j]);
                        p = ss[j].indexOf(GeneralConst.rzd3);
                        if (p != -1)
                            ss[j] = ss[j].substring(0, p);
                     }
                    for (int j=0;j<ss.length;j++) {
                        if (spouseNames.indexOf(ss[j])!=-1) {
                            writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err4) + " - " + ss[j] + " <i>???</i></b><br>");
                            testError=true;
                        } else {
                            spouseNames.add(ss[j]);
                        }
                    }
                    spouseNames.clear();
                }
            }
            aTesting.clear();
            // With any error the page is only the error list: the footer is added, the file is
            // closed, and true is returned without drawing.
            if (testError) {
                // add footer to html file
                writer.append("</body></html>");
                writer.flush();
                writer.close();
                return true;
            }
            //------- create 3d tree
            counter=GeneralValues.listMans.size()*11;
            if(GeneralValues.treeAllMother) counter++;
            if(GeneralValues.treeAllFather) counter++;
            if(GeneralValues.treeAllTree) counter++;
            pos=0;
            // Build pass. It adds one entry per row to each parallel list, so index i refers to
            // the same person everywhere afterwards.
            for (int i=0;i<GeneralValues.listMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                aMans.add(i);
                if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) aSexs.add(0); //man
                else if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) aSexs.add(1); //woman
                else aSexs.add(-1);
                // With treeGender 0, every named row takes its parent lookups. With 1 or 2, only
                // parentless males or parentless females keep them, and all other rows get -10 and
                // can never become roots. A blank name also gets -10.
                if (GeneralValues.listMans.get(i).trim().length() > 0) {
                    if (GeneralValues.treeGender==0) {
                        aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
                        aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
                    } else if(GeneralValues.treeGender==1) {
                        if(GeneralValues.listFather.get(i).trim().length() == 0&&GeneralValues.listMother.get(i).trim().length() == 0&&GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
                            aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
                            aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
                        } else {
                            aFather.add(-10);
                            aMother.add(-10);
                        }
                    } else if(GeneralValues.treeGender==2) {
                        if(GeneralValues.listFather.get(i).trim().length() == 0&&GeneralValues.listMother.get(i).trim().length() == 0&&GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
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
                // Positions start at 0, and branch 0 means the person is not yet in any branch.
                aX.add(0); aY.add(0); aYes.add(0);
            }
            // Pass over male roots. Numbering starts at 1, and ParentsFather tags each root's line
            // of sons with that number.
            Bougth = 0;
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                if (aFather.get(i) == -1 && aMother.get(i) == -1 && aSexs.get(i) == 0) {
                    Bougth++;
                    ParentsFather(GeneralValues.listMans.get(aMans.get(i)), i);
                }
            }
            // Same roots in the same order, so each gets its number again. ParentsFatherDau then
            // widens each branch through mother fields as well.
            Bougth = 0;
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                if (aFather.get(i) == -1 && aMother.get(i) == -1 && aSexs.get(i) == 0) {
                    Bougth++;
                    ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i));
                }
            }
            // Female roots continue the numbering after the male ones; for example, with 3 male
            // roots the first female root gets 4.
            old = Bougth;
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                if (aFather.get(i) == -1 && aMother.get(i) == -1 && aSexs.get(i) == 1) {
                    Bougth++;
                    ParentsMother(GeneralValues.listMans.get(aMans.get(i)), i);
                }
            }
            // Resets to the count saved before the mother pass, so each female root gets the same
            // number again for ParentsMotherSon.
            Bougth = old;
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                if (aFather.get(i) == -1 && aMother.get(i) == -1 && aSexs.get(i) == 1) {
                    Bougth++;
                    ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i));
                }
            }
            // Both sides start at y 10 and x 0, and the extents grow as people are placed.
            XmaxL = 0;
            YmaxL = 10;
            XmaxR = 0;
            YmaxR = 10;
            cntL = 0;
            cntR = 0;
            rightStarted = false;
            leftStarted = false;
            // Roots alternate sides starting on the left, so in row order the 1st, 3rd and 5th
            // roots go left and the 2nd and 4th go right.
            boolean right = false;
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                // Every root takes part here, whatever its sex. A root of unknown sex has aYes 0,
                // so it and its unmarked descendants are placed with branch 0. They widen the
                // extents, but the draw pass skips them.
                if (aFather.get(i) == -1 && aMother.get(i) == -1) {
                    // ParentsAlls places only people whose aYes equals this root's own branch
                    // number.
                    Bougth = aYes.get(i);
                    if (right) {
                        if (rightStarted) iYR = YmaxR + 95;
                        else {
                            iYR = YmaxR;
                            rightStarted = true;
                        }
                        // For example, cntR 0 gives x 40 and the second right root gets 48. The
                        // first left root gets -230 and the next -238, because cntL counts down.
                        iXR = cntR * delta + 40;
                        iXR = ParentsAlls(iXR, iYR, GeneralValues.listMans.get(aMans.get(i)), i, right);
                        cntR++;
                        right = false;
                    } else {
                        if (leftStarted) iYL = YmaxL + 95;
                        else {
                            iYL = YmaxL;
                            leftStarted = true;
                        }
                        iXL = cntL * delta - 230;
                        iXL = ParentsAlls(iXL, iYL, GeneralValues.listMans.get(aMans.get(i)), i, right);
                        cntL--;
                        right = true;
                    }
                }
            }
            // Ht is the deepest point plus 5; then each side is widened by a 40 px margin.
            if (YmaxL > YmaxR) Ht = YmaxL + 5;
            else   Ht = YmaxR + 5;
            XmaxR = XmaxR + 40; XmaxL = XmaxL - 40;
            //------- reverse y if needed
            if (GeneralValues.typeDirectTree!=0) {
                for (int i=0;i<aMans.size();i++) {
                    if (GeneralValues.runDone) return true;
                    if (isCancelled()) return false;
                    pos++;
                    publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                    // Flips placed people vertically; for example, Ht 205 turns y 10 into 195.
                    if (aYes.get(i) != 0) aY.set(i,Ht-aY.get(i));
                    // Pushes x outward by 3 px per root on that side: right by cntR*3, and left by
                    // cntL*3 with cntL at most 0. The second test cannot catch a row the first one
                    // shifted, because adding a non-negative amount keeps x at 0 or above.
                    if(aX.get(i) >= 0) aX.set(i, aX.get(i)+LinWidth*cntR);
                    if(aX.get(i) <  0) aX.set(i, aX.get(i)+LinWidth*cntL);
                }
            }
            //------- draw 3d tree - Left and Right loops
            for (int i=0;i<aMans.size();i++) {
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;
                pos++;
                publishProgress(mResources.getString(R.string.task_working, (int)(pos*100/counter)));
                // Only people with a branch are drawn. Subtracting XmaxL moves the page right so
                // that the leftmost box lands at x 40; for example, with XmaxL -270 a box at -230
                // lands at 40.
                if (aYes.get(i) != 0) {
                    writer.append(GeneralUtils.Draw3DHMen(aMans.get(i), aX.get(i)-XmaxL, aY.get(i), GeneralValues.listMans.get(aMans.get(i)), GeneralValues.listBirth.get(aMans.get(i)), GeneralValues.listDeath.get(aMans.get(i)), aSexs.get(i), aYes.get(i)));
                    // Running maxima of the drawn coordinates; onPostExecute later replaces them
                    // with the side extents.
                    if(aX.get(i)-XmaxL>GeneralValues.maxX)
                        GeneralValues.maxX=aX.get(i)-XmaxL;
                    if(aY.get(i)>GeneralValues.maxY)
                        GeneralValues.maxY=aY.get(i);
                }
            }
            // Closes the div opened in onPreExecute and then the page.
            writer.append("</div>");
            writer.append("</body></html>");
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            // toast returns at once, so nothing is shown, and the result is still true.
            toast(mResources.getString(R.string.msg_unable_save_file));
            return true;
        }

        return true;
    }



    /**
     * Returns at once, so any message passed here is discarded.
     */
    public void toast(String s) {
        return;
    }

    /**
     * Runs a linear, case-insensitive search of listMans. A blank name counts as found, so empty
     * pieces of a ':' list are never reported.
     */
    public boolean isPerson(String name) {
        int i;
        if (name.trim().length()>0) {
            for (i = 0; i < GeneralValues.listMans.size(); i++) {
                if(GeneralValues.listMans.get(i).equalsIgnoreCase(name))
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Places one person and, recursively, their descendants in the same branch, and returns the
     * farthest x used so the next sibling starts beyond it. A person outside branch Bougth is left
     * untouched and iX is returned unchanged. Children sit one row lower, at y+95. The first
     * matching child moves 110 px outward and each later one 210 px from the x returned so far.
     * For example, a right root at x 40, y 10 with two childless children places them at 150 and
     * 360, both at y 105, and returns 360.
     */
    public int ParentsAlls(int iX, int iY, String sName, int iMan, boolean right) {
        if (aYes.get(iMan) != Bougth) return iX;
        aY.set(iMan, iY);
        aX.set(iMan, iX);
        // Only the extent of the side being laid out is widened.
        if (right) {
            if (iX > XmaxR) XmaxR = iX;
            if (iY > YmaxR) YmaxR = iY;
        } else {
            if (iX < XmaxL) XmaxL = iX;
            if (iY > YmaxL) YmaxL = iY;
        }
        int iCnt = 0;
        // Pushed before the children are visited and popped after, so aLine always holds the
        // current path from the root.
        aLine.add(iMan);
        for (int j=0;j<aMans.size();j++) {
            sFather = GeneralValues.listFather.get(aMans.get(j));
            sMother = GeneralValues.listMother.get(aMans.get(j));
            // Both parent fields are tested through parentPerson, so a child is reached through
            // either parent.
            if (GeneralUtils.parentPerson(sName, sFather) > -1 || GeneralUtils.parentPerson(sName, sMother) > -1) {
                if (aYes.get(j) == Bougth && aLine.indexOf(j) == -1) {
                    if (right) {
                        if (iCnt != 0) iX = iX + 210;
                        else iX = iX + 110;
                        iX = ParentsAlls(iX, iY + 95, GeneralValues.listMans.get(aMans.get(j)), j, right);
                    } else {
                        if (iCnt != 0) iX = iX - 210;
                        else iX = iX - 110;
                        iX = ParentsAlls(iX, iY + 95, GeneralValues.listMans.get(aMans.get(j)), j, right);
                    }
                }
                // Counts every child whose field names this person, including skipped ones, so a
                // skipped first child still makes the next child step 210 px.
                iCnt++;
            }
        }
        aLine.remove(aLine.size() - 1);
        return iX;
    }

    /**
     * Builds connector HTML for one person from two zero-size tables, each drawing a single 2pt
     * border line. A vertical rail runs at x LinWidth*cnt - XmaxL, and a horizontal arm joins that
     * rail to the person's box. In the normal direction the rail runs from the top of the page
     * down to y+30, where the arm lies. When flipped, the rail starts at y+40 and runs down to
     * Ht+80. For a right-side person the arm starts at the rail; for a left-side person it starts
     * 192 px right of x (193 when flipped) and ends at the rail.
     */
    public String LinkTree(int iMan, int cnt) {
        String s = "";
        if (GeneralValues.typeDirectTree==0) {
            if (aX.get(iMan) > 0) {
                s = s + "<table style='POSITION:absolute;LEFT:" + (LinWidth*cnt - XmaxL) + "px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                s = s + (aY.get(iMan) + 30) + "px'><tr><td></td></tr></table>";
                s = s + "<table style='POSITION:absolute;LEFT:";
                s = s + (LinWidth*cnt - XmaxL + 1) + "px;TOP:" + (aY.get(iMan) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + (aX.get(iMan) - LinWidth*cnt + 1) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                s = s + "<table style='POSITION:absolute;LEFT:" + (LinWidth*cnt - XmaxL) + "px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                s = s + (aY.get(iMan) + 30) + "px'><tr><td></td></tr></table>";
                s = s + "<table style='POSITION:absolute;LEFT:";
                s = s + (aX.get(iMan) - XmaxL + 192) + "px;TOP:" + (aY.get(iMan) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + (LinWidth*cnt - aX.get(iMan) - 191) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
        } else {
            if (aX.get(iMan) > 0) {
                s = s + "<table style='POSITION:absolute;LEFT:" + (LinWidth * cnt - XmaxL) + "px;TOP:" + (aY.get(iMan) + 40) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                s = s + (Ht - aY.get(iMan) + 40) + "px'><tr><td></td></tr></table>";
                s = s + "<table style='POSITION:absolute;LEFT:";
                s = s + (LinWidth*cnt - XmaxL + 2) + "px;TOP:" + (aY.get(iMan) + 40) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + (aX.get(iMan) - LinWidth*cnt + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                s = s + "<table style='POSITION:absolute;LEFT:" + (LinWidth*cnt - XmaxL) + "px;TOP:" + (aY.get(iMan) + 40) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                s = s + (Ht - aY.get(iMan) + 40) + "px'><tr><td></td></tr></table>";
                s = s + "<table style='POSITION:absolute;LEFT:";
                s = s + (aX.get(iMan) - XmaxL + 193) + "px;TOP:" + (aY.get(iMan) + 40) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + (LinWidth*cnt - aX.get(iMan) - 193) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
        }
        return s;
    }

    /**
     * For a person in branch Bougth who is not a root, returns elbow lines joining them to row
     * iChild. It then appends the same for every row whose father or mother field equals sMan,
     * ignoring case, passing this person as that row's iChild. Roots draw nothing but still
     * recurse. People outside the branch return empty and end the descent. Because the whole field
     * must equal sMan, a ':' list that names sMan does not match.
     */
    public String LinkFather(String sMan, int iMan, int iChild) {
        String s="";
        if (aYes.get(iMan) != Bougth) return s;
        if (aFather.get(iMan) != -1 || aMother.get(iMan) != -1) {
            if (GeneralValues.typeDirectTree==0) {
                if (aX.get(iChild) > 0) {
                    // The vertical runs 95 px right of the person's x, from the child's y+30 down
                    // to the person's y+25. For example, child y 10 and person y 105 give a top of
                    // 40 and a height of 90. The arm lies at the child's y+30.
                    s = s + "<table style='POSITION:absolute;LEFT:" + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    s = s + (aY.get(iMan) - aY.get(iChild) - 5) + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 190) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    s = s + "<table style='POSITION:absolute;LEFT:" + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    s = s + (aY.get(iMan) - aY.get(iChild) - 5) + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iChild) - aX.get(iMan) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }
            } else {
                if (aX.get(iChild) > 0) {
                    // In the flipped layout the vertical starts at the person's y+30 and is the y
                    // gap plus 2 long, so it meets the arm at the child's y+30.
                    s = s + "<table style='POSITION:absolute;LEFT:" + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iMan) + 30) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    s = s + (aY.get(iChild) - aY.get(iMan) + 2) + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 190) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    s = s + "<table style='POSITION:absolute;LEFT:" + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iMan) + 30) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    s = s + (aY.get(iChild) - aY.get(iMan) + 2) + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 30) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iChild) - aX.get(iMan) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }
            }
        }
        int i;
        // aLine blocks any row already on the current path, so a cycle of names ends instead of
        // recursing.
        aLine.add(iMan);
        for (i=0;i<aMans.size();i++) {
            if(((GeneralValues.listFather.get(aMans.get(i)).equalsIgnoreCase(sMan))
                    || (GeneralValues.listMother.get(aMans.get(i)).equalsIgnoreCase(sMan))) && aLine.indexOf(i) == -1)
                s = s + LinkFather(GeneralValues.listMans.get(aMans.get(i)), i, iMan);
        }
        aLine.remove(aLine.size() - 1);
        return s;
    }

    /**
     * Draws a link between two people in different branches. First comes a 15 px stub beside
     * iMan's box at its y+35, then a vertical and a horizontal chosen by which side of the centre
     * each person lies on. It returns empty when iMan is not a row, when that row is kept out of
     * the tree (-10 in both parent lists), or when both people share a branch. If either x is
     * exactly 0, only the stub is drawn.
     */
    public String LinkMother(int iMan, int iChild) {
        int i, y1, y2, iX, iW, iY;
        String s = "";
        // aMans holds each row's own index, so the loop stops with i equal to iMan when that row
        // exists.
        for (i=0;i<aMans.size();i++) if(aMans.get(i) == iMan) break;
        if (i == aMans.size()) return (s);
        if(aFather.get(i) == -10 && aMother.get(i) == -10) return s;
        if (aYes.get(iChild) == aYes.get(iMan)) return (s);
        // iY is the vertical gap plus 1. The branches below lengthen or shorten it by about 45 so
        // that it reaches from the stub to the horizontal line.
        if (aY.get(iMan) > aY.get(iChild)) { y1 = aY.get(iMan); y2 = aY.get(iChild); }
        else { y1 = aY.get(iChild); y2 = aY.get(iMan); }
        iY = y1 - y2 + 1;
        if (GeneralValues.typeDirectTree==0) {
            if (aX.get(iMan) > 0) {
                iX = aX.get(iMan) - XmaxL + 190;
                iW = 15;
                s = s + "<table style='POSITION:absolute;LEFT:" + iX + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + iW + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                iX = aX.get(iMan) - XmaxL - 15;
                iW = 15;
                s = s + "<table style='POSITION:absolute;LEFT:" + iX + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + iW + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
            // For example, take iMan on the right at x 40, y 105 and iChild on the left at x -230,
            // y 10. The vertical runs at 245 - XmaxL from y 0 for 141 px, beside the stub at y
            // 140. The horizontal lies at y 0 and runs 380 px from -135 - XmaxL to that same x.
            if (aX.get(iMan) > 0 && aX.get(iChild) < 0) {
                if (aY.get(iMan) >= aY.get(iChild)) {
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    iY = iY + 45;
                    s = s + iY + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    iY = iY - 45;
                    s = s + iY + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }
            } else {
                if (aX.get(iMan) < 0 && aX.get(iChild) > 0) {
                    if (aY.get(iMan) >= aY.get(iChild)) {
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                        iY = iY + 45;
                        s = s + iY + "px'><tr><td></td></tr></table>";
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                        s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else {
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                        iY = iY - 45;
                        s = s + iY + "px'><tr><td></td></tr></table>";
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                        s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else {
                    if (aX.get(iMan) > 0 && aX.get(iChild) > 0) {
                        // Both people are on the right. Either way the horizontal spans the stub
                        // end (man x+205) and the child's x+95. The test only decides whether the
                        // line is drawn from the child's end or from the stub's end.
                        if (aX.get(iMan) + 95 >= aX.get(iChild) - 15) {
                            if (aY.get(iMan) >= aY.get(iChild)) {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY + 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            } else {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY - 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            }
                        } else {
                            if (aY.get(iMan) >= aY.get(iChild)) {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY + 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iChild) - 205 - aX.get(iMan) + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            } else {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY - 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iChild) - 110 - aX.get(iMan)) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            }
                        }
                    } else {
                        if (aX.get(iMan) < 0 && aX.get(iChild) < 0) {
                            // Both people are on the left. The horizontal spans the stub end (man
                            // x-15) and the child's x+95. When the child lies farther left it
                            // starts at the child's end, otherwise at the stub's end.
                            if (aX.get(iMan) - 15 >= aX.get(iChild) + 95) {
                                if (aY.get(iMan) >= aY.get(iChild)) {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY + 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iMan) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                } else {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY - 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iMan) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                }
                            } else {
                                if (aY.get(iMan) >= aY.get(iChild)) {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY + 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                } else {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY - 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) - 10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The flipped layout keeps the same stub and side cases, but the horizontal lies at
            // the child's y+80 or y+85 instead of y-10. The vertical's length is adjusted by 45 to
            // 50 to match.
            if (aX.get(iMan) > 0) {
                iX = aX.get(iMan) - XmaxL + 190;
                iW = 15;
                s = s + "<table style='POSITION:absolute;LEFT:" + iX + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + iW + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            } else {
                iX = aX.get(iMan) - XmaxL - 15;
                iW = 15;
                s = s + "<table style='POSITION:absolute;LEFT:" + iX + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                s = s + iW + "px;HEIGHT:0px'><tr><td></td></tr></table>";
            }
            if (aX.get(iMan) > 0 && aX.get(iChild) < 0) {
                if (aY.get(iMan) >= aY.get(iChild)) {
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    iY = iY - 49;
                    s = s + iY + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                } else {
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                    iY = iY + 46;
                    s = s + iY + "px'><tr><td></td></tr></table>";
                    s = s + "<table style='POSITION:absolute;LEFT:";
                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                    s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                }
            } else {
                if (aX.get(iMan) < 0 && aX.get(iChild) > 0) {
                    if (aY.get(iMan) > aY.get(iChild)) {
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                        iY = iY - 49;
                        s = s + iY + "px'><tr><td></td></tr></table>";
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                        s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    } else {
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                        iY = iY + 46;
                        s = s + iY + "px'><tr><td></td></tr></table>";
                        s = s + "<table style='POSITION:absolute;LEFT:";
                        s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                        s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                    }
                } else {
                    if (aX.get(iMan) > 0 && aX.get(iChild) > 0) {
                        if (aX.get(iMan) + 95 >= aX.get(iChild) - 15) {
                            if (aY.get(iMan) >= aY.get(iChild)) {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY - 49;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            } else {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY + 46;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iMan) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            }
                        } else {
                            if (aY.get(iMan) >= aY.get(iChild)) {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY - 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iChild) - 205 - aX.get(iMan) + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            } else {
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                iY = iY + 45;
                                s = s + iY + "px'><tr><td></td></tr></table>";
                                s = s + "<table style='POSITION:absolute;LEFT:";
                                s = s + (aX.get(iMan) - XmaxL + 205) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                s = s + (aX.get(iChild) - aX.get(iMan) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                            }
                        }
                    } else {
                        if (aX.get(iMan) < 0 && aX.get(iChild) < 0) {
                            if (aX.get(iMan) - 15 >= aX.get(iChild) + 95) {
                                if (aY.get(iMan) >= aY.get(iChild)) {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY - 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iMan) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                } else {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY + 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iMan) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                }
                            } else {
                                if (aY.get(iMan) >= aY.get(iChild)) {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY - 50;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 85) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                } else {
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iMan) + 35) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
                                    iY = iY + 45;
                                    s = s + iY + "px'><tr><td></td></tr></table>";
                                    s = s + "<table style='POSITION:absolute;LEFT:";
                                    s = s + (aX.get(iMan) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild) + 80) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
                                    s = s + (aX.get(iChild) - aX.get(iMan) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
                                }
                            }
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Marks sMan's row with the current branch number, then recurses into every person whose
     * father field names sMan, ignoring case, also within a ":" list.
     */
    public void ParentsFather(String sMan, int iMan) {
        int i;
        // Marking comes before recursion. A person reached from two male roots ends with the later
        // root's number, because the set is unconditional.
        aYes.set(iMan, Bougth);
        aLine.add(iMan);
        for(i=0;i<aMans.size();i++) {
            if (GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(i))) > -1 && aLine.indexOf(i) == -1)
                ParentsFather(GeneralValues.listMans.get(aMans.get(i)), i);
        }
        aLine.remove(aLine.size() - 1);
    }

    /**
     * Claims iMan for branch Bougth and descends through both parent fields, passing each child
     * this person's own sex. Because && binds tighter than ||, a person reached from a man (iSex
     * 0) is always claimed, even over an earlier mark. A person reached from a woman (iSex 1) is
     * claimed only if unmarked. A person reached from someone of unknown sex (-1) is never
     * claimed. The root call passes 0, so the root always enters.
     */
    public void ParentsFatherDau(String sMan, int iMan, int iSex) {
        int i, iSexD;
        if (iSex == 0 || iSex == 1 && aYes.get(iMan) == 0) {
            iSexD = aSexs.get(iMan);
            aYes.set(iMan, Bougth);
            aLine.add(iMan);
            for(i=0;i<aMans.size();i++) {
                if ((GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(i))) > -1
                        || GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(i))) > -1) && aLine.indexOf(i) == -1)
                    ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)), i, iSexD);
            }
            aLine.remove(aLine.size() - 1);
        }
    }

    /**
     * Tags unmarked people along the female line, following mother fields only. Bougth is at least
     * 1 here, so once tagged a person fails aYes < 1 and is not entered again. This also ends name
     * cycles without aLine. People already in a male branch are skipped, and so are their
     * daughters' lines.
     */
    public void ParentsMother(String sMan, int iMan) {
        int i;
        if (aYes.get(iMan) < 1) {
            aYes.set(iMan, Bougth);
            for (i=0;i<aMans.size();i++) {
                if (GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(i))) > -1)
                    ParentsMother(GeneralValues.listMans.get(aMans.get(i)), i);
            }
        }
    }

    /**
     * Widens a female root's branch through both parent fields. A person reached from a woman is
     * entered only if ParentsMother already tagged them with this Bougth. A person reached from a
     * man is entered only if still unmarked. The root passes 1 and enters when it carries its own
     * number. Each entered person passes their own sex to their children, and aLine stops cycles.
     */
    public void ParentsMotherSon(String sMan, int iMan, int iSex) {
        int i, iSexD;
        if (iSex == 1 && aYes.get(iMan) == Bougth || iSex == 0 && aYes.get(iMan) == 0) {
            iSexD = aSexs.get(iMan);
            aYes.set(iMan, Bougth);
            aLine.add(iMan);
            for(i=0;i<aMans.size();i++) {
                if ((GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(aMans.get(i))) > -1
                        || GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(aMans.get(i))) > -1) && aLine.indexOf(i) == -1)
                    ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)), i, iSexD);
            }
            aLine.remove(aLine.size() - 1);
        }
    }

}
