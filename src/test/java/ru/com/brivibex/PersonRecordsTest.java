/*
 * Exercises person records end to end under Robolectric: each test writes familytree.csv with
 * AppRun.writeFamily, starts the main screen, drives forms, dialogs and menus, then reads the file
 * back. Child activities are built from the intent their parent started, and handBack returns
 * their results so the parent sees the finish as it would on a device. Saves land in the
 * background, so checks go through waitForCsv, waitForCsvName or a custom condition that rereads
 * the file until it matches. The row helper fixes the column layout that the asserted indexes
 * follow: name 2, father 3, mother 4, spouse list 8.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import asynctaskmanager.save.AsyncTaskSaveManager;

/**
 * Person records from the main screen: add, edit, delete, find and sort, each ending in
 * familytree.csv and the grid, and the carry-over of a rename or delete into other persons'
 * father, mother and spouse fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonRecordsTest {

    @Test
    public void addPersonThroughNewFormWithChoosersNamesMapAndPortrait() throws Exception {
        AppRun.writeFamily(row("01.02.1950", "Ivan", "", "", "Male", ""),
                row("03.04.1952", "Anna", "", "", "Female", ""),
                row("05.06.1975", "Olga", "", "", "Female", ""));
        FamilyTreeActivityCom main = AppRun.startMain(3);
        File portrait = new File(Environment.getExternalStorageDirectory(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The list button starts the new-person form for result with request code 101.
        main.findViewById(R.id.button_list).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        PersonNewActivity form = Robolectric.buildActivity(PersonNewActivity.class, started.intent).setup().get();

        form.findViewById(R.id.button_fio).performClick();
        // The two name fields end up joined with a space, as column 2 later reads "Petr Ivanov".
        FIOActivity fio = Robolectric.buildActivity(FIOActivity.class, AppRun.next(form)).setup().get();
        ((EditText) fio.findViewById(R.id.edit_fio1)).setText("Petr");
        ((EditText) fio.findViewById(R.id.edit_fio2)).setText("Ivanov");
        fio.findViewById(R.id.button_save).performClick();
        handBack(form, fio);

        // Each plus opens a chooser over the existing names; choose taps one, filling father
        // (column 3), mother (column 4) and spouse (column 8).
        form.findViewById(R.id.father_plus).performClick();
        choose("Ivan");
        form.findViewById(R.id.mother_plus).performClick();
        choose("Anna");
        form.findViewById(R.id.spouse_plus).performClick();
        choose("Olga");

        ((EditText) form.findViewById(R.id.edit_placeb)).setText("Moscow");
        form.findViewById(R.id.button_placeb).performClick();
        final MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, AppRun.next(form)).setup().get();
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                // A simulated map tap; the form keeps the coordinates after the typed place name,
                // as "Moscow [55.75|37.5]" in column 6 shows.
                googleMap.getOnMapClickListener().onMapClick(new LatLng(55.75, 37.5));
            }
        });
        map.findViewById(R.id.imageOK).performClick();
        handBack(form, map);

        form.findViewById(R.id.icon_plus).performClick();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, AppRun.next(form)).setup().get();
        ListView files = (ListView) browser.findViewById(R.id.list_dir);
        files.performItemClick(null, position(files, "portrait.png"), 0);
        handBack(form, browser);

        ((EditText) form.findViewById(R.id.edit_birth)).setText("07.08.1976");
        form.findViewById(R.id.button_save).performClick();
        handBack(main, form);

        String[] added = waitForCsv(4).get(3).split(";");
        assertEquals("07.08.1976", added[0]);
        assertEquals("Petr Ivanov", added[2]);
        assertEquals("Ivan", added[3]);
        assertEquals("Anna", added[4]);
        assertEquals("Moscow [55.75|37.5]", added[6]);
        assertEquals("Olga", added[8]);
        // The picked PNG is stored under foto as a .jpg named after the full name.
        assertTrue(new File(AppRun.dataDir(), "foto/Petr Ivanov.jpg").exists());
        assertEquals("Petr Ivanov", gridName(main, 3));
        // The selection moves to the new row, position 3.
        assertEquals(3, GeneralValues.selectView);
    }

    @Test
    public void editPersonRenamesNoteAndFoldersAndHandsOnCallAndEmail() throws Exception {
        AppRun.writeFamily(row("01.02.1950", "Ivan", "", "", "Male", "", "+7 495 1234567", "ivan@example.org"),
                row("03.04.1952", "Anna", "", "", "Female", ""));
        FamilyTreeActivityCom main = AppRun.startMain(2);
        File data = AppRun.dataDir();
        // A note file and three folders named after Ivan, which the rename must carry to the new
        // name.
        new File(data, "text/Ivan.txt").createNewFile();
        new File(data, "fotos/Ivan").mkdir();
        new File(data, "video/Ivan").mkdir();
        new File(data, "files/Ivan").mkdir();

        PersonEditActivity form = openEditor(main, 0);
        form.findViewById(R.id.button_call).performClick();
        // The dial intent carries the column 12 phone number as written, spaces included.
        Intent dial = AppRun.next(form);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 1234567", dial.getDataString());
        form.findViewById(R.id.button_email).performClick();
        // E-mail goes out wrapped: the started intent holds the ACTION_SEND intent in
        // EXTRA_INTENT, addressed to the column 13 address.
        Intent mail = AppRun.next(form).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"ivan@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ((EditText) form.findViewById(R.id.edit_mans)).setText("Ivan Petrov");
        form.findViewById(R.id.button_save).performClick();
        handBack(main, form);

        // The row count stays 2 after a rename, so the wait keys on the new name instead.
        waitForCsvName(0, "Ivan Petrov");
        assertTrue(new File(data, "text/Ivan Petrov.txt").exists());
        assertFalse(new File(data, "text/Ivan.txt").exists());
        assertTrue(new File(data, "fotos/Ivan Petrov").isDirectory());
        assertTrue(new File(data, "video/Ivan Petrov").isDirectory());
        assertTrue(new File(data, "files/Ivan Petrov").isDirectory());
        assertEquals("Ivan Petrov", gridName(main, 0));
    }

    @Test
    public void spouseSwitchKeepsWeddingAfterFatherChangeAndDroppedPhotoIsNotSaved() throws Exception {
        AppRun.writeFamily(row("01.02.1930", "Ivan", "", "", "Male", ""),
                row("01.02.1950", "Boris", "Ivan", "", "Male", "Vera:Olga"),
                row("01.02.1951", "Vera", "", "", "Female", ""),
                row("01.02.1952", "Olga", "", "", "Female", ""));
        FamilyTreeActivityCom main = AppRun.startMain(4);
        portrait();

        // Editor: the father is removed, Vera's wedding is typed, then Olga is shown; a photo
        // picked and deleted again before save leaves no photo file.
        PersonEditActivity form = openEditor(main, 1);
        // Clears Boris's father; wedding then types Vera's date and place while she is shown at
        // spinner position 0 and switches to Olga at 1.
        form.findViewById(R.id.father_minus).performClick();
        wedding(form, 0, "01.05.1975", "Moscow", 1);
        pickAndDropPortrait(form);
        form.findViewById(R.id.button_save).performClick();
        handBack(main, form);
        // The save has landed once Boris has no father.
        final List<String> lines = new ArrayList<String>();
        // The row count stays 4, so the count alone could not tell the saved file from the
        // original.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                readCsv(lines);
                return lines.size() == 4 && lines.get(1).split(";")[3].isEmpty();
            }
        });
        String[] boris = lines.get(1).split(";");
        // Spouses are separated by ':' and a wedding is kept as name±date±place; the values typed
        // for Vera stay with her after the switch to Olga.
        assertEquals("Vera±01.05.1975±Moscow:Olga", boris[8]);
        assertFalse(new File(AppRun.dataDir(), "foto/Boris.jpg").exists());

        // New form: Vera's wedding is typed, the first father is added, then Olga is shown.
        main.findViewById(R.id.button_list).performClick();
        PersonNewActivity add = Robolectric.buildActivity(PersonNewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.edit_mans)).setText("Petr");
        add.findViewById(R.id.spouse_plus).performClick();
        // Olga is added before Vera; idle lets the spinner report its selection, and the typed
        // wedding ending on Vera shows she is the one shown after her addition.
        choose("Olga");
        idle();
        add.findViewById(R.id.spouse_plus).performClick();
        choose("Vera");
        idle();
        ((EditText) add.findViewById(R.id.edit_wedding)).setText("02.06.1976");
        ((EditText) add.findViewById(R.id.edit_placew)).setText("Kazan");
        add.findViewById(R.id.father_plus).performClick();
        choose("Ivan");
        ((Spinner) add.findViewById(R.id.edit_spouse)).setSelection(0);
        idle();
        pickAndDropPortrait(add);
        add.findViewById(R.id.button_save).performClick();
        handBack(main, add);
        String[] petr = waitForCsv(5).get(4).split(";");
        assertEquals("Ivan", petr[3]);
        // Spouses keep the order they were added in.
        assertEquals("Olga:Vera±02.06.1976±Kazan", petr[8]);
        assertFalse(new File(AppRun.dataDir(), "foto/Petr.jpg").exists());
    }

    @Test
    public void deletePersonFromContextMenuRemovesRowPortraitNoteAndFolders() throws Exception {
        AppRun.writeFamily(row("01.02.1950", "Ivan", "", "", "Male", ""),
                row("03.04.1952", "Anna", "", "", "Female", ""));
        FamilyTreeActivityCom main = AppRun.startMain(2);
        File data = AppRun.dataDir();
        new File(data, "foto/Ivan.jpg").createNewFile();
        new File(data, "text/Ivan.txt").createNewFile();
        new File(data, "fotos/Ivan").mkdir();
        new File(data, "video/Ivan").mkdir();
        new File(data, "files/Ivan").mkdir();

        // Context item 105 on grid row 0, Ivan, asks for confirmation; the positive button carries
        // out the delete.
        main.onContextItemSelected(contextItem(main, 105, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(1, waitForCsv(1).size());
        assertEquals("Anna", gridName(main, 0));
        // Deleting a person removes the portrait, the note and the three folders named after them.
        for (String gone : new String[] {"foto/Ivan.jpg", "text/Ivan.txt", "fotos/Ivan", "video/Ivan", "files/Ivan"}) {
            assertFalse(gone, new File(data, gone).exists());
        }

        // A folder with a file in it, in the data file's place, cannot be written: the screen says so.
        final AsyncTaskSaveManager saving = ReflectionHelpers.getField(main, "mAsyncTaskSaveManager");
        // The first delete's save must finish before the file is swapped, or it could still write
        // the CSV after the swap.
        AppRun.waitFor(() -> !saving.isWorking());
        File csv = new File(data, "familytree.csv");
        csv.delete();
        csv.mkdir();
        // A non-empty directory in the CSV's place makes the next save fail to write, and the file
        // inside keeps a plain File.delete from removing it.
        new File(csv, "held").createNewFile();
        main.onContextItemSelected(contextItem(main, 105, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected toast is the message text followed directly by mainPath and fileCSV.
        final String failed = main.getString(R.string.msg_unable_save_file) + GeneralValues.mainPath + GeneralValues.fileCSV;
        AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findSelectsTheMatchingRow() throws Exception {
        AppRun.writeFamily(row("01.02.1950", "Ivan", "", "", "Male", ""),
                row("03.04.1952", "Anna", "", "", "Female", ""));
        FamilyTreeActivityCom main = AppRun.startMain(2);

        main.onOptionsItemSelected(new RoboMenuItem(107));
        Dialog find = ShadowDialog.getLatestDialog();
        ((EditText) find.findViewById(R.id.find_text)).setText("ann");
        // Lower-case "ann" still finds Anna: the search selects row 1, toasts the found name and
        // closes the dialog.
        find.findViewById(R.id.down_button).performClick();

        assertEquals(1, GeneralValues.selectView);
        assertEquals("Anna", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isShowing());
    }

    @Test
    public void sortOrdersTheGridByTheChosenKey() throws Exception {
        AppRun.writeFamily(row("01.02.1950", "Ivan", "", "", "Male", ""),
                row("03.04.1930", "Anna", "", "", "Female", ""),
                row("05.06.1990", "Boris", "Ivan", "Anna", "Male", ""));
        final FamilyTreeActivityCom main = AppRun.startMain(3);

        // Each sortBy waits for a new grid adapter, so the name checks read the reordered grid.
        sortBy(main, 2);
        assertEquals("Anna", gridName(main, 0));
        assertEquals("Boris", gridName(main, 1));
        sortBy(main, 0);
        assertEquals("Anna", gridName(main, 0));
        assertEquals("Ivan", gridName(main, 1));
        sortBy(main, 3);
        assertEquals("Boris", gridName(main, 2));
    }

    @Test
    public void renameCarriesOverToFatherAndSpousesOfTheLastPerson() throws Exception {
        AppRun.writeFamily(row("01.02.1930", "Ivan", "", "", "Male", ""),
                row("01.02.1950", "Boris", "", "", "Male", "Vera"),
                row("01.02.1951", "Dan", "", "", "Male", ""),
                row("01.02.1952", "Egor", "", "", "Male", ""),
                row("01.02.1953", "Vera", "Ivan", "", "Female", "Dan:Boris±01.05.1975±Moscow:Egor"));
        FamilyTreeActivityCom main = AppRun.startMain(5);

        // Vera, the last row, names Ivan as father and Boris inside a spouse list with a wedding;
        // the first rename is awaited so the two saves do not overlap.
        rename(main, 0, "Ivan Orlov");
        waitForCsvName(0, "Ivan Orlov");
        rename(main, 1, "Boris Orlov");
        List<String> csv = waitForCsvName(1, "Boris Orlov");

        String[] vera = csv.get(4).split(";");
        assertEquals("Ivan Orlov", vera[3]);
        // Only the name inside Boris's entry changes; his wedding suffix and the other spouses
        // stay.
        assertEquals("Dan:Boris Orlov±01.05.1975±Moscow:Egor", vera[8]);
    }

    @Test
    public void deleteFromEditorAfterSortCarriesOverToFatherAndSpousesOfTheLastPerson() throws Exception {
        AppRun.writeFamily(row("01.02.1953", "Vera", "Ivan", "", "Female", "Dan:Boris±01.05.1975±Moscow:Egor"),
                row("01.02.1930", "Ivan", "", "", "Male", ""),
                row("01.02.1950", "Boris", "", "", "Male", "Vera"),
                row("01.02.1951", "Dan", "", "", "Male", "Vera"),
                row("01.02.1952", "Egor", "", "", "Male", "Vera"));
        FamilyTreeActivityCom main = AppRun.startMain(5);
        // After sorting, grid positions differ from file order: Vera, first in the file, sits at
        // grid position 4.
        sortBy(main, 2);
        assertEquals("Vera", gridName(main, 4));

        // Deletions go by grid position; waitForCsv(4) between them lets the first save land
        // before the second starts.
        deleteInEditor(main, 3);
        waitForCsv(4);
        deleteInEditor(main, 0);
        List<String> csv = waitForCsv(3);

        // The deletions took Vera's father and her spouse Boris with his wedding; file and grid
        // both hold Vera at position 2 afterwards.
        String[] vera = csv.get(2).split(";");
        assertEquals("Vera", vera[2]);
        assertEquals("", vera[3]);
        assertEquals("Dan:Egor", vera[8]);
        assertEquals("Vera", gridName(main, 2));
    }

    /** One familytree.csv line: the 18 columns, with call and e-mail when given. */
    private static String row(String birth, String name, String father, String mother, String gender,
            String spouse, String... callEmail) {
        // callEmail[0] is the phone and callEmail[1] the e-mail; any not given stay empty.
        String call = callEmail.length > 0 ? callEmail[0] : "";
        String email = callEmail.length > 1 ? callEmail[1] : "";
        // 17 separators give 18 columns: birth 0, name 2, father 3, mother 4, gender 5, spouse
        // list 8, phone 12, e-mail 13, the rest empty.
        return birth + ";;" + name + ";" + father + ";" + mother + ";" + gender + ";;;" + spouse
                + ";;;;" + call + ";" + email + ";;;;";
    }

    /** Hands the finished child's result to the activity that started it, as Android does. */
    private static void handBack(Activity caller, Activity child) {
        // Only a finished child has a result worth handing back.
        assertTrue(child.isFinishing());
        Intent started = child.getIntent();
        if (caller instanceof FamilyTreeActivityCom) {
            // The main screen was stopped under the full-screen form and starts again first.
            ((FamilyTreeActivityCom) caller).onStart();
        }
        // The child's own starting intent identifies the pending request that receiveResult
        // answers.
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Writes portrait.png into external storage for the photo pickers. */
    private static void portrait() throws Exception {
        File portrait = new File(Environment.getExternalStorageDirectory(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks portrait.png through the form's plus icon, then deletes it with the minus icon. */
    private static void pickAndDropPortrait(Activity form) {
        form.findViewById(R.id.icon_plus).performClick();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, AppRun.next(form)).setup().get();
        ListView files = (ListView) browser.findViewById(R.id.list_dir);
        files.performItemClick(null, position(files, "portrait.png"), 0);
        handBack(form, browser);
        // The minus icon asks for confirmation; the positive button drops the picked photo, and
        // idle lets the queued work run.
        form.findViewById(R.id.icon_minus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the wedding date and place of the shown spouse, which must be at row, then shows row next. */
    private static void wedding(Activity form, int row, String date, String place, int next) {
        Spinner spouse = (Spinner) form.findViewById(R.id.edit_spouse);
        idle();
        // Fails fast if another spouse is shown, so the date and place cannot land on the wrong
        // entry.
        assertEquals(row, spouse.getSelectedItemPosition());
        ((EditText) form.findViewById(R.id.edit_wedding)).setText(date);
        ((EditText) form.findViewById(R.id.edit_placew)).setText(place);
        spouse.setSelection(next);
        idle();
    }

    /** Lets the windows lay out, so the spinners report their selections. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the given name in the open ChooserString. */
    private static void choose(String name) {
        ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        names.performItemClick(null, position(names, name), 0);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Chooser rows are bare TextViews; file browser rows hold the name in namefile.
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.namefile);
            if (text.equals(name.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Taps a grid row and builds the editor the main screen starts for it. */
    private static PersonEditActivity openEditor(FamilyTreeActivityCom main, int rowIndex) {
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        grid.performItemClick(null, rowIndex, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // A grid tap starts the editor for result with request code 102.
        assertEquals(102, started.requestCode);
        return Robolectric.buildActivity(PersonEditActivity.class, started.intent).setup().get();
    }

    private static void rename(FamilyTreeActivityCom main, int rowIndex, String name) {
        PersonEditActivity form = openEditor(main, rowIndex);
        ((EditText) form.findViewById(R.id.edit_mans)).setText(name);
        form.findViewById(R.id.button_save).performClick();
        handBack(main, form);
    }

    private static void deleteInEditor(FamilyTreeActivityCom main, int rowIndex) {
        PersonEditActivity form = openEditor(main, rowIndex);
        form.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirmation, which must finish the editor before handBack
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        handBack(main, form);
    }

    /** Chooses a sort key in the sort dialog (menu 106) and waits for the grid to be rebuilt. */
    private static void sortBy(final FamilyTreeActivityCom main, int key) throws Exception {
        final GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // The old adapter is kept so the wait ends once the grid holds a different adapter object.
        final Object before = grid.getAdapter();
        main.onOptionsItemSelected(new RoboMenuItem(106));
        // Taps the key-th entry of the sort dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(key);
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != before;
            }
        });
    }

    /** A context menu item on a grid row, as the long-press menu hands it over. */
    private static RoboMenuItem contextItem(final FamilyTreeActivityCom main, int id, final int rowIndex) {
        // Supplies the AdapterContextMenuInfo a long-press on the grid would give, with position
        // rowIndex and id 0.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(main.findViewById(R.id.gridView1), rowIndex, 0);
            }
        };
    }

    private static String gridName(FamilyTreeActivityCom main, int rowIndex) {
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Builds a fresh row view through the adapter, so the name comes from the adapter's data,
        // not a laid-out child.
        View view = grid.getAdapter().getView(rowIndex, null, grid);
        return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
    }

    /** Waits until the save has written the given number of rows, and returns them. */
    private static List<String> waitForCsv(final int rows) throws Exception {
        final List<String> lines = new ArrayList<String>();
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                readCsv(lines);
                return lines.size() == rows;
            }
        });
        return lines;
    }

    /** Reads familytree.csv into lines; while a save rewrites it, it may be missing for a moment. */
    private static void readCsv(List<String> lines) {
        // Cleared first so a failed read leaves an empty list, which every wait condition here
        // rejects, and the next round reads again.
        lines.clear();
        try {
            lines.addAll(Files.readAllLines(new File(AppRun.dataDir(), "familytree.csv").toPath()));
        } catch (java.io.IOException e) {
            // read again on the next round
        }
    }

    /** Waits until the given CSV row carries the name, and returns all rows. */
    private static List<String> waitForCsvName(final int rowIndex, final String name) throws Exception {
        final List<String> lines = new ArrayList<String>();
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                readCsv(lines);
                // The size test comes first so a shorter file read mid-rewrite does not throw.
                return lines.size() > rowIndex && lines.get(rowIndex).split(";")[2].equals(name);
            }
        });
        return lines;
    }
}
