/*
 * Runs the main screen of a family-tree app. It shows the person records held in the parallel
 * GeneralValues lists in a GridView, and it routes buttons, the options menu and the long-press
 * context menu to other activities. On creation and on start it reads preferences, derives data
 * paths, creates the data directories and an empty CSV if missing, then starts a background load;
 * save and sort tasks run after edits, deletions or a sort choice, and every task completion
 * rebuilds the grid adapter. Results from the new and edit forms come back through
 * onActivityResult by request codes IDM_NEW and IDM_OPEN, and always touch every list at the same
 * index so rows stay aligned. Static flags in GeneralValues (reLoadPref, reLoadBase, rePaintScreen,
 * runMain) decide what onStart reloads, and a timer checks for upcoming birthdays once a minute.
 */
package ru.com.brivibex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import asynctaskmanager.load.AsyncTaskLoadManager;
import asynctaskmanager.load.OnTaskCompleteListener;
import asynctaskmanager.load.TaskLoading;
import asynctaskmanager.save.AsyncTaskSaveManager;
import asynctaskmanager.save.TaskSaveing;
import asynctaskmanager.sort.AsyncTaskSortManager;
import asynctaskmanager.sort.TaskSorting;

import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FamilyTreeActivityCom extends Activity implements 
View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
OnTaskCompleteListener, asynctaskmanager.save.OnTaskCompleteListener, asynctaskmanager.sort.OnTaskCompleteListener  {

	/**
	 * Id that clearNotification cancels through notifyMgr.
	 */
	private static final int NOTIFY_ME_ID = 13377;
	/**
	 * Request code sent with the storage permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112; 
	private NotificationManager notifyMgr = null;

	/**
	 * Scratch strings reused by the rename loop in onActivityResult and the delete loop in
	 * ItemDelete while they rebuild colon-separated parent fields.
	 */
	private static String sFather;
	private static String sMother;

    /**
     * Each manager is rebuilt in onCreate and handed the object from
     * getLastNonConfigurationInstance, so a task running during a configuration change can report
     * to the new activity.
     */
    private AsyncTaskLoadManager mAsyncTaskLoadManager;
    private AsyncTaskSaveManager mAsyncTaskSaveManager;
    private AsyncTaskSortManager mAsyncTaskSortManager;

    /**
     * Shared Intent reused by most menu and button branches; each branch creates a fresh one
     * before filling it.
     */
    private static Intent intent;
	/**
	 * Only one adapter is attached at a time, chosen by GeneralValues.listAllView: 0 small, 1
	 * middle, 2 large.
	 */
	private static GridLargeAdapter largeAdapter;
	private static GridMiddleAdapter middleAdapter;
	private static GridSmallAdapter smallAdapter;
	private static GridView gridView;

	private static EditText namefind;
	private static String find;

	/**
	 * Copy of GeneralValues.selectView taken when newPerson or editPerson opens a form;
	 * onActivityResult copies it back, because InitVars, which onStart may call while the form is
	 * away, resets GeneralValues.selectView to -1.
	 */
	private static int selectView;

	/**
	 * Holds the last preference string read; InitLocale and InitPrefs overwrite it before every
	 * use.
	 */
	private static String prefValue; 

    /**
     * Empty list given for every column of the first adapter, so the grid has zero rows until the
     * load task completes and updateList swaps in the real lists.
     */
    public static ArrayList<String> emptyMans;

    //test notification function begin

    private static int nCounter = 0;

	/**
	 * Written by the timer runnable on every run; iDay and iMonth hold the birth day and month of
	 * the record being checked.
	 */
	private static int iDay;
	private static int iMonth;

	private static int mYear;
	private static int mMonth;
	private static int mDay;
	private static int mHour;
	private static int mMinute;   

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread, where resources and the GeneralValues lists are read.
	 */
	final Handler dateHandler = new Handler();	
	TimerTask mTimerTask;
	/**
	 * One Timer for the activity, cancelled in onDestroy; each doTimerTask call cancels the task
	 * before and schedules a new one, kept in mTimerTask.
	 */
	final Timer mTimer = new Timer();
	final Calendar c = Calendar.getInstance();

	/**
	 * The TimerTask runs on the Timer's thread and only posts a runnable to dateHandler, so the
	 * date check itself runs on the main thread.
	 */
	public void doTimerTask(){
		stopTimerTask();
		mTimerTask = new TimerTask() {			
			public void run() {
				dateHandler.post(new Runnable() {
					public void run() {
						// Initial value only; it is replaced by the parsed birth date before any
						// use.
						java.util.Date birthDate = new Date(0);
						Calendar c = Calendar.getInstance();
						mMinute = c.get(Calendar.MINUTE);
						mHour = c.get(Calendar.HOUR_OF_DAY);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						mMonth = c.get(Calendar.MONTH) + 1;
						mYear = c.get(Calendar.YEAR);
						// Runs once a minute but matches only during minute 0 of
						// GeneralValues.reminderHour, so the birthday scan happens at most once in
						// that hour.
						if ((mHour == GeneralValues.reminderHour)&&(mMinute == 0)) {
							// Today and today plus reminderDay are built with the same year and
							// month arguments as the birthday dates below, so only their relative
							// order matters; the deprecated constructor rolls an overflowing day
							// into the next month, e.g. day 30 plus 3 in a 30-day month lands on
							// the 3rd of the next month.
							java.util.Date dateToday = new Date(mYear, mMonth, mDay);
							java.util.Date dateReminder = new Date(mYear, mMonth, (mDay+GeneralValues.reminderDay));
							// Resets the shared summary text to the label; each matching person
							// below appends "birth - name" and a blank line.
							GeneralValues.birthDayTxt = getResources().getString(R.string.birthday_label) + "\n\n";
							for(int i=0; i < GeneralValues.listMans.size(); i++) {
								// getStringDate reports through GeneralValues.isFalidDate whether
								// the string parsed; the date is used only when that flag is true
								// afterwards.
								birthDate = GeneralUtils.getStringDate(GeneralValues.listBirth.get(i));
								if (GeneralValues.isFalidDate) {
									iDay = birthDate.getDate();
									iMonth = birthDate.getMonth() + 1;
									// Moves the birthday into the current year by keeping its day
									// and month, so the check works regardless of the birth year.
									java.util.Date birthdayThisYear = new Date(mYear, iMonth, iDay);
									// Inclusive on both ends: with reminderDay 3 on the 10th,
									// birthdays on the 10th through the 13th match.
									if (((birthdayThisYear.compareTo(dateToday) > 0)||(birthdayThisYear.compareTo(dateToday)==0))&&
											((birthdayThisYear.compareTo(dateReminder) < 0)||(birthdayThisYear.compareTo(dateReminder) == 0))) {
										// The message joins the birthday label, the stored birth
										// string and the person's name; rows are read by the same
										// index i from listBirth and listMans.
										triggerNotification(getResources().getString(R.string.birthday_label) + GeneralValues.listBirth.get(i)+ " - " + GeneralValues.listMans.get(i));   
										GeneralValues.birthDayTxt = GeneralValues.birthDayTxt + GeneralValues.listBirth.get(i)+ " - " + GeneralValues.listMans.get(i) + "\n\n";
									}
								}
							}							 
						} 
					}						
				});
			}
		};
		// first run after 9 seconds, then every minute
		mTimer.schedule(mTimerTask, 9000, 60*1000);
	}

	/**
	 * Cancels only mTimerTask, the task scheduled last; the Timer itself stays usable for a later
	 * doTimerTask.
	 */
	public void stopTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			nCounter=0;
		}
	}

	/**
	 * Ends the Timer's thread with the activity; a recreated activity starts its own in onCreate.
	 */
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Posts a Notification with the app icon, the message and the current time under
	 * NOTIFY_ME_ID, so each birthday replaces the one before; tapping it opens NotifyActivity.
	 */
	public void triggerNotification (String message) {  
		Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());  
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, NotifyActivity.class), 0);  
		notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), message, contentIntent);
		notifyMgr.notify(NOTIFY_ME_ID, notification);
	}  

	/**
	 * notifyMgr is assigned in onCreate, so this throws NullPointerException if called before
	 * that.
	 */
	public void clearNotification () {  
		notifyMgr.cancel(NOTIFY_ME_ID);  
	}	

    //test notification function end        	
	
    @Override
    protected void attachBaseContext (Context base){
        // MultiDex.install runs right after the base context is attached so classes in secondary
        // dex files can load before onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }    
    
    // result of the storage write permission request
    @Override
    public void onRequestPermissionsResult(int requestCode,
	         String permissions[], int[] grantResults) {
		    // On a grant, the activity restarts itself so that onCreate and onStart rerun the
		    // directory and file setup now that external storage is writable.
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
		    if (requestCode == REQUEST_WRITE_STORAGE) {
		        // grantResults can be empty when the request is interrupted, so the length is
		        // checked before index 0.
		        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		            // Permission Granted
		        	GeneralValues.reLoadPref = true;
		        	// reLoadBase and reLoadPref make the restarted onStart reread everything;
		        	// runMain false forces a fresh load from the CSV instead of a redraw from
		        	// memory.
		        	GeneralValues.reLoadBase = true;
		        	GeneralValues.runMain = false;
	                finish();
	                // getIntent is read after finish, which only marks the activity for finishing,
	                // so the same launching Intent is reused for the new instance.
	                startActivity(getIntent());
		        } else {
		            // Permission Denied
		           Toast.makeText(this, getResources().getString(R.string.msg_allowed_write_storage)  , Toast.LENGTH_LONG)
		              .show();
		        }
		    }
    }

    /**
     * Required by AdapterView.OnItemSelectedListener; the grid is only registered for item clicks,
     * so these take no action.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Setup order matters: InitPrefs sets mainPath, InitVars derives every subpath from it,
     * InitDirs creates those directories, and CreateStringGrid ensures the CSV exists before any
     * load reads it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

        // ask for the storage write permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasWriteExtPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
        if (!hasWriteExtPermission) {
            // The request is asynchronous: the rest of onCreate runs at once and the answer
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }            

		InitLocale();
		
		InitPrefs();

		InitVars();

		InitDirs();
					
		ImageButton iListPerson = (ImageButton) findViewById(R.id.button_list);
		ImageButton iTreePerson = (ImageButton) findViewById(R.id.button_tree);
		ImageButton iGlobPerson = (ImageButton) findViewById(R.id.button_glob);
		ImageButton iGenrPerson = (ImageButton) findViewById(R.id.button_genr);
		ImageButton iFotoPerson = (ImageButton) findViewById(R.id.button_foto);
		ImageButton iKinoPerson = (ImageButton) findViewById(R.id.button_kino);
		ImageButton iFilePerson = (ImageButton) findViewById(R.id.button_file);
		ImageButton iRichPerson = (ImageButton) findViewById(R.id.button_rich);

        iListPerson.setOnClickListener(this); 
        iTreePerson.setOnClickListener(this); 
        iGlobPerson.setOnClickListener(this);
        iGenrPerson.setOnClickListener(this); 
        iFotoPerson.setOnClickListener(this); 
        iKinoPerson.setOnClickListener(this); 
        iFilePerson.setOnClickListener(this); 
        iRichPerson.setOnClickListener(this); 

        // Forces the following onStart to load the data base.
        GeneralValues.reLoadBase = true;
        
        // Creates an empty CSV under mainPath if none exists, so the loader always has a file to
        // open.
        CreateStringGrid(GeneralValues.mainPath + GeneralValues.fileCSV, ";;;;;;;;;;;;;;;;;;\n");

        mAsyncTaskLoadManager = new AsyncTaskLoadManager(this,this);
        // All three managers receive the same retained object, which
        // onRetainNonConfigurationInstance picked from the manager named by
        // GeneralValues.numAsyncTask.
        mAsyncTaskLoadManager.handleRetainedTask(getLastNonConfigurationInstance());

        mAsyncTaskSaveManager = new AsyncTaskSaveManager(this,this);
        mAsyncTaskSaveManager.handleRetainedTask(getLastNonConfigurationInstance());    

        mAsyncTaskSortManager = new AsyncTaskSortManager(this,this);
        mAsyncTaskSortManager.handleRetainedTask(getLastNonConfigurationInstance());

        // A new empty list each time, shared by all columns of the initial adapter.
        emptyMans = new ArrayList<String>();
        
		// The column count grows with the view size: 4 lists for small, 6 for middle, 10 for
		// large.
		if (GeneralValues.listAllView==0) {
        	smallAdapter = new GridSmallAdapter (this, getResources(), emptyMans,emptyMans,emptyMans,emptyMans); //for empty GridView                	        	
            gridView = (GridView)findViewById(R.id.gridView1);
            gridView.setAdapter(smallAdapter);                 	
        } else if (GeneralValues.listAllView==1) {
        	middleAdapter = new GridMiddleAdapter (this, getResources(), emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans); //for empty GridView                	        	
            gridView = (GridView)findViewById(R.id.gridView1);
            gridView.setAdapter(middleAdapter); 
        } else if (GeneralValues.listAllView==2) {
        	largeAdapter = new GridLargeAdapter (this, getResources(), emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans,emptyMans); //for empty GridView                	        	
            gridView = (GridView)findViewById(R.id.gridView1);
            gridView.setAdapter(largeAdapter);  
        }
               
        // Long-press on a grid row opens the context menu; its AdapterContextMenuInfo carries the
        // row position used in onContextItemSelected.
        registerForContextMenu(gridView);   
        gridView.setOnItemClickListener(this);  
        
		//test notification intent        	
        notifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		//test notification intent
            	
		//test notification function launch timer        	
		if (GeneralValues.ReminderSwitch) {
			// Starts the birthday timer when the reminder preference, read by InitPrefs above, is
			// on.
			doTimerTask();
		} else  {
			stopTimerTask();
		}
		//test notification function launch timer        	
            	
	}

	/**
	 * The tapped row becomes the shared selection before the edit form opens, since editPerson
	 * reads all fields at GeneralValues.selectView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
		GeneralValues.selectView = position;
		editPerson();
	}	    	    
			
   	@Override
   	protected void onSaveInstanceState (Bundle outState) {
   		super.onSaveInstanceState(outState);
   		// runMain true tells the next onStart that the lists are still in memory, so it redraws
   		// instead of reloading from the CSV.
   		GeneralValues.runMain = true;
   	}
   	
   	@Override
   	protected void onRestoreInstanceState (Bundle savedInstanceState) {
   		super.onRestoreInstanceState(savedInstanceState);
   		// Android calls this after onStart, so the onStart that follows a recreation still sees
   		// runMain true and redraws; clearing it here lets later task completions refresh the grid
   		// again.
   		GeneralValues.runMain = false;
    }
	    
   	 @Override
     public void onStart() {
         // Three flag-driven stages run in order: reload preferences, reload the data base, or
         // only redraw; each flag is cleared before its work so it acts once.
         super.onStart();
                  
         if (GeneralValues.reLoadPref) {
        	GeneralValues.reLoadPref = false;
        	
        	InitPrefs();
         }
  
         if (GeneralValues.reLoadBase) {
        	GeneralValues.reLoadBase = false;
        	
        	InitVars();

        	InitDirs();
        	
        	// Recomputes paths and ensures the CSV exists, because a preference change may have
        	// moved mainPath.
        	CreateStringGrid(GeneralValues.mainPath + GeneralValues.fileCSV, ";;;;;;;;;;;;;;;;;\n");          	         		
        	
    		// Redraw only when the lists are still in memory or a load already runs; the running
    		// load's completion calls updateList itself.
    		if  ((GeneralValues.runMain) || (mAsyncTaskLoadManager.isWorking())) {  
    			updateList();
    		} else {
    			// Fresh empty lists must exist before the load task fills them, otherwise loaded
    			// rows would be appended to the old ones.
    			InitArrays();
    			mAsyncTaskLoadManager.setupTask(new TaskLoading(getResources(), GeneralValues.mainPath + GeneralValues.fileCSV));
    		}                
        }

        if (GeneralValues.rePaintScreen) {
        	GeneralValues.rePaintScreen = false;
            
        	// Clears reLoadBase too, so a redraw request never also triggers a reload.
        	GeneralValues.reLoadBase = false;
        	
        	InitVars();

        	InitDirs();
        	
			updateList();
        }

		// Title shows count and 1-based selection: 12 persons with selectView -1 gives "[12:0] "
		// followed by the app name.
		setTitle("[" + Integer.toString(GeneralValues.listMans.size()) + ":" + Integer.toString(GeneralValues.selectView+1) + "] " + getResources().getString(R.string.app_name));

		// The grid background follows the main background color preference, white by default.
		gridView.setBackgroundColor(GeneralValues.bgcolormain);
    } 
	 
	 /**
	  * Builds a new adapter from the current GeneralValues lists for the active view size and
	  * attaches it; this is how every load, save, sort, add or delete becomes visible.
	  */
	 private void updateList() {
		 if (GeneralValues.listAllView==0) {
             smallAdapter = new GridSmallAdapter (this, getResources(), GeneralValues.listBirth,GeneralValues.listDeath,GeneralValues.listMans,GeneralValues.listGender);
             gridView = (GridView)findViewById(R.id.gridView1);
             gridView.setAdapter(smallAdapter);                 	
		 } else if (GeneralValues.listAllView==1) {
             middleAdapter = new GridMiddleAdapter (this, getResources(), GeneralValues.listBirth,GeneralValues.listDeath,GeneralValues.listMans,GeneralValues.listGender,GeneralValues.listFather,GeneralValues.listMother);
             gridView = (GridView)findViewById(R.id.gridView1);
             gridView.setAdapter(middleAdapter);                 	
		 } else if (GeneralValues.listAllView==2) {
             largeAdapter = new GridLargeAdapter (this, getResources(), GeneralValues.listBirth,GeneralValues.listDeath,GeneralValues.listPlaceb,GeneralValues.listPlaced,GeneralValues.listMans,GeneralValues.listGender,GeneralValues.listFather,GeneralValues.listMother,GeneralValues.listNati,GeneralValues.listOccu);
             gridView = (GridView)findViewById(R.id.gridView1);
             gridView.setAdapter(largeAdapter);                 	
		 }
   		// Re-registers the click listener after the grid lookup so taps keep opening the editor.
   		gridView.setOnItemClickListener(this);  
		
   		setTitle("[" + Integer.toString(GeneralValues.listMans.size()) + ":" + Integer.toString(GeneralValues.selectView+1) + "] " + getResources().getString(R.string.app_name));
    	// setSelection is skipped for an empty list so no row position is requested when there are
    	// no rows.
    	if(GeneralValues.listMans.size()>0)  {
        	gridView.setSelection(GeneralValues.selectView);
    	}
     }

	/**
	 * Request codes IDM_TREE to IDM_RICH are used for the viewer activities; onActivityResult
	 * treats any RESULT_OK with data extras as a reason to save the CSV.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_list:
			newPerson();
			break;
		case R.id.button_tree:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			// typeViewTree 0 to 3 chooses the tree activity class; InitPrefs only ever assigns
			// these four values.
			if (GeneralValues.typeViewTree == 0) {
				intent.setClass(this, TreeDownActivity.class);
			} else if (GeneralValues.typeViewTree == 1) {
				intent.setClass(this, TreeAllActivity.class);
			} else if (GeneralValues.typeViewTree == 2) {
				intent.setClass(this, RingAllActivity.class);
			} else if (GeneralValues.typeViewTree == 3) {
				intent.setClass(this, TreeAll3DActivity.class);
			}
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_TREE);
			break;
		case R.id.button_glob:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, GlobAllActivity.class);

			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_GLOB);
			break;
		case R.id.button_genr:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, GenrAllActivity.class);

			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_GENR);
			break;
		case R.id.button_foto:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();
			// Media browsers get a title under "mans" and the directory to show under "path".
			intent.putExtra(GeneralConst.EXT_MANS, this.getResources().getString(R.string.title_foto));
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.fotosPath);
			intent.setClass(this, PersonFotoActivity.class);
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_FOTO);
			break;
		case R.id.button_kino:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();
			intent.putExtra(GeneralConst.EXT_MANS, this.getResources().getString(R.string.title_kino));
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.videoPath);
			intent.setClass(this, PersonKinoActivity.class);
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_KINO);
			break;
		case R.id.button_file:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();
			intent.putExtra(GeneralConst.EXT_MANS, this.getResources().getString(R.string.title_file));
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.filesPath);
			intent.setClass(this, PersonFileActivity.class);
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_FILE);
			break;
		case R.id.button_rich:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();
			intent.putExtra(GeneralConst.EXT_MANS, this.getResources()
					.getString(R.string.title_rich));
			// Unlike the media browsers, the rich-text screen receives a file path, mainPath
			// joined with fileRTF.
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.mainPath
					+ GeneralValues.fileRTF);
			intent.setClass(this, PersonRichActivity.class);
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_RICH);
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are shared with the context menu and dispatched by id in both handlers; IDM_OPEN
		// and IDM_DELE appear only in the context menu, because they need a long-pressed row.
		menu.add(0, GeneralConst.IDM_NEW, 0,
				getResources().getString(R.string.menu_new)).setIcon(
				R.drawable.ic_menu_add);
		menu.add(0, GeneralConst.IDM_FIND, 0,
				getResources().getString(R.string.menu_find)).setIcon(
				R.drawable.ic_menu_search);
		menu.add(0, GeneralConst.IDM_SORT, 0,
				getResources().getString(R.string.menu_sort)).setIcon(
				R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, GeneralConst.IDM_TUNE, 0,
				getResources().getString(R.string.menu_tune)).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(0, GeneralConst.IDM_GOOG, 0,
				getResources().getString(R.string.menu_goog)).setIcon(
				R.drawable.ic_menu_google_drive);
		menu.add(0, GeneralConst.IDM_DROP, 0,
				getResources().getString(R.string.menu_drop)).setIcon(
				R.drawable.ic_menu_dropbox);
		menu.add(0, GeneralConst.IDM_FACE, 0,
				getResources().getString(R.string.menu_face)).setIcon(
				R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_TWIT, 0,
				getResources().getString(R.string.menu_twit)).setIcon(
				R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_FEED, 0,
				getResources().getString(R.string.menu_feed)).setIcon(
				R.drawable.ic_menu_comment);
		menu.add(0, GeneralConst.IDM_ABOU, 0,
				getResources().getString(R.string.menu_abou)).setIcon(
				R.drawable.ic_menu_info_details);
		menu.add(0, GeneralConst.IDM_EXIT, 0,
				getResources().getString(R.string.menu_exit)).setIcon(
				R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids match those added in onCreateOptionsMenu; IDM_SORT and IDM_FIND open the sort and
		// find dialogs.
		switch (item.getItemId()) {
		case GeneralConst.IDM_NEW:
			newPerson();
			break;
		case GeneralConst.IDM_SORT:
			SortSelect();
			break;
		case GeneralConst.IDM_FIND:
			FindSelect();
			break;
		case GeneralConst.IDM_TUNE:
			// Preferences return under request code IDM_TUNE; onStart then applies whatever flags
			// the preference screen set.
			startActivityForResult(new Intent(this, EditPreferences.class), GeneralConst.IDM_TUNE);
			break;
		case GeneralConst.IDM_ABOU:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, InfoDialog.class);

			// запускаем Activity
			startActivity(intent);
			break;
		case GeneralConst.IDM_EXIT:
			// Clearing runMain makes a later launch in the same process load from the CSV instead
			// of redrawing stale static lists.
			GeneralValues.runMain = false;
			finish();
			break;
		case GeneralConst.IDM_FACE:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.putExtra(GeneralConst.EXT_FOTO, "");
			intent.putExtra(GeneralConst.EXT_VIDEO, "");

			intent.setClass(this, MyFacebook.class);

			// запускаем Activity
			startActivity(intent);
			break;
		case GeneralConst.IDM_TWIT:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, MyTwitter.class);

			// запускаем Activity
			startActivity(intent);
			break;
		case GeneralConst.IDM_FEED:
			// The store link comes from a string resource and is opened with ACTION_VIEW by
			// whichever app handles it.
			String rateUsUrl = getResources().getString(R.string.app_market);
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse(rateUsUrl));
			startActivity(goMarket);

			break;
		case GeneralConst.IDM_DROP:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, UserActivity.class);
			// запускаем Activity
			startActivity(intent);

			break;
		case GeneralConst.IDM_GOOG:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, GoogleDriveActivity.class);
			// запускаем Activity
			startActivity(intent);

			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Same ids as the options menu plus IDM_OPEN (edit) and IDM_DELE (delete), which act on the
		// long-pressed row.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, GeneralConst.IDM_NEW, 0,
				getResources().getString(R.string.menu_new)).setIcon(
				R.drawable.ic_menu_add);
		menu.add(0, GeneralConst.IDM_OPEN, 0,
				getResources().getString(R.string.menu_open)).setIcon(
				R.drawable.ic_menu_edit);
		menu.add(0, GeneralConst.IDM_DELE, 0,
				getResources().getString(R.string.menu_dele)).setIcon(
				R.drawable.ic_menu_delete);
		menu.add(0, GeneralConst.IDM_FIND, 0,
				getResources().getString(R.string.menu_find)).setIcon(
				R.drawable.ic_menu_search);
		menu.add(0, GeneralConst.IDM_SORT, 0,
				getResources().getString(R.string.menu_sort)).setIcon(
				R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, GeneralConst.IDM_TUNE, 0,
				getResources().getString(R.string.menu_tune)).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(0, GeneralConst.IDM_GOOG, 0,
				getResources().getString(R.string.menu_goog)).setIcon(
				R.drawable.ic_menu_google_drive);
		menu.add(0, GeneralConst.IDM_DROP, 0,
				getResources().getString(R.string.menu_drop)).setIcon(
				R.drawable.ic_menu_dropbox);
		menu.add(0, GeneralConst.IDM_FACE, 0,
				getResources().getString(R.string.menu_face)).setIcon(
				R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_TWIT, 0,
				getResources().getString(R.string.menu_twit)).setIcon(
				R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_FEED, 0,
				getResources().getString(R.string.menu_feed)).setIcon(
				R.drawable.ic_menu_comment);
		menu.add(0, GeneralConst.IDM_ABOU, 0,
				getResources().getString(R.string.menu_abou)).setIcon(
				R.drawable.ic_menu_info_details);
		menu.add(0, GeneralConst.IDM_EXIT, 0,
				getResources().getString(R.string.menu_exit)).setIcon(
				R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu was registered on the GridView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Every item, even new or find, moves the shared selection to the long-pressed row before
		// its action runs.
		GeneralValues.selectView = menuInfo.position;
		switch (item.getItemId()) {
		case GeneralConst.IDM_NEW:
			newPerson();
			break;
		case GeneralConst.IDM_OPEN:
			editPerson();
			break;
		case GeneralConst.IDM_DELE:
			DeleDialog();
			break;
		case GeneralConst.IDM_SORT:
			SortSelect();
			break;
		case GeneralConst.IDM_FIND:
			FindSelect();
			break;
		case GeneralConst.IDM_TUNE:
			startActivityForResult(new Intent(this, EditPreferences.class), GeneralConst.IDM_TUNE);
			break;
		case GeneralConst.IDM_ABOU:
			About();
			break;
		case GeneralConst.IDM_EXIT:
			finish();
			break;
		case GeneralConst.IDM_FACE:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.putExtra(GeneralConst.EXT_FOTO, "");
			intent.putExtra(GeneralConst.EXT_VIDEO, "");

			intent.setClass(this, MyFacebook.class);

			// запускаем Activity
			startActivity(intent);
			break;
		case GeneralConst.IDM_TWIT:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, MyTwitter.class);

			// запускаем Activity
			startActivity(intent);
			break;
		case GeneralConst.IDM_FEED:
			String rateUsUrl = getResources().getString(R.string.app_market);
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse(rateUsUrl));
			startActivity(goMarket);

			break;
		case GeneralConst.IDM_DROP:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, UserActivity.class);
			// запускаем Activity
			startActivity(intent);

			break;
		case GeneralConst.IDM_GOOG:
			// создаем Intent для вызова второй Activity.
			intent = new Intent();

			intent.setClass(this, GoogleDriveActivity.class);
			// запускаем Activity
			startActivity(intent);

			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Opens the info screen without waiting for a result.
	 */
	public void About() {
		// создаем Intent для вызова второй Activity.
		Intent intent = new Intent();

		intent.setClass(this, InfoDialog.class);

		// запускаем Activity
		startActivity(intent);
	}

	/**
	 * Handles the form results: IDM_NEW appends a new person, IDM_OPEN overwrites the edited one
	 * and propagates a name change, and RESULT_FIRST_USER from the editor deletes the person.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Loop index for the spouse pass below.
		int i = 0;
		if (resultCode == RESULT_OK) {
			// extras is read for every RESULT_OK, so a child that returns RESULT_OK must send
			// data.
			Bundle extras = data.getExtras();
			if (requestCode == GeneralConst.IDM_NEW) {
				GeneralValues.runMain = false;
				// Restores the selection saved in newPerson, since onStart may have reset the
				// shared one.
				GeneralValues.selectView = FamilyTreeActivityCom.selectView;
				
				// One value is appended to each of the 18 lists so every list keeps the same
				// length; the keys match the ones editPerson sends.
				GeneralValues.listBirth.add(extras.getString(GeneralConst.EXT_BIRTH));
                GeneralValues.listDeath.add(extras.getString(GeneralConst.EXT_DEATH));
                GeneralValues.listMans.add(extras.getString(GeneralConst.EXT_MANS));
                GeneralValues.listGender.add(extras.getString(GeneralConst.EXT_GENDER));
                GeneralValues.listFather.add(extras.getString(GeneralConst.EXT_FATHER));
                GeneralValues.listMother.add(extras.getString(GeneralConst.EXT_MOTHER));
                GeneralValues.listSpouse.add(extras.getString(GeneralConst.EXT_SPOUSE));
                GeneralValues.listPlaceb.add(extras.getString(GeneralConst.EXT_PLACEB));
                GeneralValues.listPlaced.add(extras.getString(GeneralConst.EXT_PLACED));
                GeneralValues.listNati.add(extras.getString(GeneralConst.EXT_NATI));
                GeneralValues.listOccu.add(extras.getString(GeneralConst.EXT_OCCU));
                GeneralValues.listPlacel.add(extras.getString(GeneralConst.EXT_PLACEL));
                GeneralValues.listCall.add(extras.getString(GeneralConst.EXT_CALL));
                GeneralValues.listEmail.add(extras.getString(GeneralConst.EXT_EMAIL));
                GeneralValues.listPlacet.add(extras.getString(GeneralConst.EXT_PLACET));
                GeneralValues.listEducat.add(extras.getString(GeneralConst.EXT_EDUCAT));
                GeneralValues.listRelig.add(extras.getString(GeneralConst.EXT_RELIG));
                GeneralValues.listFamily.add(extras.getString(GeneralConst.EXT_FMS));

				// The new person is the last row, so the grid scrolls to it and it becomes the
				// selection.
				if (GeneralValues.listMans.size() > 0) {
					gridView.setSelection(GeneralValues.listMans.size() - 1);
					GeneralValues.selectView = GeneralValues.listMans.size() - 1;
				}
				
			} else if (requestCode == GeneralConst.IDM_OPEN) {
				GeneralValues.runMain = false;
				// Restores the row index saved in editPerson, which is the row the form edited.
				GeneralValues.selectView = FamilyTreeActivityCom.selectView;

				// The old name is kept before the overwrite, because notes, media folders and
				// references to this person are all keyed by name.
				String waspersonMans = GeneralValues.listMans.get(
						GeneralValues.selectView).toString();

				GeneralValues.listBirth
						.set(GeneralValues.selectView, extras.getString(GeneralConst.EXT_BIRTH));
                GeneralValues.listDeath
						.set(GeneralValues.selectView, extras.getString(GeneralConst.EXT_DEATH));
                GeneralValues.listMans
						.set(GeneralValues.selectView, extras.getString(GeneralConst.EXT_MANS));
                GeneralValues.listGender.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_GENDER));
                GeneralValues.listFather.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_FATHER));
                GeneralValues.listMother.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_MOTHER));
                GeneralValues.listSpouse.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_SPOUSE));
                GeneralValues.listPlaceb.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_PLACEB));
                GeneralValues.listPlaced.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_PLACED));
                GeneralValues.listNati.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_NATI));
                GeneralValues.listOccu.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_OCCU));
                GeneralValues.listPlacel.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_PLACEL));
                GeneralValues.listCall.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_CALL));
                GeneralValues.listEmail.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_EMAIL));
                GeneralValues.listPlacet.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_PLACET));
                GeneralValues.listEducat.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_EDUCAT));
                GeneralValues.listRelig.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_RELIG));
                GeneralValues.listFamily.set(GeneralValues.selectView,
                        extras.getString(GeneralConst.EXT_FMS));

				// Only a changed name needs the renames and reference rewrites below.
				if (!GeneralValues.listMans.get(GeneralValues.selectView).toString().equals(waspersonMans)) {
					// Notes live in textPath as name plus ".txt", so the file is renamed to follow
					// the new name.
					String wasFileText = GeneralValues.textPath + waspersonMans + ".txt";
					String newFileText = GeneralValues.textPath
							+ GeneralValues.listMans.get(GeneralValues.selectView).toString() + ".txt";
					File fText = new File(wasFileText);
					if (fText.exists()) {
						fText.renameTo(new File(newFileText));
					}

					// Album, video and file folders are one directory per name under their roots;
					// each is renamed only if it exists as a directory.
					String wasFotosDir = GeneralValues.fotosPath + waspersonMans;
					String newFotosDir = GeneralValues.fotosPath
							+ GeneralValues.listMans.get(GeneralValues.selectView).toString();
					File df = new File(wasFotosDir);
					if (df.isDirectory()) {
						df.renameTo(new File(newFotosDir));
					}
					String wasVideoDir = GeneralValues.videoPath + waspersonMans;
					String newVideoDir = GeneralValues.videoPath
							+ GeneralValues.listMans.get(GeneralValues.selectView).toString();
					File dv = new File(wasVideoDir);
					if (dv.isDirectory()) {
						dv.renameTo(new File(newVideoDir));
					}
					String wasFilesDir = GeneralValues.filesPath + waspersonMans;
					String newFilesDir = GeneralValues.filesPath
							+ GeneralValues.listMans.get(GeneralValues.selectView).toString();
					File dl = new File(wasFilesDir);
					if (dl.isDirectory()) {
						dl.renameTo(new File(newFilesDir));
					}

					for (int j = 0; j < GeneralValues.listMans.size(); j++) {
						// Father and mother fields hold colon-separated names; the first entry
						// equal to the old name is replaced and the field is rejoined with ":",
						// e.g. "A:B" with A renamed to C becomes "C:B".
						sFather = GeneralValues.listFather.get(j);
						boolean foundMans = false;
						String[] mansfather = sFather.split("\\:");
						for (int k = 0; k < mansfather.length; k++) {
							if (mansfather[k].equals(waspersonMans)) {
								foundMans = true;
								mansfather[k] = GeneralValues.listMans.get(
										GeneralValues.selectView).toString();
								break;
							}
						}
						if (foundMans) {
							sFather = "";
							for (int k = 0; k < mansfather.length; k++) {
								if (k == 0) {
									sFather = sFather + mansfather[k];
								} else {
									sFather = sFather + GeneralConst.rzd2 + mansfather[k];
								}
							}
							GeneralValues.listFather.set(j, sFather);
						}

						// Same replacement for the mother field.
						sMother = GeneralValues.listMother.get(j);
						String[] mansmother = sMother.split("\\:");
						for (int k = 0; k < mansmother.length; k++) {
							if (mansmother[k].equals(waspersonMans)) {
								foundMans = true;
								mansmother[k] = GeneralValues.listMans.get(
										GeneralValues.selectView).toString();
								break;
							}
						}
						if (foundMans) {
							sMother = "";
							for (int k = 0; k < mansmother.length; k++) {
								if (k == 0) {
									sMother = sMother + mansmother[k];
								} else {
									sMother = sMother + GeneralConst.rzd2 + mansmother[k];
								}
							}
							GeneralValues.listMother.set(j, sMother);
							foundMans = false;
						}
					}

					boolean changedSpouse = false;
					// Spouse fields hold colon-separated entries, each a name optionally followed
					// by "±" and a date.
					for (i = 0; i < GeneralValues.listMans.size(); i++) {
						String sSpouse = GeneralValues.listSpouse.get(i);
						// разобрать строку
						if (sSpouse.trim().length() > 0) {
							String manSpouse = "";
							String dateSpouse = "";
							String[] mansspouse = sSpouse.split("\\:");
							for (int k = 0; k < mansspouse.length; k++) {
								// Splits an entry at "±" into name and date; without "±" the whole
								// entry is the name and the date is empty.
								int idatepos = mansspouse[k].indexOf(GeneralConst.rzd3);

								if (idatepos != -1) {
									manSpouse = mansspouse[k].substring(0,idatepos);
									dateSpouse = mansspouse[k].substring(idatepos + 1);
								} else {
									manSpouse = mansspouse[k];
									dateSpouse = "";
								}

								if (manSpouse.equals(waspersonMans)) {
									changedSpouse = true;
									// The date part is kept after the new name, so "A±date" with A
									// renamed to C becomes "C±date".
									if (dateSpouse.trim().length() > 0) {
										mansspouse[k] = GeneralValues.listMans.get(GeneralValues.selectView) + GeneralConst.rzd3 + dateSpouse;
									} else {
										mansspouse[k] = GeneralValues.listMans.get(GeneralValues.selectView);
									}
								}
							}
							if (changedSpouse) {
								sSpouse = "";
								for (int k = 0; k < mansspouse.length; k++) {
									if (k == 0) {
										sSpouse = sSpouse + mansspouse[k];
									} else {
										sSpouse = sSpouse + GeneralConst.rzd2 + mansspouse[k];
									}
								}
								GeneralValues.listSpouse.set(i, sSpouse);
								changedSpouse = false;
							}
						}
					}
				}

				// Scrolls back to the edited row after the lists changed.
				if (GeneralValues.listMans.size() > 0) {
					gridView.setSelection(GeneralValues.selectView);
				}
			}
			// A save is started only when none is running, so a second result during a running
			// save is not written by this call.
			if (!mAsyncTaskSaveManager.isWorking()) {
				mAsyncTaskSaveManager.setupTask(new TaskSaveing(getResources(), GeneralValues.mainPath + GeneralValues.fileCSV));
			}
		} else if (resultCode == RESULT_FIRST_USER) {
			if (requestCode == GeneralConst.IDM_OPEN) {
				// The editor signals a delete with RESULT_FIRST_USER; ItemDelete removes the row
				// at GeneralValues.selectView, restored as for IDM_NEW and IDM_OPEN.
				GeneralValues.selectView = FamilyTreeActivityCom.selectView;
				ItemDelete();
			}
		}
	}

	/**
	 * Applies the locale and date-format preferences; both are stored as string indexes into
	 * resource arrays, so a non-numeric or out-of-range value throws.
	 */
	private void InitLocale() { 
		// The system locale name is recorded before any override is applied.
		GeneralValues.nameLocaleDefault = getResources().getConfiguration().locale.toString();

		// locale name from the locale preference
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		prefValue = sp.getString(GeneralConst.PREF_APPELOCALE, "0");		
		// Index "0" is the default when the preference was never set.
		GeneralValues.nameLocaleSet = getResources().getStringArray(R.array.listapplocale)[Integer.parseInt(prefValue)];
		if (GeneralValues.nameLocaleSet.trim().length() > 0) {
			int open = GeneralValues.nameLocaleSet.indexOf("(");
			int close = GeneralValues.nameLocaleSet.indexOf(")");
			// The locale code is taken from between the parentheses of the array entry, so an
			// entry of the form "Name (xx)" yields "xx".
			GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(open + 1, close);
			
			Locale locale = new Locale(GeneralValues.nameLocaleSet); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// The override is pushed into the base context's resources so later string lookups use
			// the chosen language.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			// An empty entry keeps the system locale and stores only its country code.
			GeneralValues.nameLocaleSet = getResources().getConfiguration().locale.getCountry();
		}

		// date format from the date preference
		prefValue = sp.getString(GeneralConst.PREF_APPEDATE, "0");		
		GeneralValues.format = getResources().getStringArray(R.array.listappdate)[Integer.parseInt(prefValue)];
		if (GeneralValues.format.trim().length() > 0) {
			// Upper-case D and Y become lower case, so "DD.MM.YYYY" turns into "dd.MM.yyyy"; the
			// month letters stay upper case.
			GeneralValues.format = GeneralValues.format.replaceAll("D","d");
			GeneralValues.format = GeneralValues.format.replaceAll("Y","y");
		} else {
			GeneralValues.format = this.getResources().getString(R.string.date_format);
		}
		// The separator is the first of ".", "-", "/" found in that order; if none occurs,
		// DateSeparate keeps its previous value.
		if (GeneralValues.format.indexOf(".") != -1) GeneralValues.DateSeparate = ".";
		else {
			if (GeneralValues.format.indexOf("-") != -1) GeneralValues.DateSeparate = "-";
			else {
				if (GeneralValues.format.indexOf("/") != -1) GeneralValues.DateSeparate = "/";
			}				
		}
	}

	/**
	 * Every field list must be recreated here; a list missing from this set would keep old rows
	 * and fall out of step with the others' indexes.
	 */
	private void InitArrays() {
		GeneralValues.listBirth = new ArrayList<String>();
		GeneralValues.listDeath = new ArrayList<String>();
		GeneralValues.listMans = new ArrayList<String>();
		GeneralValues.listFather = new ArrayList<String>();
		GeneralValues.listMother = new ArrayList<String>();
		GeneralValues.listGender = new ArrayList<String>();
		GeneralValues.listPlaceb = new ArrayList<String>();
		GeneralValues.listPlaced = new ArrayList<String>();
		GeneralValues.listSpouse = new ArrayList<String>();
		GeneralValues.listNati = new ArrayList<String>();
		GeneralValues.listOccu = new ArrayList<String>();
		GeneralValues.listPlacel = new ArrayList<String>();
		GeneralValues.listCall = new ArrayList<String>();
		GeneralValues.listEmail = new ArrayList<String>();
		GeneralValues.listPlacet = new ArrayList<String>();
		GeneralValues.listEducat = new ArrayList<String>();
		GeneralValues.listRelig = new ArrayList<String>();
		GeneralValues.listFamily = new ArrayList<String>();		
	}

	/**
	 * Reads every preference into GeneralValues; InitVars relies on mainPath set here.
	 */
	private void InitPrefs() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Default data root is the external storage root plus "FamilyTree"; a stored directory
		// preference replaces it.
		GeneralValues.SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		GeneralValues.mainPath = GeneralValues.SDCardRoot + "FamilyTree";
		
		GeneralValues.mainPath = sp.getString(GeneralConst.PREF_DIRDEFAULT,
				GeneralValues.mainPath);
		// lastIndexOf never returns length(), so the separator is always appended.
		if (GeneralValues.mainPath.lastIndexOf(File.separator) != GeneralValues.mainPath
				.length()) {
			GeneralValues.mainPath = GeneralValues.mainPath + File.separator;
		}

		// Only the strings "0", "1" and "2" are mapped; any other value leaves listAllView
		// unchanged.
		prefValue = sp.getString(GeneralConst.PREF_LISTITEMSIZE, "0");
		if (prefValue.toString().equals("0")) {
			GeneralValues.listAllView = 0;
		} else if (prefValue.toString().equals("1")) {
			GeneralValues.listAllView = 1;
		} else if (prefValue.toString().equals("2")) {
			GeneralValues.listAllView = 2;
		}
		prefValue = sp.getString(GeneralConst.PREF_VIEWITEMTREE, "0");
		if (prefValue.toString().equals("0")) {
			GeneralValues.typeViewTree = 0;
		} else if (prefValue.toString().equals("1")) {
			GeneralValues.typeViewTree = 1;
		} else if (prefValue.toString().equals("2")) {
			GeneralValues.typeViewTree = 2;
		} else if (prefValue.toString().equals("3")) {
			GeneralValues.typeViewTree = 3;
		}
		// Tree direction accepts only "0" or "1"; other strings leave typeDirectTree unchanged.
		prefValue = sp.getString(GeneralConst.PREF_DIRECTITEMTREE, "0");
		if (prefValue.toString().equals("0")) {
			GeneralValues.typeDirectTree = 0;
		} else if (prefValue.toString().equals("1")) {
			GeneralValues.typeDirectTree = 1;
		}
		GeneralValues.ReminderSwitch = sp.getBoolean(GeneralConst.PREF_REMINDERSWITCH, false);
		// SwitchReminder is a one-shot flag: when set, the timer is started or stopped to match
		// ReminderSwitch, and the flag is cleared so this happens only once per change.
		if (GeneralValues.SwitchReminder) {
			GeneralValues.SwitchReminder = false;
			if (GeneralValues.ReminderSwitch) {
				doTimerTask();
			} else {
				stopTimerTask();
			}
		}

		// Reminder day and hour are stored as strings; Integer.parseInt throws on non-numeric
		// values.
		prefValue = sp.getString(GeneralConst.PREF_REMINDERDAY, "0");
		GeneralValues.reminderDay = Integer.parseInt(prefValue);
		prefValue = sp.getString(GeneralConst.PREF_REMINDERHOUR, "0");
		GeneralValues.reminderHour = Integer.parseInt(prefValue);
		GeneralValues.treeAllTree = sp.getBoolean(GeneralConst.PREF_TREEALLTREE, true);
        GeneralValues.treeAllFather = sp.getBoolean(GeneralConst.PREF_TREEALLFATHER, true);
        GeneralValues.treeAllMother = sp.getBoolean(GeneralConst.PREF_TREEALLMOTHER, true);
        prefValue = sp.getString(GeneralConst.PREF_TREEGENDER, "0");
        GeneralValues.treeGender = Integer.parseInt(prefValue);
        prefValue = sp.getString(GeneralConst.PREF_TREEGLOB, "0");
        GeneralValues.treeGlob = Integer.parseInt(prefValue);
        prefValue = sp.getString(GeneralConst.PREF_GEDCOMCHARSET, "0");		
		// The GEDCOM charset name is looked up by index in the listcharset resource array.
		GeneralValues.nameCharSet = getResources().getStringArray(R.array.listcharset)[Integer.parseInt(prefValue)];
		GeneralValues.fontnamemain = sp.getString(GeneralConst.PREF_FONTNAMEMAIN, "0");
		GeneralValues.fontstylemain = sp.getString(GeneralConst.PREF_FONTSTYLEMAIN, "1");
		GeneralValues.fontsizemain = sp.getString(GeneralConst.PREF_FONTSIZEMAIN, "1");
		// Colors are stored as ints; main view defaults to black on white, rich text to white on
		// black.
		GeneralValues.fontcolormain = sp.getInt(GeneralConst.PREF_FONTCOLORMAIN, Color.BLACK);
		GeneralValues.bgcolormain = sp.getInt(GeneralConst.PREF_BGCOLORMAIN, Color.WHITE); 
		GeneralValues.fontnametree = sp.getString(GeneralConst.PREF_FONTNAMETREE, "0");
		GeneralValues.fontstyletree = sp.getString(GeneralConst.PREF_FONTSTYLETREE, "0");
		GeneralValues.fontsizetree = sp.getString(GeneralConst.PREF_FONTSIZETREE, "1");
		GeneralValues.fontnamerich = sp.getString(GeneralConst.PREF_FONTNAMERICH, "0");
		GeneralValues.fontstylerich = sp.getString(GeneralConst.PREF_FONTSTYLERICH, "1");
		GeneralValues.fontsizerich = sp.getString(GeneralConst.PREF_FONTSIZERICH, "1");
		GeneralValues.fontcolorrich = sp.getInt(GeneralConst.PREF_FONTCOLORRICH, Color.WHITE);
		GeneralValues.bgcolorrich = sp.getInt(GeneralConst.PREF_BGCOLORRICH, Color.BLACK); 
		GeneralValues.ownerName = sp.getString(GeneralConst.PREF_OWNERNAME, "");
		GeneralValues.ownerAdrs = sp.getString(GeneralConst.PREF_OWNERADRS, "");
		GeneralValues.ownerPhon = sp.getString(GeneralConst.PREF_OWNERPHON, "");
		GeneralValues.ownerMail = sp.getString(GeneralConst.PREF_OWNERMAIL, "");
		GeneralValues.ownerUrls = sp.getString(GeneralConst.PREF_OWNERURLS, "");
		GeneralValues.ownerSkyp = sp.getString(GeneralConst.PREF_OWNERSKYP, "");
	}

	/**
	 * Fixed file names plus subdirectory paths built from mainPath; every path ends in a separator
	 * so a name can be appended directly.
	 */
	private void InitVars() {
		GeneralValues.fileCSV = "familytree.csv";
		GeneralValues.fileRTF = "familytree.rtf";
		GeneralValues.fileFotos = "familytree.fts";
		GeneralValues.fileKinos = "familytree.vid";
		GeneralValues.fileFiles = "familytree.fls";

		// Starting directory for file dialogs, the external storage root.
		GeneralValues.dlgPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		GeneralValues.iconPath = GeneralValues.mainPath + "icon"
				+ File.separator;
		GeneralValues.fotoPath = GeneralValues.mainPath + "foto"
				+ File.separator;
		GeneralValues.textPath = GeneralValues.mainPath + "text"
				+ File.separator;
		GeneralValues.fotosPath = GeneralValues.mainPath
				+ "fotos" + File.separator;
		GeneralValues.videoPath = GeneralValues.mainPath
				+ "video" + File.separator;
		GeneralValues.filesPath = GeneralValues.mainPath
				+ "files" + File.separator;
		GeneralValues.filePost = GeneralValues.mainPath + "FamilyTree.html";
		GeneralValues.fileTemp = GeneralValues.mainPath + "temp.html";

		// -1 means no row is selected; editPerson does nothing for negative values.
		GeneralValues.selectView = -1;
		
		GeneralValues.screenMax = GeneralUtils.getScreenMax();
		GeneralValues.screenHeight = GeneralUtils.getScreenHeight();
		GeneralValues.screenWidth = GeneralUtils.getScreenWidth();
		// screenMean is half the screen width, e.g. 540 for a width of 1080.
		GeneralValues.screenMean = GeneralValues.screenWidth/2;
	}
	
	/**
	 * mkdir creates a single level, so mainPath is created before its subdirectories, which all
	 * lie directly under it.
	 */
	private void InitDirs() {
		// Создаем главный каталог
		File df = new File(GeneralValues.mainPath);
		// Existing directories are left untouched, so this is repeated on every onStart reload
		// without harm.
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для иконок
		df = new File(GeneralValues.iconPath);
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для фотографий
		df = new File(GeneralValues.fotoPath);
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для Заметок
		df = new File(GeneralValues.textPath);
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для Альбомов
		df = new File(GeneralValues.fotosPath);
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для Видео
		df = new File(GeneralValues.videoPath);
		if (!df.exists())
			df.mkdir();
		// Создаем к нему подкаталог для Файлов
		df = new File(GeneralValues.filesPath);
		if (!df.exists())
			df.mkdir();
		// The tree pages show mainPath/empty.png for persons without a photo
		df = new File(GeneralValues.mainPath + "empty.png");
		if (!df.exists())
			try {
				java.io.FileOutputStream out = new java.io.FileOutputStream(df);
				android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.empty)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
			}
	}
	
	/**
	 * Creates the file with no content when it does not exist; an existing file is never touched.
	 */
	private String CreateStringGrid(String fileName, String emptyRecord) {
		String result = "";
		File cf = new File(fileName);
		if (!cf.exists()) {
			try {
				// Opening a FileWriter creates the file; flush and close leave it empty.
				FileWriter out = new FileWriter(new File(fileName));
				out.flush();
				out.close();
			} catch (Exception e) {
				// Failure is reported by toast only; the later load then deals with the missing
				// file.
				this.toast(this.getResources().getString(R.string.msg_unable_save_file) + fileName);
			}
		}
		// Always returns the empty string.
		return result;
	}

	public void newPerson() {
		// The selection is saved so onActivityResult can restore it after the form closes.
		FamilyTreeActivityCom.selectView = GeneralValues.selectView;

		// создаем Intent для вызова второй Activity.
		Intent intent = new Intent();
		// The new-person form receives the full name and gender lists.
		intent.putStringArrayListExtra(GeneralConst.LST_MANS, GeneralValues.listMans);
		intent.putStringArrayListExtra(GeneralConst.LST_GENDER, GeneralValues.listGender);
		intent.setClass(this, PersonNewActivity.class);
		// запускаем Activity,
		// обратите внимание, что теперь запускаем метод для запуска Activity с
		// обработкой результата
		startActivityForResult(intent, GeneralConst.IDM_NEW);
	}

	/**
	 * Opens the editor for the selected row; every one of the 18 fields is read at the same index,
	 * so all lists must be at least that long.
	 */
	public void editPerson() {
		// A negative selection, as after InitVars resets it, opens nothing.
		if ( GeneralValues.selectView >= 0 ) {
			FamilyTreeActivityCom.selectView = GeneralValues.selectView; 
			// создаем Intent для вызова второй Activity.
			Intent intent = new Intent();
			// Keys here match those read back for request IDM_OPEN in onActivityResult.
			intent.putExtra(GeneralConst.EXT_BIRTH, GeneralValues.listBirth.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_DEATH, GeneralValues.listDeath.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_MANS, GeneralValues.listMans.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_GENDER, GeneralValues.listGender.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_FATHER, GeneralValues.listFather.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_MOTHER, GeneralValues.listMother.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_PLACEB, GeneralValues.listPlaceb.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_PLACED, GeneralValues.listPlaced.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_SPOUSE, GeneralValues.listSpouse.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_NATI, GeneralValues.listNati.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_OCCU, GeneralValues.listOccu.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_PLACEL, GeneralValues.listPlacel.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_CALL, GeneralValues.listCall.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_EMAIL, GeneralValues.listEmail.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_PLACET, GeneralValues.listPlacet.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_EDUCAT, GeneralValues.listEducat.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_RELIG, GeneralValues.listRelig.get(GeneralValues.selectView));
			intent.putExtra(GeneralConst.EXT_FMS, GeneralValues.listFamily.get(GeneralValues.selectView));
			// The editor also receives the full name and gender lists, like the new-person form.
			intent.putStringArrayListExtra(GeneralConst.LST_MANS, GeneralValues.listMans);
			intent.putStringArrayListExtra(GeneralConst.LST_GENDER, GeneralValues.listGender);
			intent.setClass(this, PersonEditActivity.class);
			// запускаем Activity,
			// обратите внимание, что теперь запускаем метод для запуска
			// Activity с обработкой результата
			startActivityForResult(intent, GeneralConst.IDM_OPEN);
		}
	}
	
	public void DeleDialog() {
		// The index is captured when the dialog opens so the message names the right person;
		// ItemDelete itself re-reads GeneralValues.selectView.
		final int selected = GeneralValues.selectView;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.msg_del_person) + GeneralValues.listMans.get(selected));
		builder.setPositiveButton(getResources().getString(R.string.menu_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				FamilyTreeActivityCom.this.ItemDelete();
			}					
		});
		builder.setNegativeButton(getResources().getString(R.string.menu_no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		// Not cancelable, so the dialog ends only through Yes or No.
		builder.setCancelable(false);
		builder.show();
	}					
	
	/**
	 * Removes the selected person: deletes their files, removes their name from other rows' parent
	 * and spouse fields, removes the row from all 18 lists, then saves and fixes the selection.
	 */
	public void ItemDelete() {
		// Clearing runMain lets the save completion refresh the grid.
		GeneralValues.runMain = false;

		// All name lookups below use this index while the row still exists; the row itself is
		// removed only after the reference cleanup.
		int selected = GeneralValues.selectView;

		// The toast is shown before any deletion, while the name is still in the list.
		this.toast(getResources().getString(R.string.msg_deld_person) + GeneralValues.listMans.get(selected));
		// Удаляем файл фотографии, если он был...
		File fotof = new File(GeneralValues.fotoPath + GeneralValues.listMans.get(selected).toString() + ".jpg");
		// The portrait is stored in fotoPath as name plus ".jpg"; the note as name plus ".txt".
		if (fotof.exists()) {
			fotof.delete();
		}
		// Удаляем файл Заметок, если он был...
		File textf = new File(GeneralValues.textPath + GeneralValues.listMans.get(selected).toString() + ".txt");
		if (textf.exists()) {
			textf.delete();
		}

		// удалить все файлы по выбранной папке...
		String dirMans = GeneralValues.fotosPath
				+ GeneralValues.listMans.get(selected).toString();
		File del_dl = new File(dirMans);
		// Album, video and file folders are deleted with all their contents.
		GeneralUtils.DeleteDirRecursive(del_dl);
		dirMans = GeneralValues.videoPath
				+ GeneralValues.listMans.get(selected).toString();
		del_dl = new File(dirMans);
		GeneralUtils.DeleteDirRecursive(del_dl);
		dirMans = GeneralValues.filesPath
				+ GeneralValues.listMans.get(selected).toString();
		del_dl = new File(dirMans);
		GeneralUtils.DeleteDirRecursive(del_dl);
		// Теперь удаляем из массивов списков
		
		for (int j = 0; j < GeneralValues.listMans.size(); j++) {
			// The deleted name is blanked in each father field and the remaining names are
			// rejoined with ":", e.g. "A:B" with A deleted becomes "B".
			sFather = GeneralValues.listFather.get(j);
			boolean foundMans = false;
			String[] mansfather = sFather.split("\\:");
			for (int k = 0; k < mansfather.length; k++) {
				if (mansfather[k].equals(GeneralValues.listMans.get(selected))) {
					foundMans = true;
					mansfather[k] = "";
					break;
				}
			}
			if (foundMans) {
				sFather = "";
				for (int k = 0; k < mansfather.length; k++) {
					if (mansfather[k].length() > 0) {
						if (sFather.length() == 0) {
							sFather = sFather + mansfather[k];
						} else {
							sFather = sFather + GeneralConst.rzd2 + mansfather[k];
						}
					}
				}
				GeneralValues.listFather.set(j, sFather);
			}

			// Same removal for the mother field.
			sMother = GeneralValues.listMother.get(j);
			String[] mansmother = sMother.split("\\:");
			for (int k = 0; k < mansmother.length; k++) {
				if (mansmother[k].equals(GeneralValues.listMans.get(selected))) {
					foundMans = true;
					mansmother[k] = "";
					break;
				}
			}
			if (foundMans) {
				sMother = "";
				for (int k = 0; k < mansmother.length; k++) {
					if (mansmother[k].length() > 0) {
						if (sMother.length() == 0) {
							sMother = sMother + mansmother[k];
						} else {
							sMother = sMother + GeneralConst.rzd2 + mansmother[k];
						}
					}
				}
				GeneralValues.listMother.set(j, sMother);
				foundMans = false;
			}
		}

		// Spouse entries whose name part, before any "±", equals the deleted name are blanked
		// before the field is rebuilt.
		boolean changedSpouse = false;
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			String sSpouse = GeneralValues.listSpouse.get(i);
			// разобрать строку
			if (sSpouse.trim().length() > 0) {
				String manSpouse = "";
				String dateSpouse = "";
				String[] mansspouse = sSpouse.split("\\:");
				for (int k = 0; k < mansspouse.length; k++) {
					int idatepos = mansspouse[k].indexOf(GeneralConst.rzd3);

					if (idatepos != -1) {
						manSpouse = mansspouse[k].substring(0, idatepos);
						dateSpouse = mansspouse[k].substring(idatepos + 1);
					} else {
						manSpouse = mansspouse[k];
					}
					if (manSpouse.equals(GeneralValues.listMans.get(selected))) {
						mansspouse[k] = "";
						changedSpouse = true;
					}
				}
				if (changedSpouse) {
					sSpouse = "";
					for (int k = 0; k < mansspouse.length; k++) {
						if (mansspouse[k].length() > 0) {
							if (sSpouse.length() > 0) {
								sSpouse = sSpouse + GeneralConst.rzd2 + mansspouse[k];
							} else {
								sSpouse = sSpouse + mansspouse[k];
							}
						}
					}
					GeneralValues.listSpouse.set(i, sSpouse);
					changedSpouse = false;
				}
			}
		}

		// All 18 lists lose the same index so the remaining rows stay aligned.
		GeneralValues.listBirth.remove(selected);
        GeneralValues.listDeath.remove(selected);
        GeneralValues.listMans.remove(selected);
        GeneralValues.listGender.remove(selected);
        GeneralValues.listFather.remove(selected);
        GeneralValues.listMother.remove(selected);
        GeneralValues.listPlaceb.remove(selected);
        GeneralValues.listPlaced.remove(selected);
        GeneralValues.listSpouse.remove(selected);
        GeneralValues.listNati.remove(selected);
        GeneralValues.listOccu.remove(selected);
        GeneralValues.listPlacel.remove(selected);
        GeneralValues.listCall.remove(selected);
        GeneralValues.listEmail.remove(selected);
        GeneralValues.listPlacet.remove(selected);
        GeneralValues.listEducat.remove(selected);
        GeneralValues.listRelig.remove(selected);
        GeneralValues.listFamily.remove(selected);

		// Saves the shortened lists to the CSV unless a save is already running.
		if (!mAsyncTaskSaveManager.isWorking()) {
			mAsyncTaskSaveManager.setupTask(new TaskSaveing(getResources(), GeneralValues.mainPath + GeneralValues.fileCSV));
		}

		if (GeneralValues.listMans.size() > 0) {
			// Deleting the last row leaves the index one past the end: with 5 rows and selection
			// 4, the size becomes 4 and the selection moves to 3.
			if (GeneralValues.selectView == GeneralValues.listMans.size()) {
				GeneralValues.selectView--;
			}
			gridView.setSelection(GeneralValues.selectView);
		}
	}
	
	/**
	 * Offers the sort choices from the listsortperson array; the chosen index goes to TaskSorting,
	 * whose completion redraws the grid.
	 */
	public void SortSelect() {
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(getResources().getString(R.string.sort_person_title))
	  .setCancelable(false)
	  .setNeutralButton(getResources().getString(R.string.menu_back),
	        new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog,
	                          int id) {
	         dialog.cancel();
	      }
	      })
	  .setSingleChoiceItems(R.array.listsortperson, -1, 
	            new DialogInterface.OnClickListener() {
	      // A choice is ignored while a sort is running; the dialog closes either way.
	      @Override
	      public void onClick(DialogInterface dialog,
	                          int which) {
	         //sort Grid Items
				if (!mAsyncTaskSortManager.isWorking()) {
					mAsyncTaskSortManager.setupTask(new TaskSorting(getResources(), which));
				}
	         dialog.cancel();
	      }
	      });
	
	  // The dialog is shown by builder.show on the next line.
	  builder.create();
	  builder.show();
	}
	
	/**
	 * Builds a find dialog from the find_dialog layout with down, up and cancel buttons; a hit
	 * selects and shows that row.
	 */
	public void FindSelect() {

		final Dialog findDialog = new Dialog(this);
		findDialog.setTitle(this.getResources().getString(R.string.find_person_title));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View findLayout = inflater.inflate(R.layout.find_dialog, null);
		findDialog.setContentView(findLayout);

		ImageButton down = (ImageButton) findLayout.findViewById(R.id.down_button);
		down.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The text is read on each press, so the same dialog can search again with a
				// changed query.
				namefind = (EditText) findDialog.findViewById(R.id.find_text);
				find = namefind.getText().toString();
				// On a miss the dialog stays open and a toast shows the query.
				int found = FamilyTreeActivityCom.this.findItemDown(find, GeneralValues.selectView);
				if (found > -1) {
					gridView.setSelection(found);
					GeneralValues.selectView = found;
					FamilyTreeActivityCom.this.toast(GeneralValues.listMans.get(found).toString());
					findDialog.dismiss();
				} else {
					FamilyTreeActivityCom.this.toast(FamilyTreeActivityCom.this.getResources().getString(R.string.find_not_found) + " - " + find);
				}
			}
		});

		ImageButton up = (ImageButton) findLayout.findViewById(R.id.up_button);
		up.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				namefind = (EditText) findDialog.findViewById(R.id.find_text);
				find = namefind.getText().toString();
				// Same as the down button but uses findItemUp, which returns the last match.
				int found = FamilyTreeActivityCom.this.findItemUp(find, GeneralValues.selectView);
				if (found > -1) {
					gridView.setSelection(found);
					GeneralValues.selectView = found;
					FamilyTreeActivityCom.this.toast(GeneralValues.listMans.get(found).toString());
					findDialog.dismiss();
				} else {
					FamilyTreeActivityCom.this.toast(FamilyTreeActivityCom.this.getResources().getString(R.string.find_not_found) + " - " + find);
				}
			}
		});

		ImageButton cancel = (ImageButton) findLayout
				.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				findDialog.dismiss();
			}
		});		
		findDialog.show();
	}
	
	/**
	 * Case-insensitive substring search through all names from index 0 upward, returning the first
	 * match or -1; with names ["Bob", "Anna"] the query "an" returns 1, and an empty query matches
	 * index 0 of a non-empty list.
	 */
	public int findItemDown(String item, int position) {
		String name;
		for (int findex = 0; findex < GeneralValues.listMans.size(); findex++) {
			name = GeneralValues.listMans.get(findex);
			if (name.toUpperCase().indexOf(item.toUpperCase()) != -1) {
				return findex;
			}
		}
		return -1;
	}

	/**
	 * Same match rule scanned from the last index down, so it returns the last match; an empty
	 * list returns -1.
	 */
	public int findItemUp(String item, int position) {
		String name;
		for (int findex = GeneralValues.listMans.size() - 1; findex >= 0; findex--) {
			name = GeneralValues.listMans.get(findex);
			if (name.toUpperCase().indexOf(item.toUpperCase()) != -1) {
				return findex;
			}
		}
		return -1;
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the task named by GeneralValues.numAsyncTask is retained; when none matches, null
        // is handed to the next onCreate.
        if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_LOADING ) {
        	return mAsyncTaskLoadManager.retainTask();
        } else if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_SAVEING ) {
        	return mAsyncTaskSaveManager.retainTask();
        }else if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_SORTING ) {
        	return mAsyncTaskSortManager.retainTask();
        }
        return null;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onTaskComplete(TaskLoading task) {
        // The three completion handlers share one shape: a toast when cancelled, otherwise a grid
        // rebuild unless runMain says the screen is being recreated.
        if(task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try {
                // A failed read is told; any exception from get() is only printed.
                Boolean result = task.get();
                if (!result) {
                    toast(getString(R.string.msg_error_loading_file) + GeneralValues.mainPath + GeneralValues.fileCSV);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }            
            // While runMain is true the lists are shown by onStart's redraw instead.
            if (!GeneralValues.runMain) {
            	updateList();
            }
        }
    }

    /**
     * Completion of a save started by onActivityResult or ItemDelete.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onTaskComplete(TaskSaveing task) {
        if(task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try {
                Boolean result = task.get();
                if (!result) {
                    toast(getString(R.string.msg_unable_save_file) + GeneralValues.mainPath + GeneralValues.fileCSV);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }            
            if (!GeneralValues.runMain) {
            	updateList();
            }
        }        
    }

    /**
     * Completion of a sort started from SortSelect; the rebuild shows the lists in their new
     * order.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onTaskComplete(TaskSorting task) {
        if(task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try {
                Boolean result = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }            
            if (!GeneralValues.runMain) {
            	updateList();
            }
        }        
    }

    /**
     * Uses the application context so the toast does not keep a reference to this activity.
     */
    public void toast(String line) {
		Toast.makeText(getApplicationContext(), line,
				Toast.LENGTH_SHORT).show();
	}

}
