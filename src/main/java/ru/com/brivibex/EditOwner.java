/*
 * Preference screen for six owner contact fields. onCreate loads the screen, registers itself as a
 * listener on the default shared preferences, and shows each current GeneralValues owner string as
 * its preference summary. Whenever a preference on this screen is saved, onSharedPreferenceChanged
 * copies the new text into both the summary and the matching GeneralValues field, which keeps the
 * screen and the static state in step.
 */
package ru.com.brivibex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class EditOwner extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
  public static Preference prefOwnerName;
  public static Preference prefOwnerAdrs;
  public static Preference prefOwnerPhon;
  public static Preference prefOwnerMail;
  public static Preference prefOwnerUrls;
  public static Preference prefOwnerSkyp;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(R.xml.owner);

      prefOwnerName = findPreference(GeneralConst.PREF_OWNERNAME);
      prefOwnerAdrs = findPreference(GeneralConst.PREF_OWNERADRS);
      prefOwnerPhon = findPreference(GeneralConst.PREF_OWNERPHON);
      prefOwnerMail = findPreference(GeneralConst.PREF_OWNERMAIL);
      prefOwnerUrls = findPreference(GeneralConst.PREF_OWNERURLS);
      prefOwnerSkyp = findPreference(GeneralConst.PREF_OWNERSKYP);

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      // Once registered, each save from an EditTextPreference on this screen calls
      // onSharedPreferenceChanged below.
      prefs.registerOnSharedPreferenceChangeListener(this);

      // Summaries start from the in-memory GeneralValues strings, not from the stored preferences,
      // so both must already agree when the screen opens.
      prefOwnerName.setSummary(GeneralValues.ownerName);
      prefOwnerAdrs.setSummary(GeneralValues.ownerAdrs);
      prefOwnerPhon.setSummary(GeneralValues.ownerPhon);
      prefOwnerMail.setSummary(GeneralValues.ownerMail);
      prefOwnerUrls.setSummary(GeneralValues.ownerUrls);
      prefOwnerSkyp.setSummary(GeneralValues.ownerSkyp);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
      // Keys not on this screen give null, and null fails the instanceof test, so such changes are
      // ignored.
      Preference pref = findPreference(key);

      if (pref instanceof EditTextPreference)
      {
          EditTextPreference etp = (EditTextPreference) pref;

          // Keys are compared ignoring case, and the first matching branch wins; a key that
          // matches none of the six leaves everything unchanged.
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERNAME))
          {
          // The summary shows the saved text itself, for example an entered phone number, and the
          // same string becomes the GeneralValues value.
          pref.setSummary(etp.getText());
          GeneralValues.ownerName = etp.getText();
          }
          else
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERADRS))
          {
          pref.setSummary(etp.getText());
          GeneralValues.ownerAdrs = etp.getText();
          }
          else
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERPHON))
          {
          pref.setSummary(etp.getText());
          GeneralValues.ownerPhon = etp.getText();
          }
          else
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERMAIL))
          {
          pref.setSummary(etp.getText());
          GeneralValues.ownerMail = etp.getText();
          }
          else
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERURLS))
          {
          pref.setSummary(etp.getText());
          GeneralValues.ownerUrls = etp.getText();
          }
          else
          if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERSKYP))
          {
          pref.setSummary(etp.getText());
          GeneralValues.ownerSkyp = etp.getText();
          }
      }
  }
}
