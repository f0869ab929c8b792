/*
 * Checks the shared person lists in GeneralValues and, if they pass, lays out a descendant family
 * tree and writes it as an HTML page to GeneralValues.fileTemp in the background. onPreExecute
 * sets the page header and copies the person lists into the dist* fields. doInBackground writes
 * one error line per faulty entry and stops if there are any. Otherwise it bubble-sorts the copies
 * by parents, calls ParentsChilds for each root person to fill the parallel a* row lists, may flip
 * the rows vertically, and writes each row as a person box plus connector tables. Layout state
 * lives in static fields shared by the whole recursion, and onPostExecute saves summary to the
 * settings and notifies the attached progress tracker.
 */
package asynctaskmanager.tree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Takes no input, publishes String progress messages and returns a Boolean that onPostExecute only
 * records for setProgressTracker.
 */
public final class TaskTreeDown extends AsyncTask<Void, String, Boolean> {
	protected final Resources mResources;
	public static FileWriter writer;
    public static File f;
	private IProgressTracker mProgressTracker;
	/**
	 * Last message published, replayed to a tracker that setProgressTracker attaches later.
	 */
	private String mProgressMessage;
	static private int p;
	/**
	 * Static, so every constructor call replaces it, and onPostExecute saves "HTML" through
	 * whichever settings object was passed last.
	 */
	private static SharedPreferences mSettings;

	private static boolean testError;
	/**
	 * Null until onPostExecute runs; a non-null value tells setProgressTracker that the task has
	 * already finished.
	 */
	private Boolean mResult;
	private static String summary="";

	/**
	 * Working copies of the person lists, sorted in place by SwapPerson; every person index stored
	 * in the a* lists refers to these sorted positions, not to GeneralValues.
	 */
	private static ArrayList<String> distBirth;
	private static ArrayList<String> distDeath;
	private static ArrayList<String> distMans;
	private static ArrayList<String> distGender;
	private static ArrayList<String> distFather;
	private static ArrayList<String> distMother;
	private static ArrayList<String> distSpouse;

	private static int Sex;
	private static String s;
	private static String sFather;
	private static String sMother;
	
	/**
	 * Running row shared by the ParentsChilds recursion; doInBackground sets it to 10 before each
	 * root, so the initial 40 is never used for layout.
	 */
	private static int iX2;
	private static int iY2=40;
	
	/**
	 * One entry per drawn box, appended by AddInfo: aMans is the person index, and aFather,
	 * aMother and aSpouse hold -1 or the linked person, where a value of 0 or more only switches
	 * on a partner or spouse connector.
	 */
	private static ArrayList<Integer> aMans;
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	/**
	 * aX1/aY1 are the box position; aX2/aY2 are the anchor its connectors start from.
	 */
	private static ArrayList<Integer> aX1;
	private static ArrayList<Integer> aY1;

	private static ArrayList<Integer> aX2;
	private static ArrayList<Integer> aY2;
	// Persons on the line being walked, so a person listed as his own ancestor ends the line
	// instead of recursing without end.
	private static ArrayList<Integer> aLine;
	
	/**
	 * maxX is the rightmost column placed so far and maxY the largest row handed to ParentsChilds;
	 * new root columns and the vertical flip are computed from them.
	 */
	private static int maxX;
	private static int maxY;

