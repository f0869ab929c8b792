/*
 * Tests, under Robolectric, what the main screen's menu reaches: settings that change the list
 * size, tree gender, GEDCOM charset, date format, tree view and data folder, the Appearance fonts
 * seen in the list and the notes, the owner details shown by About, the birthday reminder's timer
 * and notification, and the rate link. Each test writes a family with AppRun and starts the main
 * screen through startMain, which keeps its controller in main. openSettings pauses and stops main
 * and keeps the settings controller, and backToMain destroys that controller and restarts main, so
 * the helpers must run in that order. tearDown puts back the zone and the reminder flags and stops
 * any timer task.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * The main screen's menu: settings (108), appearance and owner screens reached from them, About
 * (109), the birthday reminder and the rate link (115).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Fields are separated by semicolons: birth date, an empty death date, the name, empty father
     * and mother fields, then the gender.
     */
    private static final String IVAN = "01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;;";
    private static final String ANNA = "03.04.1952;;Anna Petrova;;;Female;;;;;;;;;;;;;";

    /**
     * Read when the test instance is built, before clockAt changes the default, so tearDown can
     * restore the zone the test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<FamilyTreeActivityCom> main;
    private ActivityController<EditPreferences> settings;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Both static reminder flags are cleared so the next test starts with the reminder off.
        GeneralValues.ReminderSwitch = false;
        GeneralValues.SwitchReminder = false;
        // Only tests that called startMain have a main screen whose timer task must be stopped.
        if (main != null) {
            main.get().stopTimerTask();
        }
    }

    @Test
    public void settingsChangeRowSizeAndDataFolderOfTheMainScreen() throws Exception {
        AppRun.writeFamily(IVAN, ANNA);
        // A second data folder beside the first, holding three persons instead of two, so
        // switching folders shows up as a change in the row count.
        File other = new File(AppRun.dataDir().getParentFile(), "Other");
        other.mkdirs();
        try (FileWriter w = new FileWriter(new File(other, "familytree.csv"))) {
            w.write(IVAN + "\n" + ANNA + "\n" + "05.06.1975;;Petr Petrov;;;Male;Ivan Petrov;Anna Petrova;;;;;;;;;;\n");
        }
        // Stores the folder in use, so the first pick below really moves away from it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefdirdefault", AppRun.dataDir().getPath()).commit();
        startMain(2);
        // With the row size left at its default, the grid uses the small adapter.
        assertTrue(grid().getAdapter() instanceof GridSmallAdapter);

        EditPreferences prefs = openSettings().get();
        assertEquals(string(R.string.hint_list_large), choose(prefs, "prefsizeitemlist", 2));
        assertEquals("Female lines", choose(prefs, "preftreegender", 2));
        assertEquals("KOI8-R", choose(prefs, "prefgedcomcharset", 4));
        // Index 4 of the date setting is checked after the restart as the pattern yyyy-MM-dd with
        // the separator "-".
        choose(prefs, "prefappdate", 4);
        assertEquals(string(R.string.hint_view_tree_3d), choose(prefs, "prefviewitemtree", 3));
        // Away from the folder in use, back to it and away again in one visit: each pick is stored.
        for (File dir : new File[]{other, AppRun.dataDir(), other}) {
            // Each pass opens FileBrowser in directory mode and answers it with the next folder,
            // checking that both the summary and the stored value follow each answer.
            click(prefs, "prefdirdefault");
            Intent browse = shadowOf(prefs).getNextStartedActivityForResult().intent;
            assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
            assertEquals(FileBrowser.TypeDirs, browse.getIntExtra("type", 0));
            shadowOf(prefs).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", dir.getPath()));
            assertEquals(dir.getPath(), prefs.findPreference("prefdirdefault").getSummary());
            assertEquals(dir.getPath(), PreferenceManager.getDefaultSharedPreferences(prefs)
                    .getString("prefdirdefault", ""));
        }

        backToMain();
        // Both the grid and listMans must hold the three persons from Other, which shows that the
        // family was read again from the new folder after the restart.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid().getAdapter().getCount() == 3 && GeneralValues.listMans.size() == 3;
            }
        });
        assertTrue(grid().getAdapter() instanceof GridLargeAdapter);
        // mainPath keeps a trailing separator after the folder path.
        assertEquals(other.getPath() + File.separator, GeneralValues.mainPath);
        assertEquals("Petr Petrov", rowName(2).getText().toString());
        assertEquals(2, GeneralValues.treeGender);
        assertEquals("KOI8-R", GeneralValues.nameCharSet);
        assertEquals("yyyy-MM-dd", GeneralValues.format);
        assertEquals("-", GeneralValues.DateSeparate);
        // With tree view 3 chosen, the tree button starts the 3D tree of the whole family.
        main.get().onClick(main.get().findViewById(R.id.button_tree));
        assertEquals(TreeAll3DActivity.class.getName(), AppRun.next(main.get()).getComponent().getClassName());
    }

    @Test
    public void appearanceFontsReachListAndNotesAndReopen() throws Exception {
        AppRun.writeFamily(IVAN, ANNA);
        startMain(2);
        EditPreferences prefs = openSettings().get();
        click(prefs, "prefappearance");
        Intent appearance = AppRun.next(prefs);
        EditAppearance look = Robolectric.buildActivity(EditAppearance.class, appearance).setup().get();
        choose(look, "fontnamemain", 1);
        choose(look, "fontnamerich", 1);
        choose(look, "fontstylerich", 2);
        choose(look, "fontsizerich", 3);
        // The size setting is kept as the picked index in string form, not as a point size; the
        // summary below shows it as Large (18).
        assertEquals("3", GeneralValues.fontsizerich);

        // Opening Appearance again in the same session reads the notes' values as indexes.
        look = Robolectric.buildActivity(EditAppearance.class, appearance).setup().get();
        assertEquals("Serif", look.findPreference("fontnamerich").getSummary());
        assertEquals("Italic", look.findPreference("fontstylerich").getSummary());
        assertEquals("Large (18)", look.findPreference("fontsizerich").getSummary());

        backToMain();
        // Main font index 1 with the list's bold style gives serif bold in the row names.
        assertEquals(Typeface.create(Typeface.SERIF, Typeface.BOLD), rowName(0).getTypeface());
        main.get().onClick(main.get().findViewById(R.id.button_rich));
        PersonRichActivity notes = Robolectric.buildActivity(PersonRichActivity.class,
                AppRun.next(main.get())).setup().get();
        TextView note = (TextView) notes.findViewById(R.id.note);
        assertEquals(Typeface.create(Typeface.SERIF, Typeface.ITALIC), note.getTypeface());
        assertEquals(18f, note.getTextSize(), 0.01f);
    }

    @Test
    public void ownerDetailsShowOnTheAboutScreen() throws Exception {
        AppRun.writeFamily(IVAN, ANNA);
        startMain(2);
        EditPreferences prefs = openSettings().get();
        click(prefs, "prefowner");
        EditOwner owner = Robolectric.buildActivity(EditOwner.class, AppRun.next(prefs)).setup().get();
        // Each field is typed into its dialog and confirmed with OK, which stores it.
        type(owner, "prefownername", "Ivan Petrov");
        type(owner, "prefownerphon", "+7 495 000 00 00");
        type(owner, "prefownermail", "ivan@example.org");
        assertEquals("Ivan Petrov", owner.findPreference("prefownername").getSummary());
        backToMain();

        main.get().onOptionsItemSelected(new RoboMenuItem(109));
        Intent about = AppRun.next(main.get());
        assertEquals(InfoDialog.class.getName(), about.getComponent().getClassName());
        InfoDialog info = Robolectric.buildActivity(InfoDialog.class, about).setup().get();
        String text = ((TextView) info.findViewById(R.id.text_info)).getText().toString();
        // The About text opens with the app name on its own line, followed by the owner lines.
        assertTrue(text, text.startsWith("FamilyTree\n"));
        assertTrue(text, text.contains("Ivan Petrov\n"));
        assertTrue(text, text.contains("+7 495 000 00 00\nivan@example.org\n"));
    }

    @Test
    public void birthdayReminderNotifiesPersonsInsideTheWindow() throws Exception {
        // The timer checks in minute 0 of the reminder hour: a zone whose clock shows a full hour
        // gives the test that minute. The hour is 10 to 70 minutes ahead, so the dates stay those
        // of the zone the app parses them in.
        long now = System.currentTimeMillis();
        // Local wall time in milliseconds is raised by ten minutes, floored to the hour and moved
        // one hour on. For example, a local 09:55 becomes 10:05, floors to 10:00 and gives 11:00,
        // 65 minutes ahead; a local 09:45 becomes 09:55, floors to 09:00 and gives 10:00, 15
        // minutes ahead.
        long fullHour = ((now + zone.getOffset(now) + 600000) / 3600000 + 1) * 3600000;
        clockAt(fullHour);
        Calendar day = Calendar.getInstance();
        int hour = day.get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat birth = new SimpleDateFormat("dd.MM.", java.util.Locale.US);
        String today = birth.format(day.getTime()) + "1950";
        // Yesterday's birthday has passed and the one 15 days ahead (minus one day, then plus
        // sixteen) lies outside the 2-day window, so only Ivan's falls inside it.
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = birth.format(day.getTime()) + "1960";
        day.add(Calendar.DAY_OF_MONTH, 16);
        String later = birth.format(day.getTime()) + "1970";
        AppRun.writeFamily(yesterday + ";;Olga Sidorova;;;Female;;;;;;;;;;;;",
                today + ";;Ivan Petrov;;;Male;;;;;;;;;;;;",
                later + ";;Petr Petrov;;;Male;;;;;;;;;;;;");
        startMain(3);
        // With the reminder off, starting the main screen schedules no task.
        assertNull(main.get().mTimerTask);

        EditPreferences prefs = openSettings().get();
        click(prefs, "prefreminderswitch");
        assertEquals("2 days ahead", choose(prefs, "prefreminderday", 2));
        // The reminder hour is picked by the index of the hour the shifted clock shows now.
        choose(prefs, "prefreminderhour", hour);
        backToMain();
        assertNotNull(main.get().mTimerTask);

        // What the Timer runs each minute.
        clockAt(fullHour);
        main.get().mTimerTask.run();
        // Lets anything the task posted to the main thread run before the notifications are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(13377);
        assertEquals("Birthday: " + today + " - Ivan Petrov", n.tickerText.toString());
        // The saved intent of the notification's PendingIntent is the one that would open the
        // reminder screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        NotifyActivity shown = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        assertEquals("Birthday: \n\n" + today + " - Ivan Petrov\n\n",
                ((TextView) shown.findViewById(R.id.text_notify)).getText().toString());

        // Off and on again in one visit: the new task takes the place of the running one.
        TimerTask first = main.get().mTimerTask;
        prefs = openSettings().get();
        click(prefs, "prefreminderswitch");
        click(prefs, "prefreminderswitch");
        backToMain();
        assertNotNull(main.get().mTimerTask);
        // TimerTask.cancel returns false when the task has no runs left to prevent, so the
        // replaced task had already been stopped.
        assertFalse(first.cancel());

        prefs = openSettings().get();
        click(prefs, "prefreminderswitch");
        backToMain();
        // A cancelled task can be cancelled no more.
        assertFalse(main.get().mTimerTask.cancel());

        // The Timer ends with the main screen.
        main.pause().stop().destroy();
        try {
            // Timer.schedule throws IllegalStateException once its Timer has been cancelled;
            // reaching fail means destroying the screen left the Timer running.
            main.get().mTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the Timer still runs");
        } catch (IllegalStateException ended) {
        }
    }

    @Test
    public void rateLinkOpensTheMarket() throws Exception {
        AppRun.writeFamily(IVAN, ANNA);
        startMain(2);
        main.get().onOptionsItemSelected(new RoboMenuItem(115));
        Intent rate = AppRun.next(main.get());
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market link carries the app's package id.
        assertEquals(Uri.parse("market://details?id=ru.com.brivibex"), rate.getData());
    }

    /** Starts the main screen as AppRun does, keeping its controller for the lifecycle. */
    private void startMain(final int persons) throws Exception {
        // setup runs create, start and resume on an empty intent, as a launch would.
        main = Robolectric.buildActivity(FamilyTreeActivityCom.class, new Intent()).setup();
        // The grid fills only once the family has been read, so the test polls until it holds the
        // expected number of rows.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid().getAdapter().getCount() == persons;
            }
        });
    }

    /** Sets the default zone so that the local clock shows the given time now. */
    private static void clockAt(long local) {
        // The offset is the gap between the wanted local time and the real clock; a gap of up to
        // about fifteen hours in milliseconds fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (local - System.currentTimeMillis()), "Test"));
    }

    /** Menu item 108: the main screen leaves for the settings screen. */
    private ActivityController<EditPreferences> openSettings() {
        main.get().onOptionsItemSelected(new RoboMenuItem(108));
        // The request code proves settings were started for a result with code 108.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(108, started.requestCode);
        // Pausing, stopping and saving state mirrors the main screen being covered by the settings
        // screen.
        main.pause().stop().saveInstanceState(new Bundle());
        return settings = Robolectric.buildActivity(EditPreferences.class, started.intent).setup();
    }

    /** Closes the settings screen and brings the main screen back through onStart. */
    private void backToMain() {
        // restart and resume take main through onRestart, onStart and onResume; idling then runs
        // what those posted.
        settings.pause().stop().destroy();
        main.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the preference with the given key, as the settings list does. */
    private static void click(PreferenceActivity screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity, so the position is that of this preference object in the
            // top-level list; a key found only in a nested screen falls through to the error.
            if (rows.getItem(i) == screen.findPreference(key)) {
                root.onItemClick(null, null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Opens a list preference, picks the entry at index and returns the summary it shows. */
    private static String choose(PreferenceActivity screen, String key, int index) {
        click(screen, key);
        // Clicking a list preference shows its choices in a dialog, which the shadow lists as the
        // latest one.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(index);
        // The preference posts the dismissal to the dialog's window, which the host never draws.
        list.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // String.valueOf turns a missing summary into the text null rather than throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** Opens a text preference, types the text and presses OK. */
    private static void type(PreferenceActivity screen, String key, String text) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        return (GridView) main.get().findViewById(R.id.gridView1);
    }

    private TextView rowName(int row) {
        // Asks the adapter for a fresh row view with no view to reuse and reads its name field.
        return (TextView) grid().getAdapter().getView(row, null, grid()).findViewById(R.id.textView1);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
