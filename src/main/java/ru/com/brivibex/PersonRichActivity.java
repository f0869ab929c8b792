/*
 * Edits a plain text note stored in the file given by the "path" extra. onCreate loads the whole
 * file into the text field, and onStart applies the font, style, size and colours kept in
 * GeneralValues. The save menu item overwrites the file with the field's text, and the open item
 * lets the user pick another .txt file whose contents are appended to the field.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class PersonRichActivity extends Activity  {
  /**
   * Here sPath is the note file itself, not a folder.
   */
  private static String                                sPath, sMans;
  private static TextView                              text; //EditText
  private static LinearLayout                          mainContainer;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.person_rich);
    mainContainer = (LinearLayout) findViewById(R.id.mainContRich);
    text = (EditText) findViewById(R.id.note);
    Bundle data = this.getIntent().getExtras();
    sMans = data.getString("mans");
    sPath = data.getString("path");
    this.setTitle(sMans);
    text.setText(LoadStringGrid(sPath));
  }
  public void onStart() {
    super.onStart();
    text.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamerich));
    // Passing the current typeface keeps the font name and only applies the style from GeneralValues.
    text.setTypeface(text.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylerich));
    text.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizerich));
    text.setTextColor(GeneralValues.fontcolorrich);
    text.setBackgroundColor(GeneralValues.bgcolorrich);
    mainContainer.setBackgroundColor(GeneralValues.bgcolorrich);
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem mnuope=menu.add(0, GeneralConst.IDM_OPEN, 0, getResources().getString(R.string.menu_open)); { mnuope.setIcon(R.drawable.ic_menu_upload); }
    MenuItem mnusav=menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)); { mnusav.setIcon(R.drawable.ic_menu_save); }
    MenuItem mnubac=menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)); { mnubac.setIcon(R.drawable.ic_menu_revert); }
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
	  // Opening a file starts the file browser filtered to .txt; its answer arrives in
	  // onActivityResult with request code IDM_OPEN.
	  case GeneralConst.IDM_OPEN : String[] mask = { GeneralConst.MASKA_TXT }; 
                 Intent data = new Intent();
                 data.putExtra("type", 1);
                 data.putExtra("mask", mask);
                 data.putExtra("path", GeneralValues.dlgPath);
                 data.putExtra("temp", "");
                 data.setClass(this, FileBrowser.class);
                 startActivityForResult(data, GeneralConst.IDM_OPEN);
		         break;
	  // Saving replaces the whole file with the field's current text.
	  case GeneralConst.IDM_SAVE : SaveStringGrid(sPath, text.getText().toString()); 
                 break;
	  case GeneralConst.IDM_EXIT : finish(); 
                 break;
	  default  :
          return super.onContextItemSelected(item);
    }
    return true;
  }  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(resultCode == RESULT_OK) {
      Bundle res = data.getExtras();
      String nfile = res.getString("file");
      switch(requestCode) {
        // The chosen file is appended to the field, not replacing it; an empty or unreadable file
        // adds nothing.
        case GeneralConst.IDM_OPEN: String content = LoadStringGrid(nfile);
                  if(content.length() > 0) {
                    text.append(content); 
                  }
                  break;
       }		  
	};
  };
  /**
   * Reads the file line by line and ends each line with "\n", so a file without a final newline
   * gains one; any IOException yields whatever was read so far, or an empty string.
   */
  public String LoadStringGrid(String nfile) {
    String ret = "";
    try {
      File ft = new File(nfile);
      FileInputStream fStream = new FileInputStream(ft);
      InputStreamReader isr   = new InputStreamReader(fStream);
      BufferedReader bfr = new BufferedReader(isr);
      String s = null;
      while((s = bfr.readLine()) != null) {
        ret += s + "\n";
      };
    } catch (IOException e) { };
    return ret;
  }
  public String SaveStringGrid(String nfile, String text) {
    try { 
      // The old file is deleted first so the FileWriter starts from an empty file.
      File fs = new File(nfile); if(fs.exists()) fs.delete();
      FileWriter fStream = new FileWriter(new File(nfile));
      fStream.append(text);
      fStream.flush();
      fStream.close();
    } catch (Exception e) { 
        toast(getResources().getString(R.string.msg_unable_save_file)+nfile); 
    };
    return "";
  };
  
  public void toast(String msg) {
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  };
}