	public void toast(String str) {

	}
	public TaskTreeDown(Resources aResources, SharedPreferences aSettings) {
		this.mResources = aResources;
		mSettings=aSettings;
		mProgressMessage = mResources.getString(R.string.task_starting);
	}
	/**
	 * Установка нового обработчика прогресса.
	 * 
	 * @param aProgressTracker
	 *            Новый обработчик прогресса или null.
	 */
	public void setProgressTracker(IProgressTracker aProgressTracker) {
		// Sends the current message to the new tracker at once and, if mResult is already set,
		// reports completion too, so a tracker attached after the task ended still gets
		// onComplete; null only detaches.
		mProgressTracker = aProgressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (null != mResult) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// After cancellation AsyncTask calls this instead of onPostExecute, so no "HTML" save and
		// no onComplete happen.
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	@Override
	protected void onPreExecute() {

		// summary holds the page header, which doInBackground writes first to the file, and
		// onPostExecute saves summary under "HTML" only while a tracker is attached.
		summary=GeneralUtils.BeginHTML();
		// Fresh row lists for every run; aLine starts empty, so the ancestry check begins clean.
		aMans=new ArrayList<Integer>(); 
		aFather=new ArrayList<Integer>(); 
		aMother=new ArrayList<Integer>(); 
		aSpouse=new ArrayList<Integer>();
		aX1=new ArrayList<Integer>(); 
		aY1=new ArrayList<Integer>(); 
		aX2=new ArrayList<Integer>(); 
		aY2=new ArrayList<Integer>();
		aLine=new ArrayList<Integer>();
		// Copies, so the sort reorders only these and leaves GeneralValues in order for the
		// checks, which read every list by the same index.
		distBirth = new ArrayList<String>(GeneralValues.listBirth);
		distDeath = new ArrayList<String>(GeneralValues.listDeath);
		distMans = new ArrayList<String>(GeneralValues.listMans);
		distGender = new ArrayList<String>(GeneralValues.listGender);
		distFather = new ArrayList<String>(GeneralValues.listFather);
		distMother = new ArrayList<String>(GeneralValues.listMother);
		distSpouse = new ArrayList<String>(GeneralValues.listSpouse);
	}
	
	@Override
	protected void onPostExecute(Boolean aResult) {
		// Stored before the tracker check so a tracker attached later can still learn the task is
		// done.
		mResult = aResult;
		if (mProgressTracker != null) {
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("HTML", summary);
			editor.commit();
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}
	/**
	 * Appends to all eight lists together, keeping them the same length so one index names the
	 * same box in each.
	 */
	protected void AddInfo(int IdMans, int IdFather, int IdMother, int IdSpouse, int FromX, int FromY, int ToX, int ToY){
		aMans.add(IdMans); 
		aFather.add(IdFather); 
		aMother.add(IdMother);
		aSpouse.add(IdSpouse);
		aX1.add(FromX); 
		aY1.add(FromY);
		aX2.add(ToX); 
		aY2.add(ToY);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

        try {
        	// Any previous file is removed, and the writer then starts the page from the header in
        	// summary.
        	f = new File(GeneralValues.fileTemp);
        	if (f.exists()) {
        		f.delete();
        	}
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			writer.append(summary);

			testError = false;
			// тест на уникальность
			ArrayList<String> names = new ArrayList<String>();
			
			int i, j;
			// Progress is i*100/size, for example 3 of 8 persons gives 37; the loop assumes the
			// gender, father, mother and spouse lists are at least as long as listMans.
			for (i = 0; i < GeneralValues.listMans.size(); i++) {
				// GeneralValues.runDone ends the task early with true; cancellation returns false.
				if (GeneralValues.runDone) {
					return true;
				}
				if (isCancelled()) {
					return false;
				}
				publishProgress(mResources.getString(
						R.string.task_testing,
						(i * 100 / GeneralValues.listMans.size())));

				// 1). Уникальность имени
				if (names.indexOf(GeneralValues.listMans.get(i)) != -1) {
					// Each repeat of a name already seen is reported; the first occurrence stays
					// in names and passes, and the lookup is case-sensitive.
					writer.append(GeneralValues.listMans.get(i)
							+ " = <b>" + mResources.getString(R.string.pref_test_err0)
							+ " - " + GeneralValues.listMans.get(i) + " <i>???</i></b><br>");
					testError = true;
				} else {
					names.add(GeneralValues.listMans.get(i));
				}
				// 2). Правильность указания пола
				if (!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))
					&&!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
					// Gender must equal the male or female resource string ignoring case; anything
					// else, blank included, is reported.
					writer.append(GeneralValues.listMans.get(i)
							+ " = <b>" + mResources.getString(R.string.field_gender)
							+ " " + GeneralValues.listGender.get(i) + " <i>???</i></b><br>");
					testError = true;
				}
				// 3). Правильность указания отца
				sFather = GeneralValues.listFather.get(i);
				// The field may hold several names separated by ':'; each must be a known person,
				// and a blank piece passes because isPerson accepts blanks, while the message
				// shows the whole field.
				if (sFather.trim().length() > 0) {
					String[] fathers = sFather.split("\\:");
					for (int k = 0; k < fathers.length; k++) {
						if (!isPerson(fathers[k])) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>"
									+ mResources.getString(R.string.pref_test_err2)
									+ " - " + GeneralValues.listFather.get(i)
									+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}
				// 4). Правильность указания матери
				sMother = GeneralValues.listMother.get(i);
				if (sMother.trim().length() > 0) {
					String[] mothers = sMother.split("\\:");
					for (int k = 0; k < mothers.length; k++) {
						if (!isPerson(mothers[k])) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>"
									+ mResources.getString(R.string.pref_test_err2)
									+ " - " + GeneralValues.listMother.get(i)
									+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}
				// 5). Уникальность имен супругов
				if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
					ArrayList<String> spouseNames = new ArrayList<String>();
					String[] spouses = GeneralValues.listSpouse.get(i).split("\\:");
					for (int m = 0; m < spouses.length; m++) {
						// Each spouse entry is normalised by newRzdChar and cut at rzd3, so only
						// the part before that separator is compared for repeats within one
						// person.
						spouses[m] = GeneralUtils.newRzdChar(spouses[m]);
						p=spouses[m].indexOf(GeneralConst.rzd3);
						if (p != -1) {
							spouses[m] = spouses[m].substring(0, p);
						}
					}
					for (int m = 0; m < spouses.length; m++) {
						if (spouseNames.indexOf(spouses[m]) != -1) {
							writer.append(GeneralValues.listMans.get(i)
									+ " = <b>" + mResources.getString(R.string.pref_test_err4)
									+ " - " + spouses[m] + " <i>???</i></b><br>");
							testError = true;
						} else {
							spouseNames.add(spouses[m]);
						}
					}
					spouseNames.clear();
				}
			}
			names.clear();
			// With any error the page holds only the error lines, is closed without a tree, and
			// the task returns true.
			if (testError) {
				writer.append("</body></html>");
				writer.flush();
				writer.close();
				return true;
			}

			// сортировка по папе и маме
			for (i = 0; i < distMans.size() - 1; i++) {
				publishProgress(mResources.getString(
						R.string.task_sorting,  
						(i * 100 / distMans.size())));

				for (j = 0; j < distMans.size() - i - 1; j++) {
					if ((distFather.get(j) + distMother.get(j))
							.compareTo(distFather.get(j + 1)
									+ distMother.get(j + 1)) > 0) {
						// SwapPerson swaps the entry in all seven lists, so each person's fields
						// stay aligned.
						SwapPerson(j, j + 1);
					}
				}
			}
			// начальные координаты
			maxY = 0;
			// Starting at -190 puts the first root in column 10, because each root goes to maxX +
			// 200.
			maxX = -190;

			// определение координат родоначальников (без отца и матери)
			for (i = 0; i < distMans.size(); i++) {
				if (GeneralValues.runDone) {
					return true;
				}
				if (isCancelled()) {
					return false;
				}
				publishProgress(mResources.getString(
						R.string.task_working,
						(i * 100 / distMans.size())));

				// A root has both parent fields blank; treeGender 0 draws male and female roots, 1
				// only male and 2 only female, and a person whose gender is neither is never a
				// root.
				if ((distFather.get(i).trim().length() == 0)
						&& (distMother.get(i).trim().length() == 0)) {
					if (GeneralValues.treeGender == 0 || GeneralValues.treeGender == 1) {
						if (SexPerson(i) == 0) {				/*определение нового x*/
							iX2 = maxX + 200;
							iY2 = 10;
							ParentsChilds(iX2, iY2, distMans.get(i),i);
						}
					}
					if (GeneralValues.treeGender == 0 || GeneralValues.treeGender == 2) {
						if (SexPerson(i) == 1) {				/*определение нового x*/
							iX2 = maxX + 200;
							iY2 = 10;
							ParentsChilds(iX2, iY2, distMans.get(i),i);
						}
					}
				}
			}
			
			/*если нисходящее дерево зеркально переворачиваем*/
			if (GeneralValues.typeDirectTree != 0) {
				// Vertical flip: maxY grows by 90 and each row becomes maxY - y, so with maxY 180
				// the new maxY is 270, row 10 becomes 260 and row 95 becomes 175.
				maxY += 90;

				for (i = 0; i < aMans.size(); i++) {
					if (GeneralValues.runDone) {
						return true;
					}
					if (isCancelled()) {
						return false;
					}
					publishProgress(mResources.getString(
							R.string.task_runing,
							(i * 100 / aMans.size())));
					aY1.set(i, maxY - aY1.get(i));
					aY2.set(i, maxY - aY2.get(i));
				}
			}
			
			for (i = 0; i < aMans.size(); i++) {
				if (GeneralValues.runDone) {
					return true;
				}
				if (isCancelled()) {
					return false;
				}
				publishProgress(mResources.getString(
						R.string.task_growing,
						(i * 100 / aMans.size())));

				// 0 for male, 1 for female, -1 otherwise; DrawHMen receives it with the box data
				// from the sorted copies.
				Sex=SexPerson(aMans.get(i));
				
				writer.append(GeneralUtils.DrawHMen(
						aMans.get(i), aX1.get(i), aY1.get(i),
						distMans.get(aMans.get(i)),	distBirth.get(aMans.get(i)),
						distDeath.get(aMans.get(i)), Sex));
				
				// These global extents are only raised here, so larger values from before this run
				// are kept.
				if (aX1.get(i) > GeneralValues.maxX) {
					GeneralValues.maxX = aX1.get(i);
				}
				if (aY1.get(i) > GeneralValues.maxY) {
					GeneralValues.maxY = aY1.get(i);
				}
				
				/*соединительные линии childs*/
				if (GeneralValues.typeDirectTree != 0) {
					if ((GeneralValues.treeAllTree) && (aX2.get(i) > 0 && aY2.get(i) > 0)) {
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) - 10)
									+ "px;TOP:"
									+ (aY1.get(i) + 40)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:"
									+ (aY2.get(i) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) - 10)
									+ "px;TOP:"
									+ (aY1.get(i) + 40)
									+ "px;BORDER-TOP:2pt solid;WIDTH:10px'><tr><td></td></tr></table>");
					}
					/*соединительные линии fathers and mothers*/
					if ((GeneralValues.treeAllMother)
							&& ((aFather.get(i) >= 0)
							|| (aMother.get(i) >= 0))) {
						// Partner connector: a bar from aX2+15 to aX1+15 (width aX1 - aX2 + 1)
						// with 5 px ticks at both ends, just above the shared row.
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 7)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 9)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ (aX1.get(i) - aX2.get(i) + 1) + "px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 7)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
					}
					/*соединительные линии spouses*/
					if ((GeneralValues.treeAllTree)
							&& (aSpouse.get(i) >= 0)) {
						// Same shapes as the partner connector, but switched on by aSpouse and
						// treeAllTree instead of treeAllMother.
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 7)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 9)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ (aX1.get(i) - aX2.get(i) + 1) + "px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i) - 7)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
					}
				}else{
					/*соединительные линии childs*/
					if ((GeneralValues.treeAllTree) && (aX2.get(i) > 0 && aY2.get(i) > 0)) {
						// Unflipped child connector: it starts 13 px above the anchor row and ends
						// at aY1+45, where the tick is drawn; for anchor 95 and box row 180 the
						// line starts at 82, is 143 px high and ends at 225.
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) - 10)
									+ "px;TOP:"
									+ (aY2.get(i) - 13)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:"
									+ (aY1.get(i) - aY2.get(i) + 58) + "px'><tr><td></td></tr></table>");
								
									 // горизонтальная линия
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) - 10)
									+ "px;TOP:"
									+ (aY1.get(i) + 45)
									+ "px;BORDER-TOP:2pt solid;WIDTH:10px'><tr><td></td></tr></table>");
					}
					/*соединительные линии fathers and mothers*/
					if ((GeneralValues.treeAllMother)
							&& ((aFather.get(i) >= 0)
							|| (aMother.get(i) >= 0))) {
						// In the unflipped layout the partner bar and its ticks sit 72 to 77 px
						// below the shared row.
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	
									+ "px;TOP:"
									+ (aY2.get(i)+72)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");	
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	
									+ "px;TOP:"
									+ (aY2.get(i)+77)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ (aX1.get(i) - aX2.get(i) + 1) + "px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(i) + 15)	+ "px;TOP:"
									+ (aY2.get(i)+73)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
					}
					/*соединительные линии spouses*/
					if ((GeneralValues.treeAllTree)
							&& (aSpouse.get(i) >= 0)) {
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	
									+ "px;TOP:"
									+ (aY2.get(i) + 72)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(i) + 15)	
									+ "px;TOP:"
									+ (aY2.get(i) + 77)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ (aX1.get(i) - aX2.get(i) + 1) + "px'><tr><td></td></tr></table>");
						writer.append(
								"<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(i) + 15)	
									+ "px;TOP:"									
									+(aY2.get(i)+73)
									+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'><tr><td></td></tr></table>");
					}	
				}	
			}
			//закрытие html страницы
			writer.append("</body></html>");
			// Flushed and closed only on the full path; the early returns leave the writer open.
			writer.flush();
			writer.close();
        } catch (IOException e) {
        	toast(mResources.getString(R.string.msg_unable_save_file));
            return true;
        }
		// true means the tree was drawn, or an early stop or a validation or file error;
		// onPostExecute treats them the same way.
		return true;
	}
	/**
	 * Lays out one person and, recursively, every descendant, appending rows to the parallel a*
	 * lists. x is the person's column and y the row handed down by the caller. iY2 is the shared
	 * running row. It is saved in deepestY on entry and restored to the deepest row any child
	 * reached, so the caller continues below this whole subtree.
	 */
	public void ParentsChilds(int x, int y, String sMan, int iMan) {
		// deepestY starts at the entry row, so a person without children leaves iY2 where it was.
		int deepestY=iY2;
		String spouseField=distSpouse.get(iMan);
		ArrayList<String> spouseNames = new ArrayList<String>();
		// Spouse names are cut at rzd3 like in the check, but without newRzdChar.
		if (spouseField.trim().length() > 0) {
			String[] spouses = spouseField.split("\\:");
			for (int k = 0; k < spouses.length; k++) {
				p = spouses[k].indexOf(GeneralConst.rzd3);
				if (p != -1) {
					spouses[k] = spouses[k].substring(0, p);
				}
				spouseNames.add(spouses[k]);
			}
		}
		int i = 0;
		if (maxX < x) {
			maxX = x;
		}
		if (maxY < y) {
			maxY = y;
		}
		// Own box at (x, iY2), anchored at (x, y); y is the caller's yChild, so the child
		// connector runs from the top of the sibling group down to this box.
		AddInfo(iMan, -1, -1, -1, x, iY2, x, y);
		// Pushed here and popped near the end, so aLine always holds exactly the current line of
		// descent.
		aLine.add(iMan);

		// индекс последнего обработанного партнера
		int lastPartner = -1;
		// 1 - пока не обработан ни один ребенок
		int noChildYet = 1;
		int X = x;
		// y для поддерева ребенка
		int yChild = iY2 + 85;

		// Scans every person for children of iMan: a male iMan must appear among the child's
		// ':'-separated fathers and a female among its mothers, and anyone already on the line is
		// skipped.
		for (i = 0; i < distMans.size(); i++) {
			if (distGender.get(iMan).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
				sFather = distFather.get(i);
				if (parentPerson(sMan, sFather) > -1 && aLine.indexOf(i) == -1) {
					sMother = distMother.get(i);
					String[]partners = sMother.split("\\:");
					for (int k1 = 0; k1 < partners.length; k1++) {
						// Index of the other parent, or -1 when the name is blank or unknown.
						int iPartner = iRetrMother(partners[k1]);
						// A new partner group starts only when the other parent changes;
						// consecutive children with the same partner share one partner box and
						// stack downward.
						if (lastPartner != iPartner) {
							lastPartner = iPartner;
							for (int k2 = 0; k2 < spouseNames.size(); k2++) {
								if (partners[k1].trim().equalsIgnoreCase(spouseNames.get(k2))) {
									// Every partner who has a child with this person is taken out
									// of spouseNames. The spouses left over are drawn after the loop
									// as childless spouses.
									spouseNames.remove(k2);
								}
							}
							// When children are already drawn, a new group restarts on the
							// person's row y and jumps right to maxX, past everything placed so
							// far; before the first child, y takes the person's own row so later
							// resets return to it.
							if (noChildYet == 0) {
								iY2 = y;
								yChild = iY2 + 85;
								X = maxX;
							} else {
								y = iY2;
							}
							
							if (iPartner > -1) {
								 // The partner box goes 210 right on the person's row, anchored at
								 // x so its connector spans both columns; with no partner X stays,
								 // and the child goes 25 right of the person.
								 X = X + 210;
								 AddInfo(iPartner, -1,iMan, -1, X, iY2, x, iY2);
							}
						}
					}
					// Example: person at (10,10) with a partner gives partner (220,10) and first
					// child (245,95); a second childless child of the same pair lands at
					// (245,180), anchored at 95.
					iY2 = iY2 + 85;
					// The recursion changes iY2, maxX and maxY. deepestY is updated after the call
					// so this subtree's height takes in the child's.
					ParentsChilds(X + 25, yChild, distMans.get(i), i);
					if (deepestY < iY2) {
						deepestY = iY2;
					}
					noChildYet = 0;
				}
			}
			if (distGender.get(iMan).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
				sMother = distMother.get(i);
				if (parentPerson(sMan, sMother) > -1 && aLine.indexOf(i) == -1) {
					sFather = distFather.get(i);
					String[]partners = sFather.split("\\:");
					for (int k1 = 0; k1 < partners.length; k1++) {
						// Same steps as the male branch, with the father field naming the
						// partners.
						int iPartner = iRetrFather(partners[k1]);
						if (lastPartner != iPartner) {
							lastPartner = iPartner;
							for (int k2 = 0; k2 < spouseNames.size(); k2++) {
								if (partners[k1].trim().equalsIgnoreCase(spouseNames.get(k2))) {
									spouseNames.remove(k2);
								}
							}
							if (noChildYet == 0) {
								iY2 = y;
								yChild = iY2 + 85;
								X = maxX;
							} else {
								y = iY2;
							}
							
							if (iPartner > -1) {
								 X = X + 210;
								 AddInfo(iPartner,iMan, -1, -1, X, iY2, x, iY2);
							}
						}
					}
					iY2 = iY2 + 85;
					ParentsChilds(X + 25, yChild, distMans.get(i), i);
					if (deepestY < iY2) {
						deepestY = iY2;
					}
					noChildYet = 0;
				}
			}
		}

		// добавляем супруга(ов) в пустое место
		for (i = 0; i < spouseNames.size(); i++) {
			if (spouseNames.get(i).trim().length() > 0) {
				int iPartner = iRetrFather(spouseNames.get(i));
				if (noChildYet == 0) {
					iY2 = y;
				}
				X = X + 210;
				if (maxX < X) {
					maxX = X;
				}
				if (iPartner > -1) {
					
					AddInfo(iPartner, -1, -1, iMan, X, iY2, x, iY2);
				}
			}
		}
		spouseNames.clear();
		aLine.remove(aLine.size() - 1);
		// The caller resumes below the deepest row any child reached.
		iY2 = deepestY;
	}
	
	/**
	 * Compares with the localised male and female strings ignoring case: 0 male, 1 female, -1
	 * anything else.
	 */
	public int SexPerson(int iMan){
		int sex = -1;
		if (distGender.get(iMan).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
	      sex = 0;
       } /*мужчина*/
       else if (distGender.get(iMan).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
          sex = 1;
       }
       return sex;
	}
	
	/**
	 * First index whose name matches ignoring case; the name is not trimmed before matching, and a
	 * blank name gives -1.
	 */
	public int iRetrFather(String name) {
		if (name.trim().length() > 0) {
			for (int i = 0; i < distMans.size(); i = i + 1) {
				if (distMans.get(i).equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Same lookup as iRetrFather.
	 */
	public int iRetrMother(String name) {
		if (name.trim().length() > 0) {
			for (int i = 0; i < distMans.size(); i = i + 1) {
				if (distMans.get(i).equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Position of parent in the ':'-separated list, for example "Ann" in "Bob:ann" gives 1; a
	 * blank list or no match gives -1.
	 */
	public int parentPerson(String parent, String ArrayPerson) {
		if (ArrayPerson.trim().length() > 0) {
			String[] LstPrPerson = ArrayPerson.split("\\:");
			for (int i = 0; i < LstPrPerson.length; i = i + 1) {
				if (LstPrPerson[i].equalsIgnoreCase(parent)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * A blank name counts as valid so empty pieces of a parent field pass the check; otherwise the
	 * name must match a person ignoring case.
	 */
	public boolean isPerson(String name) {
		if (name.trim().length() > 0) {
			for (int i = 0; i < distMans.size(); i = i + 1) {
				if (distMans.get(i).equalsIgnoreCase(name)) {
					return true;
				}
			}
		} else{
			return true;
		}
		return false;
	}

	public void SwapPerson(int i, int j) {
		// Uses the shared static s as the temporary for every swap.
		s = distBirth.get(i);
		distBirth.set(i, distBirth.get(j));
		distBirth.set(j, s);
		s = distDeath.get(i);
		distDeath.set(i, distDeath.get(j));
		distDeath.set(j, s);
		s = distMans.get(i);
		distMans.set(i, distMans.get(j));
		distMans.set(j, s);
		s = distGender.get(i);
		distGender.set(i, distGender.get(j));
		distGender.set(j, s);
		s = distFather.get(i);
		distFather.set(i, distFather.get(j));
		distFather.set(j, s);
		s = distMother.get(i);
		distMother.set(i, distMother.get(j));
		distMother.set(j, s);
		s = distSpouse.get(i);
		distSpouse.set(i, distSpouse.get(j));
		distSpouse.set(j, s);
	}

}
