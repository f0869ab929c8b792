/*
 * Edits one family-tree person. onCreate fills the form from the launching intent's extras.
 * SaveInformation packs the fields back under the same extra keys into a RESULT_OK intent, while
 * Delete answers with RESULT_FIRST_USER and Cancel with RESULT_CANCELED. Fathers, mothers and
 * spouses live in ArrayLists behind spinners; they are filled from ":"-joined strings and joined
 * back the same way on save, and each spouse also carries a wedding date and place in two parallel
 * lists. A relative is added through a ChooserString dialog, whose answer is routed by the code
 * placed in GeneralValues.selectFMS just before the dialog opens. All state, views included, sits
 * in static fields, so the static date listeners and helpers act on the views of whichever instance
 * last ran onCreate, and photo changes stay in memory until save writes a JPEG under
 * GeneralValues.fotoPath named after the person.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Serves as the click listener only for the eight toolbar buttons registered with "this" in
 * onCreate; every other control gets its own anonymous listener.
 */
public class PersonEditActivity extends Activity implements
        View.OnClickListener {
    /**
     * Reused by onClick for each toolbar launch and replaced with a new Intent every time, so no
     * extras carry over from one launch to the next.
     */
    private static Intent intent;
    private static EditText mBirth;
    private static EditText mDeath;
    private static EditText mWeddin;
    private static EditText mMans;
    private static Spinner mGender;
    private static Spinner mFather;
    private static Spinner mMother;
    private static Spinner mSpouse;
    private static EditText mPlaceb;
    private static EditText mPlaced;
    private static EditText mPlacew;
    private static EditText mNati;
    private static EditText mOccu;
    private static EditText mPlacel;
    private static EditText mEducat;
    private static EditText mRelig;
    /**
     * Opaque string received in the "familys" extra. It is handed to FIOActivity, replaced by that
     * activity's answer and returned on save; this class never parses it.
     */
    private static String mFamilys;

    private static EditText mCall;
    private static EditText mEmail;
    private static EditText mPlacet;
    private static TextView letBirth;
    private static TextView letDeath;

    /**
     * Last date parsed from, or picked for, each field. The year, month and day ints below hold
     * the DatePicker values between onDateSet and the update*Display helpers, with the month
     * zero-based.
     */
    private static Date dateBirth;
    private static Date dateDeath;
    private static Date dateWeddi;
    private static int mBirthYear;
    private static int mBirthMonth;
    private static int mBirthDay;
    private static int mDeathYear;
    private static int mDeathMonth;
    private static int mDeathDay;
    private static int mWeddiYear;
    private static int mWeddiMonth;
    private static int mWeddiDay;

    private static Button btnOK;
    private static Button btnCancel;
    private static Button btnDelete;
    /**
     * Name as it was when the screen opened. IsPerson skips the duplicate check while the name
     * still equals it, and SaveInformation compares against it to decide whether the photo file
     * must move to a new name.
     */
    private static String oldMans;
    private static String sGender;
    /**
     * After the loop in onCreate it holds the matched gender's index, or mGender.getCount() when
     * no item equals the "gender" extra.
     */
    private static int genderIndex;

    private static String sFather;
    /**
     * Father names in display order. The spinner's adapter wraps this list, so every add or remove
     * is followed by a freshly built adapter.
     */
    private static ArrayList<String> aFather;
    private static String sMother;
    private static ArrayList<String> aMother;
    private static String sSpouse;
    private static ArrayList<String> aSpouse;
    /**
     * aWeddin and aPlacew run parallel to aSpouse: index i holds the wedding date and place for
     * spouse i. All three must grow and shrink together, or the index lookups in the spouse
     * listener and in SaveInformation go out of step.
     */
    private static ArrayList<String> aWeddin;
    private static ArrayList<String> aPlacew;
    /**
     * Index in aSpouse whose wedding date and place are currently shown in mWeddin and mPlacew.
     * Typing in those fields is stored back at this index only when the selection changes or on
     * save.
     */
    private static int iSpouse;
    /**
     * Sorted copy of every name in GeneralValues.listMans, offered in the spouse chooser.
     */
    private static ArrayList<String> aMans;
    /**
     * aMale and aFemale hold "" plus the names whose gender text matches the male or female
     * string, minus the entry at GeneralValues.selectView; they feed the father and mother
     * choosers.
     */
    private static ArrayList<String> aMale;
    private static ArrayList<String> aFemale;

    private static ImageButton buttonList;
    private static ImageButton buttonTree;
    private static ImageButton buttonGlob;
    private static ImageButton buttonGenr;
    private static ImageButton buttonFoto;
    private static ImageButton buttonKino;
    private static ImageButton buttonFile;
    private static ImageButton buttonRich;
    private static ImageButton buttonFIO;

    private static ImageButton buttonPlaceb;
    private static ImageButton buttonPlacew;
    private static ImageButton buttonPlacel;
    private static ImageButton buttonPlaced;
    private static ImageButton buttonCall;
    private static ImageButton buttonEmail;
    private static ImageButton buttonPlacet;


    private static LinearLayout rectDate;
    private static LinearLayout rectBirth;
    private static LinearLayout rectDeath;


    private static View view;
    private static Resources resources;

    private static ImageButton imgbtnBirth;
    private static ImageButton imgbtnDeath;
    private static ImageButton imgbtnWeddi;
    private static ImageButton iconBtnPlus;
    private static ImageButton iconBtnMinus;
    private static ImageButton fatherBtnPlus;
    private static ImageButton fatherBtnMinus;
    private static ImageButton motherBtnPlus;
    private static ImageButton motherBtnMinus;
    private static ImageButton spouseBtnPlus;
    private static ImageButton spouseBtnMinus;


    /**
     * Passed to showDialog and switched on in onCreateDialog to pick which field the date picker
     * edits.
     */
    static final int DATE_BIRTH_DIALOG_ID = 0;
    static final int DATE_DEATH_DIALOG_ID = 1;
    static final int DATE_WEDDI_DIALOG_ID = 2;
    /**
     * Set after the spouse list changes. The next spouse selection clears it and skips storing the
     * edit fields at iSpouse, which may no longer exist: with two spouses and row 1 shown,
     * removing one leaves iSpouse at 1 in a list of size 1.
     */
    private static boolean isDel;
    /**
     * True after a file was picked in the photo browser and not yet written. SaveInformation
     * writes bmp only when this or isFoto holds and isDelFoto does not.
     */
    private static boolean isNewFoto;
    /**
     * True once the photo, stored or only picked, was deleted in this session; it blocks any photo
     * write on save.
     */
    private static boolean isDelFoto;
    /**
     * Photo path in the form GeneralValues.fotoPath + name + ".jpg". It is built from the opening
     * name in onCreate and rebuilt from the current name on delete and on save.
     */
    private static String imageFileName;
    /**
     * Bitmap shown in mFoto and written as JPEG on save. It holds the stored photo scaled to 256,
     * a picked file scaled to 128, or the empty placeholder, and is rescaled to 256 when a death
     * date is present.
     */
    private static Bitmap bmp;
    private static ImageView mFoto;

    /**
     * Whether a real photo, stored or picked, is loaded rather than the placeholder; the minus
     * icon offers deletion only while it is set.
     */
    private static boolean isFoto;
    private static Calendar minCal;
    private static Calendar maxCal;

    /**
     * Gender spinner adapter that draws every row, closed and in the drop-down, with the same
     * layout. It takes the text and icon for a row from the outer textGender and imagesGender
     * arrays by position.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int resourceID, String[] objects) {
            super(context, resourceID, objects);
        }

        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so no state from a
            // recycled row has to be reset.
            View row = getLayoutInflater().inflate(R.layout.custom,
                    parent, false);
            TextView label = row.findViewById(R.id.txtGender);
            label.setText(textGender[position]);
            label.setTextColor(getResources().getColor(
                    android.R.color.black));

            ImageView image = row.findViewById(R.id.imgGender);
            image.setImageResource(imagesGender[position]);
            // Row 0 is the no-gender entry. Its image id in imagesGender is 0, so its icon is
            // hidden.
            if (position == 0) {
                image.setVisibility(View.GONE);
                label.setTextColor(Color.BLACK);
            }

            return row;
        }
    }

    /**
     * Replaced in onCreate by the R.array.genders resource before the adapter is built.
     * getCustomView reads the current array by position, so row 1 always gets the male icon and
     * row 2 the female one, whatever the resource text.
     */
    String[] textGender = new String[]{"none", "Male", "Female"};
    Integer[] imagesGender = new Integer[]{0, R.drawable.male,
            R.drawable.female};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_item);

        minCal = new GregorianCalendar(1, 0, 1);
        maxCal = new GregorianCalendar(9999, 11, 1);

        buttonList = findViewById(R.id.button_list);
        buttonTree = findViewById(R.id.button_tree);
        buttonGlob = findViewById(R.id.button_glob);
        buttonGenr = findViewById(R.id.button_genr);
        buttonFoto = findViewById(R.id.button_foto);
        buttonKino = findViewById(R.id.button_kino);
        buttonFile = findViewById(R.id.button_file);
        buttonRich = findViewById(R.id.button_rich);

        btnOK = findViewById(R.id.button_save);
        btnCancel = findViewById(R.id.button_cancel);
        btnDelete = findViewById(R.id.button_delete);
        imgbtnBirth = findViewById(R.id.button_birth);
        imgbtnWeddi = findViewById(R.id.button_wedding);
        imgbtnDeath = findViewById(R.id.button_death);
        iconBtnPlus = findViewById(R.id.icon_plus);
        iconBtnMinus = findViewById(R.id.icon_minus);
        fatherBtnPlus = findViewById(R.id.father_plus);
        fatherBtnMinus = findViewById(R.id.father_minus);
        motherBtnPlus = findViewById(R.id.mother_plus);
        motherBtnMinus = findViewById(R.id.mother_minus);
        spouseBtnPlus = findViewById(R.id.spouse_plus);
        spouseBtnMinus = findViewById(R.id.spouse_minus);
        buttonFIO = findViewById(R.id.button_fio);

        buttonPlaceb = findViewById(R.id.button_placeb);
        buttonPlacew = findViewById(R.id.button_placew);
        buttonPlacel = findViewById(R.id.button_placel);
        buttonPlaced = findViewById(R.id.button_placed);
        buttonCall = findViewById(R.id.button_call);
        buttonEmail = findViewById(R.id.button_email);
        buttonPlacet = findViewById(R.id.button_placet);

        // These eight toolbar buttons are handled by onClick(View) below, which switches on the
        // view id.
        buttonList.setOnClickListener(this);
        buttonTree.setOnClickListener(this);
        buttonGlob.setOnClickListener(this);
        buttonGenr.setOnClickListener(this);
        buttonFoto.setOnClickListener(this);
        buttonKino.setOnClickListener(this);
        buttonFile.setOnClickListener(this);
        buttonRich.setOnClickListener(this);

        rectDate = findViewById(R.id.rect_Date);
        rectBirth = findViewById(R.id.rect_Birth);
        rectDeath = findViewById(R.id.rect_Death);
        letBirth = findViewById(R.id.let_birth);
        letDeath = findViewById(R.id.let_death);

        btnOK.setText(R.string.menu_save);
        btnCancel.setText(R.string.menu_cancel);
        btnDelete.setText(R.string.menu_delete);

        mFoto = findViewById(R.id.imageView1);

        mBirth = findViewById(R.id.edit_birth);
        // setFilters replaces any filters declared in the layout, so each field keeps only the
        // single filter given here.
        mBirth.setFilters(new InputFilter[]{new DateInputFilter()});
        mDeath = findViewById(R.id.edit_death);
        mDeath.setFilters(new InputFilter[]{new DateInputFilter()});
        mWeddin = findViewById(R.id.edit_wedding);
        mWeddin.setFilters(new InputFilter[]{new DateInputFilter()});
        mMans = findViewById(R.id.edit_mans);
        mMans.setFilters(new InputFilter[]{new MansInputFilter()});
        // Sets a plain text keyboard, replacing any input type from the layout.
        mMans.setInputType(InputType.TYPE_CLASS_TEXT);
        mGender = findViewById(R.id.edit_gender);
        mFather = findViewById(R.id.edit_father);
        mMother = findViewById(R.id.edit_mother);
        mSpouse = findViewById(R.id.edit_spouse);
        mPlaceb = findViewById(R.id.edit_placeb);
        mPlaceb.setFilters(new InputFilter[]{new DataInputFilter()});
        mPlaceb.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlaced = findViewById(R.id.edit_placed);
        mPlaced.setFilters(new InputFilter[]{new DataInputFilter()});
        mPlaced.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacew = findViewById(R.id.edit_placew);
        mPlacew.setFilters(new InputFilter[]{new DataInputFilter()});
        mPlacew.setInputType(InputType.TYPE_CLASS_TEXT);
        mNati = findViewById(R.id.edit_nati);
        mNati.setFilters(new InputFilter[]{new DataInputFilter()});
        mNati.setInputType(InputType.TYPE_CLASS_TEXT);
        mOccu = findViewById(R.id.edit_occu);
        mOccu.setFilters(new InputFilter[]{new DataInputFilter()});
        mOccu.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacel = findViewById(R.id.edit_placel);
        mPlacel.setFilters(new InputFilter[]{new DataInputFilter()});
        mPlacel.setInputType(InputType.TYPE_CLASS_TEXT);
        mCall = findViewById(R.id.edit_call);
        mCall.setFilters(new InputFilter[]{new DataInputFilter()});
        mCall.setInputType(InputType.TYPE_CLASS_TEXT);
        mEmail = findViewById(R.id.edit_email);
        mEmail.setFilters(new InputFilter[]{new DataInputFilter()});
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacet = findViewById(R.id.edit_placet);
        mPlacet.setFilters(new InputFilter[]{new DataInputFilter()});
        mPlacet.setInputType(InputType.TYPE_CLASS_TEXT);
        mEducat = findViewById(R.id.edit_educ);
        mEducat.setFilters(new InputFilter[]{new DataInputFilter()});
        mEducat.setInputType(InputType.TYPE_CLASS_TEXT);
        mRelig = findViewById(R.id.edit_reli);
        mRelig.setFilters(new InputFilter[]{new DataInputFilter()});
        mRelig.setInputType(InputType.TYPE_CLASS_TEXT);

        // Copied so the sort below reorders only this screen's list and leaves
        // GeneralValues.listMans in its own order.
        aMans = new ArrayList<>(GeneralValues.listMans);
        SortMans();
        aMale = new ArrayList<>();
        aFemale = new ArrayList<>();
        aMale.add("");
        aFemale.add("");
        // GeneralValues.listGender is read with the same index as listMans, so the two lists must
        // have the same length and stay aligned.
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {
            if (getResources().getString(R.string.gender_male).equals(
                    GeneralValues.listGender.get(i))) {
                // The entry at GeneralValues.selectView is never offered as a father or mother.
                // aMans keeps it, and SubPlusPerson rejects the current name instead.
                if (GeneralValues.selectView != i) {
                    aMale.add(GeneralValues.listMans.get(i));
                }
            }
            if (getResources().getString(R.string.gender_female).equals(
                    GeneralValues.listGender.get(i))) {
                if (GeneralValues.selectView != i) {
                    aFemale.add(GeneralValues.listMans.get(i));
                }
            }
        }
        // The leading "" entry stays first after sorting, because the empty string compares lower
        // than any other string.
        SortMale();
        SortFemale();

        // The extras must hold "father", "mother" and "spouse" as strings, empty when there are
        // none, since those values are trimmed below without a null check.
        Bundle extras = getIntent().getExtras();

        mBirth.setText(extras.getString("birth"));
        mDeath.setText(extras.getString("death"));
        mMans.setText(extras.getString("mans"));
        // Captured before any edit, so later checks see the name as it was when the screen opened.
        oldMans = mMans.getText().toString();

        textGender = getResources().getStringArray(R.array.genders);
        mGender.setAdapter(new MyAdapter(PersonEditActivity.this,
                R.layout.custom, textGender));
        sGender = extras.getString("gender");
        // Matches the "gender" extra against the spinner items by exact text. When nothing
        // matches, setSelection is never called and the spinner stays on its default row.
        for (genderIndex = 0; genderIndex < mGender.getCount(); genderIndex++) {
            if (mGender.getItemAtPosition(genderIndex).equals(sGender)) {
                mGender.setSelection(genderIndex);
                break;
            }
        }
        resources = getResources();
        view = getWindow().getDecorView();
        // The first background comes from the gender extra's text. From then on the listener below
        // picks it by position: 1 gives the father colour, 2 the mother colour, anything else the
        // neutral one.
        if (getResources().getString(R.string.gender_male).equals(sGender)) {
            view.setBackgroundColor(getResources().getColor(R.color.person_father));
        } else if (getResources().getString(R.string.gender_female).equals(
                sGender)) {
            view.setBackgroundColor(getResources().getColor(R.color.person_mother));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.person_gender));
        }

        mGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 1) {
                    PersonEditActivity.view
                            .setBackgroundColor(resources.getColor(R.color.person_father));
                } else if (position == 2) {
                    PersonEditActivity.view
                            .setBackgroundColor(resources.getColor(R.color.person_mother));
                } else {
                    PersonEditActivity.view
                            .setBackgroundColor(resources.getColor(R.color.person_gender));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mPlaceb.setText(extras.getString("placeb"));
        mPlaced.setText(extras.getString("placed"));
        mNati.setText(extras.getString("nati"));
        mOccu.setText(extras.getString("occu"));
        mPlacel.setText(extras.getString("placel"));
        mCall.setText(extras.getString("call"));
        mEmail.setText(extras.getString("email"));
        mPlacet.setText(extras.getString("placet"));
        mEducat.setText(extras.getString("educat"));
        mRelig.setText(extras.getString("relig"));
        mFamilys = extras.getString("familys");

        // "A:B" gives two fathers, while "" or blank text gives an empty list. SaveInformation
        // rebuilds the same ":" join.
        sFather = extras.getString("father");
        aFather = new ArrayList<>();
        if (sFather.trim().length() > 0) {
            String[] names = sFather.split("\\:");
            for (int i = 0; i < names.length; i++) {
                aFather.add(names[i]);
            }
        }
        // The closed spinner uses R.layout.custom_spinner and the open list uses the platform
        // drop-down row; the same pattern is repeated for every relative spinner.
        ArrayAdapter<String> adapterFather = new ArrayAdapter<>(this,
                R.layout.custom_spinner, aFather);
        adapterFather
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFather.setAdapter(adapterFather);

        sMother = extras.getString("mother");
        aMother = new ArrayList<>();
        if (sMother.trim().length() > 0) {
            String[] names = sMother.split("\\:");
            for (int i = 0; i < names.length; i++) {
                aMother.add(names[i]);
            }
        }
        ArrayAdapter<String> adapterMother = new ArrayAdapter<>(
                this, R.layout.custom_spinner, aMother);
        adapterMother
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMother.setAdapter(adapterMother);


        // Spouse entries are ":"-separated; each is "name±wedding date±wedding place"
        sSpouse = extras.getString("spouse");
        aSpouse = new ArrayList<>();
        aWeddin = new ArrayList<>();
        aPlacew = new ArrayList<>();
        if (sSpouse.trim().length() > 0) {
            String[] names = sSpouse.split(":");
            for (int i = 0; i < names.length; i++) {
                names[i] = GeneralUtils.newRzdChar(names[i]);
                // Worked cases: "Ann±x±Rome" gives name Ann, date x and place Rome. "Ann±x" gives
                // place "", and "Ann" gives both "". An entry made only of "±" splits to an empty
                // array because trailing empty strings are dropped, so the whole entry becomes the
                // name. Each pass adds one item to each of the three lists.
                String parts[] = names[i].split("±");
                if (parts.length > 0) {
                    aSpouse.add(parts[0]);
                } else {
                    aSpouse.add(names[i]);
                }
                if (parts.length > 1) {
                    aWeddin.add(parts[1]);
                } else {
                    aWeddin.add("");
                }
                if (parts.length > 2) {
                    aPlacew.add(parts[2]);
                } else {
                    aPlacew.add("");
                }
            }
        }
        ArrayAdapter<String> adapterSpouse = new ArrayAdapter<>(
                this, R.layout.custom_spinner, aSpouse);
        adapterSpouse
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpouse.setAdapter(adapterSpouse);
        // With at least one spouse the spinner starts on row 0; with none it reports
        // AdapterView.INVALID_POSITION, which is -1.
        iSpouse = mSpouse.getSelectedItemPosition();

        // On a switch of spouse, the edit fields are first stored into the previously shown index
        // iSpouse; then the new spouse's date and place are loaded and its position becomes
        // iSpouse.
        mSpouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (aSpouse.size() > 0) {
                    if (isDel) {
                        isDel = false;
                    } else {
                        // Example: Ann is shown and the user types date x, then selects Bob. x is
                        // stored at Ann's index before Bob's values replace the fields.
                        aWeddin.set(iSpouse, mWeddin.getText().toString());
                        aPlacew.set(iSpouse, mPlacew.getText().toString());
                    }
                    mWeddin.setText(aWeddin.get(position));
                    mPlacew.setText(aPlacew.get(position));
                    iSpouse = position;
                } else {
                    mWeddin.setText("");
                    mPlacew.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Shows the wedding data of the initially selected spouse at once, without waiting for the
        // listener.
        if (aSpouse.size() > 0) {
            mWeddin.setText(aWeddin.get(mSpouse.getSelectedItemPosition()));
            mPlacew.setText(aPlacew.get(mSpouse.getSelectedItemPosition()));
        } else {
            mWeddin.setText("");
            mPlacew.setText("");
        }

        isDel = false;
        isNewFoto = false;
        isDelFoto = false;
        // Built from the name as received. It is used to load the stored photo now, and to delete
        // that file if the person is renamed on save.
        imageFileName = GeneralValues.fotoPath + mMans.getText().toString()
                + GeneralConst.EXTE_JPG;
        File imageFile = new File(imageFileName);
        // A stored photo is loaded through GeneralImage.getResizedBitmap at 256 by 256; without
        // one, the drawable placeholder is used and isFoto stays false.
        if (imageFile.exists()) {
            bmp = GeneralImage.getResizedBitmap(imageFileName,
                    GeneralConst.IconWidth256, GeneralConst.IconHeight256, GeneralConst.IconToSize);
            isFoto = true;
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
            isFoto = false;
        }
        // Frame rule repeated after every photo change. Any text in the death field gives a black
        // frame with 7 after rescaling to 256; otherwise gender position 1 or 2 gives the father
        // or mother colour and any other position gives white, each with 1.
        if (mDeath.getText().toString().trim().length() > 0) {
            bmp = GeneralImage.getResizedBitmap(bmp, GeneralConst.IconWidth256, GeneralConst.IconHeight256);
            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
        } else if (mGender.getSelectedItemPosition() == 1) {
            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
        } else if (mGender.getSelectedItemPosition() == 2) {
            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
        } else {
            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
        }

        // The age panels stay hidden unless the birth text parses, and the death panel also needs
        // a death date that parses.
        rectDate.setVisibility(View.INVISIBLE);
        rectBirth.setVisibility(View.INVISIBLE);
        rectDeath.setVisibility(View.INVISIBLE);
        if (mBirth.getText().toString().trim().length() > 0) {
            Calendar calendar = Calendar.getInstance();
            Date dBirth = GeneralUtils.getStringDate(mBirth.getText().toString());
            if (dBirth != null) {
                rectDate.setVisibility(View.VISIBLE);
                rectBirth.setVisibility(View.VISIBLE);
                // age starts from GeneralUtils.differYear between the birth date and now. The two
                // checks below take off one year when this year's birthday has not yet come.
                int age = GeneralUtils.differYear(dBirth, calendar.getTime());

                int dayNow = GeneralUtils.getDay(calendar.getTime());
                int dayBirth = GeneralUtils.getDay(dBirth);
                int monthNow = GeneralUtils.getMonth(calendar.getTime());
                int monthBirth = GeneralUtils.getMonth(dBirth);
                // Example: for a June birth and a current date in March, the first check lowers age
                // by one. For a birth on the 15th of June and a current date of the 10th of June,
                // the second check lowers it instead. From the 15th on, age is unchanged.
                if (monthNow < monthBirth) {
                    age = age - 1;
                }
                if ((monthNow == monthBirth) && (dayNow < dayBirth)) {
                    age = age - 1;
                }
                letBirth.setText(Integer.toString(age) + " " + getResources().getString(R.string.field_years));
                // Age at death uses the same rule with the death date in place of now, reusing
                // dayBirth and monthBirth.
                if (mDeath.getText().toString().trim().length() > 0) {
                    Date dDeath = GeneralUtils.getStringDate(mDeath.getText().toString());
                    if (dDeath != null) {
                        rectDeath.setVisibility(View.VISIBLE);
                        age = GeneralUtils.differYear(dBirth, dDeath);
                        dayNow = GeneralUtils.getDay(dDeath);
                        monthNow = GeneralUtils.getMonth(dDeath);
                        if (monthNow < monthBirth) {
                            age = age - 1;
                        }
                        if ((monthBirth == monthNow) && (dayNow < dayBirth)) {
                            age = age - 1;
                        }
                        letDeath.setText(Integer.toString(age) + " " + getResources().getString(R.string.field_years));
                    }
                } else {
                    rectDeath.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Tapping the photo and tapping the plus icon both open FileBrowser for an image. Nothing
        // happens while the name is blank, because the photo file is named after it.
        mFoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mMans.getText().toString().trim().length() > 0) {
                    String mask[] = {GeneralConst.MASKA_JPG, GeneralConst.MASKA_JPEG,
                            GeneralConst.MASKA_PNG, GeneralConst.MASKB_JPG, GeneralConst.MASKB_JPEG,
                            GeneralConst.MASKB_PNG};
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("mask", mask);
                    intent.putExtra("path", GeneralValues.dlgPath);
                    intent.putExtra("temp", "");
                    intent.setClass(PersonEditActivity.this, FileBrowser.class);
                    // Request code 102 is answered in onActivityResult, where the chosen file is
                    // loaded into bmp but not copied until save.
                    startActivityForResult(intent, 102);
                }
            }
        });

        iconBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMans.getText().toString().trim().length() > 0) {
                    String mask[] = {GeneralConst.MASKA_JPG, GeneralConst.MASKA_JPEG,
                            GeneralConst.MASKA_PNG, GeneralConst.MASKB_JPG, GeneralConst.MASKB_JPEG,
                            GeneralConst.MASKB_PNG};
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("mask", mask);
                    intent.putExtra("path", GeneralValues.dlgPath);
                    intent.putExtra("temp", "");
                    intent.setClass(PersonEditActivity.this, FileBrowser.class);
                    startActivityForResult(intent, 102);
                }
            }
        });

        // Deletion happens on disk as soon as it is confirmed, not on save, and is offered only
        // while a real photo is loaded.
        iconBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFoto) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonEditActivity.this);
                    builder.setMessage(getResources().getString(R.string.msg_del_foto) + mMans.getText().toString());
                    builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Rebuilt from the name currently in the field, so the file removed is
                            // the one for that name.
                            imageFileName = GeneralValues.fotoPath
                                    + mMans.getText().toString() + GeneralConst.EXTE_JPG;
                            toast(getResources().getString(R.string.msg_deld_foto) + mMans.getText().toString());
                            File imageFile = new File(imageFileName);
                            // The file is deleted if it exists; the flags change and the
                            // placeholder is shown either way, so a picked photo not yet saved is
                            // dropped too.
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            isNewFoto = false;
                            isDelFoto = true;
                            isFoto = false;

                            bmp = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.empty);
                            if (mDeath.getText().toString().trim().length() > 0) {
                                bmp = GeneralImage.getResizedBitmap(bmp, GeneralConst.IconWidth256, GeneralConst.IconHeight256);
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

                    builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Activity.showDialog keeps one dialog per id. onCreateDialog, which seeds the picker from
        // the field text, therefore runs only the first time each picker opens.
        imgbtnBirth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_BIRTH_DIALOG_ID);
            }
        });

        imgbtnDeath.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DEATH_DIALOG_ID);
            }
        });

        imgbtnWeddi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_WEDDI_DIALOG_ID);
            }
        });

        // Nothing is saved while the name is blank, and SaveInformation can still stop on a
        // duplicate name.
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMans.getText().toString().trim().length() > 0) {
                    SaveInformation();
                }
            }
        });

        // Returns RESULT_CANCELED with no data, so nothing from the form reaches the caller.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonEditActivity.this);
                builder.setMessage(getResources().getString(R.string.msg_del_person) + mMans.getText().toString());
                builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // RESULT_FIRST_USER (1) asks the caller to delete the person. It differs
                        // from RESULT_OK (-1) and RESULT_CANCELED (0), and no data intent is sent.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // selectFMS is shared state that OnReadyListener reads when the chooser answers: the
        // record column index fldFAT means father, fldMOT mother and fldSPO spouse. It must be set
        // before PlusPerson opens the dialog.
        fatherBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldFAT;
                PlusPerson();
            }
        });
        fatherBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldFAT;
                MinusFather();
            }
        });

        motherBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldMOT;
                PlusPerson();
            }
        });
        motherBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldMOT;
                MinusMother();
            }
        });

        spouseBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldSPO;
                PlusPerson();
            }
        });
        spouseBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralValues.selectFMS = GeneralConst.fldSPO;
                MinusSpouse();
            }
        });

        // FIOActivity receives the name and mFamilys and answers under request code IDM_FIO, which
        // replaces both.
        buttonFIO.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fio", mMans.getText().toString());
                intent.putExtra("familys", mFamilys);
                intent.setClass(PersonEditActivity.this, FIOActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_FIO);
            }
        });

        // caseplace tells MapViewActivity which field the place belongs to. It comes back in the
        // result, so onActivityResult writes to the same field: 1 mPlaceb, 2 mPlacew, 3 mPlacel, 4
        // mPlaced, 5 mPlacet.
        buttonPlaceb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", GeneralConst.CASE_PLACEB);
                intent.putExtra("locationmap", mPlaceb.getText().toString());
                intent.setClass(PersonEditActivity.this, MapViewActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_MAPS);
            }
        });
        buttonPlacew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", GeneralConst.CASE_PLACEW);
                intent.putExtra("locationmap", mPlacew.getText().toString());
                intent.setClass(PersonEditActivity.this, MapViewActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_MAPS);
            }
        });
        buttonPlacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", GeneralConst.CASE_PLACEL);
                intent.putExtra("locationmap", mPlacel.getText().toString());
                intent.setClass(PersonEditActivity.this, MapViewActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_MAPS);
            }
        });
        buttonPlaced.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", GeneralConst.CASE_PLACED);
                intent.putExtra("locationmap", mPlaced.getText().toString());
                intent.setClass(PersonEditActivity.this, MapViewActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_MAPS);
            }
        });
        buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user. A blank field only shows a toast.
                if (mCall.getText().toString().length() > 0) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCall.getText().toString()));
                    startActivity(dialIntent);
                } else {
                    toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_call));
                }
            }
        });
        buttonEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type narrows the chooser to apps that handle that type. A
                // blank field only shows a toast.
                if (mEmail.getText().toString().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mEmail.getText().toString() });
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Send email with"));
                } else {
                    toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_email));
                }
            }
        });
        buttonPlacet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", GeneralConst.CASE_PLACET);
                intent.putExtra("locationmap", mPlacet.getText().toString());
                intent.setClass(PersonEditActivity.this, MapViewActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_MAPS);
            }
        });

    }

    /**
     * Only RESULT_OK answers are handled. Request codes IDM_TREE to IDM_RICH from the toolbar
     * launches have no case here, so their results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case 102:
                    String filePath = extras.getString("file");
                    File imageFile = new File(filePath);
                    if (imageFile.exists()) {
                        // A picked file is scaled to 128 rather than 256 and kept only in bmp;
                        // isNewFoto makes SaveInformation write it under the person's name.
                        bmp = GeneralImage.getResizedBitmap(filePath,
                                GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
                        isNewFoto = true;
                        isDelFoto = false;
                        isFoto = true;
                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.empty);
                        isFoto = false;
                    }

                    if (mDeath.getText().toString().trim().length() > 0) {
                        bmp = GeneralImage.getResizedBitmap(bmp, GeneralConst.IconWidth256, GeneralConst.IconHeight256);
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                    } else if (mGender.getSelectedItemPosition() == 1) {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                    } else if (mGender.getSelectedItemPosition() == 2) {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                    } else {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                    }
                    break;
                case GeneralConst.IDM_MAPS:
                    // Routes the returned place to the field named by the caseplace value sent
                    // with the request; an unknown value changes nothing.
                    int caseplace = extras.getInt("caseplace");
                    String placemap = extras.getString("locationmap");
                    switch (caseplace) {
                        case GeneralConst.CASE_PLACEB:
                            mPlaceb.setText(placemap);
                            break;
                        case GeneralConst.CASE_PLACEW:
                            mPlacew.setText(placemap);
                            break;
                        case GeneralConst.CASE_PLACEL:
                            mPlacel.setText(placemap);
                            break;
                        case GeneralConst.CASE_PLACED:
                            mPlaced.setText(placemap);
                            break;
                        case GeneralConst.CASE_PLACET:
                            mPlacet.setText(placemap);
                            break;
                    }
                    break;
                case GeneralConst.IDM_FIO:
                    // Replaces the name in the form. On save, the duplicate and photo checks
                    // compare this new name against oldMans.
                    mMans.setText(extras.getString("fio"));
                    mFamilys = extras.getString("familys");
                    break;
            }
        }
    }

    /**
     * Every toolbar target except the list button needs a non-blank name, because the name is
     * passed as "mans" and used in file paths.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tree:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                // typeViewTree values 0 to 3 select one of four tree views for the same person.
                if (GeneralValues.typeViewTree == 0) {
                    intent.setClass(PersonEditActivity.this,
                            TreePersonActivity.class);
                } else if (GeneralValues.typeViewTree == 1) {
                    intent.setClass(PersonEditActivity.this,
                            TreeUpPersonActivity.class);
                } else if (GeneralValues.typeViewTree == 2) {
                    intent.setClass(PersonEditActivity.this,
                            RingPersonActivity.class);
                } else if (GeneralValues.typeViewTree == 3) {
                    intent.setClass(PersonEditActivity.this,
                            Tree3DPersonActivity.class);
                }
                startActivityForResult(intent, GeneralConst.IDM_TREE);
                break;
            case R.id.button_glob:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                intent.setClass(PersonEditActivity.this, GlobPersonActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_GLOB);
                break;
            case R.id.button_genr:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                intent.putExtra("birth", mBirth.getText().toString());
                intent.putExtra("death", mDeath.getText().toString());
                // Sends the current, unsaved form values. The spouse data goes as three parallel
                // lists instead of the "±" string.
                intent.putStringArrayListExtra("father", aFather);
                intent.putStringArrayListExtra("mother", aMother);
                intent.putExtra("gender", mGender.getItemAtPosition(mGender.getSelectedItemPosition()).toString());
                intent.putStringArrayListExtra("lstspou", aSpouse);
                intent.putStringArrayListExtra("lstwedd", aWeddin);
                intent.putStringArrayListExtra("lstplcw", aPlacew);
                intent.putExtra("placeb", mPlaceb.getText().toString());
                intent.putExtra("placed", mPlaced.getText().toString());
                intent.putExtra("nati", mNati.getText().toString());
                intent.putExtra("occu", mOccu.getText().toString());
                intent.putExtra("placet", mPlacet.getText().toString());
                intent.putExtra("educat", mEducat.getText().toString());
                intent.putExtra("relig", mRelig.getText().toString());
                intent.putExtra("familys", mFamilys);
                intent.setClass(PersonEditActivity.this, GenrPersonActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_GENR);
                break;
            case R.id.button_foto:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                // Each person has a folder named after them under fotosPath, videoPath and
                // filesPath, and a text file under textPath.
                intent.putExtra("path", GeneralValues.fotosPath + mMans.getText().toString() + File.separator);
                intent.setClass(PersonEditActivity.this, PersonFotoActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_FOTO);
                break;
            case R.id.button_kino:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                intent.putExtra("path", GeneralValues.videoPath + mMans.getText().toString() + File.separator);
                intent.setClass(PersonEditActivity.this, PersonKinoActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_KINO);
                break;
            case R.id.button_file:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                intent.putExtra("path", GeneralValues.filesPath + mMans.getText().toString() + File.separator);
                intent.setClass(PersonEditActivity.this, PersonFileActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_FILE);
                break;
            case R.id.button_rich:
                if (mMans.getText().toString().trim().length() == 0) {
                    break;
                }
                intent = new Intent();
                intent.putExtra("mans", mMans.getText().toString());
                intent.putExtra("path", GeneralValues.textPath + mMans.getText().toString() + GeneralConst.EXTE_TXT);
                intent.setClass(PersonEditActivity.this, PersonRichActivity.class);
                startActivityForResult(intent, GeneralConst.IDM_RICH);
                break;
            // The list button saves and closes, like the OK button.
            case R.id.button_list:
                if (mMans.getText().toString().trim().length() > 0) {
                    SaveInformation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the result intent from the form: plain fields go under their extra keys, parents are
     * joined with ":", and spouses with ":" and "±". It may then write the photo and finishes with
     * RESULT_OK.
     */
    public void SaveInformation() {
        // When IsPerson finds the new name taken, it returns with the screen left open and nothing
        // reported.
        if (IsPerson()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("birth", mBirth.getText().toString());
        intent.putExtra("death", mDeath.getText().toString());
        intent.putExtra("mans", mMans.getText().toString());
        intent.putExtra("gender", mGender.getItemAtPosition(mGender.getSelectedItemPosition()).toString());

        // Join example: fathers ["A","B"] give "A:B", and an empty list gives "".
        String joined = "";
        for (int i = 0; i < aFather.size(); i++) {
            if (joined.length() > 0) {
                joined = joined + ":" + aFather.get(i);
            } else {
                joined = joined + aFather.get(i);
            }
        }
        intent.putExtra("father", joined);
        joined = "";
        for (int i = 0; i < aMother.size(); i++) {
            if (joined.length() > 0) {
                joined = joined + ":" + aMother.get(i);
            } else {
                joined = joined + aMother.get(i);
            }
        }
        intent.putExtra("mother", joined);
        joined = "";
        // The edit fields reach aWeddin and aPlacew only on a selection change, so the values of
        // the shown spouse are stored here first.
        if (aSpouse.size() > 0) {
            aWeddin.set(iSpouse, mWeddin.getText().toString());
            aPlacew.set(iSpouse, mPlacew.getText().toString());
        }
        // A spouse with blank wedding date and place is written as the bare name, otherwise as
        // name±date±place. For example, Ann with date x and Bob with nothing give "Ann±x±:Bob",
        // which onCreate splits back into the same three lists.
        for (int i = 0; i < aSpouse.size(); i++) {
            if (joined.length() > 0) {
                if ((aWeddin.get(i).trim().length() > 0)
                        || (aPlacew.get(i).trim().length() > 0)) {
                    joined = joined + ":" + aSpouse.get(i) + "±"
                            + aWeddin.get(i) + "±" + aPlacew.get(i);
                } else {
                    joined = joined + ":" + aSpouse.get(i);
                }
            } else {
                if ((aWeddin.get(i).trim().length() > 0)
                        || (aPlacew.get(i).trim().length() > 0)) {
                    joined = joined + aSpouse.get(i) + "±" + aWeddin.get(i)
                            + "±" + aPlacew.get(i);
                } else {
                    joined = joined + aSpouse.get(i);
                }
            }
        }
        intent.putExtra("spouse", joined);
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


        // A photo is written only when a real photo is loaded and was not deleted in this session.
        if (((isFoto) || (isNewFoto)) && (!isDelFoto)) {
            if (mMans.getText().toString().trim().length() > 0) {
                // If the person was renamed (trimmed names compared without case), the old file is
                // deleted and bmp is written under the new name. The file written is the in-memory
                // bitmap, already scaled.
                if (!mMans.getText().toString().trim().equalsIgnoreCase(oldMans.toString().trim())) {
                    File imageFile = new File(imageFileName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    imageFileName = GeneralValues.fotoPath + mMans.getText().toString() + GeneralConst.EXTE_JPG;
                    imageFile = new File(imageFileName);

                    try {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        // Written at JPEG quality 100. An IOException is caught and the save
                        // continues.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                    }
                } else {
                    // With the same name, only a newly picked photo needs writing, since the
                    // stored one is already on disk.
                    if (isNewFoto) {
                        imageFileName = GeneralValues.fotoPath + mMans.getText().toString() + GeneralConst.EXTE_JPG;
                        File imageFile = new File(imageFileName);
                        try {
                            FileOutputStream out = new FileOutputStream(imageFile);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns true after showing an alert when the edited name differs from oldMans and matches
     * some name in GeneralValues.listMans, ignoring case. An unchanged name always passes.
     */
    public boolean IsPerson() {
        boolean isTaken = false;
        // This is an exact comparison, so a change in letter case alone goes on to the list
        // search.
        if (oldMans.equals(mMans.getText().toString())) {
            return false;
        }
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {
            if (GeneralValues.listMans.get(i).equalsIgnoreCase(mMans.getText().toString())) {
                isTaken = true;
                break;
            }
        }
        if (isTaken) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.msg_person_already_list) + mMans.getText().toString());
            builder.setPositiveButton(getResources().getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
        return isTaken;
    }

    /**
     * Bubble sort by compareToSecond in which each pass carries the largest remaining name to the
     * end. Example: ["c","a","b"] becomes ["a","b","c"] in the first pass, after two swaps move c
     * forward.
     */
    private void SortMans() {
        for (int k1 = 0; k1 < aMans.size() - 1; k1++) {
            for (int j1 = 0; j1 < aMans.size() - k1 - 1; j1++) {
                if (compareToSecond(aMans.get(j1), aMans.get(j1 + 1)) > 0) {
                    SwapMans(j1, j1 + 1);
                }
            }

        }

    }

    private void SortMale() {
        for (int k1 = 0; k1 < aMale.size() - 1; k1++) {
            for (int j1 = 0; j1 < aMale.size() - k1 - 1; j1++) {
                if (compareToSecond(aMale.get(j1), aMale.get(j1 + 1)) > 0) {
                    SwapMale(j1, j1 + 1);
                }
            }

        }

    }

    private void SortFemale() {
        for (int k1 = 0; k1 < aFemale.size() - 1; k1++) {
            for (int j1 = 0; j1 < aFemale.size() - k1 - 1; j1++) {
                if (compareToSecond(aFemale.get(j1), aFemale.get(j1 + 1)) > 0) {
                    SwapFemale(j1, j1 + 1);
                }
            }

        }

    }

    /**
     * Plain String.compareTo, which is case-sensitive, so "Zoe" sorts before "adam". A null on
     * either side counts as equal, so it is never moved.
     */
    public int compareToSecond(String s1, String s2) {
        int result = 0;
        if ((s1 != null) && (s2 != null)) {
            result = s1.toString().compareTo(s2);
        }
        return result;
    }

    /**
     * Swap helpers for the three sort loops; both indices must be in range.
     */
    public void SwapMans(int i, int j) {
        String tmp = aMans.get(i);
        aMans.set(i, aMans.get(j));
        aMans.set(j, tmp);
    }

    public void SwapMale(int i, int j) {
        String tmp = aMale.get(i);
        aMale.set(i, aMale.get(j));
        aMale.set(j, tmp);
    }

    public void SwapFemale(int i, int j) {
        String tmp = aFemale.get(i);
        aFemale.set(i, aFemale.get(j));
        aFemale.set(j, tmp);
    }

    /**
     * Receives the name picked in ChooserString and dispatches it by GeneralValues.selectFMS,
     * which must still hold the value set when the dialog opened. Any other code drops the name.
     */
    public class OnReadyListener implements ChooserString.ReadyListener {
        @Override
        public void ready(String name) {
            switch (GeneralValues.selectFMS) {
                case GeneralConst.fldFAT:
                    SubPlusFather(name);
                    break;
                case GeneralConst.fldMOT:
                    SubPlusMother(name);
                    break;
                case GeneralConst.fldSPO:
                    SubPlusPerson(name);
                    break;
            }
        }
    }

    /**
     * Fathers are chosen from aMale, mothers from aFemale, and spouses and any other code from
     * aMans.
     */
    public void PlusPerson() {
        if (GeneralValues.selectFMS == GeneralConst.fldFAT) {
            ChooserString dialog = new ChooserString(this, aMale,
                    new OnReadyListener());
            dialog.setTitle(getResources().getString(R.string.field_name));
            dialog.show();
        } else if (GeneralValues.selectFMS == GeneralConst.fldMOT) {
            ChooserString dialog = new ChooserString(this, aFemale,
                    new OnReadyListener());
            dialog.setTitle(getResources().getString(R.string.field_name));
            dialog.show();
        } else if (GeneralValues.selectFMS == GeneralConst.fldSPO) {
            ChooserString dialog = new ChooserString(this, aMans,
                    new OnReadyListener());
            dialog.setTitle(getResources().getString(R.string.field_name));
            dialog.show();
        } else {
            ChooserString dialog = new ChooserString(this, aMans,
                    new OnReadyListener());
            dialog.setTitle(getResources().getString(R.string.field_name));
            dialog.show();
        }
    }

    /**
     * Adds the picked father unless the name equals the person's own name or is already listed,
     * both compared ignoring case, and then shows the new entry as selected.
     */
    public void SubPlusFather(String name) {
        if (mMans.getText().toString().equalsIgnoreCase(name)) {
            return;
        }
        boolean isAdd = true;
        for (int i = 0; i < aFather.size(); i++) {
            if (aFather.get(i).equalsIgnoreCase(name)) {
                isAdd = false;
            }
        }
        if (isAdd) {
            aFather.add(name);
            ArrayAdapter<String> adapterFather = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aFather);
            adapterFather
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is set so the spinner shows the grown list, and selecting the last row
            // shows the name just added.
            mFather.setAdapter(adapterFather);
            mFather.setSelection(aFather.size() - 1);
        }
    }

    /**
     * Applies the same rules as SubPlusFather to aMother and mMother.
     */
    public void SubPlusMother(String name) {
        if (mMans.getText().toString().equalsIgnoreCase(name)) {
            return;
        }
        boolean isAdd = true;
        for (int i = 0; i < aMother.size(); i++) {
            if (aMother.get(i).equalsIgnoreCase(name)) {
                isAdd = false;
            }
        }
        if (isAdd) {
            aMother.add(name);
            ArrayAdapter<String> adapterMother = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aMother);
            adapterMother
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mMother.setAdapter(adapterMother);
            mMother.setSelection(aMother.size() - 1);
        }
    }

    /**
     * Applies the same checks as for a father. A new spouse also gets an empty wedding date and
     * place, so the three lists keep the same length.
     */
    public void SubPlusPerson(String name) {
        if (mMans.getText().toString().equalsIgnoreCase(name)) {
            return;
        }
        boolean isAdd = true;
        for (int i = 0; i < aSpouse.size(); i++) {
            if (aSpouse.get(i).equalsIgnoreCase(name)) {
                isAdd = false;
            }
        }
        if (isAdd) {
            if (aSpouse.size() == 0) {
                isDel = true;
            }
            aSpouse.add(name);
            aWeddin.add("");
            aPlacew.add("");
            ArrayAdapter<String> adapterSpouse = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aSpouse);
            adapterSpouse
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpouse.setAdapter(adapterSpouse);
            mSpouse.setSelection(aSpouse.size() - 1);

        }
    }

    /**
     * Removes the father in the selected row and rebuilds the adapter; an empty list is left
     * untouched.
     */
    public void MinusFather() {
        if (aFather.size() > 0) {
            aFather.remove(mFather.getSelectedItemPosition());
            ArrayAdapter<String> adapterFather = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aFather);
            adapterFather
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFather.setAdapter(adapterFather);
        }
    }

    public void MinusMother() {
        if (aMother.size() > 0) {
            aMother.remove(mMother.getSelectedItemPosition());
            ArrayAdapter<String> adapterMother = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aMother);
            adapterMother
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mMother.setAdapter(adapterMother);
        }
    }

    /**
     * The same index is removed from all three parallel lists. The spinner keeps its selected
     * position until the new adapter is set, so all three calls read the same index.
     */
    public void MinusSpouse() {
        if (aSpouse.size() > 0) {
            aSpouse.remove(mSpouse.getSelectedItemPosition());
            aWeddin.remove(mSpouse.getSelectedItemPosition());
            aPlacew.remove(mSpouse.getSelectedItemPosition());
            ArrayAdapter<String> adapterSpouse = new ArrayAdapter<>(
                    this, R.layout.custom_spinner, aSpouse);
            adapterSpouse
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpouse.setAdapter(adapterSpouse);
            isDel = true;
        }
    }

    /**
     * Formats with GeneralValues.format, the same pattern getStringDate parses, so a picked date
     * reads back as the same date.
     */
    public static String getDateString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(GeneralValues.format);
        return formatter.format(date).toString();
    }

    /**
     * Returns null when the text cannot be parsed, blank text included; callers treat null as no
     * date.
     */
    public static Date getStringDate(String s) {
        Date date;
        SimpleDateFormat format;
        format = new SimpleDateFormat(GeneralValues.format);
        try {
            date = format.parse(s);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Shadows android.app.DatePickerDialog inside this class, so the pickers built in
     * onCreateDialog get the app icon.
     */
    class DatePickerDialog extends android.app.DatePickerDialog {
        public DatePickerDialog(Context context, OnDateSetListener callBack,
                                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setIcon(R.drawable.icon);
        }

        public SimpleDateFormat getFormat() {
            return new SimpleDateFormat(GeneralValues.format);
        }
    }


    /**
     * Parses the field and seeds the picker from it, or from today when the text does not parse.
     * The matching listener writes the chosen date back into the same field; an unknown id yields
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendar;
        switch (id) {
            case DATE_BIRTH_DIALOG_ID:
                dateBirth = getStringDate(mBirth.getText().toString());
                if (dateBirth != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateBirth);
                    // The time is cleared to midnight; the month is zero-based.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mBirthYear = calendar.get(Calendar.YEAR);
                    mBirthMonth = calendar.get(Calendar.MONTH);
                    mBirthDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mBirthYear = calendar.get(Calendar.YEAR);
                    mBirthMonth = calendar.get(Calendar.MONTH);
                    mBirthDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                return new DatePickerDialog(this, mDateBirthListener, mBirthYear,
                        mBirthMonth, mBirthDay);
            case DATE_DEATH_DIALOG_ID:
                dateDeath = getStringDate(mDeath.getText().toString().trim());
                if (dateDeath != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateDeath);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mDeathYear = calendar.get(Calendar.YEAR);
                    mDeathMonth = calendar.get(Calendar.MONTH);
                    mDeathDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mDeathYear = calendar.get(Calendar.YEAR);
                    mDeathMonth = calendar.get(Calendar.MONTH);
                    mDeathDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                return new DatePickerDialog(this, mDateDeathListener, mDeathYear,
                        mDeathMonth, mDeathDay);
            case DATE_WEDDI_DIALOG_ID:
                dateWeddi = getStringDate(mWeddin.getText().toString());
                if (dateWeddi != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateWeddi);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mWeddiYear = calendar.get(Calendar.YEAR);
                    mWeddiMonth = calendar.get(Calendar.MONTH);
                    mWeddiDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mWeddiYear = calendar.get(Calendar.YEAR);
                    mWeddiMonth = calendar.get(Calendar.MONTH);
                    mWeddiDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                return new DatePickerDialog(this, mDateWeddiListener,
                        mWeddiYear, mWeddiMonth, mWeddiDay);
            default:
                return null;
        }
    }

    /**
     * These static listeners call the static update helpers, which write into the static
     * EditTexts, so they reach whichever instance last ran onCreate.
     */
    private static OnDateSetListener mDateBirthListener = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            mBirthYear = year;
            mBirthMonth = month;
            mBirthDay = dayOfMonth;
            updateBirthDisplay();
        }
    };

    private static OnDateSetListener mDateDeathListener = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            mDeathYear = year;
            mDeathMonth = month;
            mDeathDay = dayOfMonth;
            updateDeathDisplay();
        }
    };

    private static OnDateSetListener mDateWeddiListener = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            mWeddiYear = year;
            mWeddiMonth = month;
            mWeddiDay = dayOfMonth;
            updateWeddiDisplay();
        }
    };

    /**
     * Starts from now, overwrites year, month and day, clears the time and formats the result into
     * the field. Example: picker values 1980, 5, 15 give the 15th of June 1980, because months are
     * zero-based.
     */
    private static void updateBirthDisplay() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mBirthYear);
        calendar.set(Calendar.MONTH, mBirthMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mBirthDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateBirth = calendar.getTime();
        mBirth.setText(getDateString(dateBirth));
    }

    /**
     * Same steps for the death field, from mDeathYear, mDeathMonth and mDeathDay.
     */
    private static void updateDeathDisplay() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mDeathYear);
        calendar.set(Calendar.MONTH, mDeathMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mDeathDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateDeath = calendar.getTime();
        mDeath.setText(getDateString(dateDeath));
    }

    /**
     * Same steps for the wedding field. The value lands in mWeddin only, and reaches aWeddin on
     * the next spouse switch or on save.
     */
    private static void updateWeddiDisplay() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mWeddiYear);
        calendar.set(Calendar.MONTH, mWeddiMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mWeddiDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateWeddi = calendar.getTime();
        mWeddin.setText(getDateString(dateWeddi));
    }

    public void toast(String s) {
        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

}
