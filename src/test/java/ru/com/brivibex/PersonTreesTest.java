package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The per-person screens that PersonEditActivity's toolbar starts for the person being edited:
 * branch, tree, ring, 3D and the person's card, each with its menu of save, JPEG, mail, print and
 * sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonTreesTest {

    /** Two roots, their three children, and a grandchild with two names in the father field. */
    private static final String[] FAMILY = {
            row("01.02.1920", "05.06.1990", "Ivan Petrov", "", "", "Male", "Anna Petrova"),
            row("03.04.1922", "", "Anna Petrova", "", "", "Female", "Ivan Petrov"),
            row("1945", "", "Oleg Petrov", "Ivan Petrov", "Anna Petrova", "Male", ""),
            row("1947", "", "Olga Petrova", "Ivan Petrov", "Anna Petrova", "Female", ""),
            row("1950", "", "Pavel Petrov", "Ivan Petrov", "Anna Petrova", "Male", ""),
            row("1970", "", "Kira Petrova", "Oleg Petrov:Pavel Petrov", "", "Female", "")};

    private static final Pattern BOX = Pattern.compile("<div class='block[mwn]' style='POSITION:"
            + "absolute;LEFT:(\\d+)px;TOP:(\\d+)px;[^']*'><img[^>]*>(?:<font[^>]*>)?([^<]+)<br><i>([^<]*)<");

    private static String row(String birth, String death, String name, String father,
            String mother, String gender, String spouse) {
        return birth + ";" + death + ";" + name + ";" + father + ";" + mother + ";" + gender
                + ";;;" + spouse + ";;;;;;;;;;;;";
    }

    /**
     * Writes the family and the tree settings, starts the main screen, taps the row, presses the
     * editor's toolbar button and builds the screen it starts.
     */
    private Activity open(String[] family, int row, String view, String direct, int button,
            Class<? extends Activity> target) throws Exception {
        AppRun.writeFamily(family);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_VIEWITEMTREE, view)
                .putString(GeneralConst.PREF_DIRECTITEMTREE, direct).commit();
        FamilyTreeActivityCom main = AppRun.startMain(family.length);
        ((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, row, row);
        PersonEditActivity editor = Robolectric.buildActivity(PersonEditActivity.class,
                AppRun.next(main)).setup().get();
        editor.findViewById(button).performClick();
        Intent started = AppRun.next(editor);
        assertEquals(target.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(target, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String page(Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.webView1);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Each drawn box as "name (dates) x,y", in page order. */
    private static List<String> boxes(String html) {
        List<String> found = new ArrayList<String>();
        Matcher m = BOX.matcher(html);
        while (m.find()) {
            found.add(m.group(3) + " " + m.group(4) + " " + m.group(1) + "," + m.group(2));
        }
        return found;
    }

    @Test
    public void treePersonDrawsTheBranchOfTheEditedPerson() throws Exception {
        String html = page(open(FAMILY, 0, "0", "0", R.id.button_tree, TreePersonActivity.class));
        assertEquals("[Ivan Petrov (01.02.1920-05.06.1990) 30,45, Anna Petrova (03.04.1922) 220,45,"
                + " Oleg Petrov (1945) 53,130, Kira Petrova (1970) 76,215, Olga Petrova (1947) 53,300,"
                + " Pavel Petrov (1950) 53,385, Kira Petrova (1970) 76,470]", boxes(html).toString());
        assertTrue(html.contains("TOP: 2px; WIDTH: 400px; HEIGHT: 30px'><center><b>Branch"));

        // Mirrored: the deepest row goes to the top and the title below the person.
        html = page(open(FAMILY, 2, "0", "1", R.id.button_tree, TreePersonActivity.class));
        assertEquals("[Oleg Petrov (1945) 30,95, Kira Petrova (1970) 53,10]", boxes(html).toString());
        assertTrue(html.contains("TOP: 168px; WIDTH: 400px; HEIGHT: 30px'><center><b>Branch"));
    }

    @Test
    public void treeUpPersonPutsPartnersBesideAndChildrenBelow() throws Exception {
        String html = page(open(FAMILY, 1, "1", "0", R.id.button_tree, TreeUpPersonActivity.class));
        // Boxes show birth and death (Ivan's black border marks him deceased).
        assertEquals("[Anna Petrova (03.04.1922) 40,2, Ivan Petrov (01.02.1920-05.06.1990) 260,2,"
                + " Oleg Petrov (1945) 260,92, Kira Petrova (1970) 260,182, Olga Petrova (1947) 480,92,"
                + " Pavel Petrov (1950) 700,92, Kira Petrova (1970) 700,182]", boxes(html).toString());
        assertEquals(1, html.split("class=\"roundb\"").length - 1);
    }

    @Test
    public void tree3DPersonShiftsEachGenerationDeeper() throws Exception {
        String html = page(open(FAMILY, 0, "3", "0", R.id.button_tree, Tree3DPersonActivity.class));
        Matcher m = Pattern.compile("translate3d\\(([\\d.]+)px,([\\d.]+)px,0px\\)[^>]*><div class="
                + "'block[mwn]'[^>]*>(?:<img[^>]*>)?(?:<font[^>]*>)?([^<]+)<br>").matcher(html);
        List<String> found = new ArrayList<String>();
        while (m.find()) {
            found.add(m.group(3) + " " + (int) (Double.parseDouble(m.group(1)) - GeneralValues.screenMean)
                    + "," + m.group(2));
        }
        assertEquals("[Ivan Petrov 0,15.0, Anna Petrova 0,15.0, Oleg Petrov 50,43.0, Kira Petrova 100,71.0,"
                + " Olga Petrova 50,100.0, Pavel Petrov 50,128.0, Kira Petrova 100,156.0]", found.toString());
    }

    @Test
    public void ringPersonNestsAncestorsOrDescendants() throws Exception {
        // Direction 0: ancestors, the person innermost; both fathers of Kira lead to their parents.
        String html = page(open(FAMILY, 5, "2", "0", R.id.button_tree, RingPersonActivity.class));
        assertInOrder(html, "border: 6px", ">3<", "Ivan Petrov", "Anna Petrova", "border: 4px", ">2<",
                "Oleg Petrov", "Pavel Petrov", "border: 2px", ">1<", "Kira Petrova<br><i>(1970)");
        // Direction 1: descendants, the person innermost.
        html = page(open(FAMILY, 0, "2", "1", R.id.button_tree, RingPersonActivity.class));
        assertInOrder(html, "border: 6px", ">3<", "Kira Petrova", "border: 4px", ">2<", "Oleg Petrov",
                "Olga Petrova", "Pavel Petrov", "border: 2px", ">1<", "Ivan Petrov<br><i>(01.02.1920-05.06.1990)");
    }

    @Test
    public void genrPersonShowsTheCardWithRelativesAndNotes() throws Exception {
        File text = new File(AppRun.dataDir(), "text");
        text.mkdirs();
        Files.write(new File(text, "Pavel Petrov.txt").toPath(), "Engineer\nPainter\n".getBytes());
        String html = page(open(FAMILY, 4, "0", "0", R.id.button_genr, GenrPersonActivity.class));
        // Kira, whose father field names Oleg and Pavel, is Pavel's daughter.
        assertInOrder(html, "<b>Pavel Petrov</b><hr>", "Born: 1950", "Father: Ivan Petrov", "Died: 05.06.1990",
                "Mother: Anna Petrova", "Daughter: Kira Petrova", "Born: 1970", "Brother: Oleg Petrov",
                "Sister: Olga Petrova", "<hr>Engineer<br>Painter<br></body>");
    }

    @Test
    public void mendedSlips() throws Exception {
        // (TreeUpPerson's dates and GenrPerson's two-name father field: in the screens' own tests.)
        // TreeUpPerson: a mother's later child with no known father is drawn under her.
        String[] family = FAMILY.clone();
        family[5] = row("1955", "", "Vera Petrova", "", "Anna Petrova", "Female", "");
        String html = page(open(family, 1, "1", "0", R.id.button_tree, TreeUpPersonActivity.class));
        assertTrue(boxes(html).toString(), boxes(html).contains("Vera Petrova (1955) 920,92"));
        // ... and opening it again lays the page out the same.
        assertEquals(html, page(open(family, 1, "1", "0", R.id.button_tree, TreeUpPersonActivity.class)));

        // RingPerson: a parent field with a name not in the list shows that name without dates.
        family[5] = row("1970", "", "Kira Petrova", "Oleg Petrov:Boris Sidorov", "", "Female", "");
        html = page(open(family, 5, "2", "0", R.id.button_tree, RingPersonActivity.class));
        assertInOrder(html, ">2<", "Oleg Petrov<br><i>(1945)", "Boris Sidorov<br><i></i>", ">1<", "Kira Petrova");

        // TreePerson and Tree3DPerson: a person without children gets a row for each listed spouse.
        family = Arrays.copyOf(FAMILY, FAMILY.length + 2);
        family[3] = row("1947", "", "Olga Petrova", "Ivan Petrov", "Anna Petrova", "Female", "Boris Sidorov:Gleb Orlov");
        family[6] = row("1946", "", "Boris Sidorov", "", "", "Male", "Olga Petrova");
        family[7] = row("1948", "", "Gleb Orlov", "", "", "Male", "Olga Petrova");
        html = page(open(family, 3, "0", "0", R.id.button_tree, TreePersonActivity.class));
        assertEquals("[Olga Petrova (1947) 30,45, Boris Sidorov (1946) 220,45, Olga Petrova (1947) 30,130,"
                + " Gleb Orlov (1948) 220,130]", boxes(html).toString());
        html = page(open(family, 3, "3", "0", R.id.button_tree, Tree3DPersonActivity.class));
        Matcher m = Pattern.compile("translate3d\\([\\d.]+px,([\\d.]+)px,0px\\)[^>]*><div class="
                + "'block[mwn]'[^>]*>(?:<img[^>]*>)?(?:<font[^>]*>)?([^<]+)<br>").matcher(html);
        List<String> rows = new ArrayList<String>();
        while (m.find()) {
            rows.add(m.group(2) + " " + m.group(1));
        }
        assertEquals("[Olga Petrova 15.0, Boris Sidorov 15.0, Olga Petrova 43.0, Gleb Orlov 43.0]", rows.toString());

        // GenrPerson: a half-sister through the mother, with another father, is listed too.
        family = Arrays.copyOf(FAMILY, FAMILY.length + 1);
        family[6] = row("1960", "", "Lena Petrova", "Boris Sidorov", "Anna Petrova", "Female", "");
        html = page(open(family, 4, "0", "0", R.id.button_genr, GenrPersonActivity.class));
        assertInOrder(html, "Brother: Oleg Petrov", "Sister: Olga Petrova", "Sister: Lena Petrova");
        assertEquals(1, html.split("Brother: Oleg Petrov").length - 1);

        // TreeUpPerson: a man with two wives whose children alternate between them; the later
        // son of the left wife, whose left slot is taken, gets his wife beside him on the right.
        family = new String[] {row("", "", "Ivan Petrov", "", "", "Male", ""),
                row("", "", "Anna Petrova", "", "", "Female", ""),
                row("", "", "Maria Petrova", "", "", "Female", ""),
                row("1941", "", "Oleg Petrov", "Ivan Petrov", "Anna Petrova", "Male", ""),
                row("1942", "", "Boris Petrov", "Ivan Petrov", "Maria Petrova", "Male", ""),
                row("1943", "", "Gleb Petrov", "Ivan Petrov", "Maria Petrova", "Male", ""),
                row("1944", "", "Lev Petrov", "Ivan Petrov", "Maria Petrova", "Male", ""),
                row("1945", "", "Yan Petrov", "Ivan Petrov", "Maria Petrova", "Male", ""),
                row("1946", "", "Olga Petrova", "Ivan Petrov", "Anna Petrova", "Female", ""),
                row("1947", "", "Denis Petrov", "Ivan Petrov", "Maria Petrova", "Male", ""),
                row("1950", "", "Elena Petrova", "", "", "Female", ""),
                row("1970", "", "Fedor Petrov", "Denis Petrov", "Elena Petrova", "Male", "")};
        html = page(open(family, 0, "1", "0", R.id.button_tree, TreeUpPersonActivity.class));
        assertInOrder(boxes(html).toString(), "Maria Petrova  450,2, Denis Petrov (1947) 450,92,"
                + " Elena Petrova (1950) 670,92, Fedor Petrov (1970) 670,182]");
    }

    private static void assertInOrder(String html, String... parts) {
        int at = 0;
        for (String part : parts) {
            int next = html.indexOf(part, at);
            assertTrue(part + " after " + at + " in " + html, next >= 0);
            at = next + part.length();
        }
    }

    /**
     * The host's WebView, as on a device, fills the space its layout gives it and lays the loaded
     * page out, so it has a width and a content height.
     */
    @Implements(WebView.class)
    public static class ShadowLaidOutWebView extends ShadowWebView {
        @RealObject
        private WebView web;

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            Object access = ReflectionHelpers.callConstructor(WebView.PrivateAccess.class,
                    ClassParameter.from(WebView.class, web));
            return ReflectionHelpers.callInstanceMethod(access, "super_setFrame",
                    ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                    ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected int getContentHeight() {
            return 600;
        }
    }

    @Test
    @Config(shadows = ShadowLaidOutWebView.class)
    public void menuSavesPrintsMailsAndShares() throws Exception {
        Object[][] screens = {{TreePersonActivity.class, "0", R.id.button_tree, "tree.jpg"},
                {TreeUpPersonActivity.class, "1", R.id.button_tree, "tree.jpg"},
                {RingPersonActivity.class, "2", R.id.button_tree, "tree.jpg"},
                {Tree3DPersonActivity.class, "3", R.id.button_tree, "tree.jpg"},
                {GenrPersonActivity.class, "0", R.id.button_genr, "genr.jpg"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open(FAMILY, 2, (String) s[1], "0", (Integer) s[2],
                    (Class<? extends Activity>) s[0]);
            String html = page(screen);
            File dir = AppRun.dataDir();

            // Save as HTML and as JPEG: FileBrowser picks the file, the screen writes it.
            File saved = new File(dir, "saved.html");
            assertEquals(html, new String(Files.readAllBytes(browse(screen, 104, "htm", saved).toPath())));
            assertJpeg(browse(screen, 118, "jpg", new File(dir, "saved.jpg")));

            // Facebook gets the JPEG just written.
            screen.onOptionsItemSelected(new RoboMenuItem(111));
            Intent face = AppRun.next(screen);
            assertEquals(MyFacebook.class.getName(), face.getComponent().getClassName());
            assertEquals(GeneralValues.mainPath + s[3], face.getStringExtra("foto"));
            assertJpeg(new File(face.getStringExtra("foto")));

            // Print: the page without images, in filePost.
            screen.onOptionsItemSelected(new RoboMenuItem(113));
            Intent print = AppRun.next(screen);
            assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
            assertEquals(Uri.parse("file://" + GeneralValues.filePost), print.getData());
            assertEquals("text/html", print.getType());
            assertEquals("FamilyTree", print.getStringExtra("print"));
            String printed = new String(Files.readAllBytes(new File(GeneralValues.filePost).toPath()));
            assertEquals(html.replaceAll("<img[^>]*>", ""), printed);

            // Mail: the images by bare name, attached with the rewritten page.
            screen.onOptionsItemSelected(new RoboMenuItem(114));
            Intent mail = AppRun.next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            assertEquals("text/html", mail.getType());
            ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(Uri.parse("file://" + GeneralValues.filePost), streams.get(streams.size() - 1));
            String mailed = new String(Files.readAllBytes(new File(GeneralValues.filePost).toPath()));
            assertEquals(html.split("<img").length, mailed.split("src='empty.png'").length);

            // Instagram and Twitter are not installed: their store pages open.
            screen.onOptionsItemSelected(new RoboMenuItem(119));
            assertEquals("market://details?id=com.instagram.android", AppRun.next(screen).getDataString());
            screen.onOptionsItemSelected(new RoboMenuItem(112));
            assertEquals("market://details?id=com.twitter.android", AppRun.next(screen).getDataString());

            screen.onOptionsItemSelected(new RoboMenuItem(110));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    @Config(shadows = ShadowLaidOutWebView.class, qualifiers = "xhdpi")
    public void jpegCoversThePageOrShowsTheFailure() throws Exception {
        // GenrPerson on a dense screen: the picture is as tall as the page's 600 units in pixels.
        Activity screen = open(FAMILY, 4, "0", "0", R.id.button_genr, GenrPersonActivity.class);
        byte[] jpeg = Files.readAllBytes(browse(screen, 118, "jpg", new File(AppRun.dataDir(), "card.jpg")).toPath());
        // The height sits in the frame header (SOF0), found by skipping the segments before it.
        int sof = 2;
        while (jpeg[sof + 1] != (byte) 0xC0) {
            sof += 2 + ((jpeg[sof + 2] & 0xFF) << 8 | (jpeg[sof + 3] & 0xFF));
        }
        assertEquals(1200, (jpeg[sof + 5] & 0xFF) << 8 | (jpeg[sof + 6] & 0xFF));

        // TreeUpPerson: a picture that cannot be written is reported, and Facebook is not started.
        screen = open(FAMILY, 1, "1", "0", R.id.button_tree, TreeUpPersonActivity.class);
        new File(GeneralValues.mainPath + "tree.jpg", "taken").mkdirs();
        screen.onOptionsItemSelected(new RoboMenuItem(111));
        assertNull(AppRun.next(screen));
        assertEquals(screen.getString(R.string.msg_unable_save_file) + GeneralValues.mainPath + "tree.jpg",
                ShadowToast.getTextOfLatestToast());
    }

    /** Picks the menu item, checks the FileBrowser request and answers it with the given file. */
    private static File browse(Activity screen, int item, String mask, File file) {
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        Intent browse = AppRun.next(screen);
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        assertEquals(FileBrowser.TypeSave, browse.getIntExtra("type", 0));
        assertEquals(mask, browse.getStringArrayExtra("mask")[0]);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", file.getPath()));
        return file;
    }

    private static void assertJpeg(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
    }
}
