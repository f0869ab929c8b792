/*
 * Lets the user pick a place on a Google map and returns it to the caller. onCreate first makes
 * sure location permission is held, then parses the incoming "name [lat|lon]" text into placeName,
 * latitude and longitude, and requests the map asynchronously. onMapReady centres on those
 * coordinates with a marker, and each map tap replaces latitude and longitude. The OK button sends
 * back the field selector unchanged together with the place text rebuilt in the same format.
 */
package ru.com.brivibex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

//работа с картой
public class MapViewActivity extends Activity implements OnMapReadyCallback,
		GoogleMap.OnMapClickListener {

	// на входе "locationmap" вида: location [latitude|longitude],
	// возвращается в том же виде вместе с "caseplace".
	private TextView loc;

	/**
	 * Never assigned, so it keeps Java's default of 0; the permission requests and
	 * onRequestPermissionsResult match on that same value.
	 */
	int REQUEST_CODE_LOCATION;

	String placeName = "";
	/**
	 * Stays 0.0 when the input has no bracketed coordinates or a number fails to parse, so the map
	 * then opens at 0,0.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	// Какое поле
	int case_place = 0;

	private GoogleMap map; // Might be null if Google Play services APK is not
							// available.

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == REQUEST_CODE_LOCATION) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On grant the activity restarts itself so onCreate runs again past the permission
				// check with the original Intent; the new copy takes over this one's caller, so the
				// picked place still comes back to it.
				startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				finish();
			} else {
				// Without the grant the activity stays open with no map, since onCreate returned
				// before reaching getMapAsync.
				Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_allowed_location), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		// Проверка разрешений
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_CODE_LOCATION);
			// Nothing below runs, neither the extras parsing nor the map request, until permission
			// is granted and the activity restarts.
			return;
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Not used for anything here beyond being passed back unchanged in the result.
		case_place = extras.getInt(GeneralConst.EXT_CASEPL);
		String newlocationmap = extras.getString(GeneralConst.EXT_LOCMAP);

		// Expected input: "name [lat|lon]", e.g. "Moscow [55.75|37.61]" gives placeName "Moscow", lat
		// 55.75, lon 37.61.
		int index1 = newlocationmap.indexOf("[");
		int index2 = newlocationmap.indexOf("|");
		int index3 = newlocationmap.indexOf("]");

		// index1 > 0 also rejects a '[' at position 0; any failed check keeps the whole string as
		// the name and leaves the coordinates at 0.0.
		if ((index1 > 0) && (index2 > 0) && (index3 > 0) && (index1 < index2)
				& (index2 < index3)) {
			// index1 - 1 drops the character just before '[', the space in "Moscow [", so the name
			// is stored without it.
			placeName = newlocationmap.substring(0, index1 - 1);
			try {
				// Parsed at float precision and widened to double, so 37.61 is stored as about
				// 37.6100006.
				latitude = Float.parseFloat(newlocationmap.substring(index1 + 1,
						index2));
			} catch (NumberFormatException e) {
				latitude = 0.0;
			}
			try {
				longitude = Float.parseFloat(newlocationmap.substring(index2 + 1,
						index3));
			} catch (NumberFormatException e) {
				longitude = 0.0;
			}
		} else
			placeName = newlocationmap;

		loc = (TextView) findViewById(R.id.locinfo);
		loc.setText(placeName);

		// здесь выбираем вариант: просто возвращаем данные через setResult...
		ImageButton imageOK = (ImageButton) findViewById(R.id.imageOK);
		imageOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(GeneralConst.EXT_CASEPL, case_place);
				// Rebuilt with Double.toString, e.g. "Moscow", 55.75 and 37.5 give "Moscow
				// [55.75|37.5]".
				intent.putExtra(GeneralConst.EXT_LOCMAP, placeName + " [" + Double.toString(latitude) + "|" + Double.toString(longitude) + "]");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.mapview);
		mapFragment.getMapAsync(this);
		// Обработчик событий с радиогруппы: RadioGroup.
		RadioGroup rg_views = (RadioGroup) findViewById(R.id.rg_views);
		rg_views.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// map stays null until onMapReady runs, so the view type can only change after the
				// map has loaded.
				if (map == null) return;
				if (checkedId == R.id.rb_normal)
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				else if (checkedId == R.id.rb_satellite)
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else if (checkedId == R.id.rb_terrain)
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
		});
	}

	/**
	 * Only the place and coordinates are saved; case_place is read again from the Intent when
	 * onCreate runs.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("slocat", placeName);
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate, so on recreation the saved values, including any tapped point, replace
	 * those just parsed from the Intent.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		placeName = savedInstanceState.getString("slocat");
		latitude = savedInstanceState.getDouble("latitude");
		longitude = savedInstanceState.getDouble("longitude");
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		LatLng startPosition = new LatLng(latitude, longitude);
		// Checked again because setMyLocationEnabled needs location permission.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_CODE_LOCATION);
			return;
		}
		map.setMyLocationEnabled(true);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 13));
		map.addMarker(new MarkerOptions()
				.position(startPosition));
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		// placeName is left as it was, so OK returns the original name with the tapped
		// coordinates.
		latitude = point.latitude;
		longitude = point.longitude;
		loc.setText(point.toString());
		map.animateCamera(CameraUpdateFactory.newLatLng(point));

		// clear removes every marker, including the starting one, so the tapped point ends up with
		// the only marker.
		map.clear();
		map.addMarker(new MarkerOptions().position(point).title(point.toString()));
	}
}
