/*
 * Holds app-wide constants as public static fields; the class extends Application but adds no
 * behaviour of its own. The groups cover menu item ids, place kind codes, frame and icon sizes,
 * file names and extension masks, record field indexes with separator strings, date kinds, dialog
 * ids, and key strings named PREF_, EXT_ and LST_. The GEDCOM screens read MASKA_GED and TEMPL_GED
 * here, together with the EXT_TYPE, EXT_MASK, EXT_PATH, EXT_TEMP and EXT_FILE keys, when they talk
 * to FileBrowser.
 */
package ru.com.brivibex;

import android.app.Application;

public class GeneralConst extends Application {
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";             //ID приложения для выгрузки в фейсбук
	
	/**
	 * Menu ids fall in three bands, 1 to 8, 101 to 121 and 1001 to 1007, with no value repeated,
	 * so a new item needs a number not taken in any band.
	 */
	public static final int IDM_LIST = 1;						       //идентификаторы 
	public static final int IDM_TREE = 2;						       //пунктов меню
	public static final int IDM_GLOB = 3;
	public static final int IDM_GENR = 4;
	public static final int IDM_FOTO = 5;
	public static final int IDM_KINO = 6;
	public static final int IDM_FILE = 7;
	public static final int IDM_RICH = 8;
	public static final int IDM_NEW  = 101;
	/**
	 * IDM_OPEN and IDM_SAVE hold 102 and 104, the same numbers the GEDCOM import and export
	 * screens use as literal request codes to FileBrowser.
	 */
	public static final int IDM_OPEN = 102;
	public static final int IDM_EDIT = 103;
	public static final int IDM_SAVE = 104;
	public static final int IDM_DELE = 105;
	public static final int IDM_SORT = 106;
	public static final int IDM_FIND = 107;
	public static final int IDM_TUNE = 108;
	public static final int IDM_ABOU = 109;
	public static final int IDM_EXIT = 110;
	public static final int IDM_FACE = 111;
	public static final int IDM_TWIT = 112;
	public static final int IDM_PRIN = 113;
	public static final int IDM_SEND = 114;
	public static final int IDM_FEED = 115;
	public static final int IDM_CAMR = 116;
	public static final int IDM_PDFE = 117;
	public static final int IDM_JPEG = 118;
	public static final int IDM_INST = 119;
	public static final int IDM_DROP = 120;
	public static final int IDM_GOOG = 121;
	public static final int IDM_BILLING = 1001;
	public static final int IDM_IMPORT  = 1002;
	public static final int IDM_EXPORT  = 1003;
	public static final int IDM_ZIP     = 1004;
	public static final int IDM_UNZIP   = 1005;
	public static final int IDM_MAPS = 1006;
	public static final int IDM_FIO = 1007;
	
	
	/**
	 * Place kinds are numbered 1 to 5. The letters B, W, L, D and T recur in the PREF_MAPPLACE and
	 * LST_PLACE names, while the EXT_PLACE keys have no W.
	 */
	public static final int CASE_PLACEB = 1;
	public static final int CASE_PLACEW = 2;
	public static final int CASE_PLACEL = 3;
	public static final int CASE_PLACED = 4;
	public static final int CASE_PLACET = 5;
	
	/**
	 * The frame is three times as wide as it is high, 180 by 60, with a line depth of 2.
	 */
	public static final int heigthFrame = 60;
	public static final int widthFrame = 180;
	public static final int depthLine = 2;
	
	public static final int RESULT_DEL = -1;
	
	/**
	 * DEFAULT_DIR is an absolute path, while the TEMPL_ values are bare file names with an
	 * extension. TEMPL_GED is the one the GEDCOM screens pass as EXT_TEMP.
	 */
	public static final String DEFAULT_DIR = "/sdcard/FamilyTree";
	public static final String TEMPL_GED = "familytree.ged";
	public static final String TEMPL_ZIP = "familytree.zip";
	public static final String TEMPL_HTM = "familytree.html";
	
