/*
 * Checks that the splash screen leads to the main screen, that the list shows the name field of
 * each written row in order, and that an unreadable data file is reported in a toast. The first
 * test writes the rows and polls until the splash screen has started its next screen. It then
 * builds the main screen itself, giving it the row count.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start: the splash screen opens the main screen, which loads familytree.csv and shows
 * one row per person. With -Dcsv=path the given file is shown instead of two persons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithOneRowPerPerson() throws Exception {
        // A -Dcsv file must use the same semicolon format. Its third field is compared with each
        // listed name.
        String csv = System.getProperty("csv");
        List<String> rows = csv != null ? Files.readAllLines(Paths.get(csv))
                : java.util.Arrays.asList(
                "01.02.1950;;Ivan Petrov;;;Male;;;Anna Petrova;;;;;;;;;;;;",
                "03.04.1952;;Anna Petrova;;;Female;;;Ivan Petrov;;;;;;;;;;;;");
        AppRun.writeFamily(rows.toArray(new String[0]));

        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A one-element array lets the anonymous Callable hand the intent it found back to the
        // test.
        final Intent[] started = new Intent[1];
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = AppRun.next(splash);
                return started[0] != null;
            }
        });
        assertEquals(FamilyTreeActivityCom.class.getName(), started[0].getComponent().getClassName());

        FamilyTreeActivityCom main = AppRun.startMain(rows.size());
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        for (int i = 0; i < rows.size(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1);
            System.out.println("row " + (i + 1) + ": " + name.getText());
            // For row 1 of the default data, field 2 gives the first name shown by textView1 at
            // list position 0.
            assertEquals(rows.get(i).split(";")[2], name.getText().toString());
        }
    }

    @Test
    public void startTellsWhenTheDataFileCannotBeRead() throws Exception {
        // A folder in the data file's place cannot be read.
        File csv = AppRun.writeFamily();
        // Replacing the file with a directory of the same name makes loading it fail.
        csv.delete();
        csv.mkdir();
        FamilyTreeActivityCom main = Robolectric.buildActivity(FamilyTreeActivityCom.class, new Intent()).setup().get();
        // The expected toast is the error message followed by the path of the data file.
        final String failed = main.getString(R.string.msg_error_loading_file) + GeneralValues.mainPath + GeneralValues.fileCSV;
        // The toast is polled for instead of read right after setup.
        AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
