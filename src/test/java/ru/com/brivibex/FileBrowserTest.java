/*
 * Robolectric tests drive the file browser the way the settings screen's users reach it: the main
 * screen's menu opens EditPreferences, a preference click opens the next screen, and `follow`
 * checks and builds each started activity in turn. Every intent that `follow` takes is kept in
 * `last`, so a test can later hand the browser's result back to the screen that asked for it. The
 * save test reaches the browser through ZipExport and checks the returned path. The folder test
 * opens the browser straight from the default-folder preference and checks that the choice ends up
 * in shared preferences.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * The file browser's save and folder modes as the settings screen's callers use them (its open
 * mode is used by the albums and notes, see AlbumsTest and NotesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * One person's row in the family file's semicolon-separated columns, enough for the main
     * screen to start on a one-person family.
     */
    private static final String IVAN = "01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;;;;";

    /**
     * Overwritten by every `follow` call, so a test that needs a particular request must copy it
     * before it follows another screen.
     */
    private Intent last;

    @Test
    public void saveModeReturnsTheFolderAndTypedName() throws Exception {
        AppRun.writeFamily(IVAN);
        FamilyTreeActivityCom main = AppRun.startMain(1);
        EditPreferences settings = settings(main);
        click(settings, GeneralConst.PREF_ZIP);
        ZipExport export = follow(settings, ZipExport.class);
        export.findViewById(R.id.button_proces).performClick();
        FileBrowser browser = follow(export, FileBrowser.class);

        assertEquals(browser.getString(R.string.msg_save_file), browser.getTitle().toString());
        EditText name = (EditText) ((LinearLayout) browser.findViewById(R.id.file_layout)).getChildAt(0);
        // The browser proposes a default name; after typing, the result is the storage root joined
        // with that name, e.g. root + "/backup.zip".
        assertEquals("familytree.zip", name.getText().toString());
        name.setText("backup.zip");
        browser.findViewById(R.id.btn_ok).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "backup.zip",
                shadowOf(browser).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void folderModeSetsTheDefaultFolder() throws Exception {
        AppRun.writeFamily(IVAN);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Created so the listing of the storage folder, reached after Back, has an entry to tap.
        new File(root, "Family2").mkdir();
        // The browser starts in the app's data folder, so one Back press lands in the storage
        // folder that holds Family2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_DIRDEFAULT, AppRun.dataDir().getAbsolutePath()).commit();
        FamilyTreeActivityCom main = AppRun.startMain(1);
        EditPreferences settings = settings(main);
        click(settings, GeneralConst.PREF_DIRDEFAULT);
        FileBrowser browser = follow(settings, FileBrowser.class);
        Intent request = last;
        assertEquals(browser.getString(R.string.msg_dirs_file), browser.getTitle().toString());

        // Back goes up to the storage folder; a tapped folder is entered; OK with no name returns it.
        browser.findViewById(R.id.btn_back).performClick();
        // Runs the main-thread work posted by the click, so the list shows the new folder before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) browser.findViewById(R.id.list_dir);
        FileBrowser.myAdapter adapter = (FileBrowser.myAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // List entries carry a leading slash, so the bare folder name would never match.
            if (adapter.getString(i).equals("/Family2")) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        browser.findViewById(R.id.btn_ok).performClick();
        String folder = root + File.separator + "Family2";
        assertEquals(folder, shadowOf(browser).getResultIntent().getStringExtra("file"));
        // Folder mode also leaves the chosen path in GeneralValues.dlgPath besides the result
        // extra.
        assertEquals(folder, GeneralValues.dlgPath);

        // Only this hand-back makes the settings screen write the preference; `request` is the
        // intent that started the browser.
        shadowOf(settings).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(folder, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(GeneralConst.PREF_DIRDEFAULT, ""));
    }

    private EditPreferences settings(FamilyTreeActivityCom main) {
        // 108 is the Settings item of the main menu.
        main.onOptionsItemSelected(new RoboMenuItem(108));
        return follow(main, EditPreferences.class);
    }

    @SuppressWarnings("deprecation")
    private static void click(EditPreferences settings, String key) {
        Preference preference = settings.findPreference(key);
        // The listener is called directly, so the preference's own click handling in the list view
        // is bypassed.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        last = AppRun.next(from);
        // Fails at once if the screen started something other than the expected activity.
        assertEquals(cls.getName(), last.getComponent().getClassName());
        return Robolectric.buildActivity(cls, last).setup().get();
    }
}
