package ru.com.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.Preference;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * GEDCOM and ZIP export and import, started as the user does: main screen, menu Settings (108),
 * the preference, its screen, its button, the file chosen in FileBrowser.
 */
@RunWith(RobolectricTestRunner.class)
public class GedcomZipTest {

    /**
     * A couple and their son; every column GEDCOM carries is filled, and a phone it does not.
     * Two dates are qualified: the wife died before 1990, the son was born after a day.
     */
    private static final String[] FAMILY = {
            "12.03.1920;05.06.1990;Ivanov Ivan Petrovich;;;Male;Moscow;Tula;"
                    + "Ivanova Anna Sergeevna±20.07.1945±Moscow;Russian;Engineer;;+7 495 000 00 00;;"
                    + "Tula cemetery;Higher;Orthodox;;",
            "01.01.1925;BEF 1990;Ivanova Anna Sergeevna;;;Female;Kaluga;;"
                    + "Ivanov Ivan Petrovich±20.07.1945±Moscow;;Teacher;;;;;;;;",
            "AFT 15.09.1950;;Ivanov Sergei Ivanovich;Ivanov Ivan Petrovich;Ivanova Anna Sergeevna;Male;"
                    + "Moscow;;;;;;;;;;;;"};

    private ActivityController<FamilyTreeActivityCom> main;

