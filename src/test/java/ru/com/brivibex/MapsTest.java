package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The map screens from the app's start: the whole family (main screen), one person's descendants
 * and the place picker (person editor). Places carry coordinates as "name [lat|lon]"; the map-place
 * setting picks the "place of living" column, while Ivan's birth place points elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /** Expected marker positions: every number would lose its last digit if parsed short. */
    private static final Map<String, LatLng> PLACES = new HashMap<String, LatLng>();

    static {
        PLACES.put("Ivan Petrov", new LatLng(55.75, 37.625));
        PLACES.put("Anna Petrova", new LatLng(56.875, 35.875));
        PLACES.put("Olga Petrova", new LatLng(57.8125, 28.375));
        PLACES.put("Petr Sidorov", new LatLng(56.9375, 24.125));
        PLACES.put("Nina Sidorova", new LatLng(53.875, 27.5625));
    }

    /** Each line as "colour child>parent". */
    private static final Set<String> LINES = new HashSet<String>(Arrays.asList(
            "cyan Olga Petrova>Ivan Petrov", "magenta Olga Petrova>Anna Petrova",
            "cyan Nina Sidorova>Petr Sidorov", "magenta Nina Sidorova>Olga Petrova"));

    @Test
    public void mainGlobButtonMapsWholeFamily() throws Exception {
        FamilyTreeActivityCom main = startFamily();
        // Left set by another screen's restore; the whole-family map must clear it.
        GeneralValues.runDone = true;
        main.findViewById(R.id.button_glob).performClick();
        Intent intent = AppRun.next(main);
        assertEquals(GlobAllActivity.class.getName(), intent.getComponent().getClassName());

        final GoogleMap map = mapOf(Robolectric.buildActivity(GlobAllActivity.class, intent).setup().get());
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getPolylines().size() == 4;
            }
        });
        // Three roots (Ivan, Anna, Petr) walk down to their descendants; a child of two roots is
        // walked once, while a root is also marked as the other parent of its children.
        assertEquals(9, map.getMarkers().size());
        checkMap(map);
    }

    @Test
    public void mainGlobButtonJoinsEachChildToItsOwnParents() throws Exception {
        // Boris has no mother and Vera no father: neither takes the other parent of an earlier
        // sibling. Anna's photo file is no picture, which decodes to none as on a device.
        AppRun.writeFamily(
                ";;Ivan Petrov;;;Male;;;;;;Moscow [55.75|37.625];;;;;;",
                ";;Anna Petrova;;;Female;;;;;;Tver [56.875|35.875];;;;;;",
                ";;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;Pskov [57.8125|28.375];;;;;;",
                ";;Boris Petrov;Ivan Petrov;;Male;;;;;;Riga [56.9375|24.125];;;;;;",
                ";;Vera Petrova;;Anna Petrova;Female;;;;;;Minsk [53.875|27.5625];;;;;;");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_TREEGLOB, "1").commit();
        FamilyTreeActivityCom main = AppRun.startMain(5);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new File(GeneralValues.fotoPath).mkdirs();
        try (FileWriter out = new FileWriter(GeneralValues.fotoPath + "Anna Petrova.jpg")) {
            out.write("no picture");
        }
        main.findViewById(R.id.button_glob).performClick();
        final GoogleMap map = mapOf(Robolectric.buildActivity(GlobAllActivity.class, AppRun.next(main)).setup().get());
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() > 0;
            }
        });
        Map<LatLng, String> names = new HashMap<LatLng, String>();
        for (MarkerOptions marker : map.getMarkers()) {
            names.put(marker.getPosition(), marker.getTitle());
        }
        List<String> lines = new ArrayList<String>();
        for (PolylineOptions line : map.getPolylines()) {
            lines.add((line.getColor() == Color.CYAN ? "cyan " : "magenta ")
                    + names.get(line.getPoints().get(0)) + ">" + names.get(line.getPoints().get(1)));
        }
        Collections.sort(lines);
        assertEquals(Arrays.asList("cyan Boris Petrov>Ivan Petrov", "cyan Olga Petrova>Ivan Petrov",
                "magenta Olga Petrova>Anna Petrova", "magenta Vera Petrova>Anna Petrova"), lines);
    }

    @Test
    public void editorGlobButtonMapsPersonsDescendants() throws Exception {
        PersonEditActivity edit = startEditor();
        edit.findViewById(R.id.button_glob).performClick();
        Intent intent = AppRun.next(edit);
        assertEquals(GlobPersonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ivan Petrov", intent.getStringExtra("mans"));

        GoogleMap map = mapOf(Robolectric.buildActivity(GlobPersonActivity.class, intent).setup().get());
        assertEquals(5, map.getMarkers().size());
        assertEquals(4, map.getPolylines().size());
        checkMap(map);

        // Ivan's later son Oleg has no known mother, and Olga's later daughter Vera no known
        // father: each gets a line to the known parent only.
        AppRun.writeFamily(
                ";;Ivan Petrov;;;Male;;;;;;Moscow [55.75|37.625];;;;;;",
                ";;Anna Petrova;;;Female;;;;;;Tver [56.875|35.875];;;;;;",
                ";;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;Pskov [57.8125|28.375];;;;;;",
                ";;Petr Sidorov;;;Male;;;;;;Riga [56.9375|24.125];;;;;;",
                ";;Nina Sidorova;Petr Sidorov;Olga Petrova;Female;;;;;;Minsk [53.875|27.5625];;;;;;",
                ";;Oleg Petrov;Ivan Petrov;;Male;;;;;;Omsk [54.9375|73.375];;;;;;",
                ";;Vera Sidorova;;Olga Petrova;Female;;;;;;Kiev [50.4375|30.5];;;;;;");
        FamilyTreeActivityCom main = AppRun.startMain(7);
        // Anna's photo file is no picture: her marker keeps the avatar.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new File(GeneralValues.fotoPath).mkdirs();
        try (FileWriter out = new FileWriter(GeneralValues.fotoPath + "Anna Petrova.jpg")) {
            out.write("no picture");
        }
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        edit = Robolectric.buildActivity(PersonEditActivity.class, AppRun.next(main)).setup().get();
        edit.findViewById(R.id.button_glob).performClick();
        map = mapOf(Robolectric.buildActivity(GlobPersonActivity.class, AppRun.next(edit)).setup().get());
        Map<LatLng, String> names = new HashMap<LatLng, String>();
        for (MarkerOptions marker : map.getMarkers()) {
            names.put(marker.getPosition(), marker.getTitle());
        }
        Set<String> lines = new HashSet<String>();
        for (PolylineOptions line : map.getPolylines()) {
            lines.add((line.getColor() == Color.CYAN ? "cyan " : "magenta ")
                    + names.get(line.getPoints().get(0)) + ">" + names.get(line.getPoints().get(1)));
        }
        assertEquals(new HashSet<String>(Arrays.asList("cyan Olga Petrova>Ivan Petrov",
                "magenta Olga Petrova>Anna Petrova", "cyan Nina Sidorova>Petr Sidorov",
                "magenta Nina Sidorova>Olga Petrova", "magenta Vera Sidorova>Olga Petrova",
                "cyan Oleg Petrov>Ivan Petrov")), lines);
    }

    @Test
    public void placeButtonPicksTappedPointIntoForm() throws Exception {
        PersonEditActivity edit = startEditor();
        edit.findViewById(R.id.button_placeb).performClick();
        Intent intent = AppRun.next(edit);
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());

        MapViewActivity picker = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        GoogleMap map = mapOf(picker);
        assertEquals("Kazan", ((TextView) picker.findViewById(R.id.locinfo)).getText().toString());
        assertEquals(new LatLng(55.5, 49.125), map.getCameraTarget());

        map.getOnMapClickListener().onMapClick(new LatLng(59.5, 30.25));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(59.5, 30.25), map.getMarkers().get(0).getPosition());
        picker.findViewById(R.id.imageOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(1, data.getIntExtra("caseplace", 0));

        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, data);
        assertEquals("Kazan [59.5|30.25]", ((EditText) edit.findViewById(R.id.edit_placeb)).getText().toString());

        // Without a location permission the picker asks for it; once it is granted, the picker
        // started afresh takes over the editor's request, so the place still comes back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        picker = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        picker.onRequestPermissionsResult(0, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent again = AppRun.next(picker);
        assertEquals(MapViewActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        org.junit.Assert.assertTrue(picker.isFinishing());
    }

    /** Every marker sits at its person's place, and the lines join each child to both parents. */
    private static void checkMap(GoogleMap map) {
        Map<LatLng, String> names = new HashMap<LatLng, String>();
        for (MarkerOptions marker : map.getMarkers()) {
            assertEquals(marker.getTitle(), PLACES.get(marker.getTitle()), marker.getPosition());
            names.put(marker.getPosition(), marker.getTitle());
        }
        assertEquals(PLACES.size(), names.size());
        Set<String> lines = new HashSet<String>();
        for (PolylineOptions line : map.getPolylines()) {
            lines.add((line.getColor() == Color.CYAN ? "cyan " : line.getColor() == Color.MAGENTA ? "magenta " : "?")
                    + names.get(line.getPoints().get(0)) + ">" + names.get(line.getPoints().get(1)));
        }
        assertEquals(LINES, lines);
    }

    /** The map the screen's MapFragment holds. */
    private static GoogleMap mapOf(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapview))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        return map[0];
    }

    /** Writes the family, sets the map-place setting to the place of living and starts the main screen. */
    private static FamilyTreeActivityCom startFamily() throws Exception {
        AppRun.writeFamily(
                ";;Ivan Petrov;;;Male;Kazan [55.5|49.125];;;;;Moscow [55.75|37.625];;;;;;",
                ";;Anna Petrova;;;Female;;;;;;Tver [56.875|35.875];;;;;;",
                ";;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;Pskov [57.8125|28.375];;;;;;",
                ";;Petr Sidorov;;;Male;;;;;;Riga [56.9375|24.125];;;;;;",
                ";;Nina Sidorova;Petr Sidorov;Olga Petrova;Female;;;;;;Minsk [53.875|27.5625];;;;;;");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GeneralConst.PREF_TREEGLOB, "1").commit();
        return AppRun.startMain(5);
    }

    /** Taps Ivan's row on the main screen and opens the editor it starts. */
    private static PersonEditActivity startEditor() throws Exception {
        FamilyTreeActivityCom main = startFamily();
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = AppRun.next(main);
        assertEquals(PersonEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonEditActivity.class, intent).setup().get();
    }
}
