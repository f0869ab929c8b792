/*
 * Builds an HTML profile page for one person and offers ways to save, print, send or share it.
 * onCreate takes the person's own fields from intent extras. It then looks up parents, spouses,
 * children and siblings in the person lists of GeneralValues, adds a per-person text file and
 * loads the result into the WebView. The finished markup stays in the static summary field, which
 * the menu handlers reuse: printing strips image tags, sending rewrites image paths to bare file
 * names and attaches the images, and the save dialogs return through onActivityResult. Image
 * export and every share option first render the WebView into a JPEG through createJPEG.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each lookup below uses one index i for listMans, listBirth, listDeath, listGender, listFather
 * and listMother together. Those GeneralValues lists must therefore hold the same person at the
 * same position, and each must be at least as long as the list that bounds the loop.
 */
public class GenrPersonActivity extends Activity {

    /**
     * Static, so the view found in the latest onCreate is the one createJPEG measures and draws.
     */
    private static WebView webView;
    /**
     * Filled from the extras in onCreate and overwritten by every later onCreate, except sFather
     * and sMother, which hold the parent name being matched in the loops, and summary, which holds
     * the page. The code below trims each extra without a null check, so every string extra must
     * be present.
     */
    private static String sMans, sBirth, sDeath, sGender, sNati, sFamily, sMother, sFather, sReligion, sOccupation, sEducation,
    sPlaceBirth, sPlaceDeath, sPlaceTomb, summary;
    /**
     * A person may list several parent names. aWeddin and aPlacew are read at the same index as
     * aSpouse, so entry n of each describes the marriage to spouse n, and both lists must reach
     * that index for every spouse that is found.
     */
    private static ArrayList<String> aFather, aMother, aSpouse, aWeddin, aPlacew;
    /**
     * Shared counters: i is reused by every lookup loop in onCreate and receives iRetrPerson's
     * result. pos is a search offset in the print and send handlers. n is first the spouse index
     * and later the position of the last path separator in an image path.
     */
    private static int i,pos,n;
    /**
     * Scratch strings for the print and send handlers: text is the unprocessed rest of summary,
     * html the rewritten output so far, and iconfile the image path just cut out of a src
     * attribute.
     */
    private static String text, html, iconfile;
    private static String fotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // Fixed location of the JPEG rendered for sharing; every share overwrites the same file.
        fotoPath = GeneralValues.mainPath+"genr.jpg";

        // Only getExtras is read, so the starting intent must carry extras; a missing bundle fails
        // on the next line.
        Bundle bundle = getIntent().getExtras();
        sMans = bundle.getString(GeneralConst.EXT_MANS);
        sBirth = bundle.getString(GeneralConst.EXT_BIRTH);
        sDeath = bundle.getString(GeneralConst.EXT_DEATH);
        aFather = bundle.getStringArrayList(GeneralConst.EXT_FATHER);
        aMother = bundle.getStringArrayList(GeneralConst.EXT_MOTHER);

        sGender = bundle.getString(GeneralConst.EXT_GENDER);
        aSpouse = bundle.getStringArrayList(GeneralConst.LST_SPOUSE);
        aWeddin = bundle.getStringArrayList(GeneralConst.LST_WEDDIN);
        aPlacew = bundle.getStringArrayList(GeneralConst.LST_PLACEW);

        sPlaceBirth = bundle.getString(GeneralConst.EXT_PLACEB);
        sPlaceDeath = bundle.getString(GeneralConst.EXT_PLACED);
        sNati = bundle.getString(GeneralConst.EXT_NATI);
        sOccupation = bundle.getString(GeneralConst.EXT_OCCU);
        sPlaceTomb = bundle.getString(GeneralConst.EXT_PLACET);
        sEducation = bundle.getString(GeneralConst.EXT_EDUCAT);
        sReligion = bundle.getString(GeneralConst.EXT_RELIG);
        sFamily = bundle.getString(GeneralConst.EXT_FMS);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        // Sections are appended in a fixed order: header and icon, name, the subject's own fields,
        // parents, spouses, children, siblings, then the text file. Names and field values are
        // concatenated into the markup exactly as given, with no escaping.
        summary = GeneralUtils.BeginHTML();
        summary = summary + GeneralUtils.DrawIcon(sMans, sBirth, sDeath, SexPerson(sGender));
        summary = summary + "<b>"+sMans+"</b>";
        summary = summary + "<hr>";

