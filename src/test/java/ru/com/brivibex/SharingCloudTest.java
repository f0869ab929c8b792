/*
 * Drives the main screen's menu and the photo viewer's menu under Robolectric, and checks the
 * intents that each share or cloud screen passes on. Most tests go through handedOn, which writes
 * one data row, starts the main screen, selects a menu item, builds the screen that was started,
 * asserts that it finishes, and returns the next intent. install registers a target package in the
 * shadow package manager. Because of that, a test can first see the store link while the package
 * is missing, and then see the share once it is installed. The Dropbox test sets the static
 * AuthActivity.result and clears it at the end.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Sharing and cloud from the main screen's menu: Facebook, Twitter, Google Drive and Dropbox, and
 * Facebook with a file from the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingCloudTest {

    /**
     * One semicolon-separated data row. Its third field is the name the list shows, as StartTest
     * compares.
     */
    private static final String ROW = "01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;;";

    @Test
    public void facebookFromMainMenuHandsTheAppLink() throws Exception {
        install("com.facebook.katana");
        // The send intent comes from MyFacebook, which handedOn has already required to finish
        // during setup.
        Intent sent = handedOn(111, MyFacebook.class);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        // The shared text is the store link of this app's own package, not the link of the target
        // package.
        assertEquals("market://details?id=ru.com.brivibex", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookFromPhotoViewerHandsThePhoto() throws Exception {
        install("com.facebook.katana");
        // This test never creates the file. Only its path travels, in the foto extra, and it comes
        // back as the stream URI.
        File foto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        Intent view = new Intent().putExtra("mans", "a.jpg").putExtra("note", "").putExtra("foto", foto.getPath());
        ViewFotoActivity viewer = Robolectric.buildActivity(ViewFotoActivity.class, view).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(111));
        Robolectric.buildActivity(MyFacebook.class, AppRun.next(viewer)).setup();

        // The second intent read from the viewer is a chooser that wraps the send intent, not the
        // send intent itself.
        Intent chooser = AppRun.next(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", sent.getPackage());
        // The photo goes as a file URI built from the same path that was given in the foto extra.
        assertEquals(Uri.fromFile(foto), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookThatTakesNoPhotoSaysTheShareFailed() throws Exception {
        // Facebook is installed with a launcher only, so no share screen takes the photo.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName start = new ComponentName(info.packageName, info.packageName + ".Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(start);
        // Unlike install, this registers only a launcher filter, so the katana package has no
        // activity that takes ACTION_SEND of an image.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(start, launcher);

        File foto = new File(app.getCacheDir(), "a.jpg");
        Intent view = new Intent().putExtra("mans", "a.jpg").putExtra("note", "").putExtra("foto", foto.getPath());
        ViewFotoActivity viewer = Robolectric.buildActivity(ViewFotoActivity.class, view).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(111));
        Robolectric.buildActivity(MyFacebook.class, AppRun.next(viewer)).setup();
        // The failure comes back as a toast that names the package MyFacebook tried.
        assertEquals("Could not share with com.facebook.katana", ShadowToast.getTextOfLatestToast());

        // A photo share screen of another app is no Facebook target either.
        install("com.twitter.android");
        // Resetting means the assertion below can only pass on a toast from this second attempt;
        // with no new toast the latest text is null.
        ShadowToast.reset();
        viewer.onOptionsItemSelected(new RoboMenuItem(111));
        Robolectric.buildActivity(MyFacebook.class, AppRun.next(viewer)).setup();
        assertEquals("Could not share with com.facebook.katana", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterFromMainMenuHandsTheAppLinkOrOpensTheStore() throws Exception {
        // With the twitter package absent, MyTwitter passes on the store page for that package as
        // intent data instead of a send intent.
        assertEquals("market://details?id=com.twitter.android", handedOn(112, MyTwitter.class).getDataString());

        // Once the package is installed, the same menu item yields a send intent aimed at it that
        // carries this app's store link.
        install("com.twitter.android");
        Intent sent = handedOn(112, MyTwitter.class);
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("market://details?id=ru.com.brivibex", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void googleDriveFromMainMenuHandsTheDataFileOrOpensTheStore() throws Exception {
        // With the docs package absent, the store page for it comes back, just as for menu item
        // 112.
        assertEquals("market://details?id=com.google.android.apps.docs",
                handedOn(121, GoogleDriveActivity.class).getDataString());

        install("com.google.android.apps.docs");
        // Here the send intent arrives wrapped and is read from EXTRA_INTENT, so handedOn returned
        // an outer intent around it.
        Intent sent = handedOn(121, GoogleDriveActivity.class).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.apps.docs", sent.getPackage());
        // The stream URI points at familytree.csv inside AppRun.dataDir.
        assertEquals(Uri.fromFile(new File(AppRun.dataDir(), "familytree.csv")),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void dropboxFromMainMenuSignsInAndBuildsTheClientWithTheToken() throws Exception {
        AppRun.writeFamily(ROW);
        FamilyTreeActivityCom main = AppRun.startMain(1);
        // Menu item 120 starts UserActivity. setup takes it through create, start and resume so
        // that its login button exists.
        main.onOptionsItemSelected(new RoboMenuItem(120));
        ActivityController<UserActivity> controller =
                Robolectric.buildActivity(UserActivity.class, AppRun.next(main)).setup();
        UserActivity user = controller.get();

        user.findViewById(R.id.login_button).performClick();
        Intent signIn = AppRun.next(user);
        // Clicking the login button starts the library's AuthActivity.
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());

        // The Dropbox app or web page gives the token back through AuthActivity.result.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "TOKEN").putExtra(AuthActivity.EXTRA_UID, "7");
        // The pause and resume let UserActivity read AuthActivity.result. The assertion below
        // shows that the client's access token is the value put under EXTRA_ACCESS_SECRET, not the
        // one under EXTRA_ACCESS_TOKEN.
        controller.pause().resume();
        DbxClientV2 client = DropboxClientFactory.getClient();
        // The token is read by reflection, through the client's _client object and then its
        // accessToken field.
        assertEquals("TOKEN", ReflectionHelpers.getField(ReflectionHelpers.getField(client, "_client"), "accessToken"));
        assertNotNull(PicassoClient.getPicasso());
        // After sign-in the screen hides the login button.
        assertEquals(View.GONE, user.findViewById(R.id.login_button).getVisibility());

        // Offline, the account fetch fails and says so.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                // Only the prefix is matched. The text after the colon is not checked.
                return toast != null && toast.startsWith("Could not get the Dropbox account: ");
            }
        });
        // The result is static, so it is cleared here. If an assertion above fails, this line does
        // not run.
        AuthActivity.result = null;
    }

    /** Starts the main screen, selects the menu item, builds the screen it starts and returns what that hands on. */
    private static Intent handedOn(int menuId, Class<? extends android.app.Activity> screen) throws Exception {
        // The row is written before the main screen starts. startMain gets 1, matching the one
        // row, in the same way StartTest passes its row count.
        AppRun.writeFamily(ROW);
        FamilyTreeActivityCom main = AppRun.startMain(1);
        main.onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent started = AppRun.next(main);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The chosen screen must finish itself during setup, or this assertion fails.
        assertTrue(Robolectric.buildActivity(screen, started).setup().get().isFinishing());
        // The first intent read from main was the chosen screen. The second is what that screen
        // passed on.
        return AppRun.next(main);
    }

    /** Registers the app of the package as installed, with a launcher and a share activity. */
    private static void install(String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, launcher);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, send);
    }
}