    @Test
    public void gedcomExportAndImportGiveBackTheFamily() throws Exception {
        startMain(FAMILY);
        File ged = new File(Environment.getExternalStorageDirectory(), "familytree.ged");
        // The first and the last person have notes.
        File first = new File(AppRun.dataDir(), "text/Ivanov Ivan Petrovich.txt");
        File last = new File(AppRun.dataDir(), "text/Ivanov Sergei Ivanovich.txt");
        write(first, "Born in Moscow.\nEngineer.");
        write(last, "The son.");

        Activity export = openScreen(GeneralConst.PREF_GEDCOMEXPORT).get();
        Intent browse = chooseFile(export, ged);
        assertEquals(2, browse.getIntExtra(GeneralConst.EXT_TYPE, 0));
        assertArrayEquals(new String[]{"ged"}, browse.getStringArrayExtra(GeneralConst.EXT_MASK));
        waitFinishing(export);
        assertTrue(new String(Files.readAllBytes(ged.toPath()), "UTF-8").contains("1 NAME Ivan Petrovich /Ivanov/"));
        first.delete();
        last.delete();

        // Imported twice: a second import in the same run gives the same family.
        for (int run = 0; run < 2; run++) {
            Activity imp = openScreen(GeneralConst.PREF_GEDCOMIMPORT).get();
            assertEquals(1, chooseFile(imp, ged).getIntExtra(GeneralConst.EXT_TYPE, 0));
            waitFinishing(imp);
            backToMain(3);
        }

        for (int p = 0; p < FAMILY.length; p++) {
            String[] want = Arrays.copyOf(FAMILY[p].split(";"), GeneralConst.CountCol);
            List<String> got = person(p);
            for (int col : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 14, 15, 16}) {
                assertEquals("person " + p + " column " + col, want[col] == null ? "" : want[col], got.get(col));
            }
        }
        // The phone is not a GEDCOM field: that it is gone shows the imported file was loaded.
        assertEquals("", GeneralValues.listCall.get(0));
        assertEquals("Born in Moscow.\nEngineer.", new String(Files.readAllBytes(first.toPath()), "UTF-8").trim());
        assertEquals("The son.", new String(Files.readAllBytes(last.toPath()), "UTF-8").trim());
    }

    @Test
    public void gedcomKeepsCouplesWeddingsAndNotesApart() throws Exception {
        // 128 persons before the family, so the couple's indexes are past 127.
        String[] rows = new String[131];
        for (int p = 0; p < 128; p++) {
            rows[p] = "01.01.1900;;Person " + p + ";;;Male;;;;;;;;;;;;";
        }
        System.arraycopy(FAMILY, 0, rows, 128, 3);
        startMain(rows);
        File ged = new File(Environment.getExternalStorageDirectory(), "familytree.ged");
        Activity export = openScreen(GeneralConst.PREF_GEDCOMEXPORT).get();
        chooseFile(export, ged);
        waitFinishing(export);
        // The couple is one family, with the son in it.
        String text = new String(Files.readAllBytes(ged.toPath()), "UTF-8");
        assertEquals(text, 1, text.split("\n0 @F\\d+@ FAM\n", -1).length - 1);
        assertTrue(text.contains("1 CHIL @I130@"));

        // Another program's file: a change stamp after the wedding, the last person's own note
        // followed by a NOTE record of the first person.
        File other = new File(Environment.getExternalStorageDirectory(), "other.ged");
        write(other, "0 HEAD\n1 CHAR UTF-8\n"
                + "0 @I1@ INDI\n1 NAME Petr /Sidorov/\n1 SEX M\n1 NOTE @T1@\n"
                + "0 @I2@ INDI\n1 NAME Olga /Sidorova/\n1 SEX F\n1 NOTE Teacher in Kaluga.\n2 CONT Moved to Tula.\n"
                + "0 @F1@ FAM\n1 HUSB @I1@\n1 WIFE @I2@\n1 MARR\n2 DATE 20 JUL 1945\n2 PLAC Moscow\n"
                + "1 CHAN\n2 DATE 1 JAN 2000\n"
                + "0 @T1@ NOTE\n1 CONT Engineer.\n0 TRLR\n");
        Activity imp = openScreen(GeneralConst.PREF_GEDCOMIMPORT).get();
        chooseFile(imp, other);
        waitFinishing(imp);
        backToMain(2);
        assertEquals("Sidorova Olga±20.07.1945±Moscow", GeneralValues.listSpouse.get(0));
        File notes = new File(AppRun.dataDir(), "text");
        assertEquals("Engineer.", read(new File(notes, "Sidorov Petr.txt")));
        assertEquals("Teacher in Kaluga.\nMoved to Tula.", read(new File(notes, "Sidorova Olga.txt")));

        // A file that ends with the last person's own note.
        write(other, "0 HEAD\n0 @I1@ INDI\n1 NAME Ivan /Kozlov/\n1 NOTE Born in Tula.\n0 TRLR\n");
        imp = openScreen(GeneralConst.PREF_GEDCOMIMPORT).get();
        chooseFile(imp, other);
        waitFinishing(imp);
        backToMain(1);
        assertEquals("Born in Tula.", read(new File(notes, "Kozlov Ivan.txt")));
    }

    @Test
    public void zipExportAndImportRestoreEveryFile() throws Exception {
        startMain(FAMILY);
        File data = AppRun.dataDir();
        write(new File(data, "foto/Ivanov Ivan Petrovich.jpg"), "portrait");
        write(new File(data, "text/Ivanov Ivan Petrovich.txt"), "Born in Moscow.\nEngineer.");
        write(new File(data, "fotos/Ivanov Ivan Petrovich/familytree.fts"), "wedding.jpg:Wedding\n");
        write(new File(data, "fotos/Ivanov Ivan Petrovich/wedding.jpg"), "wedding photo");
        List<String> before = listFiles(data);
        File zip = new File(Environment.getExternalStorageDirectory(), "familytree.zip");

        Activity export = openScreen(GeneralConst.PREF_ZIP).get();
        assertEquals(2, chooseFile(export, zip).getIntExtra("type", 0));
        waitFinishing(export);
        List<String> entries = new ArrayList<String>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("fotos/Ivanov Ivan Petrovich/wedding.jpg"));

        GeneralUtils.DeleteDirRecursive(data);
        assertFalse(new File(data, "familytree.csv").exists());
        Activity imp = openScreen(GeneralConst.PREF_UNZIP).get();
        assertEquals(1, chooseFile(imp, zip).getIntExtra("type", 0));
        waitFinishing(imp);
        assertEquals(before, listFiles(data));
        assertEquals("Born in Moscow.\nEngineer.",
                new String(Files.readAllBytes(new File(data, "text/Ivanov Ivan Petrovich.txt").toPath()), "UTF-8"));
        backToMain(3);
    }

    @Test
    public void gedcomScreensHearOfATaskThatEndedWhileTheyTurned() throws Exception {
        startMain(FAMILY);
        File ged = new File(Environment.getExternalStorageDirectory(), "familytree.ged");
        ActivityController<? extends Activity> export = openScreen(GeneralConst.PREF_GEDCOMEXPORT);
        chooseFile(export.get(), ged);
        turnWhileTaskEnds(export);
        assertTrue(export.get().isFinishing());
        assertTrue(ged.length() > 0);

        ActivityController<? extends Activity> imp = openScreen(GeneralConst.PREF_GEDCOMIMPORT);
        chooseFile(imp.get(), ged);
        turnWhileTaskEnds(imp);
        assertTrue(imp.get().isFinishing());
        backToMain(3);
        assertEquals("", GeneralValues.listCall.get(0));
    }

    @Test
    public void harmlessMistakesOnEachScreenChangeNothing() throws Exception {
        startMain(FAMILY);
        File csv = new File(AppRun.dataDir(), "familytree.csv");
        byte[] rows = Files.readAllBytes(csv.toPath());
        // Back in FileBrowser: the screen starts no task and stays open.
        for (String key : new String[]{GeneralConst.PREF_GEDCOMEXPORT, GeneralConst.PREF_GEDCOMIMPORT,
                GeneralConst.PREF_ZIP}) {
            Activity screen = openScreen(key).get();
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.button_proces).performClick();
            shadowOf(screen).receiveResult(AppRun.next(screen), Activity.RESULT_CANCELED, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(key, screen.isFinishing());
            assertSame(key, shown, ShadowDialog.getLatestDialog());
        }
        // Into a folder that is not there: each export fails and says so.
        File gone = new File(Environment.getExternalStorageDirectory(), "gone");
        for (String key : new String[]{GeneralConst.PREF_GEDCOMEXPORT, GeneralConst.PREF_ZIP}) {
            Activity export = openScreen(key).get();
            chooseFile(export, new File(gone, "familytree.out"));
            waitFinishing(export);
            assertEquals(key, string(R.string.msg_unable_save_file), ShadowToast.getTextOfLatestToast());
            assertFalse(key, gone.exists());
        }
        // A GEDCOM file that is not there: the import fails, says so and keeps the family.
        Activity gedImport = openScreen(GeneralConst.PREF_GEDCOMIMPORT).get();
        chooseFile(gedImport, new File(Environment.getExternalStorageDirectory(), "gone.ged"));
        waitFinishing(gedImport);
        assertEquals(string(R.string.msg_error_loading_file), ShadowToast.getTextOfLatestToast());
        backToMain(3);
        assertArrayEquals(rows, Files.readAllBytes(csv.toPath()));
        // A zip that is not there, and a file that is no zip: the import fails, says so, unpacks
        // nothing and the family stays as it was.
        File notZip = new File(Environment.getExternalStorageDirectory(), "notes.zip");
        write(notZip, "No archive.");
        for (File zip : new File[]{new File(Environment.getExternalStorageDirectory(), "gone.zip"), notZip}) {
            Activity zipImport = openScreen(GeneralConst.PREF_UNZIP).get();
            chooseFile(zipImport, zip);
            waitFinishing(zipImport);
            assertEquals(zip.getName(), string(R.string.msg_error_loading_file), ShadowToast.getTextOfLatestToast());
            backToMain(3);
            assertArrayEquals(rows, Files.readAllBytes(csv.toPath()));
            assertEquals("+7 495 000 00 00", GeneralValues.listCall.get(0));
        }
    }

    /**
     * Turns the screen as Android does, but lets its task end between the old screen handing it
     * over and the new one taking it.
     */
    private static void turnWhileTaskEnds(ActivityController<? extends Activity> screen) throws Exception {
        final AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.get().onRetainNonConfigurationInstance();
        AppRun.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        screen.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the main screen on the given family and waits for its grid. */
    private void startMain(String... rows) throws Exception {
        AppRun.writeFamily(rows);
        main = Robolectric.buildActivity(FamilyTreeActivityCom.class, new Intent()).setup();
        waitGrid(rows.length);
    }

    /** Main screen, menu 108, EditPreferences, a click on the preference: the screen it starts. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> openScreen(String key) throws Exception {
        main.get().onOptionsItemSelected(new RoboMenuItem(108));
        EditPreferences prefs = Robolectric.buildActivity(EditPreferences.class, AppRun.next(main.get()))
                .setup().get();
        main.pause().stop();
        Preference pref = prefs.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        Intent screen = AppRun.next(prefs);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                screen.getComponent().getClassName()), screen).setup();
    }

    /** Presses the screen's button and hands FileBrowser's answer back; returns what was asked. */
    private static Intent chooseFile(Activity screen, File file) {
        screen.findViewById(R.id.button_proces).performClick();
        Intent browse = AppRun.next(screen);
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra(GeneralConst.EXT_FILE, file.getPath()));
        return browse;
    }

    private static void waitFinishing(final Activity screen) throws Exception {
        AppRun.waitFor(() -> screen.isFinishing());
    }

    /** Comes back to the main screen, as when Settings closes, and waits for its grid. */
    private void backToMain(int persons) throws Exception {
        main.restart().resume();
        waitGrid(persons);
    }

    private void waitGrid(final int persons) throws Exception {
        AppRun.waitFor(() -> {
            GridView grid = (GridView) main.get().findViewById(R.id.gridView1);
            return grid.getAdapter().getCount() == persons && GeneralValues.listMans.size() == persons;
        });
    }

    private static List<String> person(int p) {
        return Arrays.asList(GeneralValues.listBirth.get(p), GeneralValues.listDeath.get(p),
                GeneralValues.listMans.get(p), GeneralValues.listFather.get(p), GeneralValues.listMother.get(p),
                GeneralValues.listGender.get(p), GeneralValues.listPlaceb.get(p), GeneralValues.listPlaced.get(p),
                GeneralValues.listSpouse.get(p), GeneralValues.listNati.get(p), GeneralValues.listOccu.get(p),
                GeneralValues.listPlacel.get(p), GeneralValues.listCall.get(p), GeneralValues.listEmail.get(p),
                GeneralValues.listPlacet.get(p), GeneralValues.listEducat.get(p), GeneralValues.listRelig.get(p));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Every file under dir with its size, relative to dir. */
    private static List<String> listFiles(File dir) throws IOException {
        List<String> files = new ArrayList<String>();
        Files.walk(dir.toPath()).filter(Files::isRegularFile).sorted().forEach(
                f -> files.add(dir.toPath().relativize(f) + " " + f.toFile().length()));
        return files;
    }
}
