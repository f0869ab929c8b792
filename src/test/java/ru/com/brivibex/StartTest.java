package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import asynctaskmanager.load.TaskLoading;
import asynctaskmanager.save.TaskSaveing;

/**
 * The app's start: the splash screen opens the main screen, which loads familytree.csv and shows
 * one row per person. With -Dcsv=path the given file is shown instead of two persons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithOneRowPerPerson() throws Exception {
        String csv = System.getProperty("csv");
        List<String> rows = csv != null ? Files.readAllLines(Paths.get(csv))
                : java.util.Arrays.asList(
                "01.02.1950;;Ivan Petrov;;;Male;;;Anna Petrova;;;;;;;;;;;;",
                "03.04.1952;;Anna Petrova;;;Female;;;Ivan Petrov;;;;;;;;;;;;");
        AppRun.writeFamily(rows.toArray(new String[0]));

        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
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
            assertEquals(rows.get(i).split(";")[2], name.getText().toString());
        }
    }

    @Test
    public void loadingAndSavingTellWhenTheFileFails() throws Exception {
        AppRun.writeFamily("01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;");
        FamilyTreeActivityCom main = AppRun.startMain(1);
        // A file in a folder that is not there can be neither read nor written.
        String gone = new File(Environment.getExternalStorageDirectory(), "gone/familytree.csv").getPath();
        assertFalse(new TaskSaveing(main.getResources(), gone).execute().get());
        assertFalse(new TaskLoading(main.getResources(), gone).execute().get());
    }
}
