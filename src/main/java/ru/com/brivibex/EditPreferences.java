/*
 * Builds the settings screen from the preferences XML and wires up each entry in order. List
 * entries show a summary taken from a string array, indexed by the stored string value. Their
 * change listeners copy the chosen value into static fields of GeneralValues. Click entries open
 * other activities, but only the directory picker's reply (request code 102) is acted on, in
 * onActivityResult, which saves the new path and raises the reload and repaint flags. reLoadPref
 * is raised at the end of onCreate and again in onStop and onDestroy, so readers of GeneralValues
 * learn that settings may have changed.
 */
package ru.com.brivibex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * Returning true from a change listener lets the framework store the new value, and returning
 * false rejects it, so the stored value and the summary shown stay in step.
 */
public class EditPreferences extends PreferenceActivity {

	/**
	 * Static handles to the entries found in onCreate; each run of onCreate replaces them with the
	 * entries of the newest screen.
	 */
	public static Preference prefAppeLocale, prefAppeDate, prefDirDefault, prefgedcomimport, prefgedcomexport, prefListSize, prefViewTree, prefDirectTree, prefTreeGender, prefTreeGlob,
 prefReminderSwitch, prefReminderDay, prefReminderHour, prefgedcomcharset, prefOwner, prefzip, prefunzip, prefAppearance;
	/**
	 * currentDir is compared with the picker's reply in onActivityResult. storedIndex is scratch
	 * reused for each list's stored value in turn, so after onCreate it holds the charset index,
	 * the last one read.
	 */
	public static String currentDir, storedIndex;
	/**
	 * Stored and new values are parsed as integers and used as indexes into these arrays, so every
	 * value a list can hold must be a valid position in its array.
	 */
	private static String[] list_locale, list_date, list_glob, list_gender, list_day, list_hour, list_charset;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The entries must be inflated before the findPreference calls below can find them.
		addPreferencesFromResource(R.xml.preferences);

		// Cleared on entry and set to true only by a list-size change or a new directory, so the
		// caller can tell afterwards whether a repaint is needed.
		GeneralValues.rePaintScreen = false;
		prefAppeLocale = findPreference(GeneralConst.PREF_APPELOCALE);
		prefAppeDate = findPreference(GeneralConst.PREF_APPEDATE);
		prefDirDefault = findPreference(GeneralConst.PREF_DIRDEFAULT);
		prefListSize = findPreference(GeneralConst.PREF_LISTITEMSIZE);
		prefViewTree = findPreference(GeneralConst.PREF_VIEWITEMTREE);
		prefDirectTree = findPreference(GeneralConst.PREF_DIRECTITEMTREE);
		prefTreeGender = findPreference(GeneralConst.PREF_TREEGENDER);
		prefTreeGlob = findPreference(GeneralConst.PREF_TREEGLOB);
		prefReminderSwitch = findPreference(GeneralConst.PREF_REMINDERSWITCH);
		prefReminderDay = findPreference(GeneralConst.PREF_REMINDERDAY);
		prefReminderHour = findPreference(GeneralConst.PREF_REMINDERHOUR);
		prefgedcomimport = findPreference(GeneralConst.PREF_GEDCOMIMPORT);
		prefgedcomexport = findPreference(GeneralConst.PREF_GEDCOMEXPORT);
		prefgedcomcharset =	findPreference(GeneralConst.PREF_GEDCOMCHARSET);
		prefzip = findPreference(GeneralConst.PREF_ZIP);
		prefunzip = findPreference(GeneralConst.PREF_UNZIP);
		prefAppearance = findPreference(GeneralConst.PREF_APPEARANCE);
		prefOwner = findPreference(GeneralConst.PREF_OWNER);
		
