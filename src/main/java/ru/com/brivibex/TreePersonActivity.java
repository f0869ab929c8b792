/*
 * Shows one person's descendant branch as absolutely positioned HTML in a WebView, then exports
 * it. onCreate calls the recursive ParentsChilds, which walks the GeneralValues people lists and
 * records every box to draw through AddInfo into eight parallel static lists. onCreate then turns
 * those lists into HTML boxes and green connector lines, flipping the Y axis when typeDirectTree
 * is nonzero. The static row cursor iY2 and GeneralValues.maxX/maxY are shared state:
 * ParentsChilds must finish before the drawing loop, and createJPEG sizes its bitmap from the
 * maxX/maxY left here. Menu items print, mail, save as HTML or JPEG, or post the rendered page to
 * social apps.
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

public class TreePersonActivity extends Activity {

	private static String TAG = "FAMILYTREE";

	/**
	 * Parallel lists filled only by AddInfo: index k in every list describes one box, with aX1/aY1
	 * its position and aX2/aY2 the point its connector line runs to, or -1 for no connector.
	 */
	private static ArrayList<Integer> aMans;
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	private static ArrayList<Integer> aX1;
	private static ArrayList<Integer> aY1;
	private static ArrayList<Integer> aX2;
	private static ArrayList<Integer> aY2;
	private static String sMans;
	private static String sFather;
	private static String sMother;
	/**
	 * Vertical row cursor shared by every recursion level of ParentsChilds; each new row adds 85
	 * px, so a new row always lands below everything already placed.
	 */
	private static int iY2=40;
	/**
	 * The whole generated page; it is shown in the WebView, saved as is, and rewritten for
	 * printing and mailing.
	 */
	private static String summary;
	private static int Sex;
	private static int pos;
	private static String text;
	private static int sepIndex;
	private static String iconfile;
	private static String html;
	public static FileWriter writer;
	public static File f;
	private static WebView webView;
	private static String fotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// One temporary JPEG reused by the Twitter, Instagram and Facebook menu items.
		fotoPath = GeneralValues.mainPath +"tree.jpg";

		aMans = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aSpouse = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aX2 = new ArrayList<Integer>();
		aY2 = new ArrayList<Integer>();

		// Name of the root person; ParentsChilds searches other people's parent lists for it,
		// while the root's list index comes from GeneralValues.selectView.
		sMans =  this.getIntent().getExtras().getString(GeneralConst.EXT_MANS);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		summary = GeneralUtils.BeginHTML();

		// Reset before each build because ParentsChilds only ever raises maxY and the drawing loop
		// only raises maxX.
		GeneralValues.maxX=0;
		GeneralValues.maxY=0;
		// The first row starts at 45 px, leaving room for the title block drawn at the top in the
		// unflipped layout.
		iY2=45;
		ParentsChilds(30,2,sMans,GeneralValues.selectView);
		// With typeDirectTree set, the tree is mirrored so descendants grow upward: each Y becomes
		// maxY minus Y. For example, maxY 300 becomes 310 and a box at 45 moves to 265, and the
		// title goes below the last row.
		if (GeneralValues.typeDirectTree!=0){
			GeneralValues.maxY=GeneralValues.maxY+10;
			for (int i=0; i<aMans.size(); i++){
				aY1.set(i,GeneralValues.maxY-aY1.get(i));
				aY2.set(i,GeneralValues.maxY-aY2.get(i));
			}
			summary=summary+"<div class='blockr' style='POSITION: absolute; LEFT: 0px; TOP: "
					+String.valueOf(GeneralValues.maxY+28)+"px; WIDTH: 400px; HEIGHT: 30px'>";
			summary=summary+"<center><b>"
					+this.getResources().getString(R.string.title_branch)+"</b></center>";
			summary=summary+"</div>";
		}else{
			summary=summary+"<div class='blockr' style='POSITION: absolute; LEFT: 0px; TOP: 2px; WIDTH: 400px; HEIGHT: 30px'>";
			summary=summary+"<center><b>"
					+this.getResources().getString(R.string.title_branch)+"</b></center>";
			summary=summary+"</div>";
		}
		// For each recorded box, draws the person via DrawHMen and, only when a connector end
		// point exists (positive aX2 and aY2), a vertical green line plus a 10 px horizontal stub
		// into the box.
		for (int i=0; i<aMans.size(); i++){
			Sex=this.SexPerson(aMans.get(i));
			summary=summary+GeneralUtils.DrawHMen(aMans.get(i),aX1.get(i),aY1.get(i),
					GeneralValues.listMans.get(aMans.get(i)),
					GeneralValues.listBirth.get(aMans.get(i)),
					GeneralValues.listDeath.get(aMans.get(i)),Sex);

			if (GeneralValues.typeDirectTree!=0){
				// After the flip the parent point lies below the box, so the vertical line starts
				// 40 px under the box top and spans aY2-aY1-12 px.
				if (aX2.get(i)>0 && aY2.get(i)>0){
					summary=summary+"<table bordercolor="+"#008000"+" style='POSITION: absolute; LEFT: "
							+String.valueOf(aX2.get(i)-10)+"px; TOP: "
							+String.valueOf(aY1.get(i)+40)+"px; "
							+"BORDER-TOP: 0pt solid; "
							+"BORDER-BOTTOM: 0pt solid; "
							+"BORDER-RIGHT: 0pt solid; "
							+"BORDER-LEFT: 2pt solid; "
							+"WIDTH: 0px; "
							+"HEIGHT: "+String.valueOf(aY2.get(i)-aY1.get(i)-12)+"px'><tr><td></td></tr></table>";
					summary=summary+"<table bordercolor="+"#008000"+" style='POSITION: absolute; LEFT: "
							+String.valueOf(aX2.get(i)-10)+"px; TOP: "
							+String.valueOf(aY1.get(i)+40)+"px; "
							+"BORDER-TOP: 2pt solid; "
							+"BORDER-BOTTOM: 0pt solid; "
							+"BORDER-RIGHT: 0pt solid; "
							+"BORDER-LEFT: 0pt solid; "
							+"WIDTH: 10px; HEIGHT: 0px'><tr><td></td></tr></table>";
				}
			}else{
				// Unflipped, the line starts 43 px under the parent point and runs down to the
				// box. For example, a parent point at 45 and a child at 130 give a height of
				// 130-45-3 = 82 px.
				if (aX2.get(i)>0 && aY2.get(i)>0){
					summary=summary+"<table bordercolor="+"#008000"+" style='POSITION: absolute; LEFT: "
							+String.valueOf(aX2.get(i)-10)+"px; TOP: "
							+String.valueOf(aY2.get(i)+43)+"px; "
							+"BORDER-TOP: 0pt solid; "
							+"BORDER-BOTTOM: 0pt solid; "
							+"BORDER-RIGHT: 0pt solid; "
							+"BORDER-LEFT: 2pt solid; "
							+"WIDTH: 0px; "
							+"HEIGHT: "+String.valueOf(aY1.get(i)-aY2.get(i)-3)+"px'><tr><td></td></tr></table>";
					summary=summary+"<table bordercolor="+"#008000"+" style='POSITION: absolute; LEFT: "
							+String.valueOf(aX2.get(i)-10)+"px; TOP: "
							+String.valueOf(aY1.get(i)+40)+"px; "
							+"BORDER-TOP: 2pt solid; "
							+"BORDER-BOTTOM: 0pt solid; "
							+"BORDER-RIGHT: 0pt solid; "
							+"BORDER-LEFT: 0pt solid; "
							+"WIDTH: 10px; HEIGHT: 0px'><tr><td></td></tr></table>";
				}
			}
			// maxX grows by adding aX1 whenever a box lies right of the current value; createJPEG
			// uses the result as the bitmap width.
			if (aX1.get(i) > GeneralValues.maxX){
				GeneralValues.maxX=GeneralValues.maxX+aX1.get(i);
			}
		}
		// An empty table 100 px below the last row extends the page so the last boxes are not cut
		// off.
		summary=summary+"<table border=0 style='POSITION: absolute; LEFT: 0px;"
				+" TOP: "+String.valueOf(iY2+100)+"px; "
				+"WIDTH: 0px; HEIGHT: 0px'>";
		summary=summary+"<tr><td></td></tr></table>";
		summary=summary+"</body></html>";
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		// Extra right margin for the JPEG width, applied after the page is loaded.
		GeneralValues.maxX=GeneralValues.maxX+100;
	}

	/**
	 * Records person i in column iX on the current row, with a connector back to (iX, iY). For
	 * each child found, it records the co-parent on that row 190 px to the right and recurses for
	 * the child 23 px further in. sJubli is i's name, searched with GeneralUtils.parentPerson in
	 * each person's father or mother list, chosen by i's gender. Spouses listed for i who share no
	 * child are drawn afterwards.
	 */
	public void ParentsChilds(int iX, int iY, String sJubli, int i){
		// listSpouse holds a ':'-separated list of names; each is normalized by newRzdChar and cut
		// at '±', giving spouse candidates that the child loop strikes off as it meets them as
		// co-parents.
		String pSpouses = GeneralValues.listSpouse.get(i);
		ArrayList<String> aSpouses = new ArrayList<String>();
		int m =0;
		int nSpouse = -1;
		// spouse drawn for the previous child, not repeated
		int nPrev = -1;
		boolean blnRun=false;
		int idx;
		if (pSpouses.trim().length()>0){
			String[] vSpouses = pSpouses.split(":");
			for (m = 0; m < vSpouses.length; m++) {
				vSpouses[m] = GeneralUtils.newRzdChar(vSpouses[m]);
				idx = vSpouses[m].indexOf("±");
				if (!(idx==-1)){
					vSpouses[m] = vSpouses[m].substring(0,idx);
				}
				aSpouses.add(vSpouses[m]);
			}
		}
		// Box for i on the current row; iY is the connector target handed down by the caller.
		this.AddInfo(i,-1,-1,-1,iX,iY2,iX,iY);
		// vertical position of the line leading to the children
		int nLineY=iY2+35;
		// Scans every person m; only people whose parent list contains sJubli are treated as
		// children of i.
		for(m = 0; m < GeneralValues.listMans.size(); m++){
			if (GeneralValues.listGender.get(i).equalsIgnoreCase(this.getResources().getString(R.string.gender_male))){
				sFather = GeneralValues.listFather.get(m);
				if (GeneralUtils.parentPerson(sJubli,sFather)>-1){
					sMother = GeneralValues.listMother.get(m);

					String[] vCoParents = sMother.split("\\:");
					// Only the first usable co-parent of the child is taken (break). If it equals
					// nPrev, the one drawn for the previous child, it is skipped, so consecutive
					// children of the same couple share one spouse box. An unknown name gives -1,
					// which equals the initial nPrev, so it is skipped too.
					for(idx = 0; idx < vCoParents.length; idx++){
						nSpouse = iRetrMother(vCoParents[idx]);

						if (nSpouse == nPrev) {
							continue;
						}
						// Strikes the co-parent off the spouse candidates so it is not drawn again
						// as a spouse without children.
						for(int j = 0; j < aSpouses.size(); j++){
							if (vCoParents[idx].trim().equalsIgnoreCase(aSpouses.get(j))){
								aSpouses.remove(j);
							}
						}
						// From the second child on, a new row repeats i's box without a connector
						// before the next co-parent is drawn.
						if (blnRun){
							iY2=iY2+85;
							nLineY=iY2+35;
							this.AddInfo(i,-1,i,-1,iX,iY2,-1,-1);
						}
						if (nSpouse>-1){
							this.AddInfo(nSpouse,
									-1,
									i,
									-1,
									iX+190,
									iY2,
									iX,iY);
						}
						nPrev=nSpouse;
						break;
					}
					// The child's subtree starts one row down; because the recursion advances the
					// shared iY2, the next child of i lands below that whole subtree.
					iY2=iY2+85;
					ParentsChilds(iX+23,nLineY-7,
							GeneralValues.listMans.get(m), m);
					blnRun=true;
				}
			}
			// Same walk for a female i, matching her name in the mother lists and taking
			// co-parents from the father lists.
			if (GeneralValues.listGender.get(i).equalsIgnoreCase(this.getResources().getString(R.string.gender_female))) {
				sMother = GeneralValues.listMother.get(m);
				if (GeneralUtils.parentPerson(sJubli,sMother)>-1) {
					sFather = GeneralValues.listFather.get(m);

					String[] vCoParents = sFather.split("\\:");
					for (idx = 0; idx < vCoParents.length; idx++) {
						nSpouse = iRetrFather(vCoParents[idx]);
						if (nSpouse == nPrev) {
							continue;
						}
						for (int j = 0; j < aSpouses.size(); j++) {
							if (vCoParents[idx].trim().equalsIgnoreCase(aSpouses.get(j))) {
								aSpouses.remove(j);
							}
						}
						if (blnRun) {
							iY2 = iY2 + 85;
							nLineY = iY2 + 35;
							this.AddInfo(i,-1,i,-1,iX,iY2,-1,-1);
						}
						if (nSpouse > -1) {
							this.AddInfo(
									nSpouse,
									-1,
									i,
									-1,
									iX + 190,
									iY2,
									iX, iY);
						}
						nPrev = nSpouse;
						break;
					}
					iY2 = iY2 + 85;
					this.ParentsChilds(iX + 23,
							nLineY-7,
							GeneralValues.listMans.get(m), m);
					blnRun = true;
				}
			}
		}
		// Spouses left in aSpouses share no child with i; each gets a spouse box beside i, on a new
		// row repeating i once any child or spouse has been drawn.
		for(m = 0; m < aSpouses.size(); m++){
			if (aSpouses.get(m).trim().length()>0){
				// SexPerson picks which lookup to use; both iRetr methods search listMans by name
				// and give -1 for no match, as does an unrecognized gender.
				Sex=this.SexPerson(i);
				if (blnRun){
					iY2=iY2+85;
					this.AddInfo(i,-1,-1,i,iX,iY2,-1,-1);
				}
				if (Sex==0){
					Sex=1;
					nSpouse = iRetrMother(aSpouses.get(m));
				}else if (Sex==1){
					Sex=0;
					nSpouse = iRetrFather(aSpouses.get(m));
				}else{
					nSpouse = -1;
				}
				if (nSpouse>-1){
					text=GeneralUtils.DateName(GeneralValues.listBirth.get(nSpouse),
							GeneralValues.listDeath.get(nSpouse));
				}else{
					text="";
				}
				if (nSpouse>-1){
					this.AddInfo(nSpouse,-1,-1,i,
							iX+190,iY2,iX,iY);
					blnRun=true;
				}
			}
		}

		// maxY keeps the deepest row reached; onCreate uses it for the flip and createJPEG for the
		// bitmap height.
		if (GeneralValues.maxY<iY2){
			GeneralValues.maxY=iY2;
		}
		aSpouses.clear();
	}

	/**
	 * Appends one entry to all eight lists at once, which keeps them the same length; the
	 * parameter iY2 shadows the static cursor.
	 */
	protected void AddInfo(int iMans,int iFather,int iMother,int iSpouse,
						   int iX1,int iY1,int iX2,int iY2){
		aMans.add(iMans);
		aFather.add(iFather);
		aMother.add(iMother);
		aSpouse.add(iSpouse);
		aX1.add(iX1);
		aY1.add(iY1);
		aX2.add(iX2);
		aY2.add(iY2);
	}

	/**
	 * Returns 0 for male, 1 for female and -1 otherwise, comparing case-insensitively with the
	 * localized gender strings.
	 */
	public int SexPerson(int i){
		int sex=-1;
		if (GeneralValues.listGender.get(i).equalsIgnoreCase(this.getResources().getString(R.string.gender_male))){
			sex=0;
		}else if (GeneralValues.listGender.get(i).equalsIgnoreCase(this.getResources().getString(R.string.gender_female))){
			sex=1;
		}else{
			sex=-1;
		}
		return(sex);
	}

	/**
	 * Linear search for the first case-insensitive name match. A blank name gives -1, and the
	 * comparison uses name untrimmed.
	 */
	public int iRetrFather(String name) {
		int i=-1;
		if (name.trim().length()>0){
			for (int j = 0; j < GeneralValues.listMans.size(); j++) {
				if (GeneralValues.listMans.get(j).equalsIgnoreCase(name)){
					i=j;
					break;
				}
			}
		}
		return(i);
	}

	/**
	 * Same name search as iRetrFather.
	 */
	public int iRetrMother(String name) {
		int i=-1;
		if (name.trim().length()>0){
			for (int j = 0; j < GeneralValues.listMans.size(); j++) {
				if (GeneralValues.listMans.get(j).equalsIgnoreCase(name)){
					i=j;
					break;
				}
			}
		}
		return(i);
	}

	/**
	 * IDs IDM_SAVE and IDM_JPEG are also the request codes that onActivityResult switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, GeneralConst.IDM_EXIT, 0,
				this.getResources().getString(R.string.menu_back))
				.setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, 0,
				this.getResources().getString(R.string.menu_save))
				.setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, 0,
				this.getResources().getString(R.string.menu_face))
				.setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, 0,
				this.getResources().getString(R.string.menu_inst))
				.setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, 0,
				this.getResources().getString(R.string.menu_twit))
				.setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, 0,
				this.getResources().getString(R.string.menu_jpeg))
				.setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, 0,
				this.getResources().getString(R.string.menu_send))
				.setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, 0,
				this.getResources().getString(R.string.menu_prin))
				.setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case GeneralConst.IDM_PRIN:
				toast(this.getResources().getString(R.string.task_runing));
				html = "";
				text=summary;
				// Cuts each image tag out of the page from "<img" up to and including the following
				// ">". For example, "ab <img src='x'>cd" becomes "ab cd".
				pos=text.indexOf("<img");
				while(pos >= 0){
					html = html+text.substring(0, pos);
					text = text.substring(pos+1, text.length());
					pos=text.indexOf(">");
					if (pos>0){
						text = text.substring(pos + 1, text.length());
					}
					pos=text.indexOf("<img");
				}
				html = html+text;

				try {
					// The output file is deleted and rewritten; if writing fails, only a toast is
					// shown and the print activity is still started on filePost.
					f = new File(GeneralValues.filePost);
					if (f.exists()) f.delete();
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(html);
					writer.flush();
					writer.close();
				} catch (IOException e) {
					toast(this.getResources().getString(R.string.msg_unable_save_file));
				}

				Uri printUri = Uri.parse("file://" + GeneralValues.filePost);
				Intent printIntent = new Intent(this, PrintDialogActivity.class);
				printIntent.setDataAndType(printUri, "text/html");
				printIntent.putExtra("print", "FamilyTree");

				this.startActivity(printIntent);
				break;
			case GeneralConst.IDM_SEND:
				toast(this.getResources().getString(R.string.task_runing));
				html = "";
				text=summary;
				ArrayList<Uri> uris = new ArrayList<Uri>();
				// Rewrites each src='path' to the bare file name and collects the full paths as
				// attachments. For example, src='/a/b/c.png' becomes src='c.png', with /a/b/c.png
				// attached.
				pos=text.indexOf("src='");
				while(pos > 0){
					html = html+text.substring(0, pos+5);
					text = text.substring(pos+5, text.length());
					pos=text.indexOf("'");
					if (pos>0){
						iconfile=text.substring(0, pos );
						uris.add(Uri.parse(iconfile));
						text = text.substring(pos, text.length());
						sepIndex=iconfile.lastIndexOf(File.separator);
						if (sepIndex>0){
							html = html+iconfile.substring(sepIndex+1, iconfile.length());
						}else{
							html = html+iconfile;
						}
					}
					pos=text.indexOf("src='");
				}
				html = html+text;

				try {
					f = new File(GeneralValues.filePost);
					if (f.exists()) f.delete();
					writer = new FileWriter(new File(GeneralValues.filePost));
					writer.append(html);
					writer.flush();
					writer.close();
					// The rewritten page itself is attached only when it was written successfully.
					uris.add(Uri.parse("file://" + GeneralValues.filePost));
				} catch (IOException e) {
					toast(this.getResources().getString(R.string.msg_unable_save_file));
				}

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
				// With any attachment, the action becomes SEND_MULTIPLE so the EXTRA_STREAM list
				// is honoured.
				if(uris.size() > 0) {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}
				// The mail body is the rewritten HTML converted to styled text.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
				startActivity(Intent.createChooser(intent, "Email:"));
				break;
			case GeneralConst.IDM_JPEG:
				JpegDialog();
				break;
			case GeneralConst.IDM_TWIT:
				// createJPEG's failure flag is ignored; the share starts with whatever file is at
				// fotoPath.
				createJPEG(fotoPath);
				share("com.twitter.android", fotoPath);
				break;
			case GeneralConst.IDM_INST:
				createJPEG(fotoPath);
				createInstagramIntent(fotoPath);
				break;
			case GeneralConst.IDM_FACE:
				createJPEG(fotoPath);
				createFacebookIntent(fotoPath);
				break;
			case GeneralConst.IDM_SAVE:
				ItemDialog();
				break;
			case GeneralConst.IDM_EXIT:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens FileBrowser in mode 2 with the htm/html mask, the start folder and a default name; the
	 * chosen path returns to onActivityResult under request code IDM_SAVE.
	 */
	public void ItemDialog() {
		String[] mask = { GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML };
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, mask);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "branchperson.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	public void JpegDialog() {
		String[] mask = { GeneralConst.MASKA_JPG };
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, mask);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "branchperson.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			// FileBrowser returns the chosen path in the "file" extra.
			final String path = data.getExtras().getString(GeneralConst.EXT_FILE);
			switch (requestCode) {
				case GeneralConst.IDM_JPEG:
					createJPEG(path);
					break;
				case GeneralConst.IDM_SAVE:
					toast(path);
					File file = new File(path);
					try {
						if (file.exists()) file.delete();
						FileWriter fileWriter = new FileWriter(file);
						// Saves the page exactly as displayed, with the original image paths.
						fileWriter.append(summary);
						fileWriter.flush();
						fileWriter.close();
					} catch (Exception ioe) {
						toast(this.getResources().getString(R.string.msg_unable_save_file)+path);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Renders the WebView into a JPEG at path, sized from maxX by maxY. It returns true when
	 * nothing was written and false on success.
	 */
	public boolean createJPEG(String path) {
		WebView view = webView;
		toast(path);

		int width= GeneralValues.maxX;
		int height = GeneralValues.maxY;
		boolean err = true;
		Boolean retry = true;

		// shrink the height until the bitmap fits in memory
		while(retry){
			retry=false;
			Bitmap b = null;
			try{
				b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// Each failed allocation drops the height by 100 px and retries, e.g. 1200, then
				// 1100; once it turns negative the loop stops with err still true.
				height=height-100;
				if (width<0 || height<0) {
					retry=false;
				}else{
					retry=true;
				}
			}
			if (b != null) {
				Canvas c = new Canvas(b);
				// Draws the view as rendered into the bitmap, then compresses it to JPEG at
				// quality 90.
				view.draw(c);
				try {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fout = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
					fout.flush();
					fout.close();
					err = false;
				} catch (Exception ioe) { }
				b.recycle();
			}
		}
		return err;
	}

	/**
	 * Hands the image path to MyFacebook under "foto", with an empty "video".
	 */
	public void createFacebookIntent(String path) {
		toast(this.getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FOTO, path);
		intent.putExtra(GeneralConst.EXT_VIDEO, "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}

	public void createInstagramIntent(String path){
		toast(this.getResources().getString(R.string.task_runing));
		final String _INST = "com.instagram.android";
		PackageManager pm = getPackageManager();
		// A launch intent exists only if Instagram is installed; otherwise its store page is
		// opened.
		Intent app = pm.getLaunchIntentForPackage(_INST);
		if (app != null) {
			Intent inst_intent = new Intent();
			inst_intent.setAction(Intent.ACTION_SEND);
			inst_intent.setPackage(_INST);
			try{
				// The image is inserted into MediaStore with the app name as title and app_market
				// as description, and the returned content URI is sent. If the file is missing,
				// the exception is printed and the intent is sent without a stream.
				inst_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
						MediaStore.Images.Media.insertImage(this.getContentResolver(), path,
								getResources().getString(R.string.app_name),
								getResources().getString(R.string.app_market))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			inst_intent.setType("image/*");
			startActivity(inst_intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id="+_INST));
			startActivity(intent);
		}
	}

	/**
	 * If packageName is installed, it builds one image share intent for each ACTION_SEND activity
	 * whose package or activity name contains packageName. Otherwise it opens the store page. Any
	 * exception is swallowed.
	 */
	public void share(String packageName, String path) {
		toast(this.getResources().getString(R.string.task_runing));
		try{
			PackageManager pManager = this.getPackageManager();
			Intent pkgAppsIntent = pManager.getLaunchIntentForPackage(packageName);
			if (pkgAppsIntent != null) {
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				List<ResolveInfo> resInfos = pManager.queryIntentActivities(shareIntent,0);
				if (!resInfos.isEmpty()) {
					for (ResolveInfo resInfo : resInfos) {
						Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
						targetShareIntent.setType("image/*");
						String activityPackage = resInfo.activityInfo.packageName;
						String activityName = resInfo.activityInfo.name;
						// Installed names are lowercased but packageName is compared as given.
						if (activityPackage.toLowerCase().contains(packageName)
								|| activityName.toLowerCase().contains(packageName)) {
							targetShareIntent.putExtra(Intent.EXTRA_SUBJECT,
									this.getResources().getString(R.string.app_name));
							targetShareIntent.putExtra(Intent.EXTRA_TEXT,
									this.getResources().getString(R.string.app_market));
							targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
							targetShareIntent.setPackage(activityPackage);
							targetShareIntents.add(targetShareIntent);
						}
					}
					// The first matching intent becomes the chooser's target and the rest are
					// offered as initial intents. With no match, remove(0) throws and the catch
					// below swallows it, so nothing opens.
					Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
							this.getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents.toArray(new Parcelable[] {}));
					this.startActivity(chooserIntent);
				}
			}  else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id="+packageName));
				startActivity(intent);
			}
		} catch (Exception e) { }
	}

	/**
	 * Uses the application context so the toast is not tied to this activity's window.
	 */
	public void toast(String str) {
		Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

}
