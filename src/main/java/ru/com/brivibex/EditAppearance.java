/*
 * Preference screen for font name, style and size in three areas: main, tree and rich. For each
 * setting, onCreate shows the current choice as its summary by using the value stored in
 * GeneralValues as an index into a label array from resources. It also attaches a listener that,
 * on a non-empty new value, updates the summary and writes the value back to the matching
 * GeneralValues field. The static GeneralValues fields are the state shared between this screen
 * and the rest of the app, and their values must be decimal indexes within the label arrays.
 */
package ru.com.brivibex;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class EditAppearance extends PreferenceActivity
{
    public static String currentDir;
    public static String ch;
    public static Preference prefFontNameMain;
    public static Preference prefFontStyleMain;
    public static Preference prefFontSizeMain;
    public static Preference prefFontNameRich;
    public static Preference prefFontStyleRich;
    public static Preference prefFontSizeRich;
    public static Preference prefFontNameTree;
    public static Preference prefFontStyleTree;
    public static Preference prefFontSizeTree;
    public static Preference prefFontColorMain;
    public static Preference prefFontColorRich;
    public static Preference prefBgColorMain;
    public static Preference prefBgColorRich;
    /**
     * Display labels indexed by the stored preference value; they are filled in onCreate before
     * any summary lookup and read later by the listeners.
     */
    private static String[] list_fontname;
    private static String[] list_fontstyle;
    private static String[] list_fontsize;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before any findPreference call, which would otherwise return null and make
        // the setSummary calls below throw.
        addPreferencesFromResource(R.xml.appearance);

        // The three arrays are loaded before the summaries below, because each summary is a lookup
        // into one of them.
        list_fontname = getResources().getStringArray(R.array.listfontname);
        list_fontstyle = getResources().getStringArray(R.array.listfontstyle);
        list_fontsize = getResources().getStringArray(R.array.listfontsize);

        prefFontNameMain = findPreference(GeneralConst.PREF_FONTNAMEMAIN);
        prefFontStyleMain = findPreference(GeneralConst.PREF_FONTSTYLEMAIN);
        prefFontSizeMain = findPreference(GeneralConst.PREF_FONTSIZEMAIN);

        // A stored value of "2" shows list_fontname[2]; a non-numeric value throws
        // NumberFormatException, and an index past the array end throws
        // ArrayIndexOutOfBoundsException, so onCreate fails.
        prefFontNameMain.setSummary(list_fontname[Integer.parseInt(GeneralValues.fontnamemain)]);
        // The default comes from GeneralUtils.getFontName for the same stored index, separate from
        // the label shown as the summary.
        prefFontNameMain.setDefaultValue(GeneralUtils.getFontName(GeneralValues.fontnamemain));
        prefFontNameMain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // An empty value is refused: returning false keeps the old stored preference, the
                // summary and the GeneralValues field as they were.
                if (newValue.toString().length() > 0)
                {
                    // The new value is parsed as an index in the same way as at start-up, so the
                    // list entry values must be decimal indexes into list_fontname.
                    prefFontNameMain.setSummary(list_fontname[Integer.parseInt(newValue.toString())]);
                    // The choice is mirrored into the static field, so code reading GeneralValues
                    // sees it at once without rereading the preferences.
                    GeneralValues.fontnamemain = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        // Style follows the same pattern as name: an index into list_fontstyle for the summary,
        // and GeneralUtils.getFontStyle for the default.
        prefFontStyleMain.setSummary(list_fontstyle[Integer.parseInt(GeneralValues.fontstylemain)]);
        prefFontStyleMain.setDefaultValue(GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
        prefFontStyleMain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontStyleMain.setSummary(list_fontstyle[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontstylemain = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        // Size uses list_fontsize and GeneralUtils.getFontSize in the same way.
        prefFontSizeMain.setSummary(list_fontsize[Integer.parseInt(GeneralValues.fontsizemain)]);
        prefFontSizeMain.setDefaultValue(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
        prefFontSizeMain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontSizeMain.setSummary(list_fontsize[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontsizemain = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        // The tree group repeats the main group's three preferences, reading and writing
        // fontnametree, fontstyletree and fontsizetree instead.
        prefFontNameTree = findPreference(GeneralConst.PREF_FONTNAMETREE);
        prefFontStyleTree = findPreference(GeneralConst.PREF_FONTSTYLETREE);
        prefFontSizeTree = findPreference(GeneralConst.PREF_FONTSIZETREE);

        prefFontNameTree.setSummary(list_fontname[Integer.parseInt(GeneralValues.fontnametree)]);
        prefFontNameTree.setDefaultValue(GeneralUtils.getFontName(GeneralValues.fontnametree));
        prefFontNameTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontNameTree.setSummary(list_fontname[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontnametree = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        prefFontStyleTree.setSummary(list_fontstyle[Integer.parseInt(GeneralValues.fontstyletree)]);
        prefFontStyleTree.setDefaultValue(GeneralUtils.getFontStyle(GeneralValues.fontstyletree));
        prefFontStyleTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontStyleTree.setSummary(list_fontstyle[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontstyletree = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        // As in the main group, an empty or out-of-range stored size index here stops onCreate
        // before the rich group is set up.
        prefFontSizeTree.setSummary(list_fontsize[Integer.parseInt(GeneralValues.fontsizetree)]);
        prefFontSizeTree.setDefaultValue(GeneralUtils.getFontSize(GeneralValues.fontsizetree));
        prefFontSizeTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontSizeTree.setSummary(list_fontsize[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontsizetree = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        // The rich group repeats the pattern once more, using the fontnamerich, fontstylerich and
        // fontsizerich fields.
        prefFontNameRich = findPreference(GeneralConst.PREF_FONTNAMERICH);
        prefFontStyleRich = findPreference(GeneralConst.PREF_FONTSTYLERICH);
        prefFontSizeRich = findPreference(GeneralConst.PREF_FONTSIZERICH);

        prefFontNameRich.setSummary(list_fontname[Integer.parseInt(GeneralValues.fontnamerich)]);
        prefFontNameRich.setDefaultValue(GeneralUtils.getFontName(GeneralValues.fontnamerich));
        prefFontNameRich.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontNameRich.setSummary(list_fontname[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontnamerich = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        prefFontStyleRich.setSummary(list_fontstyle[Integer.parseInt(GeneralValues.fontstylerich)]);
        prefFontStyleRich.setDefaultValue(GeneralUtils.getFontStyle(GeneralValues.fontstylerich));
        prefFontStyleRich.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    prefFontStyleRich.setSummary(list_fontstyle[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontstylerich = newValue.toString();
                    return true;
                }
                else return false;
            }
        });

        prefFontSizeRich.setSummary(list_fontsize[Integer.parseInt(GeneralValues.fontsizerich)]);
        prefFontSizeRich.setDefaultValue(GeneralUtils.getFontSize(GeneralValues.fontsizerich));
        prefFontSizeRich.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue.toString().length() > 0)
                {
                    // Each listener writes only its own GeneralValues field, so the nine settings
                    // change independently of one another.
                    prefFontSizeRich.setSummary(list_fontsize[Integer.parseInt(newValue.toString())]);
                    GeneralValues.fontsizerich = newValue.toString();
                    return true;
                }
                else return false;
            }
        });
    }
}
