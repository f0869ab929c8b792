package ru.com.brivibex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Test helper: writes the family's data file, starts the app's screens in Robolectric and waits for
 * their background tasks.
 */
final class AppRun {

    private AppRun() {
    }

    /** The data folder the main screen uses by default. */
    static File dataDir() {
        return new File(Environment.getExternalStorageDirectory(), "FamilyTree");
    }

    /** Grants storage, resets the shared flags a former test left and writes familytree.csv. */
    static File writeFamily(String... rows) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GeneralValues.runMain = false;
        GeneralValues.reLoadPref = false;
        GeneralValues.rePaintScreen = false;
        GeneralValues.runDone = false;
        File dir = dataDir();
        dir.mkdirs();
        File csv = new File(dir, "familytree.csv");
        try (FileWriter w = new FileWriter(csv)) {
            for (String row : rows) {
                w.write(row + "\n");
            }
        }
        return csv;
    }

    /** Starts the main screen and waits until its grid shows the loaded persons. */
    static FamilyTreeActivityCom startMain(final int persons) throws Exception {
        final FamilyTreeActivityCom main = Robolectric.buildActivity(FamilyTreeActivityCom.class,
                new Intent()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.gridView1);
                return grid.getAdapter().getCount() == persons;
            }
        });
        return main;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity the given one started last. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
