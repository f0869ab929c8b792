/*
 * Builds an HTML page showing one person, their partners and all their descendants, and displays
 * it in a WebView. onCreate resets the static row lists, then ParentsChilds walks the global lists
 * in GeneralValues recursively. Each drawn box becomes one row in the parallel lists through
 * AddInfo, while the shared static iY2 moves down the page. onCreate then optionally mirrors the
 * rows vertically, turns each row into markup and loads the page. The options menu reuses the
 * finished summary string and GeneralValues.maxX/maxY to save the HTML, render a JPEG of the
 * WebView, print, mail or share it.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tree3DPersonActivity extends Activity {

	/**
	 * iY2 is the running vertical position shared by every recursion depth, level is the current
	 * depth, and Sex is scratch space overwritten by onCreate and ParentsChilds; pos and lastSep
	 * are cursors for the menu's string scans.
	 */
	private static int iY2 = 40, pos, lastSep, level, Sex;
	private static String TAG = "FAMILYTREELOG3D";
	private static String segment, iconfile;

	/**
	 * Parallel lists with one entry per drawn box: index i in every list describes the same row,
	 * so they must only grow together through AddInfo.
	 */
	private static ArrayList<Integer> aLevel;
	private static ArrayList<Integer> aMans;
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	private static ArrayList<Integer> aX1;
	private static ArrayList<Integer> aY1;
	private static ArrayList<Integer> aX2;
	private static ArrayList<Integer> aY2;

	public static File f;
	public static FileWriter writer;

	/**
	 * summary holds the complete page built in onCreate; html is a rewritten copy used for
	 * printing and mailing.
	 */
	private static String html, fotoPath, summary;
	private static String sMans, sFather, sMother;
	private static WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		aMans = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aSpouse = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aX2 = new ArrayList<Integer>();
		aY2 = new ArrayList<Integer>();
		aLevel = new ArrayList<Integer>();

		// The "mans" extra is the root person's name; it is matched against the father and mother
		// fields of other records to find children.
		sMans = getIntent().getExtras().getString(GeneralConst.EXT_MANS);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		summary = GeneralUtils.Begin3DHTML();
		summary += "<div class=\"tree\" style=\"width:" + GeneralValues.screenWidth + "px;height:" + GeneralValues.screenHeight + "px;top:0px;\">";
		// maxX and maxY are static in GeneralValues, so they are cleared before this drawing;
		// ParentsChilds raises maxY and the loop below raises maxX.
		GeneralValues.maxX = 0;
		GeneralValues.maxY = 0;
		iY2 = 45;
		// Starting at -1 lets the first ParentsChilds call raise level to 0 for the root.
		level = -1;

		// The root row gets x1 = 30, y1 = iY2 = 45, x2 = 30 and y2 = 2.
		ParentsChilds(30, 2, sMans, GeneralValues.selectView);

		// A nonzero typeDirectTree mirrors the tree vertically after a 10 px margin; for example,
		// maxY 300 becomes 310 and a root y1 of 45 becomes 265.
		if (GeneralValues.typeDirectTree != 0) {
			GeneralValues.maxY += 10;
			for (int i = 0; i < aMans.size(); i++) {
				aY1.set(i, (GeneralValues.maxY - aY1.get(i)));
				aY2.set(i, (GeneralValues.maxY - aY2.get(i)));
			}
		}

		for (int i = 0; i < aMans.size(); i++) {
			// real sex 0 = male, 1 = woman
			Sex = SexPerson(aMans.get(i));
			summary += GeneralUtils.Draw3DHMen(aMans.get(i), aX1.get(i), aY1.get(i), GeneralValues.listMans.get(aMans.get(i)), GeneralValues.listBirth.get(aMans.get(i)), GeneralValues.listDeath.get(aMans.get(i)), Sex, aLevel.get(i));
			// Whenever a box's x exceeds maxX, that x is added to maxX; the total plus 100 becomes
			// the JPEG width.
			if (aX1.get(i) > GeneralValues.maxX) {
				GeneralValues.maxX += aX1.get(i);
			}
		}
		summary += "</div>";
		summary += "</body></html>";
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		GeneralValues.maxX += 100;
	}

	/**
	 * Draws selPerson at (iX, iY2), then finds each record whose father or mother field matches
	 * sName. For each such child it draws the child's other parent 190 px to the right and
	 * recurses into the child, indented 23 px. Spouses with no shared child are drawn last. Every
	 * extra row pushes iY2 down by 85 px.
	 */
	public void ParentsChilds(int iX, int iY, String sName, int selPerson) {
		String[] sPartner;
		int iFound;
		int iPartner = -1;
		int prevPartner = -1;
		boolean hasChild = false;
		int y2 = 0;
		int personCount = GeneralValues.listMans.size();
		level++;
		// The spouse field is a colon-separated list; each name is normalised by newRzdChar and
		// cut at "±", so "A±1:B" yields A and B, matching the names in listMans.
		String sSpousePartner = GeneralValues.listSpouse.get(selPerson);
		ArrayList<String> spoused = new ArrayList<String>();
		if (sSpousePartner.trim().length() > 0) {
			String[] spouse = sSpousePartner.split(":");
			for (int sp = 0; sp < spouse.length; sp++) {
				spouse[sp] = GeneralUtils.newRzdChar(spouse[sp]);
				int ix = spouse[sp].indexOf("±");
				if (ix != -1) {
					spouse[sp] = spouse[sp].substring(0, ix);
				}
				spoused.add(spouse[sp]);
			}
		}

		// Row for selPerson itself; the caller's iY is stored as the row's second y.
		AddInfo(selPerson, -1, -1, -1, iX, iY2, iX, iY, level);
		// y2 is the anchor handed to the next child, which receives it as y2 - 7.
		y2 = iY2 + 35;

		for (int j = 0; j < personCount; j++) {
			// The gender of selPerson, compared with the localised resource strings, decides
			// whether the father or mother column is matched; a gender that is neither finds no
			// children.
			if (GeneralValues.listGender.get(selPerson).equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
				sFather = GeneralValues.listFather.get(j);
				iFound = GeneralUtils.parentPerson(sName, sFather);
				if (iFound > -1) {
					sMother = GeneralValues.listMother.get(j);
					// A parent field may hold several colon-separated names; the break means only
					// the first usable partner is handled per child.
					sPartner = sMother.split("\\:");
					for (int s = 0; s < sPartner.length; s++) {
						iPartner = iRetrMother(sPartner[s]);
						// partner already drawn for the previous child
						if (iPartner == prevPartner) {
							continue;
						}
						// del double spouse
						for (int k = 0; k < spoused.size(); k++) {
							if (sPartner[s].trim().equalsIgnoreCase(spoused.get(k))) {
								spoused.remove(k);
							}
						}
						// After the first child, a new partner row repeats selPerson 85 px lower,
						// with selPerson in the mother slot, and moves the child anchor with it.
						if (hasChild) {
							iY2 += 85;
							y2 = iY2 + 35;
							AddInfo(selPerson, -1, selPerson, -1, iX, iY2, -1, -1, level);
						}
						if (iPartner > -1) {
							AddInfo(iPartner, -1, selPerson, -1, iX + 190, iY2, iX, iY, level);
						}
						prevPartner = iPartner;
						break;
					}
					// iY2 advances before the recursion, so the child's own row lands below the
					// partner row.
					iY2 += 85;
					// descendants of this child
					ParentsChilds(iX + 23, y2 - 7, GeneralValues.listMans.get(j), j);
					hasChild = true;
				}
			}

			// Mirrors the male branch with the father and mother columns swapped.
			if (GeneralValues.listGender.get(selPerson).equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
				sMother = GeneralValues.listMother.get(j);
				iFound = GeneralUtils.parentPerson(sName, sMother);
				if (iFound > -1) {
					sFather = GeneralValues.listFather.get(j);
					sPartner = sFather.split("\\:");
					for (int s = 0; s < sPartner.length; s++) {
						iPartner = iRetrFather(sPartner[s]);
						if (iPartner == prevPartner) {
							continue;
						}
						for (int k = 0; k < spoused.size(); k++) {
							if (sPartner[s].trim().equalsIgnoreCase(spoused.get(k))) {
								spoused.remove(k);
							}
						}
						if (hasChild) {
							iY2 += 85;
							y2 = iY2 + 35;
							AddInfo(selPerson, -1, selPerson, -1, iX, iY2, -1, -1, level);
						}
						if (iPartner > -1) {
							AddInfo(iPartner, -1, selPerson, -1, iX + 190, iY2, iX, iY, level);
						}
						prevPartner = iPartner;
						break;
					}
					iY2 += 85;
					ParentsChilds(iX + 23, y2 - 7, GeneralValues.listMans.get(j), j);
					hasChild = true;
				}
			}
		}
		// Leftover spouses who have no shared child get a row each, repeating selPerson below any
		// child or spouse drawn so far, with selPerson in the spouse slot.
		for (int k = 0; k < spoused.size(); k++) {
			if (spoused.get(k).trim().length() > 0) {
				Sex = SexPerson(selPerson);
				if (hasChild) {
					iY2 += 85;
					AddInfo(selPerson, -1, -1, selPerson, iX, iY2, -1, -1, level);
				}
				// real sex 0 = male, 1 = woman; the spouse gets the opposite one
				if (Sex == 0) {
					Sex = 1;
					iPartner = iRetrMother(spoused.get(k));
				} else if (Sex == 1) {
					Sex = 0;
					iPartner = iRetrFather(spoused.get(k));
				} else {
					iPartner = -1;
				}
				if (iPartner > -1) {
					segment = GeneralUtils.DateName(GeneralValues.listBirth.get(iPartner), GeneralValues.listDeath.get(iPartner));
				} else {
					segment = "";
				}

				if (iPartner > -1) {
					AddInfo(iPartner, -1, -1, selPerson, iX + 190, iY2, iX, iY, level);
					hasChild = true;
				}
			}
		}
		// maxY records the lowest row reached, which becomes the image height and the mirror base.
		if (GeneralValues.maxY < iY2) {
			GeneralValues.maxY = iY2;
		}
		spoused.clear();
		// Restores the depth for the caller, since level is shared static state.
		level--;
	} // end ParentsChilds

	/**
	 * Appends one row to all nine lists at once, keeping them the same length; the iY2 parameter
	 * hides the static field here.
	 */
	protected void AddInfo(int iMan, int iFather, int iMother, int iSpouse, int iX1, int iY1, int iX2, int iY2, int iLevel) {
		aMans.add(iMan);
		aFather.add(iFather);
		aMother.add(iMother);
		aSpouse.add(iSpouse);
		aX1.add(iX1);
		aY1.add(iY1);
		aX2.add(iX2);
		aY2.add(iY2);
		aLevel.add(iLevel);
	}

	/**
	 * Returns 0 for male, 1 for female and -1 otherwise, comparing case-insensitively with the
	 * localised gender strings.
	 */
	public int SexPerson(int nRecord) {
		int sex;
		if (GeneralValues.listGender.get(nRecord).equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
			sex = 0;
		} else if (GeneralValues.listGender.get(nRecord).equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
			sex = 1;
		} else {
			sex = -1;
		}
		return sex;
	}

	/**
	 * Returns the index of the first record whose name equals sMan ignoring case, or -1 if sMan is
	 * blank or has no match; the name itself is not trimmed before comparing.
	 */
	public int iRetrFather(String sMan) {
		if (sMan.trim().length() > 0) {
			for (int j = 0; j < GeneralValues.listMans.size(); j++) {
				if ((GeneralValues.listMans.get(j)).equalsIgnoreCase(sMan)) {
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * Uses the same lookup as iRetrFather, over the same name list.
	 */
	public int iRetrMother(String sWoman) {
		if (sWoman.trim().length() > 0) {
			for (int j = 0; j < GeneralValues.listMans.size(); j++) {
				if ((GeneralValues.listMans.get(j)).equalsIgnoreCase(sWoman)) {
					return j;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids must match the cases in onOptionsItemSelected; IDM_SAVE and IDM_JPEG are also the
		// request codes handled in onActivityResult.
		menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			break;
		case GeneralConst.IDM_FACE:
			// The image is written to fotoPath before each share step so the target finds a
			// current file; the result of createJPEG is ignored.
			createJPEG(fotoPath);
			createFacebookIntent(fotoPath);
			break;
		case GeneralConst.IDM_INST:
			createJPEG(fotoPath);
			createInstagramIntent(fotoPath);
			break;
		case GeneralConst.IDM_TWIT:
			createJPEG(fotoPath);
			share("com.twitter.android", fotoPath);
			break;
		case GeneralConst.IDM_EXIT:
			finish();
			break;
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			break;
		// Printing strips image tags. Each cut runs from "<img" up to and including the next ">",
		// so "ab <img src='x'>cd" becomes "ab cd".
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			segment = summary;
			pos = segment.indexOf("<img");
			while (pos >= 0) {
				html += segment.substring(0, pos);
				segment = segment.substring(pos + 1, segment.length());
				pos = segment.indexOf(">");
				if (pos > 0) {
					segment = segment.substring(pos + 1, segment.length());
				}
				pos = segment.indexOf("<img");
			}
			html += segment;

			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			final Uri uri = Uri.parse("file://" + GeneralValues.filePost);
			final Intent intent = new Intent(this, PrintDialogActivity.class);
			intent.setDataAndType(uri, "text/html");
			intent.putExtra("print", "FamilyTree");
			startActivity(intent);
			break;
		// Mailing collects every src='...' value as an attachment URI and rewrites it to its bare
		// file name, so src='/d/a.png' becomes src='a.png' in html.
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			segment = summary;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			pos = segment.indexOf("src='");
			while (pos > 0) {
				html += segment.substring(0, pos + 5);
				segment = segment.substring(pos + 5, segment.length());
				pos = segment.indexOf("'");
				if (pos > 0) {
					iconfile = segment.substring(0, pos);
					uris.add(Uri.parse(iconfile));
					segment = segment.substring(pos, segment.length());
					lastSep = iconfile.lastIndexOf(File.separator);
					if (lastSep > 0) {
						html += iconfile.substring(lastSep + 1, iconfile.length());
					} else {
						html += iconfile;
					}
				}
				pos = segment.indexOf("src='");
			}
			html += segment;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
				// The HTML file is attached only if writing it succeeded.
				uris.add(Uri.parse("file://" + GeneralValues.filePost));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
			if (uris.size() > 0) {
				// attach the icons and the html file
				emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			// The body is the rewritten page converted to styled text.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(emailIntent, "Email:"));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens FileBrowser for an .htm or .html target; the chosen path comes back under request IDM_SAVE
	 * and receives the unmodified summary.
	 */
	public void ItemDialog() {
		String mask[] = { GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML };
		Intent in = new Intent();
		in.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		in.putExtra(GeneralConst.EXT_MASK, mask);
		in.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		in.putExtra(GeneralConst.EXT_TEMP, "branchperson.html");
		in.setClass(this, FileBrowser.class);
		startActivityForResult(in, GeneralConst.IDM_SAVE);
	}

	/**
	 * Opens FileBrowser for a .jpg target; the result is handled under request IDM_JPEG by createJPEG.
	 */
	public void JpegDialog() {
		String mask[] = { GeneralConst.MASKA_JPG };
		Intent in = new Intent();
		in.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		in.putExtra(GeneralConst.EXT_MASK, mask);
		in.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		in.putExtra(GeneralConst.EXT_TEMP, "branchperson.jpg");
		in.setClass(this, FileBrowser.class);
		startActivityForResult(in, GeneralConst.IDM_JPEG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK and reads the chosen path from the "file" extra.
		if (resultCode == RESULT_OK) {
			String strPath = "";
			Bundle bExtras = data.getExtras();
			strPath = bExtras.getString(GeneralConst.EXT_FILE);
			switch (requestCode) {
			case GeneralConst.IDM_SAVE:
				toast(strPath);
				File file = new File(strPath);
				try {
					if (file.exists()) {
						file.delete();
					}
					FileWriter writer = new FileWriter(file);
					writer.append(summary);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + strPath);
				}
				break;
			case GeneralConst.IDM_JPEG:
				createJPEG(strPath);
				break;
			}
		}
	}

	/**
	 * Renders the WebView into a bitmap of width maxX and height maxY and writes it as a JPEG at
	 * quality 90. Returns false on success and true if no bitmap could be made or writing failed.
	 */
	public boolean createJPEG(String name) {
		toast(name);
		boolean bStatus = true;
		int width = GeneralValues.maxX, height = GeneralValues.maxY;
		Bitmap bitmap = null;
		Boolean failed = true;
		while (failed) {
			try {
				failed = false;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError err) {
				// After each out-of-memory error the height shrinks by 100. For example, a height
				// of 950 tries 950, 850 and so on down to 50; the next step gives -50, which ends
				// the loop with a null bitmap.
				height -= 100;
				// retry with a smaller bitmap while the size stays valid
				if (width >= 0 && height >= 0)
					failed = true;
			}
		}

		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			webView.draw(canvas);
			try {
				FileOutputStream fos;
				File f = new File(name);
				if (f.exists()) {
					f.delete();
				}
				fos = new FileOutputStream(f);
				// Use the compress method on the BitMap object to write image to the OutputStream
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

				fos.flush();
				fos.close();
				bStatus = false;
			} catch (Exception e) {
			}
			// Frees the pixel memory once the file is written or the write has failed.
			bitmap.recycle();
		}

		return bStatus;
	}

	/**
	 * Hands the image path, with an empty video extra, to the MyFacebook activity.
	 */
	public void createFacebookIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FOTO, fotoPath);
		intent.putExtra(GeneralConst.EXT_VIDEO, "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}

	/**
	 * If the fixed package is installed, the image is added to MediaStore and its content URI is
	 * sent to that package. Otherwise the store page for the package opens.
	 */
	public void createInstagramIntent(String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		PackageManager pm = getPackageManager();
		Intent appIntent = pm.getLaunchIntentForPackage("com.instagram.android");

		if (appIntent != null) {
			final Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");
			try {
				share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), fotoPath, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			share.setType("image/*");
			startActivity(share);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}

	public void share(String packageName, String fotoPath) {
		toast(getResources().getString(R.string.task_runing));
		try {
			PackageManager pm = getPackageManager();
			Intent appIntent = pm.getLaunchIntentForPackage(packageName);

			if (appIntent != null) {
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");

				// collect the share intents of the apps matching the package
				final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
				final List<Intent> intentShareList = new ArrayList<Intent>();
				if (resInfo.isEmpty() == false) {
					for (final ResolveInfo info : resInfo) {
						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/*");
						if (info.activityInfo.packageName.toLowerCase().contains(packageName) || info.activityInfo.name.toLowerCase().contains(packageName)) {
							intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(fotoPath)));
							intent.setPackage(info.activityInfo.packageName);
							intentShareList.add(intent);
						}

					}
					// chooser for the first matching intent, the rest as initial intents
					Intent chooserIntent = Intent.createChooser(intentShareList.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the application context so the message does not depend on this activity's window.
	 */
	public void toast(String sText) {
		Toast toast = Toast.makeText(getApplicationContext(), sText, Toast.LENGTH_SHORT);
		toast.show();
	}
}