        // Each optional field below is written only when it is non-blank after trimming, with its
        // label taken from string resources.
        if(sBirth.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+sBirth+"</b><br>";
        }

        if(sDeath.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+sDeath+"</b><br>";
        }

        if(sPlaceBirth.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_placeb)+" "+sPlaceBirth+"</b><br>";
        }

        if(sPlaceDeath.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_placed)+" "+sPlaceDeath+"</b><br>";
        }

        if(sPlaceTomb.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_placet)+" "+sPlaceTomb+"</b><br>";
        }

        if(sFamily.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_family)+"</b>";
            summary = summary + "<ul>";

            // The family value is split on colons, giving one bold list item per piece. "A:B"
            // gives two items, while "A:" gives one, because split drops trailing empty strings.
            String[] family = sFamily.split("\\:");
            for (int i=0; i<family.length; i++) {
                summary = summary + "<b><li>"+family[i]+"</li></b>";
            }
            summary = summary + "</ul>";
        }

        if(sNati.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_nati)+" "+sNati+"</b><br>";
        }

        if(sOccupation.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_occu)+" "+sOccupation+"</b><br>";
        }

        if(sEducation.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_educ)+" "+sEducation+"</b><br>";
        }

        if(sReligion.trim().length()>0) {
            summary = summary + "<b>"+getResources().getString(R.string.field_reli)+" "+sReligion+"</b><br>";
        }





        //------ поиск отца ------//
        for (int f = 0; f < aFather.size(); f++) {
            // Each non-blank father name opens its own paragraph and is searched in listMans
            // ignoring case. Only the first match is written, and a name with no match leaves an
            // empty paragraph.
            sFather = aFather.get(f).toString();
            if(sFather.trim().length()>0) {
                summary = summary + "<p>";
                // The static i is reset for each name so the search starts at the top of listMans.
                i=0;
                while (i < GeneralValues.listMans.size()) {
                    if (GeneralValues.listMans.get(i).toString().equalsIgnoreCase(sFather)) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_father)+" "+sFather+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                        // Stops at the first match, so when listMans holds the same name twice
                        // only the earliest entry is shown.
                        break;
                    }
                    i++;
                }
                summary = summary + "</p>";
            }
        }
        //------ поиск матери ------//
        for (int m = 0; m < aMother.size(); m++) {
            // Same search as for fathers, with the mother label.
            sMother = aMother.get(m).toString();
            if(sMother.trim().length()>0) {
                summary = summary + "<p>";
                i=0;
                while (i < GeneralValues.listMans.size()) {
                    if (GeneralValues.listMans.get(i).toString().equalsIgnoreCase(sMother)) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_mother)+" "+sMother+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                        break;
                    }
                    i++;
                }
                summary = summary + "</p>";
            }
        }
        //------ поиск супруга(ьи) ------//
        if(aSpouse.size()>0 && aSpouse.get(0).trim().length()>0) {
            summary = summary + "<p>";
            // The heading depends on the subject's gender, compared ignoring case: male gives the
            // wife label, female the husband label, and anything else the neutral spouse label.
            if(sGender.equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
                summary = summary + "<b>"+getResources().getString(R.string.field_wife)+"</b><br>";
            } else if(sGender.equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
                summary = summary + "<b>"+getResources().getString(R.string.field_husband)+"</b><br>";
            } else {
                summary = summary + "<b>"+getResources().getString(R.string.field_spouse)+"</b><br>";
            }
            for (n = 0; n < aSpouse.size(); n++) {
                // A spouse not found in listMans is skipped entirely, including their wedding date
                // and place.
                i = iRetrPerson(aSpouse.get(n));
                if(i!=-1) {
                    summary = summary + "<b>"+aSpouse.get(n)+"</b><br>";
                    summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                    if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                    }
                    if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                    }
                    // Read at the same index n as the spouse, so wedding entries must stay aligned
                    // with aSpouse.
                    if(aWeddin.get(n).trim().length()>0) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_wedding)+" "+aWeddin.get(n)+"</b><br>";
                    }
                    if(aPlacew.get(n).trim().length()>0) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_placew)+" "+aPlacew.get(n)+"</b><br>";
                    }
                }
            }
            summary = summary + "</p>";
        }

        //------ поиск сыновей и дочерей ------//
        //------ отец ------//
        if(getResources().getString(R.string.gender_male).equals(sGender)) {
            i=0;
            while (i < GeneralValues.listFather.size()) {
                // A paragraph pair is written for every person in the list, child or not, so the
                // page gets one empty paragraph per non-match.
                summary = summary + "<p>";
                // A result above -1 from parentPerson, given the subject's name and this person's
                // father entry, counts as a child.
                if(GeneralUtils.parentPerson(sMans, GeneralValues.listFather.get(i)) > -1) {
                    if(getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(i).toString())) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_son)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                    }
                    // Two separate tests: a child whose gender matches neither value passes the
                    // parent check, but nothing is written for them.
                    if(getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(i).toString())) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_daughter)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                    }
                }
                summary = summary + "</p>";
                i++;
            }
        }

        //------ мать ------//
        if(getResources().getString(R.string.gender_female).equals(sGender)) {
            i=0;
            while (i < GeneralValues.listMother.size()) {
                summary = summary + "<p>";
                if(GeneralUtils.parentPerson(sMans, GeneralValues.listMother.get(i)) > -1) {
                    if(getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(i).toString())) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_son)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                    }
                    if(getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(i).toString())) {
                        summary = summary + "<b>"+getResources().getString(R.string.field_daughter)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                        summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                        if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                        }
                        if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                            summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                        }
                    }
                }
                summary = summary + "</p>";
                i++;
            }
        }
        //------ поиск братьев и сестер ------//
        i=0;
        // Siblings are every other person whose father, or failing that whose mother, equals one
        // of the subject's parent names ignoring case.
        while (i < GeneralValues.listMans.size()) {

            //------ исключить просматриваемую персону ------//
            if(i!=GeneralValues.selectView) {

                //------ от отца ------//
                boolean bFather = false;
                // bFather records a match through the father, so the mother check is skipped and a
                // full sibling appears once. Each matching entry in aFather adds another block, so
                // a father name repeated in aFather repeats the sibling.
                if(GeneralValues.listFather.get(i).toString().trim().length()>0) {
                    for (int f = 0; f < aFather.size(); f++) {
                        sFather = aFather.get(f);
                        if(GeneralValues.listFather.get(i).toString().equalsIgnoreCase(sFather) && sFather.toString().trim().length()>0) {
                            bFather = true;
                            summary = summary + "<p>";
                            if(getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(i).toString())) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_brother)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            } else if(getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(i).toString())) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_sister)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            } else {
                                // A person whose gender is neither value is still listed, with the
                                // bare name and no relation label.
                                summary = summary + "<b>"+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            }
                            summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                            if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                            }
                            if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                            }
                            summary = summary + "</p>";
                        }
                    }
                }
                //------ from the mother, unless already found through the father ------//
                if(!bFather && GeneralValues.listMother.get(i).toString().trim().length()>0) {
                    for (int f = 0; f < aMother.size(); f++) {
                        sMother = aMother.get(f);
                        if(GeneralValues.listMother.get(i).toString().equalsIgnoreCase(sMother) && sMother.toString().trim().length()>0) {
                            summary = summary + "<p>";
                            if(getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(i).toString())) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_brother)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            } else if(getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(i).toString())) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_sister)+" "+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            } else {
                                summary = summary + "<b>"+GeneralValues.listMans.get(i).toString()+"</b><br>";
                            }
                            summary = summary + GeneralUtils.DrawIcon(GeneralValues.listMans.get(i).toString(), GeneralValues.listBirth.get(i).toString(), GeneralValues.listDeath.get(i).toString(), SexPerson(GeneralValues.listGender.get(i).toString()));
                            if(GeneralValues.listBirth.get(i).toString().trim().length()>0) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_birth)+" "+GeneralValues.listBirth.get(i).toString()+"</b><br>";
                            }
                            if(GeneralValues.listDeath.get(i).toString().trim().length()>0) {
                                summary = summary + "<b>"+getResources().getString(R.string.field_death)+" "+GeneralValues.listDeath.get(i).toString()+"</b><br>";
                            }
                            summary = summary + "</p>";
                        }
                    }
                }
            }
            i++;
        }

        summary = summary + "<hr>";
        // The text file is named after the person: textPath, then the name, then EXTE_TXT. A
        // missing or unreadable file contributes an empty string.
        summary = summary + LoadStringText(GeneralValues.textPath+sMans+GeneralConst.EXTE_TXT);
        summary = summary + "</body></html>";
        // Loaded straight from the string; summary keeps the same markup for the save, print and
        // send handlers.
        webView.loadDataWithBaseURL( null, summary, "text/html", "utf-8", null);

        //------ максимальные размеры экрана ------//
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size is stored in the shared GeneralValues fields; createJPEG later replaces
        // them with the WebView's own width and content height.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        GeneralValues.maxX = metrics.widthPixels;
        GeneralValues.maxY = metrics.heightPixels;
    }

    //------ текст из файла ------//
    public String LoadStringText(String filename) {
        // Reads the file line by line and appends "<br>" after each line, so lines "a" and "b"
        // give "a<br>b<br>". Any IOException, including a missing file, is swallowed and the text
        // read so far is returned, which is "" when the file cannot be opened. Bytes are decoded
        // with the platform default charset.
        String sFile = "", s = "";
        try {
            File textFile = new File(filename);
            FileInputStream mInput = new FileInputStream(textFile);
            InputStreamReader inputStreamReader = new InputStreamReader(mInput);
            BufferedReader r = new BufferedReader(inputStreamReader);
            while ((s = r.readLine()) != null) {
                sFile = sFile + s + "<br>";
            }
        } catch (IOException e) {
        }
        return sFile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All eight items share group 0 and order 0, so they appear in the order added. Their ids
        // select the cases of onOptionsItemSelected.
        menu.add(0,GeneralConst.IDM_EXIT,0,getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        menu.add(0,GeneralConst.IDM_SAVE,0,getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
        menu.add(0,GeneralConst.IDM_FACE,0,getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0,GeneralConst.IDM_INST,0,getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        menu.add(0,GeneralConst.IDM_TWIT,0,getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        menu.add(0,GeneralConst.IDM_JPEG,0,getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0,GeneralConst.IDM_SEND,0,getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(0,GeneralConst.IDM_PRIN,0,getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case GeneralConst.IDM_SAVE:
                //-------- сохранить genrperson.html --------//
                ItemDialog();
                return true;
            case GeneralConst.IDM_JPEG:
                //-------- сохранить genrperson.jpg --------//
                JpegDialog();
                return true;
            case GeneralConst.IDM_FACE:
                //-------- загртузить в FaceBook --------//
                createJPEG(fotoPath);
                createFacebookIntent(fotoPath);
                return true;
            case GeneralConst.IDM_INST:
                //-------- загртузить в Instagram --------//
                createJPEG(fotoPath);
                createInstagramIntent(fotoPath);
                return true;
            case GeneralConst.IDM_TWIT:
                //-------- загртузить в Twitter --------//
                toast(getResources().getString(R.string.task_runing));
                createJPEG(fotoPath);
                // share compares this string with package and activity names that it lowercases
                // first, so the argument is given in lowercase.
                share("com.twitter.android", fotoPath);
                return true;
            case GeneralConst.IDM_PRIN:
                //-------- печать --------//
                toast(getResources().getString(R.string.task_runing));
                // Removes every img tag before printing. For example, "a<img src='x'>b" finds
                // "<img" at 1, keeps "a", drops the "<" and then everything up to ">", leaving
                // "b", so html becomes "ab". If no ">" follows, only the "<" is dropped and the
                // rest is kept.
                html = "";
                text=summary;
                pos=text.indexOf("<img");
                while (pos>=0) {
                    html = html+text.substring(0,pos);
                    text=text.substring(pos+1,text.length());
                    pos=text.indexOf(">");
                    if(pos>0) {
                        text=text.substring(pos+1,text.length());
                    }
                    pos=text.indexOf("<img");
                }
                html = html+text;

                //------ формирование... ------//
                try {
                    // Any previous file at filePost is deleted first. A write failure is reported
                    // by toast, but the print activity is still started afterwards.
                    File textFile = new File(GeneralValues.filePost);
                    if(textFile.exists()) {
                        textFile.delete();
                    }
                    FileWriter fWriter;
                    fWriter = new FileWriter(new File(GeneralValues.filePost));
                    fWriter.append(html);
                    fWriter.flush();
                    fWriter.close();
                } catch (IOException iOException) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }

                // PrintDialogActivity receives the file URI typed as text/html, plus a "print"
                // extra naming the job.
                Uri mFilePath = Uri.parse("file://" + GeneralValues.filePost);
                Intent mIntent = new Intent(this, PrintDialogActivity.class);
                mIntent.setDataAndType(mFilePath, "text/html");
                mIntent.putExtra("print", "FamilyTree");
                startActivity(mIntent);
                return true;
            case GeneralConst.IDM_SEND:
                //-------- отправить --------//
                toast(getResources().getString(R.string.task_runing));
                html = "";
                text=summary;
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // Rewrites each src='path' to src='name' and collects the paths as attachment
                // URIs. For example, "<img src='/a/b.png'>" finds "src='" at 5 and copies "<img
                // src='". It cuts "/a/b.png" up to the next quote, adds it to uris, then appends
                // "b.png" and finally "'>", giving "<img src='b.png'>". A match at index 0 ends
                // the loop.
                pos=text.indexOf("src='");
                while (pos>0) {
                    html = html+text.substring(0,pos+5);
                    text=text.substring(pos+5, text.length());
                    pos=text.indexOf("'");
                    if(pos>0) {
                        iconfile = text.substring(0, pos);
                        uris.add(Uri.parse(iconfile));
                        text=text.substring(pos,text.length());
                        // n is the last separator. A path with no separator, or with one only at
                        // index 0, is copied whole.
                        n = iconfile.lastIndexOf(File.separator);
                        if(n>0) {
                            html = html+iconfile.substring(n+1,iconfile.length());
                        } else {
                            html = html+iconfile;
                        }
                    }
                    pos=text.indexOf("src='");
                }
                html = html+text;

                //------ формирование... ------//
                try {
                    File textFile = new File(GeneralValues.filePost);
                    if(textFile.exists()) {
                        textFile.delete();
                    }
                    FileWriter fWriter;
                    fWriter = new FileWriter(new File(GeneralValues.filePost));
                    fWriter.append(html);
                    fWriter.flush();
                    fWriter.close();
                    // The HTML file is attached after the images, and only if it was written.
                    uris.add(Uri.parse("file://" + GeneralValues.filePost));
                } catch (IOException iOException) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                final Intent sendingIntent = new Intent(Intent.ACTION_SEND);
                sendingIntent.setType("text/html");
                sendingIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
                // With any attachment the intent becomes SEND_MULTIPLE carrying the URI list;
                // otherwise it is a plain SEND with only the text.
                if (uris.size() > 0) {
                    sendingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // The body is the rewritten markup converted to styled text, so a receiver that
                // ignores attachments still gets the content.
                sendingIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(html));
                startActivity(Intent.createChooser(sendingIntent, "Email:"));
                return true;
            case GeneralConst.IDM_EXIT:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //-------- диалог сохранение файла --------//
    public void ItemDialog() {
        // Opens FileBrowser in save mode at dlgPath, filtered to the two HTML masks and with a
        // default file name. The chosen path comes back through onActivityResult under IDM_SAVE.
        String[] mask = new String[]{GeneralConst.MASKA_HTM,GeneralConst.MASKA_HTML};
        Intent mIntent = new Intent();
        mIntent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
        mIntent.putExtra(GeneralConst.EXT_MASK, mask);
        mIntent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        mIntent.putExtra(GeneralConst.EXT_TEMP, "genrperson.html");
        mIntent.setClass(this, FileBrowser.class);
        startActivityForResult(mIntent, GeneralConst.IDM_SAVE);

    }

    //-------- диалог сохранения JPEG --------//
    public void JpegDialog() {
        // Same dialog with a single JPEG mask, answered under IDM_JPEG.
        String[] mask = new String[]{GeneralConst.MASKA_JPG};

        Intent mIntent = new Intent();
        mIntent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
        mIntent.putExtra(GeneralConst.EXT_MASK, mask);
        mIntent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        mIntent.putExtra(GeneralConst.EXT_TEMP, "genrperson.jpg");
        mIntent.setClass(this, FileBrowser.class);
        startActivityForResult(mIntent, GeneralConst.IDM_JPEG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog does nothing; on OK the chosen path is read from EXT_FILE.
        if (resultCode == RESULT_OK) {
            Bundle bundle =  data.getExtras();
            String path = bundle.getString(GeneralConst.EXT_FILE);
            switch (requestCode) {
                case GeneralConst.IDM_SAVE:
                    //------ формирование... ------//
                    toast(path);
                    File textFile = new File(path);
                    try {
                        if(textFile.exists()) {
                            textFile.delete();
                        }
                        FileWriter fWriter = new FileWriter(new File(path));
                        fWriter.append(summary);
                        fWriter.flush();
                        fWriter.close();
                    } catch (Exception exception) {
                        toast(getResources().getString(R.string.msg_unable_save_file)+path);
                    }
                    return;
                case GeneralConst.IDM_JPEG:
                    //------ формирование... ------//
                    createJPEG(path);
                    return;
            }
        }
    }

    /**
     * Maps the gender text, ignoring case, to the code DrawIcon receives: the male string gives 0,
     * the female string 1, and anything else -1.
     */
    public int SexPerson(String sex) {
        if(sex.equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
            return 0;
        } else if(sex.equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the index of the first listMans entry equal to the name ignoring case, or -1 when
     * the name is blank or nothing matches. The local i hides the static field, which changes only
     * when the caller assigns the result.
     */
    public int iRetrPerson(String sPerson) {
        if(sPerson.trim().length()>0) {
            for (int i = 0; i < GeneralValues.listMans.size(); i++) {
                if (GeneralValues.listMans.get(i).equalsIgnoreCase(sPerson)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean createJPEG(String fotoFile){
        toast(fotoFile);
        // Width is the WebView's current on-screen width. Both the width and the height also
        // overwrite the shared GeneralValues.maxX and maxY.
        GeneralValues.maxX = webView.getWidth();
        // the content height is in density-independent units; the bitmap needs screen pixels
        GeneralValues.maxY = (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
        int maxWidth = GeneralValues.maxX;
        int maxHeight = GeneralValues.maxY;
        boolean failed;
        failed = true;
        Bitmap bitmap = null;
        Boolean bContinue = true;
        OutputStream output;

        // при нехватке памяти уменьшаем высоту и пробуем снова
        while(bContinue) {
            // bContinue is cleared before each attempt, so a successful allocation ends the loop.
            // An ARGB_8888 bitmap takes 4 bytes per pixel, so 1080 by 3000 needs about 13 MB. Each
            // OutOfMemoryError takes 100 rows off, and once the height drops below zero the loop
            // gives up with a null bitmap.
            try {
                bContinue = false;
                bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                maxHeight = maxHeight-100;
                if(maxWidth<0||maxHeight<0) {
                    bContinue = false;
                    bitmap = null;
                } else {
                    bContinue = true;
                }
            }
        }
        //-------- сохранение jpeg для послудующего использования --------//
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // The canvas has the bitmap's size, so drawing is clipped to maxWidth by maxHeight.
            webView.draw(canvas);
            try {
                File jpegFile = new File(fotoFile);
                // An existing file at the target is deleted before writing; JPEG quality is 90.
                if(jpegFile.exists()) {
                    jpegFile.delete();
                }
                output = new FileOutputStream(jpegFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                output.flush();
                output.close();
                failed = false;
            } catch (Exception e) {
                failed = true;
            }
            // The pixel memory is freed whether or not the write succeeded.
            bitmap.recycle();
        }
        // Returns true on failure, meaning no bitmap could be allocated or the file could not be
        // written, and false once the JPEG is saved.
        return failed;
    }

    //-------- Facebook... --------//
    public void createFacebookIntent(String sfotofile) {
        toast(getResources().getString(R.string.task_runing));

        // Hands the JPEG path to the MyFacebook activity with an empty video extra; what happens
        // next is left to that activity.
        Intent intent = new Intent();
        intent.putExtra(GeneralConst.EXT_FOTO, sfotofile);
        intent.putExtra(GeneralConst.EXT_VIDEO, "");
        intent.setClass(this, MyFacebook.class);
        startActivity(intent);
    }

    //-------- Instagram... --------//
    public void createInstagramIntent(String sfotofile) {
        toast(getResources().getString(R.string.task_runing));

        // A launch intent exists only when the target package is installed; otherwise the
        // package's store page is opened through a market: URI.
        if(getPackageManager().getLaunchIntentForPackage("com.instagram.android")!=null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            try {
                // The JPEG is first inserted into the device media store, with the app name as
                // title and the app_market string as description, and the returned URI string is
                // shared. If the file is missing, the exception is printed and the intent is sent
                // without an image.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sfotofile, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market))));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            shareIntent.setType("image/*");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    //-------- пост твитер --------//
    public void share(String application, String fotofile) {
        toast(getResources().getString(R.string.task_runing));
        try {
            // Goes ahead only if the named package is installed; otherwise its store page is
            // opened.
            if(getPackageManager().getLaunchIntentForPackage(application)!=null) {
                final List<Intent> targetShareIntents= new ArrayList<Intent>();
                final Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // Lists every activity that accepts an image SEND, then keeps each one whose
                // lowercased package or class name contains the argument. Each kept activity gets
                // its own targeted intent carrying the subject, text and JPEG file URI.
                final List<ResolveInfo> resInfos= getPackageManager().queryIntentActivities(intent, 0);
                if(!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        Intent targetShare= new Intent(Intent.ACTION_SEND);
                        targetShare.setType("image/*");
                        if(resInfo.activityInfo.packageName.toLowerCase().contains(application) ||
                            resInfo.activityInfo.name.toLowerCase().contains(application)) {
                            targetShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            targetShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                            targetShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fotofile)));
                            targetShare.setPackage(resInfo.activityInfo.packageName);
                            targetShareIntents.add(targetShare);
                        }
                    }
                    // The first kept intent becomes the chooser's main target and the rest are
                    // offered as extra initial intents. With no match, remove(0) throws, and the
                    // surrounding catch ends the method with nothing shown; any other exception is
                    // also dropped silently.
                    Intent chooserIntent= Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id="+application));
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public void toast(String sMessage) {
        // Shows a short toast through the application context rather than this activity.
        Toast toast = Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT);
        toast.show();
    }
}
