/*
 * Exports the in-memory family tree, held in GeneralValues' parallel per-person lists, to a GEDCOM
 * text file on a background AsyncTask. doInBackground first builds family records in the static
 * pfam_ lists: one for each distinct father/mother pair and one for each spouse pair. It then
 * writes the header, an INDI record per person, a FAM record per family, a NOTE record for each
 * person who has a text file, and the trailer, in that order. Progress messages and completion go
 * to an optional IProgressTracker, which can be attached at any time. Working state lives in
 * static fields shared by every instance.
 */
package asynctaskmanager.gedcom;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Runs with no input parameters and publishes String progress messages. It returns true when the
 * whole file was written, and false on cancellation or any exception.
 */
public final class TaskGedExp extends AsyncTask<Void, String, Boolean> {

    /**
     * Receives progress and completion callbacks. It is null while nothing is attached and is
     * cleared after completion or cancellation.
     */
    private IProgressTracker mProgressTracker;
    /**
     * Last message published, kept so a tracker attached later is shown the current state at once.
     */
    private String mProgressMessage;

    /**
     * Loop index shared by the family scans; being static, its value carries between loops and
     * across instances.
     */
    private static int idx;
    /**
     * Null until onPostExecute runs; a non-null value tells setProgressTracker that the task has
     * already finished.
     */
    private Boolean mResult;
    /**
     * Match flag, reset before each duplicate or marriage search and read right after it.
     */
    private static boolean found;

    /**
     * Scratch strings for the field being parsed. sWeddin and sPlacew end up holding the date and
     * place parts of the spouse entry that matched, which the MARR block then writes.
     */
    private static String sMother;
    private static String sFather;
    private static String sSpouse;
    private static String sWeddin;
    private static String sPlacew;
    private static String spouseName;

    /**
     * Row indexes into the GeneralValues lists, with -1 meaning no person found. personId also
     * serves as the family index in the FAM pass, and sex holds the 0/1/-1 code from SexPerson.
     */
    private static int personId;
    private static int fatherId;
    private static int motherId;
    private static int spouseId;
    private static int sex;
    private static int scan;

    public static ArrayList<Integer> indi_id = null;
    public static ArrayList<Integer> indi_indi = null;
    public static ArrayList<Integer> indi_famc = null;
    public static ArrayList<Integer> indi_fams = null;
    public static ArrayList<Integer> indi_note = null;

    /**
     * Parallel family table: position i in every pfam_ list describes one family, so any add or
     * remove must touch all six lists together. Parent-pair families keep wife and husband at -1,
     * while spouse-pair families keep father and mother at -1; later passes tell the two kinds
     * apart this way. pfam_id holds the number written after F.
     */
    public static ArrayList<Integer> pfam_id = null;
    public static ArrayList<Integer> pfam_father = null;
    public static ArrayList<Integer> pfam_mother = null;
    public static ArrayList<Integer> pfam_childr = null;
    public static ArrayList<Integer> pfam_wife = null;
    public static ArrayList<Integer> pfam_husband = null;

    /**
     * Parallel pairs of family id and child row index, filled in the INDI pass and read in the FAM
     * pass to produce CHIL lines.
     */
    public static ArrayList<Integer> pchi_id = null;
    public static ArrayList<Integer> pchi_childr = null;

    protected final Resources mResources;

    /**
     * Full path of the output file; an existing file at that path is deleted before writing.
     */
    private String destFile;
    /**
     * Progress counters: total is five steps per person, and progress grows by one per loop
     * iteration across all passes.
     */
    private static long total;
    private static long progress;
    /**
     * Path of the note text file or photo whose existence is being checked.
     */
    private static String filePath;

    /**
     * Stores the resources used for every message and for the localized gender strings. It also
     * prepares the starting message, so a tracker attached before the first update has something
     * to show.
     */
    public TaskGedExp(Resources resources, String destFile) {
        this.mResources = resources;
        this.destFile = destFile;

        mProgressMessage = this.mResources.getString(R.string.task_starting);
    }

