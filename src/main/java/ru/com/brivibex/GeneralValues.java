package ru.com.brivibex;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared state of the whole app, read and written statically: the per-person lists (index =
 * GeneralConst.fld*), the data paths, the preference mirrors and the flags the screens pass on.
 */
public class GeneralValues {

	/** One list per CSV column; every list holds one value per person. */
	public static ArrayList<String> listBirth = new ArrayList<String>();
	public static ArrayList<String> listDeath = new ArrayList<String>();
	public static ArrayList<String> listMans = new ArrayList<String>();
	public static ArrayList<String> listFather = new ArrayList<String>();
	public static ArrayList<String> listMother = new ArrayList<String>();
	public static ArrayList<String> listGender = new ArrayList<String>();
	public static ArrayList<String> listPlaceb = new ArrayList<String>();
	public static ArrayList<String> listPlaced = new ArrayList<String>();
	public static ArrayList<String> listSpouse = new ArrayList<String>();
	public static ArrayList<String> listNati = new ArrayList<String>();
	public static ArrayList<String> listOccu = new ArrayList<String>();
	public static ArrayList<String> listPlacel = new ArrayList<String>();
	public static ArrayList<String> listCall = new ArrayList<String>();
	public static ArrayList<String> listEmail = new ArrayList<String>();
	public static ArrayList<String> listPlacet = new ArrayList<String>();
	public static ArrayList<String> listEducat = new ArrayList<String>();
	public static ArrayList<String> listRelig = new ArrayList<String>();
	public static ArrayList<String> listFamily = new ArrayList<String>();

	/** Data folders and file names, set by FamilyTreeActivityCom.InitPrefs and InitVars. */
	public static String SDCardRoot = "";
	public static String mainPath = "";
	public static String dlgPath = "";
	public static String iconPath = "";
	public static String fotoPath = "";
	public static String textPath = "";
	public static String fotosPath = "";
	public static String videoPath = "";
	public static String filesPath = "";
	public static String filePost = "";
	public static String fileTemp = "";
	public static String fileCSV = "familytree.csv";
	public static String fileRTF = "familytree.rtf";
	public static String fileFotos = "familytree.fts";
	public static String fileKinos = "familytree.vid";
	public static String fileFiles = "familytree.fls";

	/** Mirrors of the preferences. */
	public static int listAllView = 0;
	public static int typeViewTree = 0;
	public static int typeDirectTree = 0;
	public static boolean ReminderSwitch = false;
	public static boolean SwitchReminder = false;
	public static int reminderDay = 0;
	public static int reminderHour = 0;
	public static boolean treeAllTree = true;
	public static boolean treeAllFather = true;
	public static boolean treeAllMother = true;
	public static int treeGender = 0;
	public static int treeGlob = 0;
	public static String nameCharSet = "";

	/** Font settings as index strings into listfontname, listfontstyle and listfontsize. */
	public static String fontnamemain = "0";
	public static String fontstylemain = "1";
	public static String fontsizemain = "1";
	public static String fontnametree = "0";
	public static String fontstyletree = "0";
	public static String fontsizetree = "1";
	public static String fontnamerich = "0";
	public static String fontstylerich = "1";
	public static String fontsizerich = "1";
	public static int fontcolormain = Color.BLACK;
	public static int bgcolormain = Color.WHITE;
	public static int fontcolorrich = Color.WHITE;
	public static int bgcolorrich = Color.BLACK;

	/** Owner details, written by EditOwner and shown by InfoDialog. */
	public static String ownerName = "";
	public static String ownerAdrs = "";
	public static String ownerPhon = "";
	public static String ownerMail = "";
	public static String ownerUrls = "";
	public static String ownerSkyp = "";

	/** Locale and date format. */
	public static String nameLocaleDefault = Locale.getDefault().toString();
	public static String nameLocaleSet = "";
	public static String format = "dd.MM.yyyy";
	public static String DateSeparate = ".";
	/** GEDCOM month codes, JAN to DEC. */
	public static String[] SMonth3 = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG",
			"SEP", "OCT", "NOV", "DEC"};
	public static boolean isFalidDate = false;

	/** Flags and state passed between the screens and the tasks. */
	public static boolean reLoadPref = false;
	public static boolean reLoadBase = false;
	public static boolean rePaintScreen = false;
	public static boolean runMain = false;
	public static boolean runDone = false;
	public static int numAsyncTask = GeneralConst.DIALOG_LOADING;
	public static int selectView = -1;
	public static int selectFMS = 0;
	public static String birthDayTxt = "";
	public static String nameFileSrc = "";
	public static String nameFileDst = "";
	public static int maxX = 0;
	public static int maxY = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenMax = 0;
	public static int screenMean = 0;
}