	/**
	 * Each icon height and width pair is square, at 128, 96, 64, 32, 256 and 196.
	 */
	public static final int IconHeight= 128;
	public static final int IconWidth= 128;
	public static final int Icon96Height= 96;
	public static final int Icon96Width= 96;
	public static final int Icon64Height= 64;
	public static final int Icon64Width= 64;
	public static final int Icon32Height= 32;
	public static final int Icon32Width= 32;
	public static final int IconHeight256= 256;	
	public static final int IconWidth256= 256;
	public static final int IconHeight196= 196;	
	public static final int IconWidth196= 196;
	/**
	 * EXTE_ values carry a leading dot, while MASKA_ and MASKB_ values have none; the GEDCOM
	 * screens pass MASKA_GED in a one-element String array. MASKB_ gives uppercase spellings of
	 * JPEG, JPG and PNG beside the lowercase MASKA_ ones.
	 */
	public static final String EXTE_JPG = ".jpg";
	public static final String EXTE_TXT = ".txt";
	public static final String MASKA_TXT = "txt";
	public static final String MASKA_JPG = "jpg";
	public static final String MASKA_JPEG = "jpeg";
	public static final String MASKA_HTM = "htm";
	public static final String MASKA_HTML = "html";
	public static final String MASKB_JPEG = "JPEG";
	public static final String MASKA_PDF = "pdf";
	public static final String MASKA_GED = "ged";
	public static final String MASKB_JPG = "JPG";
	public static final String MASKB_PNG = "PNG";
	public static final String MASKA_PNG = "png";
	public static final String MASKA_3GP = "3gp";
	public static final String MASKA_MP4 = "mp4";
	public static final String MASKA_ZIP = "zip";
	
	/**
	 * Field indexes run from 0 to 17 without gaps, so CountCol is 18. A new field would take index
	 * 18, and CountCol must grow with it.
	 */
	public static final int fldBEG = 0,  fldEND = 1, fldNAM = 2,  fldFAT = 3,  fldMOT = 4, fldMEN = 5,  
    fldPLB = 6,  fldPLE = 7, fldSPO = 8,  fldNAT = 9, fldOCC =10,  fldPLL = 11, fldCAL = 12,  
    fldEMA = 13, fldPLT = 14, fldEDU = 15, fldREL = 16,  fldFMS = 17;
	
	public static final int CountCol = 18;
	
	/**
	 * Separator strings rzd1 to rzd8; rzd8 is a single backslash, written escaped in Java source.
	 */
	public static final String rzd1 = ";",rzd2 = ":",rzd3 = "±",
	rzd4 = "/",rzd5 = "[",rzd6 = "]",rzd7 = "|",rzd8 = "\\";
	
	/**
	 * Date kinds for birth, death and wedding are 0, 1 and 2.
	 */
	public static final int DATE_BIRTH_ID = 0;
	public static final int DATE_DEATH_ID = 1; 		
	public static final int DATE_WEDDI_ID = 2;		
	
	/**
	 * Dialog ids are 1, 2 and 3.
	 */
	public static int DIALOG_LOADING = 1;
	public static int DIALOG_SAVEING = 2;
	public static int DIALOG_SORTING = 3;
	
	public static final int IconToSize = 1;

	
	/**
	 * No two PREF_ names share a value. Some values start with pref, while the tree, font and map
	 * place keys do not.
	 */
	public static String PREF_ZIP = "prefzip";
	public static String PREF_UNZIP = "prefunzip";
	public static String PREF_TREEGLOB = "preftreeglob";
	public static String PREF_TREEGENDER = "preftreegender";
	public static String PREF_TREEALLFATHER = "treeallfather";	
	public static String PREF_TREEALLMOTHER = "treeallmother";
	public static String PREF_TREEALLTREE = "treealltree";
	public static String PREF_FONTSTYLERICH = "fontstylerich";
	public static String PREF_FONTSIZERICH = "fontsizerich";
	public static String PREF_FONTNAMERICH = "fontnamerich";
	public static String PREF_FONTCOLORRICH = "fontcolorrich";	
	public static String PREF_BGCOLORRICH = "bgcolorrich";
	public static String PREF_FONTSTYLETREE = "fontstyletree";
	public static String PREF_FONTSIZETREE = "fontsizetree";
	public static String PREF_FONTNAMETREE = "fontnametree";	
	public static String PREF_FONTSTYLEMAIN = "fontstylemain";
	public static String PREF_FONTSIZEMAIN = "fontsizemain";
	public static String PREF_FONTNAMEMAIN = "fontnamemain";	
	public static String PREF_FONTCOLORMAIN = "fontcolormain";	
	public static String PREF_BGCOLORMAIN = "bgcolormain";
	public static String PREF_FONTTYPEMAIN = "fonttypemain";
	public static String PREF_FONTTYPERICH = "fonttyperich";
	public static String PREF_LISTITEMSIZE = "prefsizeitemlist";
	public static String PREF_DIRDEFAULT = "prefdirdefault";	
	public static String PREF_VIEWITEMTREE = "prefviewitemtree";	
	public static String PREF_DIRECTITEMTREE = "prefdirectitemtree";
	public static String PREF_REMINDERSWITCH = "prefreminderswitch";
	public static String PREF_REMINDERDAY = "prefreminderday";
	public static String PREF_REMINDERHOUR = "prefreminderhour";
	
