/*
 * Robolectric tests for the whole-family screens: each test writes a small family CSV, opens the
 * main screen, clicks its tree or generations button and builds whichever activity the started
 * intent names, then waits until that screen's WebView has received its HTML. The assertions read
 * positions and order straight from that HTML through three regex helpers: box for a person's
 * coordinates, count for occurrences, and generationRows for the generations table. The tree style
 * is written to the default preferences on every open, while the gender filter and direction stay
 * as the last settings call left them. Other tests run the background tasks directly with no
 * tracker attached, and drive the options menu through saving, mailing, printing and sharing, with
 * PrintManager replaced by a recording shadow.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import asynctaskmanager.genr.TaskGenrAll;
import asynctaskmanager.tree.TaskRingAll;
import asynctaskmanager.tree.TaskTreeAll;
import asynctaskmanager.tree.TaskTreeAll3D;
import asynctaskmanager.tree.TaskTreeDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole-family screens opened from the main screen's tree and generations buttons: the page
 * each one builds for a family of three generations, and what its menu saves, prints and shares.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTreeScreensTest {

    /** Two roots (Ivan, Anna), their three children, and grandchildren; Nina's mother field has two names. */
    private static final String[] FAMILY = {
        "01.02.1920;05.06.1990;Ivan Petrov;;;Male;;;Anna Petrova;;;;;;;;;",
        "03.04.1922;;Anna Petrova;;;Female;;;Ivan Petrov;;;;;;;;;",
        "10.01.1945;;Petr Petrov;Ivan Petrov;Anna Petrova;Male;;;;;;;;;;;;",
        "11.02.1947;;Maria Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;;;;;;;",
        "12.03.1950;;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;;;;;;;",
        "13.04.1975;;Sergey Petrov;Petr Petrov;;Male;;;;;;;;;;;;",
        "14.05.1977;;Nina Petrova;;Maria Petrova:Anna Petrova;Female;;;;;;;;;;;;",
    };

    /** Opens the screen the main screen's button starts for the tree style, and waits for its page. */
    private ActivityController<? extends Activity> open(String treeStyle, int button) throws Exception {
        // Uses the shared seven-row FAMILY; tests that need a changed or larger family call the
        // three-argument form directly.
        return open(FAMILY, treeStyle, button);
    }

    /**
     * The screen is found only through the intent the button starts, so each test checks with
     * instanceof that the tree style picked the expected activity.
     */
    private ActivityController<? extends Activity> open(String[] family, String treeStyle, int button) throws Exception {
        AppRun.writeFamily(family);
        // commit writes synchronously, so the style is already stored when the main screen and the
        // started screen read their preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_VIEWITEMTREE, treeStyle).commit();
        // The count must equal the number of rows written; if the grid never reaches it, waitFor
        // fails after ten seconds.
        FamilyTreeActivityCom main = AppRun.startMain(family.length);
        main.findViewById(button).performClick();
        // Robolectric only records started activities, so the intent is taken from the shadow and
        // the screen is built by hand from it.
        Intent intent = AppRun.next(main);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // The page is built in a background task, so the looper is idled until the WebView has
        // been given its data.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(controller.get()) != null;
            }
        });
        return controller;
    }

    /**
     * Returns null until loadDataWithBaseURL has been called on webView1, which is what open polls
     * for; only the data of the most recent call is seen.
     */
    private static String page(Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.webView1);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Two numbers of the first box drawn for the name (LEFT/TOP, or the 3D translation). */
    private static int[] box(String html, String name) {
        // The pattern accepts either a 2D box (LEFT and TOP in px) or a 3D one (translate3d with
        // .0px values), followed by a run of characters other than '<', an optional opening div,
        // an img, and then a small font whose text is the name followed by '<'. The name goes into
        // the pattern as is, so it must hold no regex metacharacters; the names used here are
        // letters, digits and spaces.
        Matcher m = Pattern.compile("(?:LEFT:(-?\\d+)px;TOP:(-?\\d+)px|translate3d\\((-?\\d+)\\.0px,(-?\\d+)\\.0px)"
                + "[^<]*(?:<div[^>]*>)?<img[^>]*><font size=-1>" + name + "<").matcher(html);
        // find stops at the first match, so only the first box drawn for a name is measured; the
        // message names the person who is missing.
        assertTrue(name + " drawn", m.find());
        // Groups 1 and 2 are set for a 2D box and 3 and 4 for a 3D one; for example,
        // "LEFT:220px;TOP:10px" gives {220, 10}.
        return m.group(1) != null ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))}
                : new int[] {Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the part literal, and a limit of -1 keeps trailing empty strings, so
        // a match at the very end still counts: "a<br>b<br>" splits into three pieces, giving 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void branchScreenDrawsEachRootWithItsDescendantsBelow() throws Exception {
        // Style "0" with the tree button opens the branch screen.
        Activity screen = open("0", R.id.button_tree).get();
        assertTrue(screen instanceof TreeDownActivity);
        String html = page(screen);
        // The roots share the top row at y = 10.
        assertEquals(10, box(html, "Ivan Petrov")[1]);
        assertEquals(box(html, "Ivan Petrov")[1], box(html, "Anna Petrova")[1]);
        int[] petr = box(html, "Petr Petrov"), sergey = box(html, "Sergey Petrov");
        int[] maria = box(html, "Maria Petrova"), nina = box(html, "Nina Petrova"), olga = box(html, "Olga Petrova");
        // Each descendant is drawn lower than everyone before it; a child is also shifted right of
        // its parent, and the branches follow the row order, so Maria's branch comes below Sergey
        // and Olga comes last.
        assertTrue(petr[1] > 10 && sergey[1] > petr[1] && sergey[0] > petr[0]);
        assertTrue(maria[1] > sergey[1] && nina[1] > maria[1] && nina[0] > maria[0] && olga[1] > nina[1]);
    }

    @Test
    public void treeScreenPutsEachGenerationOnItsOwnRow() throws Exception {
        Activity screen = open("1", R.id.button_tree).get();
        assertTrue(screen instanceof TreeAllActivity);
        String html = page(screen);
        // The rows are 95 px apart: 10 for roots, 105 for children, 200 for grandchildren.
        assertEquals(10, box(html, "Ivan Petrov")[1]);
        assertEquals(10, box(html, "Anna Petrova")[1]);
        for (String child : new String[] {"Petr Petrov", "Maria Petrova", "Olga Petrova"}) {
            assertEquals(105, box(html, child)[1]);
        }
        assertEquals(200, box(html, "Sergey Petrov")[1]);
        // Nina is placed on the grandchild row even though her mother field holds two names.
        assertEquals(200, box(html, "Nina Petrova")[1]);
        // The placeholder picture the page shows for persons without a photo is on disk.
        String empty = GeneralValues.mainPath + "empty.png";
        assertTrue(html.contains("src='file://" + empty + "'"));
        byte[] png = Files.readAllBytes(new File(empty).toPath());
        // Bytes 1 to 3 of a PNG signature are the ASCII letters "PNG".
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void ringScreenNestsGenerationsOncePerRoot() throws Exception {
        Activity screen = open("2", R.id.button_tree).get();
        assertTrue(screen instanceof RingAllActivity);
        String html = page(screen);
        // A single html element shows that the page was written once and not appended twice.
        assertEquals(1, count(html, "<html>"));
        assertEquals(1, count(html, "Ivan Petrov<br>"));
        assertEquals(1, count(html, "Anna Petrova<br>"));
        // Rings nest from the youngest generation outward to the root.
        int outer = html.indexOf(">3</td>"), middle = html.indexOf(">2</td>"), inner = html.indexOf(">1</td>");
        assertTrue(outer < html.indexOf("Sergey Petrov<br>") && html.indexOf("Nina Petrova<br>") < middle);
        assertTrue(middle < html.indexOf("Maria Petrova<br>") && html.indexOf("Olga Petrova<br>") < inner);
        assertTrue(inner < html.indexOf("Ivan Petrov<br>"));
    }

    @Test
    public void tree3DScreenLiftsEachGenerationAboveTheNext() throws Exception {
        Activity screen = open("3", R.id.button_tree).get();
        assertTrue(screen instanceof TreeAll3DActivity);
        String html = page(screen);
        // Only the second translate3d value is compared: it is equal within a generation and grows
        // with each generation.
        int root = box(html, "Ivan Petrov")[1];
        assertEquals(root, box(html, "Anna Petrova")[1]);
        int child = box(html, "Petr Petrov")[1];
        assertTrue(child > root);
        assertEquals(child, box(html, "Maria Petrova")[1]);
        assertEquals(child, box(html, "Olga Petrova")[1]);
        int grandchild = box(html, "Sergey Petrov")[1];
        assertTrue(grandchild > child);
        assertEquals(grandchild, box(html, "Nina Petrova")[1]);
    }

    @Test
    public void generationsScreenListsEachRootsDescendantsByGeneration() throws Exception {
        Activity screen = open("1", R.id.button_genr).get();
        assertTrue(screen instanceof GenrAllActivity);
        String html = page(screen);
        // Rows run depth-first, so Petr is followed by his son Sergey before Maria; Nina appears
        // under Maria, the first name in her mother field.
        assertEquals("1 1 Ivan Petrov|2 2 Petr Petrov|3 3 Sergey Petrov|4 2 Maria Petrova|5 3 Nina Petrova|"
                + "6 2 Olga Petrova|", generationRows(html));
    }

    @Test
    public void genderFilterPicksTheRootsAndDirectionTurnsTheTreesUpward() throws Exception {
        // Male lines: only parentless men start a tree, with all their descendants (Nina too,
        // reached through her mother); Anna is at most drawn as Ivan's partner.
        settings("1", "0");
        // Style "0" with the default direction; Anna sits beside Ivan at x = 220.
        String branch = page(open("0", R.id.button_tree).get());
        assertArrayEquals(new int[] {10, 10}, box(branch, "Ivan Petrov"));
        assertArrayEquals(new int[] {220, 10}, box(branch, "Anna Petrova"));
        // Nina is drawn once, although her mother field also names Anna.
        assertEquals(1, count(branch, ">Nina Petrova<"));
        String tree = page(open("1", R.id.button_tree).get());
        assertFalse(tree.contains(">Anna Petrova<"));
        assertEquals(200, box(tree, "Nina Petrova")[1]);
        String ring = page(open("2", R.id.button_tree).get());
        assertTrue(ring.contains("Nina Petrova<br>") && !ring.contains("Anna Petrova<br>"));
        String genr = page(open("1", R.id.button_genr).get());
        // Each root's heading ends in "</b><table", so one occurrence means a single root table.
        assertEquals(1, count(genr, "</b><table"));
        assertTrue(genr.contains("<b>Ivan Petrov</b><table"));

        // Female lines: Anna is the only root; Ivan is at most her partner.
        settings("2", "0");
        branch = page(open("0", R.id.button_tree).get());
        assertArrayEquals(new int[] {10, 10}, box(branch, "Anna Petrova"));
        assertArrayEquals(new int[] {220, 10}, box(branch, "Ivan Petrov"));
        tree = page(open("1", R.id.button_tree).get());
        assertFalse(tree.contains(">Ivan Petrov<"));
        assertEquals(10, box(tree, "Anna Petrova")[1]);
        genr = page(open("1", R.id.button_genr).get());
        assertEquals(1, count(genr, "</b><table"));
        assertTrue(genr.contains("<b>Anna Petrova</b><table"));
        // The ring shows a woman's ancestors (none for a root), or her descendants with the direction set.
        ring = page(open("2", R.id.button_tree).get());
        // The only "<br>" is Anna's own entry.
        assertEquals(1, count(ring, "<br>"));
        assertTrue(ring.contains("Anna Petrova<br>"));
        // Direction "1" turns the ring to her descendants.
        settings("2", "1");
        ring = page(open("2", R.id.button_tree).get());
        assertTrue(ring.contains("Sergey Petrov<br>") && ring.contains("Nina Petrova<br>") && !ring.contains("Ivan Petrov<br>"));

        // The direction mirrors the rows: the root goes below its grandchildren.
        settings("1", "1");
        // The ring style "2" is left out; the three box-based styles are checked for the mirrored
        // rows.
        for (String style : new String[] {"0", "1", "3"}) {
            String html = page(open(style, R.id.button_tree).get());
            // A larger y is lower on the page, so the root sits below its son, who sits below his
            // son.
            assertTrue(style, box(html, "Ivan Petrov")[1] > box(html, "Petr Petrov")[1]);
            assertTrue(style, box(html, "Petr Petrov")[1] > box(html, "Sergey Petrov")[1]);
        }
    }

    @Test
    public void faultyParentsGiveAnErrorPageOrEndTheLine() throws Exception {
        // A father missing from the list is named on every tree style's error page.
        String[] family = FAMILY.clone();
        // Row 5 is Sergey, whose father now names a person absent from the list.
        family[5] = "13.04.1975;;Sergey Petrov;Pavel Petrov;;Male;;;;;;;;;;;;";
        // The expected text is built from the string resource, so the check follows the app's own
        // wording.
        String error = "Sergey Petrov = <b>" + RuntimeEnvironment.getApplication().getString(R.string.pref_test_err2)
                + " - Pavel Petrov";
        for (String style : new String[] {"0", "1", "2", "3"}) {
            assertTrue(style, page(open(family, style, R.id.button_tree).get()).contains(error));
        }

        // A person listed among his own fathers ends his line instead of recursing without end.
        family[5] = "13.04.1975;;Sergey Petrov;Petr Petrov:Sergey Petrov;;Male;;;;;;;;;;;;";
        for (String style : new String[] {"0", "1", "2", "3"}) {
            // The check only needs each page to finish and show Sergey; a build that never ended
            // would make open time out.
            assertTrue(style, page(open(family, style, R.id.button_tree).get()).contains("Sergey Petrov"));
        }
        String html = page(open(family, "1", R.id.button_genr).get());
        // The rows are identical to those of the valid family, so the self-reference adds nothing
        // below Sergey.
        assertEquals("1 1 Ivan Petrov|2 2 Petr Petrov|3 3 Sergey Petrov|4 2 Maria Petrova|5 3 Nina Petrova|"
                + "6 2 Olga Petrova|", generationRows(html));
    }

    @Test
    public void taskFinishedWithoutTrackerCompletesWhenOneIsAttached() throws Exception {
        // As after a rotation: the task ends while no screen listens, and the new screen attaches.
        AppRun.writeFamily(FAMILY);
        // The tasks run only after the main screen has loaded the family from the file.
        AppRun.startMain(FAMILY.length);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // A separate preference file named "late" is passed to the tasks instead of the default
        // preferences.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("late", 0);
        Tracker tracker = new Tracker();
        // finish returns only once the task is FINISHED, before any tracker is attached; each
        // attach that follows must report one completion, which is why the count steps from 1 to
        // 5.
        TaskTreeDown down = finish(new TaskTreeDown(res, prefs));
        down.setProgressTracker(tracker);
        assertEquals("branch", 1, tracker.completed);
        TaskTreeAll tree = finish(new TaskTreeAll(res, prefs));
        tree.setProgressTracker(tracker);
        assertEquals("tree", 2, tracker.completed);
        TaskRingAll ring = finish(new TaskRingAll(res, prefs));
        ring.setProgressTracker(tracker);
        assertEquals("ring", 3, tracker.completed);
        TaskTreeAll3D tree3D = finish(new TaskTreeAll3D(res, prefs));
        tree3D.setProgressTracker(tracker);
        assertEquals("3D", 4, tracker.completed);
        // The generations page is read from the settings, so it must be there too.
        prefs.edit().clear().commit();
        TaskGenrAll genr = finish(new TaskGenrAll(res, prefs));
        genr.setProgressTracker(tracker);
        assertEquals("generations", 5, tracker.completed);
        assertTrue(prefs.getString("HTML", "").contains("<b>Nina Petrova</b>"));
    }

    @Test
    public void upwardTreeKeepsManyLeftRootsOnThePage() throws Exception {
        // 28 parentless persons: 14 roots go left, and the upward tree moves them further left.
        String[] family = new String[28];
        // Twenty-eight men with no dates and no parents, so each one is a root.
        for (int i = 0; i < family.length; i++) {
            family[i] = ";;Person " + i + ";;;Male;;;;;;;;;;;;";
        }
        // Gender "0" with direction "1", the upward tree.
        settings("0", "1");
        String html = page(open(family, "1", R.id.button_tree).get());
        for (int i = 0; i < family.length; i++) {
            // An x of zero or more means no root box has been pushed past the left edge.
            assertTrue("Person " + i, box(html, "Person " + i)[0] >= 0);
        }
    }

    /** Runs the task with no tracker attached and waits until it has finished. */
    private static <T extends AsyncTask<Void, String, Boolean>> T finish(final T task) throws Exception {
        // execute starts the task with no tracker attached.
        task.execute();
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Android sets FINISHED only after onPostExecute has run on the main thread, and
                // waitFor keeps idling the main looper until that happens.
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        return task;
    }

    /** Counts the completions the tasks report. */
    private static class Tracker implements asynctaskmanager.tree.IProgressTracker,
            asynctaskmanager.genr.IProgressTracker {
        /**
         * Counts across every task in a test, so each assertion expects one more than the last.
         */
        int completed;

        public void onProgress(String message) {
        }

        public void onComplete() {
            completed++;
        }
    }

    /** Sets the tree gender filter and direction as the settings screen stores them. */
    private static void settings(String gender, String direction) {
        // The values persist for later open calls in the same test, because open rewrites only the
        // tree style.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_TREEGENDER, gender)
                .putString(GeneralConst.PREF_DIRECTITEMTREE, direction).commit();
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void menuSavesMailsPrintsAndShares() throws Exception {
        // Style "1" opens the generation-row tree screen.
        ActivityController<? extends Activity> controller = open("1", R.id.button_tree);
        final Activity screen = controller.get();
        String html = page(screen);

        // Save HTML through FileBrowser; coming back (stop, restart, result, resume as Android
        // does) keeps the page instead of building and appending it again.
        screen.onOptionsItemSelected(new RoboMenuItem(104));
        Intent browse = AppRun.next(screen);
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        // The browser intent carries the allowed extensions in "mask" and a suggested file name in
        // "temp"; the path returned is built from GeneralValues.dlgPath and that name.
        assertEquals(Arrays.asList("htm", "html"), Arrays.asList(browse.getStringArrayExtra("mask")));
        String saved = GeneralValues.dlgPath + "/" + browse.getStringExtra("temp");
        // Pause, stop, restart, then the result, then resume: the order Android uses when
        // returning to an activity that waited for a result.
        controller.pause().stop();
        controller.restart();
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", saved));
        controller.resume();
        // Returns once no progress dialog is showing, taken here to mean the write has ended.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress == null || !progress.isShowing();
            }
        });
        // Exact equality shows the page was saved once, not built and appended a second time.
        assertEquals(html, read(saved));

        screen.onOptionsItemSelected(new RoboMenuItem(118));
        browse = AppRun.next(screen);
        assertEquals(Arrays.asList("jpg"), Arrays.asList(browse.getStringArrayExtra("mask")));
        String jpeg = GeneralValues.dlgPath + "/" + browse.getStringExtra("temp");
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", jpeg));
        assertJpeg(jpeg);

        // E-mail: the page with bare picture names, sent with the pictures and the page itself.
        screen.onOptionsItemSelected(new RoboMenuItem(114));
        // The started intent wraps the real one under EXTRA_INTENT, as a chooser does.
        Intent mail = AppRun.next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The placeholder picture comes first in the streams and the page file last.
        assertEquals(Uri.parse("file://" + GeneralValues.mainPath + "empty.png"), streams.get(0));
        assertEquals(Uri.parse("file://" + GeneralValues.filePost), streams.get(streams.size() - 1));
        assertEquals(html.replace("file://" + GeneralValues.mainPath, ""), read(GeneralValues.filePost));

        // Print: the page without pictures goes to the print screen, which hands it to PrintManager.
        screen.onOptionsItemSelected(new RoboMenuItem(113));
        Intent print = AppRun.next(screen);
        // The same filePost is rewritten for printing, so the read below sees the print version
        // and not the mailed one.
        assertEquals(Uri.parse("file://" + GeneralValues.filePost), print.getData());
        assertEquals("text/html", print.getType());
        String printed = read(GeneralValues.filePost);
        assertFalse(printed.contains("<img"));
        assertEquals(1, count(printed, "<html>"));
        assertTrue(printed.contains("Nina Petrova"));
        Activity printer = Robolectric.buildActivity(PrintDialogActivity.class, print).setup().get();
        // The print screen's content holds a WebView as its first child, loaded from the intent's
        // data URI.
        WebView web = (WebView) ((ViewGroup) printer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(print.getData().toString(), shadowOf(web).getLastLoadedUrl());
        // The test calls onPageFinished itself, which runs the print step that follows a finished
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The job name was captured by PrintRecorder when PrintManager.print was called.
        assertEquals("FamilyTree", PrintRecorder.title);
        assertTrue(printer.isFinishing());

        // Facebook gets the picture of the page just written.
        screen.onOptionsItemSelected(new RoboMenuItem(111));
        Intent facebook = AppRun.next(screen);
        assertEquals(MyFacebook.class.getName(), facebook.getComponent().getClassName());
        // Sharing reads the picture from mainPath + "tree.jpg", which must exist and be a JPEG.
        assertEquals(GeneralValues.mainPath + "tree.jpg", facebook.getStringExtra("foto"));
        assertJpeg(facebook.getStringExtra("foto"));

        // Instagram, not installed here, opens its store page; installed Twitter gets the picture.
        screen.onOptionsItemSelected(new RoboMenuItem(119));
        // Nothing resolves for that package here, so the screen opens its store page instead.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), AppRun.next(screen).getData());
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // Registering a launcher entry and an image send target makes the package manager report
        // the app as installed and able to receive images.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.twitter.android"), twitter);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        screen.onOptionsItemSelected(new RoboMenuItem(112));
        // The share intent is again wrapped in a chooser; it names the package and carries the
        // picture as its stream.
        Intent tweet = AppRun.next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(Uri.fromFile(new File(GeneralValues.mainPath + "tree.jpg")),
                tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.onOptionsItemSelected(new RoboMenuItem(110));
        // This item closes the screen.
        assertTrue(screen.isFinishing());
    }

    private static void assertJpeg(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // Every JPEG file begins with the start-of-image marker FF D8.
        assertTrue(path, jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    /** Stands for the device's print service: keeps the job handed to PrintManager. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static so the test can read it after the call; it holds the name from the latest print
         * call.
         */
        static String title;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            title = printJobName;
            return null;
        }
    }

    /** The generations page's rows before Anna's table, as "number generation name|" each. */
    private static String generationRows(String html) {
        // Each match is a centered number cell, a centered bold generation cell, and a cell
        // holding an img and the bold name. Anna's bold name must be on the page, since otherwise
        // indexOf gives -1 and substring throws.
        Matcher row = Pattern.compile("<td align='center'>(\\d+)</td><td align='center'><b>(\\d+)</b></td><td><img[^>]*><b>([^<]*)</b>")
                .matcher(html.substring(0, html.indexOf("Anna Petrova</b>")));
        StringBuilder rows = new StringBuilder();
        while (row.find()) {
            // One row becomes, for example, "1 1 Ivan Petrov|".
            rows.append(row.group(1)).append(' ').append(row.group(2)).append(' ').append(row.group(3)).append('|');
        }
        return rows.toString();
    }
}
