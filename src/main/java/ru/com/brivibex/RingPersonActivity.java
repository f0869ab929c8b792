/*
 * Builds a nested "ring" picture of one person's ancestors or descendants as HTML, shows it in a
 * WebView, and offers menu actions to save, render to JPEG, print, email or share it. onCreate
 * fills aPeoples with one HTML fragment per generation through the recursive ParentsLo or
 * ParentsHi, which share the static level counter as the current generation index. The generations
 * are then wrapped in nested bordered tables with the starting person innermost. The finished page
 * stays in the static summary, which the save, print and email actions reuse later; the image
 * actions redraw the WebView through createJPEG before passing the file on.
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
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RingPersonActivity extends Activity  {

	private static String sMans;
	private static WebView webView;
	/**
	 * Complete HTML page built in onCreate; it is later written to files by the save, print and
	 * email actions.
	 */
	private static String summary;
	private static int Sex;
	/**
	 * One HTML fragment per generation, indexed by depth from the selected person: index 0 holds
	 * the person, 1 the parents or children, and so on.
	 */
	private static ArrayList<String> aPeoples;
	private static int pos;
	private static String text;
	private static int sepIndex;
	public static FileWriter writer;
	public static File f;
    private static String fotoPath;
	/**
	 * Current generation index while ParentsLo or ParentsHi recurse; each call raises it before
	 * drawing the next generation and lowers it before returning.
	 */
	private static int level;

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		// Fixed image path that the Facebook, Instagram and Twitter actions overwrite on every
		// use.
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		aPeoples = new ArrayList<String>();

		sMans = getIntent().getExtras().getString(GeneralConst.EXT_MANS);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		level=0;

		summary = GeneralUtils.BeginHTML();

		summary = summary + "<center>";

		// 0 for male, 1 for female, -1 when the gender text matches neither resource string.
		Sex = SexPerson(GeneralValues.selectView);

		level=0;

		// typeDirectTree 0 draws ancestors: ParentsLo draws only parents, so the selected person
		// is put into generation 0 here first.
		if (GeneralValues.typeDirectTree==0) {
			aPeoples.add("");
			aPeoples.set(level, aPeoples.get(level)+ GeneralUtils.DrawMenRing(sMans, GeneralValues.listBirth.get(GeneralValues.selectView), GeneralValues.listDeath.get(GeneralValues.selectView), Sex));
			ParentsLo(sMans, GeneralValues.selectView);

		} else {
			aPeoples.add("");
			// ParentsHi draws the person it is given, so here it fills generation 0 itself and its
			// children go into 1 and below.
			ParentsHi(sMans, GeneralValues.selectView);
		}

		// Prefixes each non-empty generation with a small bordered cell holding its 1-based
		// number, so the row for index 2 is labelled 3.
		for (int I=0; I<aPeoples.size(); I++) {
			if (aPeoples.get(I).trim().length()>0) {
				aPeoples.set(I, "<table><tr><td><table border=1><tr><td align=center valign=center>" + Integer.toString(I+1) + "</td></tr></table></td>" + aPeoples.get(I));
				aPeoples.set(I, aPeoples.get(I) + "</tr></table>");
			}
		}

		// Opens one table per non-empty generation from the deepest outward, giving a border of
		// 2*(I+1) px, so with three generations the outermost border is 6 px and the innermost,
		// around the selected person, is 2 px.
		for (int I=aPeoples.size()-1; I>=0; I--) {
			if (aPeoples.get(I).trim().length()>0) {
				summary = summary + "<table style=\'border: " + Integer.toString(2*(I+1)) + "px solid green; background: silver; padding: 10px\'>";
				summary = summary + "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>";

				summary = summary + aPeoples.get(I);
			}
		}

		// Closes exactly as many tables as the previous loop opened, using the same emptiness test
		// so the nesting stays balanced.
		for (int I=aPeoples.size()-1; I>=0; I--) {
			if (aPeoples.get(I).trim().length()>0) {
				summary = summary + "</td></tr></table>";
			}
		}

		summary += "</center>";
		summary += "</body></html>";

		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

	   	// Screen size is kept in GeneralValues as the starting bitmap size for createJPEG.
	   	DisplayMetrics dm = new DisplayMetrics();
	   	getWindowManager().getDefaultDisplay().getMetrics(dm);
	   	GeneralValues.maxX = dm.widthPixels;
	   	GeneralValues.maxY = dm.heightPixels;

	}

	/**
	 * Adds the person to the current generation, then recurses into every listMans entry whose
	 * father list (for a male) or mother list (for a female) names this person, ignoring case.
	 * With A male and B's father field "A", B is drawn at the next level. A person whose sex is -1
	 * gets no children drawn.
	 */
	public void ParentsHi(String men, int I)
	{

		aPeoples.set(level, aPeoples.get(level)+ GeneralUtils.DrawMenRing(men, GeneralValues.listBirth.get(I),  GeneralValues.listDeath.get(I), SexPerson(I)));
		level++;
		// Makes sure the list has a slot for the deeper generation before a child writes into it.
		if (aPeoples.size()<=level) {
			aPeoples.add("");
		}

		for (int J=0;J<GeneralValues.listMans.size();J++) {
			if (SexPerson(I)==0) {
				String[] parents = GeneralValues.listFather.get(J).split("\\:");

				for (int k=0; k<parents.length; k++) {
					if (parents[k].equalsIgnoreCase(men)) {
						ParentsHi(GeneralValues.listMans.get(J), J);
					}
				}
			}

			if (SexPerson(I)==1) {
				String[] parents = GeneralValues.listMother.get(J).split("\\:");

				for (int k=0; k<parents.length; k++) {
					if (parents[k].equalsIgnoreCase(men)) {
						ParentsHi(GeneralValues.listMans.get(J), J);
					}
				}
			}

		}
		// Restores the depth so the next sibling is drawn at the same generation as this person.
		level--;
	}


	public void ParentsLo(String men, int I)
	{
		String[] parents;

		int idx;

		String fathers = GeneralValues.listFather.get(I);
		String mothers = GeneralValues.listMother.get(I);

		// Returns before touching level when both fields are blank, so no empty generation row is
		// created.
		if (fathers.trim().length()==0 && mothers.trim().length()==0) return;

		level++;
		if (aPeoples.size()<=level) {
			aPeoples.add("");
		}

		if (fathers.trim().length()>0) {
			parents = fathers.split("\\:");

			for (int k=0; k<parents.length; k++) {

				// Looks up the parent's index to fetch birth and death data, blank for a name not
				// in the list; fathers are drawn with sex 0 and mothers with sex 1 regardless of
				// the stored gender.
				idx = GeneralUtils.iRetrPerson(parents[k]);
				aPeoples.set(level, aPeoples.get(level)+ GeneralUtils.DrawMenRing(parents[k], idx > -1 ? GeneralValues.listBirth.get(idx) : "",  idx > -1 ? GeneralValues.listDeath.get(idx) : "", 0));
			}
		}

		if (mothers.trim().length()>0) {
			parents = mothers.split("\\:");

			for (int k=0; k<parents.length; k++) {

				idx = GeneralUtils.iRetrPerson(parents[k]);
				aPeoples.set(level, aPeoples.get(level)+ GeneralUtils.DrawMenRing(parents[k], idx > -1 ? GeneralValues.listBirth.get(idx) : "",  idx > -1 ? GeneralValues.listDeath.get(idx) : "", 1));
			}
		}


		// Scans every person and recurses into each whose name matches a listed parent, ignoring
		// case, so two entries with the same name are both followed.
		for (int J=0;J<GeneralValues.listMans.size();J++) {
			if (fathers.trim().length()>0) {
				parents = fathers.split("\\:");

				if (parents.length>0) {
					for (int k=0; k<parents.length; k++) {
						if ((GeneralValues.listMans.get(J)).equalsIgnoreCase(parents[k])) {
							ParentsLo(GeneralValues.listMans.get(J), J);

						}
					}
				}

			}

			if (mothers.trim().length()>0) {

				parents = mothers.split("\\:");

				if (parents.length>0) {
					for (int k=0; k<parents.length; k++) {
						if ((GeneralValues.listMans.get(J)).equalsIgnoreCase(parents[k])) {
							ParentsLo(GeneralValues.listMans.get(J), J);
						}
					}
				}

			}
		}
		// Undoes the increment made above, so the caller's next parent is drawn at the right
		// depth.
		level--;
	}



	public int SexPerson(int idx) {
		int  sex;

		sex=-1;

		// Compares against the localized gender strings, so the stored gender must use the same
		// wording as the app's resources.
		if ((GeneralValues.listGender.get(idx)).equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
			sex=0;
		}

		if ((GeneralValues.listGender.get(idx)).equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
			sex=1;
		}

		return(sex);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, Menu.NONE, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, Menu.NONE, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, Menu.NONE, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, Menu.NONE, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, Menu.NONE, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, Menu.NONE, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String printHtml="";

		// Menu IDs match those added in onCreateOptionsMenu; the social actions first render
		// fotoPath from the WebView before sharing it.
		switch (item.getItemId()) {
			case GeneralConst.IDM_EXIT:
				finish();
				break;

			case GeneralConst.IDM_SAVE:
				ItemDialog();
				break;

			case GeneralConst.IDM_JPEG:
				JpegDialog();
				break;

			case GeneralConst.IDM_FACE:
				createJPEG(fotoPath);
				createFacebookIntent(fotoPath);
				break;

			case GeneralConst.IDM_INST:
				createJPEG(fotoPath);
				createInstagramIntent(fotoPath);
				break;

			case GeneralConst.IDM_TWIT:
				toast(getResources().getString(R.string.task_runing));
				createJPEG(fotoPath);
				share("com.twitter.android", fotoPath);
				break;

			case GeneralConst.IDM_PRIN:
				toast(getResources().getString(R.string.task_runing));
				printHtml = "";
				// Builds a print copy of summary with the text of each <img ...> tag cut out,
				// writes it to GeneralValues.filePost, and hands that file to PrintDialogActivity.
				text = summary;
				pos = text.indexOf("<img");

				// The search runs while a tag is found.
				while (pos>=0) {
					printHtml += text.substring(0, pos);

					text = text.substring(pos+1, text.length());
					pos = text.indexOf(">");
					if  (pos>0) {
						text=text.substring(pos+1,text.length());
					}
					pos = text.indexOf("<img");
				}

				printHtml +=text;

				try {
					f = new File(GeneralValues.filePost);
					if (f.exists()) {
						f.delete();
					}
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(printHtml);
					writer.flush();
					writer.close();
				} catch (IOException ioe) {
					toast(getResources().getString(R.string.msg_unable_save_file));
				}

				Uri file = Uri.parse("file://" + GeneralValues.filePost);
				Intent prints = new Intent(this, PrintDialogActivity.class);
				prints.setDataAndType(file, "text/html");
				prints.putExtra("print", "FamilyTree");
				startActivity(prints);
				break;

			// Rewrites every src='path' to just the file name and collects each original path as
			// an attachment, so src='/a/b/c.jpg' becomes src='c.jpg' while /a/b/c.jpg is attached.
			case GeneralConst.IDM_SEND:
				printHtml = "";
				toast(getResources().getString(R.string.task_runing));

				text = summary;
				String mailHtml = "";

				ArrayList <Uri> uris = new ArrayList<Uri>();

				pos = text.indexOf("src='");

				while (pos>0) {
					mailHtml += text.substring(0, pos+5);

					text = text.substring(pos+5, text.length());
					pos = text.indexOf("'");
					if  (pos>0) {
						String photo = text.substring(0,pos);
						uris.add(Uri.parse(photo));
						text=text.substring(pos,text.length());

						// A path with no separator after its first character is copied unchanged.
						sepIndex = photo.lastIndexOf(File.separator);

						if (sepIndex>0) {
							mailHtml+=photo.substring(sepIndex+1, photo.length());
						} else {
							mailHtml +=photo;
						}
					}

					pos = text.indexOf("src='");
				}
				mailHtml +=text;

				try {
					f = new File(GeneralValues.filePost);
					if (f.exists()) {
						f.delete();
					}
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(mailHtml);
					writer.flush();
					writer.close();
					// The rewritten page is attached only when it was written without error.
					uris.add(Uri.parse("file://" + GeneralValues.filePost));
				} catch (IOException ioe) {
					toast(getResources().getString(R.string.msg_unable_save_file));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");

				// Any attachment switches the intent to ACTION_SEND_MULTIPLE, since EXTRA_STREAM
				// is given a list.
				if (uris.size()>0) {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}

				// The message body carries the rewritten page rendered as styled text as well.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailHtml));

				startActivity(Intent.createChooser(intent, "Email:"));
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Opens FileBrowser to pick an .htm or .html target; the choice returns to onActivityResult
	 * under request code IDM_SAVE.
	 */
	public void ItemDialog(){
		Intent intent = new Intent();
		String[] fileExt = {GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML};

		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, fileExt);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "ringperson.html");

		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	/**
	 * Same as ItemDialog but for a .jpg target, returned under request code IDM_JPEG.
	 */
	public void JpegDialog(){
		Intent intent = new Intent();
		String[] fileExt = {GeneralConst.MASKA_JPG};

		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, fileExt);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "ringperson.jpg");

		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String fName="";

		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			fName = extras.getString(GeneralConst.EXT_FILE);

			// IDM_SAVE writes the current summary HTML, replacing any existing file; IDM_JPEG renders the
			// WebView to the chosen JPEG.
			if (requestCode==GeneralConst.IDM_SAVE) {
				toast(fName);
				File file = new File(fName);

				try {
					if (file.exists()) {
						file.delete();
					}
					FileWriter writer = new FileWriter(file);
					writer.append(summary);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + fName);
				}
			}

			if (requestCode==GeneralConst.IDM_JPEG) {
				createJPEG(fName);
			}
		}
	}

	/**
	 * Draws the WebView onto a bitmap the size of the screen and saves it as a JPEG at quality 90.
	 * Returns false on success and true when no bitmap could be made or writing failed.
	 */
	public boolean createJPEG(String fName) {
		toast(fName);

		OutputStream fOut = null;
		Canvas canvas;
		int maxX = GeneralValues.maxX;
		int maxY = GeneralValues.maxY;
		boolean failed=true;
		Boolean retry=true;
		Bitmap btmap = null;

		// shrink the bitmap height until it fits in memory
		while (retry) {
			retry=false;
			try {
				btmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				maxY -= 100;
				if (maxX < 0 || maxY < 0) {
					retry = false;
					continue;
				}
				retry = true;
			}
		}

		if (btmap!=null) {
			canvas = new Canvas(btmap);
			// Only the part of the WebView that fits the bitmap is captured.
			webView.draw(canvas);

			try {
				File file = new File(fName);
				if(file.exists()) {
					file.delete();
				}
				fOut = new FileOutputStream(file);
				btmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
				failed=false;
			} catch (Exception e) {
			}

			// Frees the bitmap's pixel memory right away, since a full-screen ARGB_8888 bitmap is
			// large.
			btmap.recycle();
		}

		return failed;
	}

	/**
	 * Passes the image path to MyFacebook, which does the upload.
	 */
	public void createFacebookIntent(String fName) {
		toast(getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FOTO, fName);
		intent.putExtra(GeneralConst.EXT_VIDEO, "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}

	/**
	 * Sends the image to Instagram when its app is installed, otherwise opens its store page.
	 */
	public void createInstagramIntent(String fName) {
		toast(getResources().getString(R.string.task_runing));

		PackageManager pm = this.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");

		if (launchIntent != null){
			Intent shareIntent = new Intent();

			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				// Instagram receives the image via a MediaStore entry created from the file, with
				// the app name and market text as title and description.
				String mediaStr = MediaStore.Images.Media.insertImage(this.getContentResolver(), fName, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaStr));
			} catch (FileNotFoundException exception) {
				exception.printStackTrace(); // TODO: handle exception
			}
			shareIntent.setType("image/*");
			startActivity(shareIntent);
		} else {
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData (Uri.parse ("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}

	/**
	 * Shares the image only with activities whose package or class name contains sPackage, or opens
	 * the store page for sPackage when that package is not installed.
	 */
	public void share(String sPackage, String fName) {
		toast(getResources().getString(R.string.task_runing));
		try {
			PackageManager pm = this.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(sPackage);

			if (launchIntent != null) {
				final PackageManager pm1 = this.getPackageManager();
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");

				List<ResolveInfo> resInfos = pm1.queryIntentActivities(
						shareIntent, 0);

				if (!resInfos.isEmpty()) {
					for (ResolveInfo resInfo : resInfos) {
						Intent intent = new Intent(
								android.content.Intent.ACTION_SEND);
						intent.setType("image/*");
						// Builds one ACTION_SEND per matching activity, each pinned to its package
						// and carrying the file, app name and market text.
						if (resInfo.activityInfo.packageName
								.toLowerCase().contains(sPackage)
								|| resInfo.activityInfo.name.toLowerCase()
								.contains(sPackage)) {
							intent.putExtra(Intent.EXTRA_SUBJECT,
									getResources()
											.getString(R.string.app_name));
							intent.putExtra(Intent.EXTRA_TEXT,
									getResources()
											.getString(R.string.app_market));
							intent.putExtra(
									android.content.Intent.EXTRA_STREAM,
									Uri.fromFile(new File(fName)));
							intent.setPackage(resInfo.activityInfo.packageName);
							targetShareIntents.add(intent);
						}
					}

					// The first match becomes the chooser's main intent and the rest are offered
					// as initial intents; with no match, remove(0) throws and the surrounding
					// catch ends the action with nothing opened.
					Intent chooserIntent = Intent.createChooser(
							targetShareIntents.remove(0), getResources()
									.getString(R.string.app_name));
					chooserIntent
							.putExtra(
									Intent.EXTRA_INITIAL_INTENTS,
									targetShareIntents
											.toArray(new Parcelable[] {}));
					this.startActivity(chooserIntent);
				}
			} else {
				Intent intent = new Intent (Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData (Uri.parse ("market://details?id=" + sPackage));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the application context so the message outlives this activity.
	 */
	public void toast(String sMsg) {
		Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
	}

}
