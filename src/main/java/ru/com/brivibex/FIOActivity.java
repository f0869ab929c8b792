/*
 * Edits a person's full name and a list of family entries, then hands both back to the calling
 * activity. onCreate reads the "fio" and "familys" extras. It fills three name fields and a
 * spinner that is backed by the aFamily list. The plus and minus buttons change that list through
 * PlusFamily, SubPlusFamily and MinusFamily. Save joins the fields and the list back into the same
 * two extras and returns RESULT_OK. Cancel returns RESULT_CANCELED with no data.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

public class FIOActivity extends Activity{
    private ImageButton familyBtnPlus, familyBtnMinus;
    private Button btnSave, btnCancel;
    private EditText mName1, mName2, mName3;
    /**
     * Static, so every instance of the activity shares it; onCreate overwrites it with the raw
     * colon-separated family string from the intent.
     */
    private static String sFamily;
    private Spinner mFamily;
    /**
     * Static backing list for the spinner, rebuilt in each onCreate; the plus, minus and save
     * handlers all read or change this one list.
     */
    private static ArrayList <String> aFamily;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fio);
		
        setTitle(getResources().getString(R.string.title_persone));
        
        // получим размеры Dialoga
        WindowManager.LayoutParams params = getWindow().getAttributes();
        
        // установим ширину
        params.width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        
        // установим параметры
        getWindow().setAttributes(params);
        
		mFamily = (Spinner) findViewById(R.id.edit_family);
		familyBtnPlus		= (ImageButton) findViewById(R.id.family_plus);
		familyBtnMinus		= (ImageButton) findViewById(R.id.family_minus);
		btnSave     		= (Button) findViewById(R.id.button_save);
		btnCancel     		= (Button) findViewById(R.id.button_cancel);

        btnSave.setText(R.string.menu_save);
        btnCancel.setText(R.string.menu_cancel);
        
		mName1 = (EditText) findViewById(R.id.edit_fio1);
	    mName1.setFilters(new InputFilter[] {new MansInputFilter()});
	    mName1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);

	    mName2 = (EditText) findViewById(R.id.edit_fio2);
	    mName2.setFilters(new InputFilter[] {new MansInputFilter()});
	    mName2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);

	    mName3 = (EditText) findViewById(R.id.edit_fio3);
	    mName3.setFilters(new InputFilter[] {new MansInputFilter()});
	    mName3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
	    
	    String sFIO="";
	    Bundle extras = getIntent().getExtras();
	    // The caller must pass both "fio" and "familys" extras, because both strings are
	    // dereferenced below without a null check.
	    sFIO = extras.getString("fio");
	    
	    // Splits on single spaces: "Ivanov Ivan Petrovich" gives three parts. An empty string
	    // gives one empty part, so the first field is set to "".
	    String[] parts = sFIO.split(" ");
	    
	    if (parts.length>0) mName1.setText(parts[0]);
	    if (parts.length>1) mName2.setText(parts[1]);
	    // Everything after the second word goes into the third field, rejoined with spaces and
	    // trimmed: "A B C D" gives "C D".
	    if (parts.length>2) {
	    	String str="";
	    	for (int i=2;i<parts.length;i++)
	    		str+=parts[i]+" ";
	    	
	    	mName3.setText(str.trim());
	    }
		
	    sFamily = extras.getString("familys");
	    aFamily = new ArrayList<String>();
	    
	    // A blank or whitespace-only string leaves the list empty; otherwise "a:b" yields the
	    // entries "a" and "b", untrimmed.
	    if (sFamily.trim().length()>0){
		    parts = sFamily.split("\\:");
		    for (int i=0;i<parts.length;i++)
		    	aFamily.add(parts[i]);
	    }

	    // The adapter wraps aFamily itself, so list changes show up only once an adapter is
	    // rebuilt or refreshed, as the family methods below do.
	    ArrayAdapter<String> familyAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, aFamily);
	    familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mFamily.setAdapter(familyAdapter);
	    
		familyBtnPlus.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	PlusFamily();
		    }
		});

		familyBtnMinus.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	MinusFamily();
		  	}
		});
        
	    btnSave.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent answerIntent = new Intent();
				
				// Joins only the non-empty trimmed fields with single spaces, so " Ivan ", "" and
				// "Petrov" give "Ivan Petrov".
				String joined="";
				if (mName1.getText().toString().trim().length()>0){
					joined=mName1.getText().toString().trim();
				}
				   
				if (mName2.getText().toString().trim().length()>0){
					if (joined.length()>0) joined+=" "+mName2.getText().toString().trim();
					else joined=mName2.getText().toString().trim();
				}

				if (mName3.getText().toString().trim().length()>0){
					if (joined.length()>0) joined+=" "+mName3.getText().toString().trim();
					else joined=mName3.getText().toString().trim();
				}
				
				answerIntent.putExtra("fio", joined.trim());
				
				joined="";
				
				// Rebuilds the colon-separated form read in onCreate: the entries a, b, c give
				// "a:b:c", and an empty list gives "".
				for (int i=0;i<aFamily.size();i++){
					if (joined.length()>0) joined += ":"+aFamily.get(i);
					else joined += aFamily.get(i);
				}
				
				answerIntent.putExtra("familys",joined);
				
				setResult(RESULT_OK, answerIntent);
				finish();
			}
	        
	    });

	    btnCancel.setOnClickListener(new OnClickListener(){
		    	
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		    	
	    });

	}
	
	/**
	 * Shows a text-input dialog; on OK, the typed name is passed to SubPlusFamily unless the list
	 * already has it.
	 */
	public void PlusFamily(){
		// подготовим диалог запроса  
	    AlertDialog.Builder alert = new AlertDialog.Builder(FIOActivity.this);
	    
	    alert.setTitle(getResources().getString(R.string.field_family));
	  
	    // Set an EditText view to get user input   
	    final EditText input = new EditText(FIOActivity.this); 
	    input.setFilters(new InputFilter[] {new DataInputFilter()});
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
	     
	    alert.setView(input); 
	  
	    alert.setPositiveButton(getResources().getString(R.string.menu_ok), new DialogInterface.OnClickListener() {  
	    	public void onClick(DialogInterface dialog, int whichButton) {  
	    		String familyName = input.getText().toString();
	    		boolean isNew = true;
	    		// Duplicate check ignores case, so "Smith" is rejected when "smith" is already
	    		// listed.
	    		for (int i=0;i<aFamily.size();i++){
	    			if (aFamily.get(i).equalsIgnoreCase(familyName)) {
	    				isNew=false;
	    			}
	    		}

	    		if (isNew) SubPlusFamily(familyName);
	    		
	    	}  
	    });  
	  
	    alert.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {  
	    	public void onClick(DialogInterface dialog, int whichButton) {  
	    		// Canceled.  
	    		dialog.cancel();
	    	}  
	    });  

    	alert.show();
	}

    /**
     * Appends the name, installs a fresh adapter over the same list and selects the new last item.
     */
    public void SubPlusFamily(final String familyName){
    	aFamily.add(familyName);
    	
	    ArrayAdapter<String> familyAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, aFamily);
	    familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mFamily.setAdapter(familyAdapter);
	    mFamily.setSelection(aFamily.size()-1);
    }
	
	/**
	 * Removes the entry at the spinner's current selection and resets the adapter; it does nothing
	 * when the list is empty.
	 */
	public void MinusFamily(){
		if (aFamily.size()>0){
			aFamily.remove(mFamily.getSelectedItemPosition());
			
		    ArrayAdapter<String> familyAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, aFamily);
		    familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    mFamily.setAdapter(familyAdapter);
		}
	}

}