	/**
	 * The owner keys all begin with prefowner, and PREF_OWNER is that prefix alone.
	 */
	public static String PREF_OWNERNAME = "prefownername";
	public static String PREF_OWNERMAIL = "prefownermail";
	public static String PREF_OWNERPHON = "prefownerphon";
	public static String PREF_OWNERSKYP = "prefownerskyp";		
	public static String PREF_OWNERURLS = "prefownerurls";
	public static String PREF_OWNERADRS = "prefowneradrs";
	public static String PREF_OWNER = "prefowner";	
	public static String PREF_FACEBOOK = "preffacebook";
	public static String PREF_APPEDATE = "prefappdate";
	public static String PREF_APPELOCALE = "prefapplocale";
	public static String PREF_APPEARANCE = "prefappearance";
	/**
	 * PREF_GEDCOMEXPORT and PREF_GEDCOMIMPORT are plain strings, separate from the
	 * pref_gedcom_export and pref_gedcom_import string resources that the GEDCOM screens show as
	 * their titles.
	 */
	public static String PREF_GEDCOMEXPORT = "prefgedcomexport";
	public static String PREF_GEDCOMIMPORT = "prefgedcomimport";
	public static String PREF_BILLINGBUY = "prefbillingbuy";
	public static String PREF_GEDCOMCHARSET = "prefgedcomcharset";

	public static String PREF_MAPPLACEB = "globplaceb";
	public static String PREF_MAPPLACEW = "globplacew";
	public static String PREF_MAPPLACEL = "globplacel";
	public static String PREF_MAPPLACED = "globplaced";
	public static String PREF_MAPPLACET = "globplacet";
			
	/**
	 * These five keys carry the FileBrowser request and reply in the GEDCOM screens. Type, mask
	 * array, starting path and template name go out, and the chosen path comes back under
	 * EXT_FILE.
	 */
	public static final String EXT_TYPE = "type";
	public static final String EXT_PATH = "path";
	public static final String EXT_MASK = "mask";
	public static final String EXT_TEMP = "temp";
	public static final String EXT_FILE = "file";
        
  		
	/**
	 * Further EXT_ keys. EXT_ZIP shares the value zip with MASKA_ZIP, and EXT_HTML is the only
	 * uppercase value in this group.
	 */
	public static final String EXT_FIO = "fio";
	public static final String EXT_MANS = "mans";
	public static final String EXT_GENDER = "gender";
	public static final String EXT_EMAIL = "email";
	public static final String EXT_CALL = "call";
	public static final String EXT_PLACEB = "placeb";
	public static final String EXT_PLACEL = "placel";
	public static final String EXT_PLACED = "placed";
	public static final String EXT_PLACET = "placet";
	public static final String EXT_BIRTH = "birth";
	public static final String EXT_DEATH = "death";
	public static final String EXT_FATHER = "father";
	public static final String EXT_MOTHER = "mother";
	public static final String EXT_SPOUSE = "spouse";
	public static final String EXT_NATI = "nati";
	public static final String EXT_OCCU = "occu";
	public static final String EXT_RELIG = "relig";
	public static final String EXT_EDUCAT = "educat";
	public static final String EXT_FMS = "familys";
	public static final String EXT_FULL = "full";
	public static final String EXT_FOTO = "foto";
	public static final String EXT_VIDEO = "video";
	public static final String EXT_NOTE = "note";
	public static final String EXT_LOCMAP = "locationmap";
	public static final String EXT_CASEPL = "caseplace";
	public static final String EXT_GEDCOM = "gedcom";
	public static final String EXT_HTML = "HTML";
	public static final String EXT_ZIP = "zip";
	
	
	/**
	 * Each LST_ value is seven letters long: lst followed by four letters.
	 */
	public static final String LST_MANS = "lstmans";
	public static final String LST_GENDER = "lstgend";
	public static final String LST_EMAILA = "lstmail";
	public static final String LST_CALLED = "lstcall";
	public static final String LST_PLACEB = "lstplcb";
	public static final String LST_PLACEW = "lstplcw";
	public static final String LST_PLACEL = "lstplcl";
	public static final String LST_PLACED = "lstplcd";
	public static final String LST_PLACET = "lstplct";
	public static final String LST_BIRTH = "lstbirt";
	public static final String LST_DEATH = "lstdeat";
	public static final String LST_WEDDIN = "lstwedd";
	public static final String LST_FATHER = "lstfath";
	public static final String LST_MOTHER = "lstmoth";
	public static final String LST_SPOUSE = "lstspou";
	  	

}