		// The default shared preferences are the same store the inflated entries write to, so
		// these reads give the values the entries currently hold.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The value is a string index with "0" as the default; for example, "2" selects
		// list_locale[2] as the summary.
		storedIndex = prefs.getString(GeneralConst.PREF_APPELOCALE, "0");
	    list_locale = getResources().getStringArray(R.array.listapplocale);
	    prefAppeLocale.setSummary(list_locale[Integer.parseInt(storedIndex)]);
	    prefAppeLocale.setDefaultValue(storedIndex);
	    prefAppeLocale.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	// A non-blank value sets the summary and switches the locale; a blank one goes to
		    	// the else branch.
		    	if (newValue.toString().trim().length() > 0) {
		    		prefAppeLocale.setSummary(list_locale[Integer.parseInt(newValue.toString())]);
		    		// The locale name starts as the full list entry text and is cut down to the
		    		// code below.
		    		GeneralValues.nameLocaleSet = list_locale[Integer.parseInt(newValue.toString())];
					if(GeneralValues.nameLocaleSet.trim().length() > 0) {
						// the locale code is written in parentheses inside the list entry
						int open = GeneralValues.nameLocaleSet.indexOf("(");
						int close = GeneralValues.nameLocaleSet.indexOf(")");
						// For an entry such as "English (en)", open is 8 and close is 11, so the
						// substring from 9 to 11 is "en".
						GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(open+1,close);
					} else GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
					
	    			// The locale is set both as the JVM default and in the resources
	    			// configuration, so strings and formats looked up after this call use the new
	    			// language.
	    			Locale locale = new Locale(GeneralValues.nameLocaleSet);  
	    	        Locale.setDefault(locale);  
	    	        Configuration config = new Configuration();  
	    	        config.locale = locale;
	    	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    	        toast(GeneralValues.nameLocaleSet);
					return true;
		        } else { 				
		    		// For a blank value, the country code of the current configuration becomes the
		    		// locale name and the stored index is reset to "0". Returning false keeps the
		    		// blank value from being stored.
		    		GeneralValues.nameLocaleSet = getResources().getConfiguration().locale.getCountry(); 
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					editor.putString(GeneralConst.PREF_APPELOCALE, "0");
					editor.commit();
		        	return false;
		        }
			}
	    });
		
		storedIndex = prefs.getString(GeneralConst.PREF_APPEDATE, "0");
	    list_date = getResources().getStringArray(R.array.listappdate);
	    prefAppeDate.setSummary(list_date[Integer.parseInt(storedIndex)]);
	    prefAppeDate.setDefaultValue(storedIndex);
	    prefAppeDate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefAppeDate.setSummary(list_date[Integer.parseInt(newValue.toString())]);
		    		// The chosen list entry becomes the date pattern; an empty entry falls back to
		    		// the R.string.date_format pattern.
		    		GeneralValues.format = list_date[Integer.parseInt(newValue.toString())];
					if(GeneralValues.format.trim().length() > 0) {
						// Upper-case D and Y become the lower-case pattern letters for day of
						// month and year in Java date patterns; for example, "DD.MM.YYYY" turns
						// into "dd.MM.yyyy".
						GeneralValues.format = GeneralValues.format.replaceAll("D","d");
						GeneralValues.format = GeneralValues.format.replaceAll("Y","y");
					} else GeneralValues.format = getResources().getString(R.string.date_format);
					// The separator is the first of ".", "-" and "/" found in that order, so
					// "dd/MM/yyyy" gives "/". A pattern with none of them leaves DateSeparate at
					// its previous value.
					if(GeneralValues.format.indexOf(".") != -1) GeneralValues.DateSeparate = ".";
					else if(GeneralValues.format.indexOf("-") != -1) GeneralValues.DateSeparate = "-";
					else if(GeneralValues.format.indexOf("/") != -1) GeneralValues.DateSeparate = "/";
	    	        toast(GeneralValues.format);
					return true;
		        } else return false;
			}
	    });
		
		// When no directory has been stored yet, the default path comes from the pref_dir_default
		// string and is shown as the summary.
		currentDir = prefs.getString(GeneralConst.PREF_DIRDEFAULT,getResources().getString(R.string.pref_dir_default));
		findPreference(GeneralConst.PREF_DIRDEFAULT).setSummary(currentDir);

		prefDirDefault.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// runMain is cleared before the directory picker, import and unzip screens open;
            	// export and zip leave it unchanged.
            	GeneralValues.runMain = false;
				// A one-element mask holding the empty string is passed to the file browser with
				// TypeDirs; the reply comes back to onActivityResult under request code 102.
				String[] mask = {""};
				Intent intent = new Intent();
				intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeDirs);
				intent.putExtra(GeneralConst.EXT_MASK, mask);
				intent.putExtra(GeneralConst.EXT_PATH, currentDir);
				intent.putExtra(GeneralConst.EXT_TEMP, "");
				intent.setClass(EditPreferences.this, FileBrowser.class);
				startActivityForResult(intent, 102);
                return true;
            }
        });
		
		// Title and summary name the stored size. A value other than "0", "1" or "2" leaves the
		// title and summary the entry got from the XML.
		String listSize = prefs.getString(GeneralConst.PREF_LISTITEMSIZE, "0");
		if(listSize.toString().equals("0")) {
			prefListSize.setTitle(getResources().getString(R.string.pref_list_small));
			prefListSize.setSummary(getResources().getString(R.string.hint_list_small));
		} else if(listSize.toString().equals("1")) {
			prefListSize.setTitle(getResources().getString(R.string.pref_list_middle));
			prefListSize.setSummary(getResources().getString(R.string.hint_list_middle));
		} else if(listSize.toString().equals("2")) {
			prefListSize.setTitle(getResources().getString(R.string.pref_list_large));
			prefListSize.setSummary(getResources().getString(R.string.hint_list_large));
		}
		
		prefListSize.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
					// Any non-empty change requests a repaint, even when the same size is chosen
					// again.
					GeneralValues.rePaintScreen = true;
		    		if(newValue.toString().equals("0")) {
		    			prefListSize.setTitle(getResources().getString(R.string.pref_list_small));
		    			prefListSize.setSummary(getResources().getString(R.string.hint_list_small));
		    		} else if(newValue.toString().equals("1")) {
		    			prefListSize.setTitle(getResources().getString(R.string.pref_list_middle));
		    			prefListSize.setSummary(getResources().getString(R.string.hint_list_middle));
		    		} else if(newValue.toString().equals("2")) {
		    			prefListSize.setTitle(getResources().getString(R.string.pref_list_large));
		    			prefListSize.setSummary(getResources().getString(R.string.hint_list_large));
		    		}
		        	return true;
		        } else return false;
			}
	    });
		
		// The tree view uses the same pattern with four values: 0 branch, 1 tree, 2 ring, 3 3d.
		String viewTree = prefs.getString(GeneralConst.PREF_VIEWITEMTREE, "0");
		if(viewTree.toString().equals("0")) {
			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
		} else if(viewTree.toString().equals("1")) {
			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
		} else if(viewTree.toString().equals("2")) {
			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
		} else if(viewTree.toString().equals("3")) {
			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
		}
		
		// Only the title and summary are updated here; the chosen view value is left for the
		// framework to store.
		prefViewTree.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		if(newValue.toString().equals("0")) {
            			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
            			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
		    		} else if(newValue.toString().equals("1")) {
		    			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
            			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
		    		} else if(newValue.toString().equals("2")) {
		    			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
            			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
		    		} else if(newValue.toString().equals("3")) {
		    			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
            			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
		    		}
		        	return true;
		        } else return false;
			}
	    });

		// Two directions: "0" shows down, "1" shows up.
		String directTree = prefs.getString(GeneralConst.PREF_DIRECTITEMTREE, "0");
		if(directTree.toString().equals("0")) {
			prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
			prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
		} else if(directTree.toString().equals("1")) {
			prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
			prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
		}

		prefDirectTree.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		if(newValue.toString().equals("0")) {
		    			prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
		    			prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
		    		} else if(newValue.toString().equals("1")) {
		    			prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
		    			prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
		    		}
		        	return true;
		        } else return false;
			}
	    });
		
		// Only a change copies the index into GeneralValues.treeGender; the value read here sets
		// just the summary. The same holds for the glob, reminder day, reminder hour and charset
		// entries.
		storedIndex = prefs.getString(GeneralConst.PREF_TREEGENDER, "0");
	    list_gender = getResources().getStringArray(R.array.listtreegender);
	    prefTreeGender.setSummary(list_gender[Integer.parseInt(storedIndex)]);
	    prefTreeGender.setDefaultValue(storedIndex);
	    prefTreeGender.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefTreeGender.setSummary(list_gender[Integer.parseInt(newValue.toString())]);
		    		// The same string is parsed twice, once for the summary index and once for the
		    		// stored int; both parses give the same number.
		    		GeneralValues.treeGender = Integer.parseInt(newValue.toString());
		        	return true;
		        } else return false;
			}
	    });
		
		storedIndex = prefs.getString(GeneralConst.PREF_TREEGLOB, "0");
	    list_glob = getResources().getStringArray(R.array.listtreeglob);
	    prefTreeGlob.setSummary(list_glob[Integer.parseInt(storedIndex)]);
	    prefTreeGlob.setDefaultValue(storedIndex);
	    prefTreeGlob.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefTreeGlob.setSummary(list_glob[Integer.parseInt(newValue.toString())]);
		    		// treeGlob receives the int index, not the text of the list entry.
		    		GeneralValues.treeGlob = Integer.parseInt(newValue.toString());
		        	return true;
		        } else return false;
			}
	    });
	    
		// Unlike the list entries, the reminder switch is copied into GeneralValues from the store
		// as soon as the screen opens.
		GeneralValues.ReminderSwitch = prefs.getBoolean(GeneralConst.PREF_REMINDERSWITCH,false);
	    prefReminderSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		// parseBoolean yields true only for the text "true", ignoring case; any other
		    		// text turns the reminder off.
		    		GeneralValues.ReminderSwitch = Boolean.parseBoolean(newValue.toString());
		    		// Asks the main screen's InitPrefs to start or stop its timer on return.
		    		GeneralValues.SwitchReminder = true;
		        	return true;
		        } else return false;
			}
	    });

		storedIndex = prefs.getString(GeneralConst.PREF_REMINDERDAY, "0");
	    list_day = getResources().getStringArray(R.array.listreminderday);
	    prefReminderDay.setSummary(list_day[Integer.parseInt(storedIndex)]);
	    prefReminderDay.setDefaultValue(storedIndex);
	    prefReminderDay.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefReminderDay.setSummary(list_day[Integer.parseInt(newValue.toString())]);
		    		// reminderDay holds the list position, not the text shown as the summary.
		    		GeneralValues.reminderDay = Integer.parseInt(newValue.toString());
		        	return true;
		        } else return false;
			}
	    });
	  
	  	storedIndex = prefs.getString(GeneralConst.PREF_REMINDERHOUR, "0");
	    list_hour = getResources().getStringArray(R.array.listreminderhour);
	    prefReminderHour.setSummary(list_hour[Integer.parseInt(storedIndex)]);
	    prefReminderHour.setDefaultValue(storedIndex);
	    prefReminderHour.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefReminderHour.setSummary(list_hour[Integer.parseInt(newValue.toString())]);
		    		// reminderHour likewise holds the list position; the hour text lives only in
		    		// list_hour.
		    		GeneralValues.reminderHour = Integer.parseInt(newValue.toString());
		        	return true;
		        } else return false;
			}
	    });
	  
		// Export opens without clearing runMain, unlike import.
		prefgedcomexport.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, GedcomExport.class);
        		// Request codes IDM_IMPORT to IDM_UNZIP are not handled in onActivityResult; only
        		// 102 is, so results from these screens are ignored here.
        		startActivityForResult(intent, GeneralConst.IDM_EXPORT);
        	return true;
        	}
        });
	  
		// Import clears runMain before opening, as the directory picker and unzip do.
		prefgedcomimport.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	GeneralValues.runMain = false;
        		Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, GedcomImport.class);
        		startActivityForResult(intent, GeneralConst.IDM_IMPORT);
        	return true;
        	}
        });

		storedIndex = prefs.getString(GeneralConst.PREF_GEDCOMCHARSET, "0");
	    list_charset = getResources().getStringArray(R.array.listcharset);
	    prefgedcomcharset.setSummary(list_charset[Integer.parseInt(storedIndex)]);
	    prefgedcomcharset.setDefaultValue(storedIndex);
	    prefgedcomcharset.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	if (newValue.toString().length() > 0) {
		    		prefgedcomcharset.setSummary(list_charset[Integer.parseInt(newValue.toString())]);
		    		// The charset entry stores the list entry text itself in nameCharSet, not its
		    		// index.
		    		GeneralValues.nameCharSet = list_charset[Integer.parseInt(newValue.toString())];
		        	return true;
		        } else return false;
			}
	    });
	  
		// Zip export opens without clearing runMain, unlike unzip.
		prefzip.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, ZipExport.class);
        		startActivityForResult(intent, GeneralConst.IDM_ZIP);
            return true;
            }
        });
	  
		prefunzip.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	GeneralValues.runMain = false;
        		Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, ZipImport.class);
        		startActivityForResult(intent, GeneralConst.IDM_UNZIP);
            return true;
            }
        });
	  
	  
		// Appearance and owner are opened with startActivity, so no reply comes back to
		// onActivityResult from them.
		prefAppearance.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, EditAppearance.class);
        		startActivity(intent);
            return true;
            }
        });
	  
		// The owner's name and address are read only here, so a change made in EditOwner shows on
		// this entry only after onCreate runs again.
		prefOwner.setTitle(prefs.getString(GeneralConst.PREF_OWNERNAME,
				getResources().getString(R.string.owner_name)));
		prefOwner.setSummary(prefs.getString(GeneralConst.PREF_OWNERADRS,
				getResources().getString(R.string.owner_adrs)));

		prefOwner.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent();
        		intent.setClass(EditPreferences.this, EditOwner.class);
        		startActivity(intent);
            return true;
            }
        });
	  
	  // Raised as soon as the screen is built, before any setting has changed.
	  GeneralValues.reLoadPref = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Raised again on every stop, so leaving this screen by any route flags that preferences
		// need rereading.
		GeneralValues.reLoadPref = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also raised on destroy, in case the screen is torn down without the flag being read
		// after onStop.
		GeneralValues.reLoadPref = true;
	}
	
	/**
	 * A cancelled or failed result is ignored. For an OK result, only request code 102, the
	 * directory picker, changes anything.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK) {
			// The extras are read for every OK result, before the request code is checked.
			Bundle extras = intent.getExtras();
			String dirPath = extras.getString(GeneralConst.EXT_FILE);
			if(requestCode == 102) {
				// equalsIgnoreCase treats a path that differs only in letter case as unchanged, so
				// nothing is saved or flagged in that case.
				if(!dirPath.equalsIgnoreCase(currentDir)) {
					SharedPreferences.Editor editor =
					PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					editor.putString(GeneralConst.PREF_DIRDEFAULT,dirPath);
					// commit writes synchronously, so the new path is stored before currentDir and
					// the summary change.
					editor.commit();					
					currentDir = dirPath;
					
					findPreference(GeneralConst.PREF_DIRDEFAULT).setSummary(dirPath);
					
					// reLoadBase asks for the data to be reloaded from the new directory, and
					// rePaintScreen asks for the display to be redrawn.
					GeneralValues.reLoadBase = true;
					GeneralValues.rePaintScreen = true;
					toast(dirPath);
				}
			}
		}
	}
	
	/**
	 * Shows a short toast on the application context; used to echo the chosen locale code, date
	 * pattern and directory.
	 */
	public void toast(String text) {
		 Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
			
}