    /**
     * Attaches or replaces the tracker and immediately replays the current message. If
     * onPostExecute has already run, it also reports completion, so a tracker attached after the
     * task finished still gets onComplete. Passing null detaches.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        this.mProgressTracker = progressTracker;

        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
                this.mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is used; it becomes the message replayed to any tracker attached
        // later.
        this.mProgressMessage = values[0];
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressMessage);
        }
    }

    @Override
    protected void onPreExecute() {

        indi_id = new ArrayList<>();
        indi_indi = new ArrayList<>();
        indi_famc = new ArrayList<>();
        indi_fams = new ArrayList<>();
        indi_note = new ArrayList<>();

        pfam_id = new ArrayList<>();
        pfam_father = new ArrayList<>();
        pfam_mother = new ArrayList<>();
        pfam_childr = new ArrayList<>();
        pfam_wife = new ArrayList<>();
        pfam_husband = new ArrayList<>();

        pchi_id = new ArrayList<>();
        pchi_childr = new ArrayList<>();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Records the result before notifying and then detaches the tracker. A tracker attached
        // later learns of completion through setProgressTracker.
        this.mResult = result;

        if (this.mProgressTracker != null) {
            this.mProgressTracker.onComplete();
        }

        this.mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Any exception while building or writing ends the export with false, after the error
        // message is passed to toast.
        try {
            // Удаляем файл с расширением GED, если существует такой одноименный
            File file = new File(destFile);
            if (file.exists()) {
                file.delete();
            }

            FileWriter writer = new FileWriter(new File(destFile));

            // 0 HEAD
            writer.append("0 HEAD\n");
            // 1 SOUR FamilyTree
            writer.append("1 SOUR FamilyTree\n");
            // 2 VERS Android
            writer.append("2 VERS Android\n");
            // 1 DEST FamilyTree
            writer.append("1 DEST FamilyTree\n");
            // 1 DATE DD MMM YYYY
            writer.append("1 DATE DD MMM YYYY\n");
            // 1 CHAR UTF8
            writer.append("1 CHAR UTF8\n");
            // 1 GEDC
            writer.append("1 GEDC\n");
            // 2 VERS 5.5
            writer.append("2 VERS 5.5\n");

            // Five passes per person are budgeted, but the FAM pass counts families rather than
            // persons, so the final percentage depends on the family count. Example: 10 persons
            // give total 50, and after the first pass the message shows 10 * 100 / 50 = 20.
            total = GeneralValues.listMans.size() * 5;
            progress = 0;

            // Families made up of each person's father and mother
            for (personId = 0; personId < GeneralValues.listMans.size(); personId++) {
                progress = progress + 1;

                // Every pass checks for cancellation once per iteration and returns false at once,
                // without writing the trailer.
                if (isCancelled()) {
                    return false;
                }

                // The percentage is a long integer division, passed as the format argument of the
                // task_working string.
                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));

                // Rows with a blank name are skipped here but still receive an INDI record later.
                if (GeneralValues.listMans.get(personId).trim().length() > 0) {
                    sFather = GeneralValues.listFather.get(personId);
                    // Father and mother fields may list several names separated by ':', and every
                    // father/mother combination becomes a candidate family. Example: father "A:B"
                    // with mother "C" gives the pairs (A,C) and (B,C).
                    String[] fathers = sFather.split("\\:");
                    sMother = GeneralValues.listMother.get(personId);
                    String[] mothers = sMother.split("\\:");

                    for (int i = 0; i < fathers.length; i++) {
                        for (int j = 0; j < mothers.length; j++) {
                            found = false;

                            fatherId = iRetrFather(fathers[i]);
                            motherId = iRetrMother(mothers[j]);

                            // A pair is kept when at least one name resolves to a person; the
                            // other side stays -1.
                            if ((fatherId != -1) || (motherId != -1)) {
                                // Linear search for the same father/mother pair, so a couple with
                                // several children yields a single family.
                                for (idx = 0; idx < pfam_id.size(); idx++) {
                                    if ((pfam_father.get(idx) == fatherId) && (pfam_mother.get(idx) == motherId)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // New ids continue after the person indexes: with 10 persons
                                    // the first family is numbered 10, the next 11.
                                    pfam_id.add(GeneralValues.listMans.size() + pfam_id.size());
                                    pfam_father.add(fatherId);
                                    pfam_mother.add(motherId);
                                    // -1 in the child slot means no child is attached yet, and the
                                    // spouse slots stay -1 to mark a parent-pair family.
                                    pfam_childr.add(-1);
                                    pfam_wife.add(-1);
                                    pfam_husband.add(-1);
                                }
                            }
                        }
                    }
                }
            }

            // Families made up of spouses
            for (personId = 0; personId < GeneralValues.listMans.size(); personId++) {
                progress = progress + 1;

                if (isCancelled()) {
                    return false;
                }

                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));

                // Spouse entries are separated by ':', and each entry carries fields separated by
                // '±', the first being the spouse's name.
                if (GeneralValues.listSpouse.get(personId).trim().length() > 0) {
                    sSpouse = GeneralValues.listSpouse.get(personId).trim();

                    String[] spouses = sSpouse.split("\\:");

                    // Only persons whose gender matches the localized male or female string take
                    // part; anyone else gets no spouse family.
                    sex = SexPerson(personId);
                    if (sex == 0) {
                        for (int i = 0; i < spouses.length; i++) {
                            found = false;
                            // Each entry is passed through GeneralUtils.newRzdChar before it is
                            // split on '±'.
                            spouses[i] = GeneralUtils.newRzdChar(spouses[i]);
                            String[] spouseFields = spouses[i].split("\\±");
                            if (spouseFields.length > 0) {
                                spouseName = spouseFields[0];
                            } else {
                                spouseName = spouses[i];
                            }
                            // A male person's spouse is looked up by exact full name, ignoring
                            // case, and becomes the wife.
                            spouseId = iRetrMother(spouseName);

                            if (spouseId > -1) {
                                // When both spouses list each other, whichever is processed second
                                // finds the same husband/wife pair already present and adds
                                // nothing.
                                for (idx = 0; idx < pfam_id.size(); idx++) {
                                    if ((pfam_husband.get(idx) == personId) && (pfam_wife.get(idx) == spouseId)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // Uses the same id scheme as parent families; father and
                                    // mother stay -1 to mark a spouse-pair family.
                                    pfam_id.add(GeneralValues.listMans.size() + pfam_id.size());
                                    pfam_father.add(-1);
                                    pfam_mother.add(-1);
                                    pfam_wife.add(spouseId);
                                    pfam_husband.add(personId);
                                    pfam_childr.add(-1);
                                }
                            }
                        }
                    } else {
                        // Mirrors the male branch with the roles swapped: the spouse becomes the
                        // husband and this person the wife.
                        if (sex == 1) {
                            for (int i = 0; i < spouses.length; i++) {
                                found = false;

                                spouses[i] = GeneralUtils.newRzdChar(spouses[i]);
                                String[] spouseFields = spouses[i].split("\\±");
                                if (spouseFields.length > 0) {
                                    spouseName = spouseFields[0];
                                } else {
                                    spouseName = spouses[i];
                                }
                                spouseId = iRetrFather(spouseName);

                                if (spouseId > -1) {
                                    for (idx = 0; idx < pfam_id.size(); idx++) {
                                        if ((pfam_husband.get(idx) == spouseId) && (pfam_wife.get(idx) == personId)) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        pfam_id.add(GeneralValues.listMans.size() + pfam_id.size());
                                        pfam_father.add(-1);
                                        pfam_mother.add(-1);
                                        pfam_wife.add(personId);
                                        pfam_husband.add(spouseId);
                                        pfam_childr.add(-1);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Individual records (INDI)
            for (personId = 0; personId < GeneralValues.listMans.size(); personId++) {
                progress = progress + 1;

                if (isCancelled()) {
                    return false;
                }

                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));

                writer.append("0 @" + "I" + Integer.toString(personId) + "@" + " INDI" + "\n");

                // The text before the first space goes between the slashes and the rest goes
                // before them. Example: "John Doe" is written as 1 NAME Doe /John/.
                writer.append("1 NAME " + LastName(GeneralValues.listMans.get(personId)) + " " + "/" + FirstName(GeneralValues.listMans.get(personId)) + "/" + "\n");

                // Gender codes other than 0 and 1 write no SEX line.
                sex = SexPerson(personId);
                if (sex == 0) {
                    writer.append("1 SEX M" + "\n");
                } else {
                    if (sex == 1) {
                        writer.append("1 SEX F" + "\n");
                    }
                }

                // Optional facts are written only when non-blank, with the stored text unchanged.
                if (GeneralValues.listNati.get(personId).trim().length() > 0) {
                    writer.append("1 NATI " + GeneralValues.listNati.get(personId) + "\n");
                }
                if (GeneralValues.listOccu.get(personId).trim().length() > 0) {
                    writer.append("1 OCCU " + GeneralValues.listOccu.get(personId) + "\n");
                }
                if (GeneralValues.listEducat.get(personId).trim().length() > 0) {
                    writer.append("1 EDUC " + GeneralValues.listEducat.get(personId) + "\n");
                }
                if (GeneralValues.listRelig.get(personId).trim().length() > 0) {
                    writer.append("1 RELI " + GeneralValues.listRelig.get(personId) + "\n");
                }

                // A BIRT block appears when either the date or the place is present; the date is
                // reformatted by GeneralUtils.MultiFormatDateTime.
                if ((GeneralValues.listBirth.get(personId).trim().length() > 0) || (GeneralValues.listPlaceb.get(personId).trim().length() > 0)) {
                    writer.append("1 BIRT" + "\n");
                    if (GeneralValues.listBirth.get(personId).trim().length() > 0) {
                        writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, GeneralValues.listBirth.get(personId)) + "\n");
                    }
                    if (GeneralValues.listPlaceb.get(personId).trim().length() > 0) {
                        writer.append("2 PLAC " + GeneralValues.listPlaceb.get(personId) + "\n");
                    }
                }

                // A DEAT block appears when a death date, death place or tombstone place is
                // present, and the tombstone place is written as a SOUR line.
                if ((GeneralValues.listDeath.get(personId).trim().length() > 0) || (GeneralValues.listPlaced.get(personId).trim().length() > 0) || (GeneralValues.listPlacet.get(personId).trim().length() > 0)) {
                    writer.append("1 DEAT " + "\n");
                    if (GeneralValues.listDeath.get(personId).trim().length() > 0) {
                        writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, GeneralValues.listDeath.get(personId)) + "\n");
                    }
                    if (GeneralValues.listPlaced.get(personId).trim().length() > 0) {
                        writer.append("2 PLAC " + GeneralValues.listPlaced.get(personId) + "\n");
                    }
                    if (GeneralValues.listPlacet.get(personId).trim().length() > 0) {
                        writer.append("2 SOUR " + "Tombstone, " + GeneralValues.listPlacet.get(personId) + "\n");
                    }
                }

                // Unlike the first pass, the whole father and mother fields are looked up here
                // without splitting on ':'.
                fatherId = iRetrFather(GeneralValues.listFather.get(personId));
                motherId = iRetrMother(GeneralValues.listMother.get(personId));

                // Picks the first parent-pair family whose father and mother both equal this
                // person's ids and writes it as the person's FAMC. Spouse-pair families are
                // skipped because both their parent slots are -1.
                for (idx = 0; idx < pfam_id.size(); idx++) {
                    if (((pfam_father.get(idx) == -1) && (pfam_mother.get(idx) == -1)) || (pfam_father.get(idx) != fatherId) || (pfam_mother.get(idx) != motherId)) {
                        continue;
                    }
                    writer.append("1 FAMC @" + "F" + Integer.toString(pfam_id.get(idx)) + "@" + "\n");

                    // The child slot only flags that the family has children; the full child list
                    // lives in pchi_id and pchi_childr.
                    pfam_childr.set(idx, personId);
                    pchi_id.add(pfam_id.get(idx));
                    pchi_childr.add(personId);
                    break;
                }

                // Writes a FAMS for each family in which this person is a partner; for a
                // parent-pair family, that check uses the father and mother slots.
                for (idx = 0; idx < pfam_id.size(); idx++) {
                    if ((pfam_husband.get(idx) == -1) && (pfam_wife.get(idx) == -1)) {
                        if ((pfam_father.get(idx) == personId) || (pfam_mother.get(idx) == personId)) {
                            writer.append("1 FAMS @" + "F" + Integer.toString(pfam_id.get(idx)) + "@" + "\n");
                            // Any spouse-pair family whose husband and wife equal this parent pair
                            // is removed from all six lists. The couple is thus written as one
                            // family and gets a single FAMS.
                            for (scan = idx; scan < pfam_id.size(); scan++) {
                                if ((pfam_father.get(scan) == -1) && (pfam_mother.get(scan) == -1) && (pfam_father.get(idx).equals(pfam_husband.get(scan))) && (pfam_mother.get(idx).equals(pfam_wife.get(scan)))) {
                                    pfam_id.remove(scan);
                                    pfam_father.remove(scan);
                                    pfam_mother.remove(scan);
                                    pfam_wife.remove(scan);
                                    pfam_husband.remove(scan);
                                    pfam_childr.remove(scan);

                                }
                            }
                        }
                    } else {
                        // A spouse-pair family is linked only from the partner whose slot matches
                        // the person's gender code.
                        if (((pfam_husband.get(idx) != -1) && (pfam_wife.get(idx) != -1))) {
                            if (sex == 0) {
                                if (pfam_husband.get(idx) == personId) {
                                    writer.append("1 FAMS @" + "F" + Integer.toString(pfam_id.get(idx)) + "@" + "\n");
                                }
                            } else {
                                if (sex == 1) {
                                    if (pfam_wife.get(idx) == personId) {
                                        writer.append("1 FAMS @" + "F" + Integer.toString(pfam_id.get(idx)) + "@" + "\n");
                                    }
                                }
                            }
                        }
                    }
                }

                // A person has a note when a text file named after their full name exists in
                // textPath. The note id is listMans.size() * 2 + personId, the same formula the
                // NOTE pass uses, so pointer and record agree. Example: with 10 persons, person 3
                // points to T23.
                filePath = GeneralValues.textPath + GeneralValues.listMans.get(personId) + ".txt";
                if (new File(filePath).exists()) {
                    writer.append("1 " + "NOTE @T" + Integer.toString(GeneralValues.listMans.size() * 2 + personId) + "@" + "\n");
                }

                // A photo named after the full name in fotoPath is referenced by its full path.
                filePath = GeneralValues.fotoPath + GeneralValues.listMans.get(personId) + ".jpg";
                if (new File(filePath).exists()) {
                    writer.append("1 OBJE" + "\n");
                    writer.append("2 FILE " + filePath + "\n");
                }
            }

            // Family records (FAM): partners, children and marriage
            for (personId = 0; personId < pfam_id.size(); personId++) {

                progress = progress + 1;

                if (isCancelled()) {
                    return false;
                }

                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));

                // Here personId is the family's position in the pfam_ lists, not a person row.
                writer.append("0 @" + "F" + Integer.toString(pfam_id.get(personId)) + "@" + " FAM" + "\n");

                // Parent-pair families write the father as HUSB and the mother as WIFE; either may
                // be missing when only one parent resolved.
                if (pfam_father.get(personId) > -1) {
                    writer.append("1 HUSB @" + "I" + Integer.toString(pfam_father.get(personId)) + "@" + "\n");
                }

                if (pfam_mother.get(personId) > -1) {
                    writer.append("1 WIFE @" + "I" + Integer.toString(pfam_mother.get(personId)) + "@" + "\n");
                }

                // Spouse-pair families always have both partners set, since they are created only
                // when a spouse is found.
                if ((pfam_wife.get(personId) > -1) && (pfam_husband.get(personId)) > -1) {
                    writer.append("1 WIFE @" + "I" + Integer.toString(pfam_wife.get(personId)) + "@" + "\n");
                    writer.append("1 HUSB @" + "I" + Integer.toString(pfam_husband.get(personId)) + "@" + "\n");
                }

                // CHIL lines are looked up only for families whose child slot was set during the
                // INDI pass.
                if (pfam_childr.get(personId) != -1) {
                    for (idx = 0; idx < pchi_id.size(); idx++) {
                        if (pchi_id.get(idx) == pfam_id.get(personId)) {
                            writer.append("1 CHIL @" + "I" + Integer.toString(pchi_childr.get(idx)) + "@" + "\n");
                        }
                    }
                }

                // The marriage date and place come from a spouse entry laid out as
                // name±date±place, with missing trailing fields taken as empty. First the
                // husband's list is searched for an entry whose name part contains the wife's full
                // name; if none matches, the wife's list is searched for the husband's name.
                if ((pfam_wife.get(personId) > -1) && (pfam_husband.get(personId)) > -1) {
                    found = false;

                    if ((pfam_husband.get(personId) > -1) && (GeneralValues.listSpouse.get(pfam_husband.get(personId)).trim().length() > 0)) {
                        sSpouse = GeneralValues.listSpouse.get(pfam_husband.get(personId));
                        String[] spouses = sSpouse.split("\\:");

                        // The loop stops at the first matching entry, leaving sWeddin and sPlacew
                        // set from it.
                        for (int i = 0; i < spouses.length; i++) {
                            String[] spouseFields = spouses[i].split("\\±");

                            if (spouseFields.length > 0) {
                                if (spouseFields.length > 0) {
                                    sSpouse = spouseFields[0];
                                } else {
                                    sSpouse = spouses[i];
                                }

                                if (spouseFields.length > 1) {
                                    sWeddin = spouseFields[1];
                                } else {
                                    sWeddin = "";
                                }

                                if (spouseFields.length > 2) {
                                    sPlacew = spouseFields[2];
                                } else {
                                    sPlacew = "";
                                }

                                // indexOf is a substring test, so the name part only needs to
                                // contain the full name rather than equal it.
                                if ((pfam_wife.get(personId) > -1) && (sSpouse.indexOf(GeneralValues.listMans.get(pfam_wife.get(personId))) != -1)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!found) {
                        if ((pfam_wife.get(personId) > -1) && (GeneralValues.listSpouse.get(pfam_wife.get(personId)).trim().length() > 0)) {
                            sSpouse = GeneralValues.listSpouse.get(pfam_wife.get(personId));
                            String[] spouses = sSpouse.split("\\:");

                            for (int i = 0; i < spouses.length; i++) {
                                String[] spouseFields = spouses[i].split("\\±");

                                if (spouseFields.length > 0) {
                                    if (spouseFields.length > 0) {
                                        sSpouse = spouseFields[0];
                                    } else {
                                        sSpouse = spouses[i];
                                    }

                                    if (spouseFields.length > 1) {
                                        sWeddin = spouseFields[1];
                                    } else {
                                        sWeddin = "";
                                    }

                                    if (spouseFields.length > 2) {
                                        sPlacew = spouseFields[2];
                                    } else {
                                        sPlacew = "";
                                    }

                                    if ((pfam_husband.get(personId) > -1) && (sSpouse.indexOf(GeneralValues.listMans.get(pfam_husband.get(personId))) != -1)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Parent-pair families use the same two-step search, with the father's list
                    // first and the mother's second.
                    found = false;

                    if ((pfam_father.get(personId) > -1) && (GeneralValues.listSpouse.get(pfam_father.get(personId)).trim().length() > 0)) {
                        sSpouse = GeneralValues.listSpouse.get(pfam_father.get(personId));
                        String[] spouses = sSpouse.split("\\:");

                        for (int i = 0; i < spouses.length; i++) {
                            String[] spouseFields = spouses[i].split("\\±");

                            if (spouseFields.length > 0) {
                                if (spouseFields.length > 0) {
                                    sSpouse = spouseFields[0];
                                } else {
                                    sSpouse = spouses[i];
                                }

                                if (spouseFields.length > 1) {
                                    sWeddin = spouseFields[1];
                                } else {
                                    sWeddin = "";
                                }

                                if (spouseFields.length > 2) {
                                    sPlacew = spouseFields[2];
                                } else {
                                    sPlacew = "";
                                }

                                if ((pfam_mother.get(personId) > -1) && (sSpouse.indexOf(GeneralValues.listMans.get(pfam_mother.get(personId))) != -1)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!found) {
                        if ((pfam_mother.get(personId) > -1) && (GeneralValues.listSpouse.get(pfam_mother.get(personId)).trim().length() > 0)) {
                            sSpouse = GeneralValues.listSpouse.get(pfam_mother.get(personId));
                            String[] spouses = sSpouse.split("\\:");

                            for (int i = 0; i < spouses.length; i++) {
                                String[] spouseFields = spouses[i].split("\\±");

                                if (spouseFields.length > 0) {
                                    if (spouseFields.length > 0) {
                                        sSpouse = spouseFields[0];
                                    } else {
                                        sSpouse = spouses[i];
                                    }

                                    if (spouseFields.length > 1) {
                                        sWeddin = spouseFields[1];
                                    } else {
                                        sWeddin = "";
                                    }

                                    if (spouseFields.length > 2) {
                                        sPlacew = spouseFields[2];
                                    } else {
                                        sPlacew = "";
                                    }

                                    if ((pfam_father.get(personId) > -1) && (sSpouse.indexOf(GeneralValues.listMans.get(pfam_father.get(personId))) != -1)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // A MARR block is written only when an entry matched; its DATE and PLAC lines come
                // from that entry's fields.
                if (found) {
                    writer.append("1 MARR" + "\n");

                    if (sWeddin != "") {
                        writer.append("2 DATE " + sWeddin + "\n");
                    }

                    if (sPlacew != "") {
                        writer.append("2 PLAC " + sPlacew + "\n");
                    }
                }
            }

            // Note records built from each person's text file
            for (personId = 0; personId < GeneralValues.listMans.size(); personId++) {
                progress = progress + 1;

                if (isCancelled()) {
                    return false;
                }

                publishProgress(mResources.getString(R.string.task_working, progress * 100 / total));

                // Checks the same text files a second time. The record id repeats the formula used
                // for the NOTE pointer, and each line of the file becomes a CONT line under it.
                filePath = GeneralValues.textPath + GeneralValues.listMans.get(personId) + ".txt";
                if (new File(filePath).exists()) {
                    writer.append("0 " + "@T" + Integer.toString(GeneralValues.listMans.size() * 2 + personId) + "@" + " NOTE" + "\n");

                    writer.append(LoadStringFile(filePath));
                }
            }

            // Reaching the trailer means every pass finished without cancellation or exception.
            writer.append("0 TRLR" + "\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            toast(mResources.getString(R.string.msg_unable_save_file) + destFile);

            return false;
        }

        return true;
    }

    /**
     * Receives the error message built in doInBackground's catch block.
     */
    public void toast(String msg) {

    }

