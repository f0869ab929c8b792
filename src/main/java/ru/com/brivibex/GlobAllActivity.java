package ru.com.brivibex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import asynctaskmanager.glob.AsyncTaskGlobAllManager;
import asynctaskmanager.glob.OnTaskGlobAllCompleteListener;
import asynctaskmanager.glob.TaskGlobAll;

/**
 * The whole family on the map. Once the map is ready a TaskGlobAll runs through
 * AsyncTaskGlobAllManager and puts the markers and the father and mother lines on it. The screen
 * returns no result, so the main screen gets RESULT_CANCELED.
 */
public class GlobAllActivity extends Activity implements OnMapReadyCallback, OnTaskGlobAllCompleteListener {
    private GoogleMap map;
    int REQUEST_CODE_LOCATION;

    private AsyncTaskGlobAllManager mAsyncTaskGlobAllManager;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // With the permission granted, the activity restarts itself so that onCreate takes the
            // branch that builds the map.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
                startActivity(getIntent());
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_allowed_location), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glob_view);

        // Cleared because TaskGlobAll stops at once while it is set, which would leave the map
        // empty.
        GeneralValues.runDone = false;
        mAsyncTaskGlobAllManager = new AsyncTaskGlobAllManager(this, this);

        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION);
        }
        else {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.mapview);
            // The task needs the map, so it is started in onMapReady.
            mapFragment.getMapAsync(this);

            ((RadioGroup) findViewById(R.id.rg_views))
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // map is set in onMapReady, so the map type can only change after
                            // the map has loaded.
                            if (map == null) return;
                            if (checkedId == R.id.rb_normal) {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            } else if (checkedId == R.id.rb_satellite) {
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            } else if (checkedId == R.id.rb_terrain) {
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        }
                    });
        }
    }

    /**
     * The task draws on this instance's map, so it is only detached here and not handed on; the
     * next instance runs its own task on its own map.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        mAsyncTaskGlobAllManager.retainTask();
        return null;
    }

    @Override
    public void onTaskComplete(TaskGlobAll task) {
        // The task adds the markers and lines itself, right after this call.
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mAsyncTaskGlobAllManager.setupTask(new TaskGlobAll(getResources(), this, map));
    }
}
