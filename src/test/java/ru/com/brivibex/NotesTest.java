/*
 * Drives the app under Robolectric along both routes into PersonRichActivity and checks that the
 * note travels from disk to the editor field and back. Each test writes a one-person family,
 * starts the main screen, and walks forward with follow. follow takes the next started intent,
 * checks its target class, builds that activity and keeps the intent in last. The test then reads
 * the path extra from last or hands a result back through it. write seeds files beforehand and
 * read compares the saved file's raw content.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Notes: the family's note from the main screen and a person's note from the editor, both opened
 * in PersonRichActivity and saved back to their files.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * One CSV row in the column layout that PersonRecordsTest.row builds: birth date in column 0,
     * name in column 2, gender in column 5, all else empty; the name also names the person's note
     * file.
     */
    private static final String IVAN = "01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;;;;";

    /**
     * Intent of the most recent follow, read for its path extra and used as the request when a
     * result is handed back.
     */
    private Intent last;

    @Test
    public void familyNoteIsShownAndSavedBack() throws Exception {
        AppRun.writeFamily(IVAN);
        File rtf = new File(AppRun.dataDir(), "familytree.rtf");
        // Seeding the note with known text shows that the existing file is loaded, not a fresh one
        // created.
        write(rtf, "old");
        FamilyTreeActivityCom main = AppRun.startMain(1);

        main.findViewById(R.id.button_rich).performClick();
        PersonRichActivity notes = follow(main, PersonRichActivity.class);
        // The extra is wrapped in File so it is compared in File's normalised form, as
        // rtf.getPath() is.
        assertEquals(rtf.getPath(), new File(last.getStringExtra("path")).getPath());
        EditText text = (EditText) notes.findViewById(R.id.note);
        // Loading adds a newline after the last line: the file held "old" and the field shows
        // "old\n".
        assertEquals("old\n", text.getText().toString());
        text.setText("family\nnote");
        notes.onOptionsItemSelected(new RoboMenuItem(104));
        // Item 104 must leave the field's text in the file exactly, with no newline added.
        assertEquals("family\nnote", read(rtf));
    }

    @Test
    public void personNoteTakesATextFileAndIsSavedBack() throws Exception {
        AppRun.writeFamily(IVAN);
        write(new File(Environment.getExternalStorageDirectory(), "extra.txt"), "more");
        FamilyTreeActivityCom main = AppRun.startMain(1);
        ((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        PersonEditActivity editor = follow(main, PersonEditActivity.class);

        editor.findViewById(R.id.button_rich).performClick();
        PersonRichActivity notes = follow(editor, PersonRichActivity.class);
        // The note path is textPath plus the column 2 name; no such file exists yet, so the field
        // starts empty.
        File note = new File(GeneralValues.textPath + "Ivan Petrov.txt");
        assertEquals(note.getPath(), last.getStringExtra("path"));
        EditText text = (EditText) notes.findViewById(R.id.note);
        assertEquals("", text.getText().toString());

        // Open lists the text files, each with the text icon, and appends the one tapped.
        notes.onOptionsItemSelected(new RoboMenuItem(102));
        FileBrowser browser = follow(notes, FileBrowser.class);
        // Kept before follow runs again, since receiveResult below must get the intent of this
        // very request.
        Intent request = last;
        ListView list = (ListView) browser.findViewById(R.id.list_dir);
        int row = -1;
        // Finds the adapter row showing extra.txt; if several match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileBrowser.myAdapter) list.getAdapter()).getString(i).equals("extra.txt")) {
                row = i;
            }
        }
        ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.iconfile);
        assertEquals(R.drawable.file_extension_txt, shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.performItemClick(null, row, row);
        // Tapping a file must end the browser before its result can be read and passed to notes by
        // hand.
        assertTrue(browser.isFinishing());
        shadowOf(notes).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // The chosen file's text is appended to the empty note and ends with a newline, giving
        // "more\n".
        assertEquals("more\n", text.getText().toString());

        notes.onOptionsItemSelected(new RoboMenuItem(104));
        assertEquals("more\n", read(note));
    }

    /**
     * Returns the activity built, created and resumed from the intent that from started last,
     * after checking that intent targets cls.
     */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        last = AppRun.next(from);
        assertEquals(cls.getName(), last.getComponent().getClassName());
        return Robolectric.buildActivity(cls, last).setup().get();
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