    /**
     * Reads the file line by line and prefixes each line with a level-1 CONT tag, ending it with a
     * newline. On an IOException it returns the lines gathered so far; an empty file yields an
     * empty string.
     */
    public String LoadStringFile(String filePath) {
        String strFile = "";

        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            while ((s = br.readLine()) != null) {
                strFile = strFile + "1 CONT " + s + "\n";
            }
        } catch (IOException e) {
            return strFile;
        }

        return strFile;
    }

    /**
     * Returns the text before the first space, trimmed, or the whole string when there is no
     * space. Example: "John Doe" gives "John", and "John" gives "John".
     */
    public String FirstName(String fullName) {
        int spaceIndex;

        spaceIndex = fullName.indexOf(" ");

        String first = null;
        if (spaceIndex != -1) {
            first = fullName.substring(0, spaceIndex);
            first = first.trim();
        } else {
            first = fullName;
        }

        return first;
    }

    /**
     * Returns the trimmed text after the first space, or an empty string when there is no space.
     * Example: "John Adam Doe" gives "Adam Doe".
     */
    public String LastName(String fullName) {
        int spaceIndex;

        spaceIndex = fullName.indexOf(" ");

        String last = null;
        if (spaceIndex != -1) {
            last = fullName.substring(spaceIndex + 1);
            last = last.trim();
        } else {
            last = "";
        }

        return last;
    }

    /**
     * Returns the first row whose full name equals the argument, ignoring case, or -1 for a blank
     * argument or no match. Gender is not checked, and duplicate names resolve to the lowest
     * index.
     */
    public int iRetrFather(String fatherName) {
        if (fatherName.trim().length() > 0) {
            for (int k = 0; k < GeneralValues.listMans.size(); k++) {
                if (GeneralValues.listMans.get(k).equalsIgnoreCase(fatherName)) {
                    return k;
                }
            }
        }

        return -1;
    }

    /**
     * Matches the same way as iRetrFather: the first case-insensitive full-name match, or -1 for
     * blank or unknown names.
     */
    public int iRetrMother(String motherName) {
        if (motherName.trim().length() > 0) {
            for (int k = 0; k < GeneralValues.listMans.size(); k++) {
                if (GeneralValues.listMans.get(k).equalsIgnoreCase(motherName)) {
                    return k;
                }
            }
        }

        return -1;
    }

    /**
     * Maps the stored gender text to 0 for the localized male string and 1 for the localized
     * female string, compared ignoring case. Any other value, including a blank one or text stored
     * in different wording, gives -1.
     */
    public int SexPerson(int pPersonId) {
        if (GeneralValues.listGender.get(pPersonId).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
            return 0;
        } else if (GeneralValues.listGender.get(pPersonId).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
            return 1;
        } else {
            return -1;
        }
    }

}
