/*
 * Runs a form screen for entering one new person of a family tree: name, gender, birth, death and
 * wedding dates, places, contacts, photo, parents and spouses. onCreate binds every widget to a
 * static field and wires the buttons. Pickers, the map, the name editor and the file browser
 * report back through onActivityResult, which fills the fields. Parents and spouses are edited in
 * lists shown by spinners. SaveInformation rejects a name already present in
 * GeneralValues.listMans, packs all fields into a result Intent (lists joined with ":"), writes
 * the photo file, and finishes the screen.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersonNewActivity extends Activity {
	
	/**
	 * Spinners for gender and for the chosen fathers, mothers and spouses; the last three show
	 * aFather, aMother and aSpouse.
	 */
	private static Spinner mGender, mFather, mMother, mSpouse;
	
	/**
	 * Decor view of the window and the activity's Resources, kept static so the gender listener
	 * can recolour the whole screen.
	 */
	private static View view;
	private static Resources resources;

	/**
	 * Text fields of the form; they are static so the static date listeners and update*Display
	 * methods can write the picked date into them.
	 */
	private static EditText mBirth, mDeath, mWeddin, mMans, mPlaceb, mPlaced, mPlacew, 
							mNati, mOccu, mPlacel, mCall, mEmail, mPlacet, mEducat, mRelig;
	private static ImageView mFoto;
	
	/**
	 * Extra value passed to FIOActivity and returned from it with the name; it is sent back
	 * unchanged in the "familys" result extra.
	 */
	private static String mFamilys;
	/**
	 * aMans holds all known persons sorted; aMale and aFemale are the father and mother
	 * candidates; aFather, aMother and aSpouse back the spinners; aWeddin and aPlacew run parallel
	 * to aSpouse and must keep the same size and order.
	 */
	private static ArrayList<String> aMans, aFather, aMother, aSpouse,
									aMale, aFemale, aWeddin, aPlacew;
	private static Button btnSave, btnCancel;
	private static Calendar minCal = null;
	private static Calendar maxCal = null;
	/**
	 * Index in aSpouse whose wedding date and place are in mWeddin and mPlacew right now; the
	 * spouse listener saves the fields back into this slot before loading another.
	 */
	private static int iSpouse;
	/**
	 * Set after the list of spouses grows from empty or shrinks; the next spouse selection event
	 * clears it and skips saving the fields into iSpouse, whose slot may no longer exist.
	 */
	private static boolean isDel;
	private static ImageButton imgbtnBirth, imgbtnDeath, imgbtnWeddi, iconBtnPlus, iconBtnMinus, 
								motherBtnPlus, motherBtnMinus, fatherBtnPlus, fatherBtnMinus, 
								spouseBtnPlus, spouseBtnMinus,  buttonPlaceb, buttonPlacew, 
								buttonPlacel, buttonPlaced, buttonCall, buttonEmail, buttonPlacet,
								buttonFIO;
	private static String sGender, sFather, sMother, sSpouse, imageFileName;
	private static Bitmap bmp;
	/**
	 * Photo state: isNewFoto after a file is picked, isDelFoto after the photo is deleted,
	 * isFoto while bmp holds a real photo and not the placeholder.
	 */
	private static boolean isNewFoto, isDelFoto, isFoto;

	/**
	 * Last dates built or parsed for the three date fields, with the year, 0-based month and day
	 * the pickers start from or returned.
	 */
	private static Date dateBirth, dateDeath, dateWeddi;
	private static int   mBirthYear,  mBirthMonth, mBirthDay,
						mDeathYear,  mDeathMonth, mDeathDay,
						mWeddiYear,  mWeddiMonth, mWeddiDay;

	/**
	 * Static listener for the birth picker: stores the picked parts and writes the formatted date
	 * into mBirth; the death and wedding listeners below do the same for their own fields.
	 */
	private static android.app.DatePickerDialog.OnDateSetListener mDateBirthListener =
	        new android.app.DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
					mBirthYear = year;
					mBirthMonth = monthOfYear;
					mBirthDay = dayOfMonth;
	                updateBirthDisplay();
	            }
	    };

	private static android.app.DatePickerDialog.OnDateSetListener mDateDeathListener =
	        new android.app.DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
					mDeathYear = year;
					mDeathMonth = monthOfYear;
					mDeathDay = dayOfMonth;
	                updateDeathDisplay();
	            }
	    };

	private static android.app.DatePickerDialog.OnDateSetListener mDateWeddiListener =
	        new android.app.DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
					mWeddiYear = year;
					mWeddiMonth = monthOfYear;
					mWeddiDay = dayOfMonth;
	                updateWeddiDisplay();
	            }
	    };
	    
	/**
	 * Replaced in onCreate by the localized genders array; MyAdapter reads entries by spinner
	 * position.
	 */
	String[] textGender = { "none",
	                     "Male",
	                     "Female"
	                     };
	
	/**
	 * Icons indexed like the gender labels: 0 for none, then male and female; position 0 hides the
	 * image, so the 0 entry is never shown.
	 */
	Integer[] imagesGender = {
			0,
			R.drawable.male,
			R.drawable.female
			};



	/**
	 * Builds the form in a fixed order: find views and set filters, build sorted candidate lists,
	 * read the extras, attach adapters and listeners, set the placeholder photo, then wire the
	 * buttons.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_new);
		
		minCal = new GregorianCalendar(1,  0, 1);
		maxCal = new GregorianCalendar(9999, 11, 1);
		
		btnSave = (Button)findViewById(R.id.button_save);
		btnCancel = (Button)findViewById(R.id.button_cancel);
		imgbtnBirth = (ImageButton)findViewById(R.id.button_birth);
		imgbtnWeddi = (ImageButton)findViewById(R.id.button_wedding);
		imgbtnDeath = (ImageButton)findViewById(R.id.button_death);
		iconBtnPlus = (ImageButton)findViewById(R.id.icon_plus);
		iconBtnMinus = (ImageButton)findViewById(R.id.icon_minus);
		fatherBtnPlus = (ImageButton)findViewById(R.id.father_plus);
		fatherBtnMinus = (ImageButton)findViewById(R.id.father_minus);
		motherBtnPlus = (ImageButton)findViewById(R.id.mother_plus);
		motherBtnMinus = (ImageButton)findViewById(R.id.mother_minus);
		spouseBtnPlus = (ImageButton)findViewById(R.id.spouse_plus);
		spouseBtnMinus = (ImageButton)findViewById(R.id.spouse_minus);
		buttonFIO = (ImageButton)findViewById(R.id.button_fio);
		buttonPlaceb = (ImageButton)findViewById(R.id.button_placeb);
		buttonPlacew = (ImageButton)findViewById(R.id.button_placew);
		buttonPlacel = (ImageButton)findViewById(R.id.button_placel);
		buttonPlaced = (ImageButton)findViewById(R.id.button_placed);
		buttonCall = (ImageButton)findViewById(R.id.button_call);
		buttonEmail = (ImageButton)findViewById(R.id.button_email);
		buttonPlacet = (ImageButton)findViewById(R.id.button_placet);
		
		btnSave.setText(R.string.menu_save);
		btnCancel.setText(R.string.menu_cancel);
		
		mFoto = (ImageView)findViewById(R.id.imageView1);
		
		// setFilters replaces any filters from the layout, so each field keeps only the one set
		// here.
		mBirth = (EditText)findViewById(R.id.edit_birth);
		mBirth.setFilters(new InputFilter[] {new DateInputFilter() });
		mDeath = (EditText)findViewById(R.id.edit_death);
		mDeath.setFilters(new InputFilter[] {new DateInputFilter() });
		mWeddin = (EditText)findViewById(R.id.edit_wedding);
		mWeddin.setFilters(new InputFilter[] {new DateInputFilter() });
		
		// The name field gates the photo picker, the save and the photo file name, which is built
		// from this text.
		mMans = (EditText)findViewById(R.id.edit_mans);
		mMans.setFilters(new InputFilter[] { new MansInputFilter() });
		mMans.setInputType(InputType.TYPE_CLASS_TEXT);
		
		mGender = (Spinner)findViewById(R.id.edit_gender);
		mFather = (Spinner)findViewById(R.id.edit_father);
		mMother = (Spinner)findViewById(R.id.edit_mother);
		mSpouse = (Spinner)findViewById(R.id.edit_spouse);
		
		mPlaceb = (EditText)findViewById(R.id.edit_placeb);
		mPlaceb.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlaceb.setInputType(InputType.TYPE_CLASS_TEXT);
		mPlaced = (EditText)findViewById(R.id.edit_placed);
		mPlaced.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlaced.setInputType(InputType.TYPE_CLASS_TEXT);
		mPlacew = (EditText)findViewById(R.id.edit_placew);
		mPlacew.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlacew.setInputType(InputType.TYPE_CLASS_TEXT);
		mNati = (EditText)findViewById(R.id.edit_nati);
		mNati.setFilters(new InputFilter[] {new DataInputFilter() });
		mNati.setInputType(InputType.TYPE_CLASS_TEXT);
		mOccu = (EditText)findViewById(R.id.edit_occu);
		mOccu.setFilters(new InputFilter[] {new DataInputFilter() });
		mOccu.setInputType(InputType.TYPE_CLASS_TEXT);
		mPlacel = (EditText)findViewById(R.id.edit_placel);
		mPlacel.setFilters(new InputFilter[] {new DataInputFilter() });
		mPlacel.setInputType(InputType.TYPE_CLASS_TEXT);
		mCall = (EditText)findViewById(R.id.edit_call);
		mCall.setFilters(new InputFilter[] {new DataInputFilter() });
		mCall.setInputType(InputType.TYPE_CLASS_TEXT);
		mEmail = (EditText)findViewById(R.id.edit_email);
		mEmail.setFilters(new InputFilter[] {new DataInputFilter() });
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT);
		mPlacet = (EditText)findViewById(R.id.edit_placet);
		mPlacet.setFilters(new InputFilter[] {new MansInputFilter() });
		mPlacet.setInputType(InputType.TYPE_CLASS_TEXT);
		mEducat = (EditText)findViewById(R.id.edit_educ);
		mEducat.setFilters(new InputFilter[] {new DataInputFilter() });
		mEducat.setInputType(InputType.TYPE_CLASS_TEXT);
		mRelig = (EditText)findViewById(R.id.edit_reli);
		mRelig.setFilters(new InputFilter[] {new DataInputFilter() });
		mRelig.setInputType(InputType.TYPE_CLASS_TEXT);
		
		mFamilys = "";
		
		// Copies the global list so the in-place sort leaves GeneralValues.listMans in its order.
		aMans = new ArrayList<String>(GeneralValues.listMans);
		SortMans();
		
		// Each candidate list starts with an empty entry; it sorts before every name, so it stays
		// first after SortMale and SortFemale.
		aMale = new ArrayList<String>();
		aFemale = new ArrayList<String>();
		aMale.add("");
		aFemale.add("");
		// listGender is read at the same index as listMans, so the two global lists must be
		// parallel; persons whose gender matches neither localized string go into neither list.
		for (int i = 0; i<GeneralValues.listMans.size(); i++) {
			if (getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(i))) { 
				aMale.add(GeneralValues.listMans.get(i));
			}
			if (getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(i))) { 
				aFemale.add(GeneralValues.listMans.get(i));
			}
		}
		SortMale();
		SortFemale();
				
		// Assumes the launching Intent always carries extras; getExtras returns null otherwise and
		// the next call would throw.
		Bundle extras = getIntent().getExtras();
		sGender = extras.getString("gender");
	    textGender = getResources().getStringArray(R.array.genders);
	    mGender.setAdapter(new MyAdapter(this, R.layout.custom, textGender));
	    
	    resources = getResources();
		view = getWindow().getDecorView();
	    
		// Recolours the whole window on gender change: position 1 uses the father colour, 2 the
		// mother colour, any other the neutral colour.
		mGender.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
					long id) {
				if (position == 1) {
					view.setBackgroundColor(resources.getColor(R.color.person_father));
				} else if (position == 2) {
					view.setBackgroundColor(resources.getColor(R.color.person_mother));
				} else {
					view.setBackgroundColor(resources.getColor(R.color.person_gender));
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}

		});
	    
	    sFather = extras.getString("father");
	    // Father, mother and spouse lists always start empty; they fill only through the plus
	    // buttons.
	    aFather = new ArrayList<String>();
		ArrayAdapter<String> adapterFather = new ArrayAdapter<String>(this, R.layout.custom_spinner, aFather);
		adapterFather.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFather.setAdapter(adapterFather);
		
	    sMother = extras.getString("mother");
	    aMother = new ArrayList<String>();
		ArrayAdapter<String> adapterMother = new ArrayAdapter<String>(this, R.layout.custom_spinner, aMother);
		adapterMother.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMother.setAdapter(adapterMother);		

	    sSpouse = extras.getString("spouse");
	    aSpouse = new ArrayList<String>();
	    aWeddin = new ArrayList<String>();
	    aPlacew = new ArrayList<String>();
		ArrayAdapter<String> adapterSpouse = new ArrayAdapter<String>(this, R.layout.custom_spinner, aSpouse);
		adapterSpouse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpouse.setAdapter(adapterSpouse);		
		// With the spinner still empty there is no valid selection yet; the first real index is
		// set by the spinner listener.
		iSpouse = mSpouse.getSelectedItemPosition();
		
		// Keeps the per-spouse wedding date and place in step with the single pair of text fields:
		// on each selection the old spouse's values are saved and the new one's loaded.
		mSpouse.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
					long id) {
				if (aSpouse.size() > 0) {
					// After an add to an empty list or a removal, iSpouse may point past the end;
					// for example with two spouses and iSpouse 1, removing index 1 leaves one
					// entry, and set(1, ...) would throw IndexOutOfBoundsException.
					if (isDel) {
						isDel = false;
					} else {
						aWeddin.set(iSpouse, mWeddin.getText().toString());
						aPlacew.set(iSpouse, mPlacew.getText().toString());
					}
					// aWeddin and aPlacew are read at the spinner position, so they must stay
					// aligned with aSpouse.
					mWeddin.setText(aWeddin.get(position));
					mPlacew.setText(aPlacew.get(position));
					iSpouse = position;
				} else {
					mWeddin.setText("");
					mPlacew.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
			
		});
	    // aSpouse was created empty just above, so this always clears both fields here.
	    if (aSpouse.size() > 0) {
			mWeddin.setText(aWeddin.get(mSpouse.getSelectedItemPosition()));
			mPlacew.setText(aPlacew.get(mSpouse.getSelectedItemPosition()));
	    } else {
			mWeddin.setText("");
			mPlacew.setText("");
	    };
	    isDel = false;
	    
	    getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.person_gender));
	    
	    // Starts with the bundled empty image and all photo flags off until a file is picked.
	    imageFileName = "";
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
		mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 10));
		isNewFoto = false;
		isDelFoto = false;
		isFoto = false;
		
		// Opens the file browser for image files only when a name is typed, since the photo file
		// is named after the person; the result comes back as request 102.
		mFoto.setOnClickListener(new OnClickListener() {			
					public void onClick(View v) {
						if (mMans.getText().toString().trim().length()>0) {
							String[] mask = {GeneralConst.MASKA_JPG, GeneralConst.MASKA_JPEG, GeneralConst.MASKA_PNG,
									GeneralConst.MASKB_JPG, GeneralConst.MASKB_JPEG, GeneralConst.MASKB_PNG};
							Intent i = new Intent();
							i.putExtra("type", 1);
							i.putExtra("mask", mask);
							i.putExtra("path", GeneralValues.dlgPath);
							i.putExtra("temp", "");
					        i.setClass(PersonNewActivity.this, FileBrowser.class);
							startActivityForResult(i, 102);
						}
		  
					}
		});
		
		iconBtnPlus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (mMans.getText().toString().trim().length()>0) {
					String[] mask = {GeneralConst.MASKA_JPG, GeneralConst.MASKA_JPEG, GeneralConst.MASKA_PNG,
							GeneralConst.MASKB_JPG, GeneralConst.MASKB_JPEG, GeneralConst.MASKB_PNG};
					Intent i = new Intent();
					i.putExtra("type", 1);
					i.putExtra("mask", mask);
					i.putExtra("path", GeneralValues.dlgPath);
					i.putExtra("temp", "");
			        i.setClass(PersonNewActivity.this, FileBrowser.class);
					startActivityForResult(i, 102);
				}
	  
			}
		});
		
		// Deletes the photo file named after the current name after the user confirms; nothing
		// happens while no photo is loaded.
		iconBtnMinus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (isFoto) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(PersonNewActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_del_foto) + mMans.getText().toString());
					builder.setPositiveButton(getResources().getString(R.string.menu_yes),
						new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
								// The toast is shown before the file check, so it appears even
								// when no such file exists; the flags change either way, so a
								// picked photo is not written on save.
								imageFileName = GeneralValues.fotoPath + mMans.getText().toString() + GeneralConst.EXTE_JPG;
								toast(getResources().getString(R.string.msg_deld_foto) + mMans.getText().toString());
								File file = new File(imageFileName);
								if (file.exists())  {
							        file.delete();
								}
								isNewFoto = false;
								isDelFoto = true;
								isFoto = false;
								// Resets to the placeholder and picks the frame as
								// onActivityResult does: a non-empty death field gives a black
								// frame at 256 by 256, otherwise the gender colour, or white.
								bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
								if (mDeath.getText().toString().trim().length()>0)  {
									bmp = GeneralImage.getResizedBitmap(bmp,
											GeneralConst.IconWidth256, GeneralConst.IconHeight256);
									mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
								} else if (mGender.getSelectedItemPosition() == 1) {
									mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
								} else if (mGender.getSelectedItemPosition() == 2) {
									mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
								} else {
									mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
								}

			             }
								});
					builder.setNegativeButton(getResources().getString(R.string.menu_no),
						new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			                      dialog.cancel();
			             }});
					builder.setCancelable(false);
					builder.show();			
				}
			}
		});
		
		
		// showDialog ids DATE_BIRTH_ID, DATE_DEATH_ID and DATE_WEDDI_ID select the birth, death and
		// wedding pickers in onCreateDialog.
		imgbtnBirth.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_BIRTH_ID);
			}
		});
		
		imgbtnDeath.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_DEATH_ID);
			}
		});
		
		imgbtnWeddi.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_WEDDI_ID);
			}
		});

		
		  // Save does nothing while the name is blank; SaveInformation may still refuse a
		  // duplicate name.
		  btnSave.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (mMans.getText().toString().trim().length()>0)  { 
					SaveInformation();
				}
			}
		  });
		
		  // Leaves without a result Intent; no photo file is written on this path.
		  btnCancel.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		  });
		
		  // selectFMS tells PlusPerson and later OnReadyListener which list to work on: the
		  // record column index fldFAT for father, fldMOT for mother, fldSPO for spouse. It must
		  // not change between the click and the chooser's reply.
		  fatherBtnPlus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldFAT;
				PlusPerson();				
			}
		  });
		
		  fatherBtnMinus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldFAT;
				MinusFather();				
			}
		  });
		
		  motherBtnPlus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldMOT;
				PlusPerson();				
			}
		  });
		
		  motherBtnMinus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldMOT;
				MinusMother();				
			}
		  });
		
		  spouseBtnPlus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldSPO;
				PlusPerson();				
			}
		  });
		
		  spouseBtnMinus.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldSPO;
				MinusSpouse();				
			}
		  });
		
		  // Opens the name editor with the current name and mFamilys; request IDM_FIO brings both
		  // back.
		  buttonFIO.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("fio", mMans.getText().toString());
				intent.putExtra("familys", mFamilys);
				intent.setClass(PersonNewActivity.this, FIOActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_FIO);				
			}
		  });
		
		  // Each place button sends its field's text to the map screen with a caseplace code (1
		  // birth, 2 wedding, 3 mPlacel, 4 death, 5 mPlacet); request IDM_MAPS returns the code so the
		  // result goes into the same field.
		  buttonPlaceb.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", GeneralConst.CASE_PLACEB);
				intent.putExtra("locationmap", mPlaceb.getText().toString());
				intent.setClass(PersonNewActivity.this, MapViewActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_MAPS);				
			}
		  });
		
		  buttonPlacew.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", GeneralConst.CASE_PLACEW);
				intent.putExtra("locationmap", mPlacew.getText().toString());
				intent.setClass(PersonNewActivity.this, MapViewActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_MAPS);				
			}
		  });
		
		  buttonPlacel.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", GeneralConst.CASE_PLACEL);
				intent.putExtra("locationmap", mPlacel.getText().toString());
				intent.setClass(PersonNewActivity.this, MapViewActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_MAPS);				
			}
		  });
		
		  buttonPlaced.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", GeneralConst.CASE_PLACED);
				intent.putExtra("locationmap", mPlaced.getText().toString());
				intent.setClass(PersonNewActivity.this, MapViewActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_MAPS);				
			}
		  });
		
		// ACTION_DIAL only opens the dialer with the number filled in; an empty field shows a
		// prompt instead.
		buttonCall.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (mCall.getText().toString().length()>0) {
		            Intent intent =   new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCall.getText().toString()));    
		            PersonNewActivity.this.startActivity(intent);	
				} else {
					toast(getResources().getString(R.string.msg_enter)+" "+getResources().getString(R.string.field_call));
				}
			}
		  });
		
		// Sends an ACTION_SEND with the address and the message/rfc822 type, so the chooser offers
		// mail apps.
		buttonEmail.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (mEmail.getText().toString().length()>0) {
					
		            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mEmail.getText().toString() });
		            emailIntent.setType("message/rfc822");
		            PersonNewActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email with"));
		            
				} else {
					toast(getResources().getString(R.string.msg_enter)+" "+getResources().getString(R.string.field_email));
				}
			}
		  });
		
		  buttonPlacet.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", GeneralConst.CASE_PLACET);
				intent.putExtra("locationmap", mPlacet.getText().toString());
				intent.setClass(PersonNewActivity.this, MapViewActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_MAPS);				
			}
		  });
		
		
		
	}
	/**
	 * Ignores every result except RESULT_OK, so a cancelled picker leaves the form unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
	            // Request 102 from the file browser: a path that exists is loaded scaled to 128 by
	            // 128 and marked as a new photo; otherwise the placeholder is shown and isFoto is
	            // cleared.
	            case 102:
					String fileName = extras.getString("file");
	                File fileImage = new File(fileName);
	                if(fileImage.exists()){
	                	bmp = GeneralImage.getResizedBitmap(fileName,
	                			GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
						isNewFoto = true;
						isDelFoto = false;
						isFoto = true;
	                } else {
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
						isFoto = false;
	                }
	                
					// The frame follows the form at this moment: a non-empty death field wins over
					// gender, so a later gender change does not redraw it.
					if (mDeath.getText().toString().trim().length()>0)  {
						bmp = GeneralImage.getResizedBitmap(bmp,
								GeneralConst.IconWidth256, GeneralConst.IconHeight256);
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
					} else if (mGender.getSelectedItemPosition() == 1) {
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
					} else if (mGender.getSelectedItemPosition() == 2) {
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
					} else {
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
					}
	                
				    break;
				    
				// Request IDM_MAPS from the map screen: the returned caseplace code chooses the field,
				// as set by the place buttons; an unknown code is ignored.
				case GeneralConst.IDM_MAPS:
				        int casePlace = extras.getInt("caseplace");
				        String locationMap = extras.getString("locationmap");
				        switch (casePlace) {
				        case GeneralConst.CASE_PLACEB:
				        	mPlaceb.setText(locationMap);
				        	break;
				        case GeneralConst.CASE_PLACEW:
				        	mPlacew.setText(locationMap);
				        	break;
				        case GeneralConst.CASE_PLACEL:
				        	mPlacel.setText(locationMap);
				        	break;
				        case GeneralConst.CASE_PLACED:
				        	mPlaced.setText(locationMap);
				        	break;
				        case GeneralConst.CASE_PLACET:
				        	mPlacet.setText(locationMap);
				        	break;
				        }
				    break;
				// Request IDM_FIO from the name editor replaces both the name and mFamilys.
				case GeneralConst.IDM_FIO:
				        mMans.setText(extras.getString("fio"));
				        mFamilys = extras.getString("familys");
				    break;
            }
		}
		
	}

	/**
	 * Builds the result Intent from every field; string lists are joined with ":", for example
	 * fathers "A" and "B" give "A:B", and an empty list gives "".
	 */
	public void SaveInformation() {
		// A duplicate name shows a dialog and aborts, leaving the form open for editing.
		if (IsPerson()) {
			return;
		}
		Intent intent = new Intent();
        intent.putExtra("birth", mBirth.getText().toString());
        intent.putExtra("death", mDeath.getText().toString());
        intent.putExtra("mans", mMans.getText().toString());
		// The gender extra is the localized label of the selected row, not its index.
		intent.putExtra("gender", mGender.getItemAtPosition(mGender.getSelectedItemPosition()).toString());
		String value = "";
		for (int i = 0; i<aFather.size(); i++) {
			if (value.length()>0) {
				value += ":"+aFather.get(i);
			} else {
				value += aFather.get(i);
			}
		}
        intent.putExtra("father", value);
		value = "";
		for (int i = 0; i<aMother.size(); i++) {
			if (value.length()>0) {
				value += ":"+aMother.get(i);
			} else {
				value += aMother.get(i);
			}
		}
        intent.putExtra("mother", value);
        // The text fields hold only the selected spouse's values, so they are saved into its slot
        // before the lists are joined.
        if (aSpouse.size()>0) {
	        aWeddin.set(iSpouse, mWeddin.getText().toString());
	        aPlacew.set(iSpouse, mPlacew.getText().toString());
        }
		// spouse name, wedding date and wedding place are joined with "\u00b1"
		value = "";
		// Example: spouses "Ann" and "Kate", weddings "W" and "", places "" and "" give
		// "Ann±W±:Kate"; a spouse with both values blank is written as the bare name.
		for (int i = 0; i<aSpouse.size(); i++) {
			if (value.length()>0) {
				if (aWeddin.get(i).trim().length()>0 || aPlacew.get(i).trim().length()>0) {
					value += ":"+aSpouse.get(i) 
							+ "\u00b1" 
							+ aWeddin.get(i)
							+ "\u00b1"
							+ aPlacew.get(i);
				} else {
					value += ":"+aSpouse.get(i);
				}
			} else {
				if (aWeddin.get(i).trim().length()>0 || aPlacew.get(i).trim().length()>0) {
					value += aSpouse.get(i) 
							+ "\u00b1" 
							+ aWeddin.get(i)
							+ "\u00b1"
							+ aPlacew.get(i);
				} else {
					value += aSpouse.get(i);
				}
			}
		}
        intent.putExtra("spouse", value);
        intent.putExtra("placeb", mPlaceb.getText().toString());
        intent.putExtra("placed", mPlaced.getText().toString());
        intent.putExtra("nati", mNati.getText().toString());
        intent.putExtra("occu", mOccu.getText().toString());
        intent.putExtra("placel", mPlacel.getText().toString());
        intent.putExtra("call", mCall.getText().toString());
        intent.putExtra("email", mEmail.getText().toString());
        intent.putExtra("placet", mPlacet.getText().toString());
        intent.putExtra("educat", mEducat.getText().toString());
        intent.putExtra("relig", mRelig.getText().toString());
        intent.putExtra("familys", mFamilys);

		// The photo is written only when one was loaded and not deleted since; the file name uses
		// the name at save time, so a rename after picking moves the target file too.
		if ((isFoto || isNewFoto) && !isDelFoto && mMans.getText().toString().trim().length()>0) {

			imageFileName = GeneralValues.fotoPath + mMans.getText().toString() + GeneralConst.EXTE_JPG;
			File dest = new File(imageFileName);
			// Writes the bitmap in memory, not the picked file, as JPEG at quality 100, replacing
			// any file of the same name.
			try {
				FileOutputStream out = new FileOutputStream(dest);
				  bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				  out.flush();
				  out.close();
			} catch (IOException e) {
				  // the photo is left unsaved
			}
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	  
	/**
	 * Returns true when the typed name matches a known person ignoring case, with no trimming, and
	 * then shows a modal notice; only the caller stops on it.
	 */
	public boolean IsPerson() {
		boolean isPresence = false;
		for (int i=0; i<GeneralValues.listMans.size(); i++) {
			if (GeneralValues.listMans.get(i).equalsIgnoreCase(mMans.getText().toString())) {
				isPresence = true;
				break;
			}
		}
		if (isPresence) {
			  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setMessage(getResources().getString(R.string.msg_person_already_list) + mMans.getText().toString());
			  builder.setPositiveButton(getResources().getString(R.string.menu_ok),
			    new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			               }});
			  builder.setCancelable(false);
			  builder.show();
		}
		return isPresence;
	}

	/**
	 * Bubble sort in place: each pass moves the largest remaining name to the end, so after pass i
	 * the last i+1 entries are final.
	 */
	private void SortMans() {
		  int lastIndex = aMans.size() - 1;

		  for (int i = 0; i < lastIndex; i++) {
		      for (int j = 0; j < lastIndex - i; j++) {
					 // compareToSecond uses String.compareTo, so the order is by character code
					 // and case-sensitive: "Zoe" sorts before "anna".
					 if ((compareToSecond(aMans.get(j), aMans.get(j + 1))) > 0) {
						SwapMans(j, j + 1);
					}
		      }
		  }
	}

	/**
	 * Same bubble sort as SortMans for the father candidates; the leading empty entry stays first.
	 */
	private void SortMale() {
		  int lastIndex = aMale.size() - 1;

		  for (int i = 0; i < lastIndex; i++) {
		      for (int j = 0; j < lastIndex - i; j++) {
					 if ((compareToSecond(aMale.get(j), aMale.get(j + 1))) > 0) {
						SwapMale(j, j + 1);
					}
		      }
		  }
	}

	/**
	 * Same bubble sort for the mother candidates.
	 */
	private void SortFemale() {
		  int lastIndex = aFemale.size() - 1;

		  for (int i = 0; i < lastIndex; i++) {
		      for (int j = 0; j < lastIndex - i; j++) {
					 if ((compareToSecond(aFemale.get(j), aFemale.get(j + 1))) > 0) {
						SwapFemale(j, j + 1);
					}
		      }
		  }
	}

	/**
	 * A null on either side counts as equal, so such a pair is never swapped.
	 */
	public int compareToSecond(String a, String b) {
	    if ((a==null) || (b==null)) return 0;
	    return ((a.toString()).compareTo(b));
	}


	/**
	 * Swaps two entries of aMans; the sort passes adjacent indices only.
	 */
	public void SwapMans(int i, int j) {
	    String t = aMans.get(i);
	    aMans.set(i, aMans.get(j));
	    aMans.set(j, t);
	}

	public void SwapMale(int i, int j) {
	    String t = aMale.get(i);
	    aMale.set(i, aMale.get(j));
	    aMale.set(j, t);
	}

	public void SwapFemale(int i, int j) {
	    String t = aFemale.get(i);
	    aFemale.set(i, aFemale.get(j));
	    aFemale.set(j, t);
	}

	/**
	 * Shadows the framework class inside this activity, so the pickers built in onCreateDialog get
	 * the app icon.
	 */
	class DatePickerDialog extends android.app.DatePickerDialog {

	  public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
	    super(context, callBack, year, monthOfYear, dayOfMonth);
    	this.setIcon(R.drawable.icon);
	  }

	  public SimpleDateFormat getFormat() {
		return new SimpleDateFormat(GeneralValues.format);
	  }

	}	

	/**
	 * Opens the name chooser over the list matching selectFMS: male candidates for fathers, female
	 * candidates for mothers, and everyone for spouses or any other value.
	 */
	public void PlusPerson() {
		if (GeneralValues.selectFMS == GeneralConst.fldFAT) {
			ChooserString pChooserString = new ChooserString(PersonNewActivity.this, aMale, new OnReadyListener());
			pChooserString.setTitle(getResources().getString(R.string.field_name));
			pChooserString.show();
		} else if (GeneralValues.selectFMS == GeneralConst.fldMOT) {
			ChooserString pChooserString = new ChooserString(PersonNewActivity.this, aFemale, new OnReadyListener());
			pChooserString.setTitle(getResources().getString(R.string.field_name));
			pChooserString.show();
		} else if (GeneralValues.selectFMS == GeneralConst.fldSPO) {
			ChooserString pChooserString = new ChooserString(PersonNewActivity.this, aMans, new OnReadyListener());
			pChooserString.setTitle(getResources().getString(R.string.field_name));
			pChooserString.show();
		} else {
			ChooserString pChooserString = new ChooserString(PersonNewActivity.this, aMans, new OnReadyListener());
			pChooserString.setTitle(getResources().getString(R.string.field_name));
			pChooserString.show();
		}
	}

	/**
	 * Called by the chooser with the picked name; it reads selectFMS again, so any other value
	 * adds nothing.
	 */
	public class OnReadyListener implements ChooserString.ReadyListener {

		@Override
		public void ready(String strName) {
			switch (GeneralValues.selectFMS) {
				case GeneralConst.fldFAT:
					SubPlusFather(strName);
					break;
				case GeneralConst.fldMOT:
					SubPlusMother(strName);
					break;
				case GeneralConst.fldSPO:
					SubPlusPerson(strName);
					break;
			}
		}
		
	}

	/**
	 * Adds a father unless the name is the person's own or already listed, both ignoring case. A
	 * new adapter is built over the same list, and the last entry is selected.
	 */
	public void SubPlusFather(String strMan) {
		if (mMans.getText().toString().equalsIgnoreCase(strMan)) {
			return;
		}
		boolean isAdd = true;
		for (int i=0; i<aFather.size(); i++) {
			if ((aFather.get(i)).equalsIgnoreCase(strMan)) {
				isAdd = false;
			}
		}
		if (isAdd) {
			aFather.add(strMan);
			ArrayAdapter<String> adapterFather = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aFather);
			adapterFather.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mFather.setAdapter(adapterFather);		
			mFather.setSelection(aFather.size()-1);
		}
	}
	
	/**
	 * Same rules as SubPlusFather for the mother list.
	 */
	public void SubPlusMother(String strMan) {
		if (mMans.getText().toString().equalsIgnoreCase(strMan)) {
			return;
		}
		boolean isAdd = true;
		for (int i=0; i<aMother.size(); i++) {
			if ((aMother.get(i)).equalsIgnoreCase(strMan)) {
				isAdd = false;
			}
		}
		if (isAdd) {
			aMother.add(strMan);
			ArrayAdapter<String> adapterMother = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aMother);
			adapterMother.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMother.setAdapter(adapterMother);		
			mMother.setSelection(aMother.size()-1);
		}
	}
	
	/**
	 * Adds a spouse with empty wedding date and place slots so the three parallel lists keep the
	 * same length; selecting it lets the listener load those empty values.
	 */
	public void SubPlusPerson(String strMan) {
		if (mMans.getText().toString().equalsIgnoreCase(strMan)) {
			return;
		}
		boolean isAdd = true;
		for (int i=0; i<aSpouse.size(); i++) {
			if ((aSpouse.get(i)).equalsIgnoreCase(strMan)) {
				isAdd = false;
			}
		}
		if (isAdd) {
			// The list was empty, so iSpouse has no valid slot to save into on the coming
			// selection event.
			if (aSpouse.size() == 0) {
				isDel = true;
			}
			aSpouse.add(strMan);
			aWeddin.add("");
			aPlacew.add("");
			ArrayAdapter<String> adapterSpouse = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aSpouse);
			adapterSpouse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpouse.setAdapter(adapterSpouse);		
			mSpouse.setSelection(aSpouse.size()-1);
		}
	}
	
	/**
	 * Removes the selected father and rebuilds the adapter; an empty list is left alone.
	 */
	public void MinusFather() {
		if (aFather.size()>0) {
			aFather.remove(mFather.getSelectedItemPosition());
			ArrayAdapter<String> adapterFather = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aFather);
			adapterFather.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mFather.setAdapter(adapterFather);		
		}
	}
	
	public void MinusMother() {
		if (aMother.size()>0) {
			aMother.remove(mMother.getSelectedItemPosition());
			ArrayAdapter<String> adapterMother = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aMother);
			adapterMother.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMother.setAdapter(adapterMother);		
		}
	}
	
	/**
	 * Removes the selected spouse and its wedding date and place at one index. The spinner still
	 * reports the old selection until the new adapter is set, so all three removals use the same
	 * position.
	 */
	public void MinusSpouse() {
		if (aSpouse.size()>0) {
			aSpouse.remove(mSpouse.getSelectedItemPosition());
			aWeddin.remove(mSpouse.getSelectedItemPosition());
			aPlacew.remove(mSpouse.getSelectedItemPosition());
			ArrayAdapter<String> adapterSpouse = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aSpouse);
			adapterSpouse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpouse.setAdapter(adapterSpouse);		
			isDel = true;
		}
	}

	/**
	 * Formats with the pattern in GeneralValues.format, which must match the one getStringDate
	 * parses.
	 */
	public static String getDateString(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(GeneralValues.format);
		return df.format(date).toString();
	}

	/**
	 * Returns null for text that does not parse, including an empty field, so callers fall back to
	 * today.
	 */
	public static Date getStringDate(String date_string) {
		DateFormat dt=new SimpleDateFormat(GeneralValues.format);
		      Date localDate= null;
		      try {
		    	  localDate = dt.parse(date_string);
		    	  return localDate;
		      } catch (ParseException e) {
		      }
		      return localDate;
    }

		/**
		 * Creates the picker for showDialog id DATE_BIRTH_ID, DATE_DEATH_ID or DATE_WEDDI_ID,
		 * starting at the date in the matching field or at today when it does not parse; other ids
		 * give null. Activity keeps managed dialogs per id, so this runs on the first showDialog for
		 * an id and later openings reuse that picker.
		 */
		protected Dialog onCreateDialog(int id) {
		    switch (id) {
			    case GeneralConst.DATE_BIRTH_ID:
					  dateBirth = getStringDate(mBirth.getText().toString());
					  if (dateBirth != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(dateBirth);
								// The time is cleared only for tidiness; the picker uses only
								// year, month and day.
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								c.set(Calendar.MILLISECOND, 0);
								
								mBirthYear = c.get(Calendar.YEAR);
								mBirthMonth = c.get(Calendar.MONTH);
								mBirthDay = c.get(Calendar.DAY_OF_MONTH);
		
					  } else {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
		
							mBirthYear = c.get(Calendar.YEAR);
							mBirthMonth = c.get(Calendar.MONTH);
							mBirthDay = c.get(Calendar.DAY_OF_MONTH);
					  }
					  return new DatePickerDialog(this,
		                        mDateBirthListener,
		                        mBirthYear, mBirthMonth, mBirthDay);
		        case GeneralConst.DATE_DEATH_ID:
				  // Only the death text is trimmed before parsing.
				  dateDeath = getStringDate(mDeath.getText().toString().trim());
				  if (dateDeath != null) {
							Calendar c = Calendar.getInstance();
							c.setTime(dateDeath);
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
							
							mDeathYear = c.get(Calendar.YEAR);
							mDeathMonth = c.get(Calendar.MONTH);
							mDeathDay = c.get(Calendar.DAY_OF_MONTH);
	
				  } else {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
	
						mDeathYear = c.get(Calendar.YEAR);
						mDeathMonth = c.get(Calendar.MONTH);
						mDeathDay = c.get(Calendar.DAY_OF_MONTH);
				  }
				  return new DatePickerDialog(this,
	                        mDateDeathListener,
	                        mDeathYear, mDeathMonth, mDeathDay);
		        case GeneralConst.DATE_WEDDI_ID:
				  dateWeddi = getStringDate(mWeddin.getText().toString());
				  if (dateWeddi != null) {
							Calendar c = Calendar.getInstance();
							c.setTime(dateWeddi);
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
							
							mWeddiYear = c.get(Calendar.YEAR);
							mWeddiMonth = c.get(Calendar.MONTH);
							mWeddiDay = c.get(Calendar.DAY_OF_MONTH);
	
				  } else {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
	
						mWeddiYear = c.get(Calendar.YEAR);
						mWeddiMonth = c.get(Calendar.MONTH);
						mWeddiDay = c.get(Calendar.DAY_OF_MONTH);
				  }
				  return new DatePickerDialog(this,
	                        mDateWeddiListener,
	                        mWeddiYear, mWeddiMonth, mWeddiDay);
		    } // switch
    	return null;
		}


    /**
     * Rebuilds a date from the picked parts with the time set to midnight and writes it formatted
     * into mBirth; the month stays 0-based as both the picker and Calendar use it.
     */
    private static void updateBirthDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mBirthYear);
		c.set(Calendar.MONTH, mBirthMonth);
		c.set(Calendar.DAY_OF_MONTH, mBirthDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateBirth = c.getTime();
        mBirth.setText(getDateString(dateBirth));
    }

    private static void updateDeathDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mDeathYear);
		c.set(Calendar.MONTH, mDeathMonth);
		c.set(Calendar.DAY_OF_MONTH, mDeathDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateDeath = c.getTime();
        mDeath.setText(getDateString(dateDeath));
    }

    private static void updateWeddiDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mWeddiYear);
		c.set(Calendar.MONTH, mWeddiMonth);
		c.set(Calendar.DAY_OF_MONTH, mWeddiDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateWeddi = c.getTime();
        mWeddin.setText(getDateString(dateWeddi));
    }

	/**
	 * Short toast on the application context, used for the photo and contact messages.
	 */
	public void toast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Gender spinner adapter that draws each row, closed or dropped down, from textGender and
	 * imagesGender at the same position.
	 */
	public class MyAdapter extends ArrayAdapter<String>{

		public MyAdapter(Context context, int resourceID, String[] objects) {
			super(context, resourceID, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated for every call and convertView is never reused.
			View row = inflater.inflate(R.layout.custom, parent, false);
			TextView label=(TextView)row.findViewById(R.id.txtGender);
			label.setText(textGender[position]);
			label.setTextColor(PersonNewActivity.this.getResources().getColor(
					android.R.color.black));
			ImageView image = (ImageView) row.findViewById(R.id.imgGender);
			image.setImageResource(imagesGender[position]);

			// Row 0 is "none": its zero icon entry is hidden and the label stays black.
			if (position == 0) {
				image.setVisibility(View.GONE);
				label.setTextColor(Color.BLACK);
			}

			return row;
		}
	}


}
