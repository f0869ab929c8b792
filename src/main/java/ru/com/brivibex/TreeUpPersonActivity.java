/*
 * Lays out one person and everyone descended from them as absolutely positioned HTML boxes and
 * connector lines, shows the page in a WebView, and offers saving, printing, mailing and sharing
 * of it. ParentsChilds walks the shared GeneralValues person lists recursively from the root. It
 * places each child's other parent beside the parent and each child one row lower, and records
 * every placement through AddInfo into parallel static lists. onCreate runs that walk first, then
 * shifts or flips the collected coordinates and turns each entry into markup in summary. The menu
 * handlers reuse summary and the WebView, and createJPEG depends on GeneralValues.maxX/maxY being
 * set by onCreate.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeUpPersonActivity extends Activity {
	/**
	 * Static so createJPEG draws whatever page this activity last loaded; it is set in onCreate
	 * before any menu can be used.
	 */
	private static WebView webView;
	/**
	 * Scratch strings: the print and mail handlers rebuild html and rest while scanning summary,
	 * and rest also receives the date text of extra spouses.
	 */
	private static String rest;
	private static String html;
	/**
	 * Scratch index reused by the spouse-list parsing and by the tag-scanning loops in the menu
	 * handlers.
	 */
	private static int markerPos;
	/**
	 * The whole HTML page, built once in onCreate and reused unchanged by save, print and mail.
	 */
	private static String summary;
	private static String sMans, sFather, sMother;
	private static int Sex;
	/**
	 * Temporary JPEG under GeneralValues.mainPath that the Facebook, Instagram and Twitter actions
	 * render into before sharing.
	 */
	private static String fotoPath;
	/**
	 * Bounds of the laid-out coordinates, widened by ParentsChilds; minX later becomes the shift
	 * applied to every x.
	 */
	private static int maxX, maxY;
	private static int minX, minY;
	/**
	 * Parallel lists: entry n holds a person index, three link fields, the box position (aX1, aY1)
	 * and the anchor point (aX2, aY2) its connector starts from. Each AddInfo call appends to all
	 * of them, so they always have the same length.
	 */
	private static ArrayList<Integer> aMans, aFather, aMother, aSpouse;
	private static ArrayList<Integer> aX1, aY1, aX2, aY2;

	/**
	 * Expects an extras Bundle with a "mans" string naming the root; runs the layout, normalizes
	 * the coordinates, then emits one box per entry plus its connectors.
	 */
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

		sMans = getIntent().getExtras().getString(GeneralConst.EXT_MANS);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		summary = GeneralUtils.BeginHTML();
		// The root box goes at x=30, y=2 and becomes entry 0; GeneralValues.selectView is passed
		// as its index in the person lists. The bounds start afresh for each page.
		maxX = 0;
		maxY = 0;
		minX = 0;
		ParentsChilds(30, 2, 0, 0, sMans, GeneralValues.selectView, true);
		// Adds a 10 px margin below the lowest row and left of the leftmost x before normalizing.
		maxY = maxY + 10;
		minX = minX - 10;
		for (int n = 0; n < aMans.size(); n++) {
			// A non-zero typeDirectTree flips the tree vertically so descendants sit above their
			// parents; e.g. with maxY 102 a child row at y 92 moves to 10 and the root at 2 moves
			// to 100.
			if (GeneralValues.typeDirectTree != 0) {
				aY1.set(n, maxY - aY1.get(n));
				aY2.set(n, maxY - aY2.get(n));
			}
			// Subtracting minX shifts every x right, so negative positions from left-side
			// placement become positive.
			aX1.set(n, aX1.get(n) - minX);
			aX2.set(n, aX2.get(n) - minX);
		}
		// Page size used by createJPEG; the width spans from the shifted minX to maxX.
		GeneralValues.maxX = (-minX + maxX);
		GeneralValues.maxY = maxY;
		for (int n = 0; n < aMans.size(); n++) {
			// SexPerson gives 0, 1 or -1, which is passed on to DrawHMen.
			Sex = SexPerson(aMans.get(n));
			summary += GeneralUtils.DrawHMen(aMans.get(n), aX1.get(n),
					aY1.get(n), GeneralValues.listMans.get(aMans.get(n)),
					GeneralValues.listBirth.get(aMans.get(n)),
					GeneralValues.listDeath.get(aMans.get(n)), Sex);
			// Entry 0 is the root and gets no connector. Entries with no father, mother or spouse
			// link are children and get an elbow line from the parent row; the others are spouses
			// and get a horizontal line from the box beside them.
			if (GeneralValues.typeDirectTree == 0) {
				if (n != 0) {
					if ((aFather.get(n) <= -1) && (aMother.get(n) <= -1)
							&& (aSpouse.get(n) <= -1)) {
						// Falling elbow: the parent at y 2 and the child at y 92 give a vertical
						// from 72 with height ((92-2)-70)/2 = 10, a horizontal at 82, and a final
						// 10 px drop from 82 to the child.
						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "
								+ (aX2.get(n) + 90)
								+ "px; TOP: "
								+ (aY2.get(n) + 70)
								+ "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: "
								+ ((aY1.get(n) - aY2.get(n)) - 70)
								/ 2
								+ "px'><tr><td></td></tr></table>";
						// Horizontal run between the anchor's x and the child's x, drawn from
						// whichever is smaller; equal x needs no run.
						if (aX2.get(n) > aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(n) + 90)
									+ "px;TOP:"
									+ (aY1.get(n) - 10)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX2.get(n) - aX1.get(n)) + 1)
									+ "px'><tr><td></td></tr></table>";
						} else if (aX2.get(n) < aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(n) + 90)
									+ "px;TOP:"
									+ (aY1.get(n) - 10)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX1.get(n) - aX2.get(n)) + 1)
									+ "px'><tr><td></td></tr></table>";
						}
						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "
								+ (aX1.get(n) + 90)
								+ "px; TOP: "
								+ (aY1.get(n) - 10)
								+ "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: 10px'><tr><td></td></tr></table>";
					} else {
						// Spouse link: a horizontal line at y+35, from the right edge of the left
						// box (x+190) to the left x of the right one; e.g. boxes at x 30 and 250
						// give a line from 220, 30 px wide.
						if (aX2.get(n) > aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(n) + 190) + "px;TOP:"
									+ (aY2.get(n) + 35)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX2.get(n) - aX1.get(n)) - 190)
									+ "px'><tr><td></td></tr></table>";
						} else if (aX2.get(n) < aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(n) + 190) + "px;TOP:"
									+ (aY2.get(n) + 35)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX1.get(n) - aX2.get(n)) - 190)
									+ "px'><tr><td></td></tr></table>";
						}
					}
				}
			} else {
				// Flipped layout: parents now lie below their children, so the elbow rises from
				// the anchor instead of falling.
				if (n != 0) {
					if ((aFather.get(n) <= -1) && (aMother.get(n) <= -1)
							&& (aSpouse.get(n) <= -1)) {
						// Rising elbow: the anchor at y 100 and the child at 10 give height
						// (90-61)/2 = 14, so the line spans 86 to 100, the horizontal is at 91,
						// and the last 10 px span 81 to 91.
						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "
								+ (aX2.get(n) + 90)
								+ "px; TOP: "
								+ (aY2.get(n) - ((aY2.get(n) - aY1.get(n)) - 61) / 2)
								+ "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: "
								+ ((aY2.get(n) - aY1.get(n)) - 61) / 2
								+ "px'><tr><td></td></tr></table>";
						if (aX2.get(n) > aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(n) + 90)
									+ "px;TOP:"
									+ (aY1.get(n) + 81)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX2.get(n) - aX1.get(n)) + 2)
									+ "px'><tr><td></td></tr></table>";
						} else if (aX2.get(n) < aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(n) + 90)
									+ "px;TOP:"
									+ (aY1.get(n) + 81)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX1.get(n) - aX2.get(n)) + 2)
									+ "px'><tr><td></td></tr></table>";
						}
						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "
								+ (aX1.get(n) + 90)
								+ "px; TOP: "
								+ (aY1.get(n) + 71)
								+ "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: 10px'><tr><td></td></tr></table>";
					} else {
						// Same spouse line for the flipped layout, with a 191 px offset.
						if (aX2.get(n) > aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX1.get(n) + 191) + "px;TOP:"
									+ (aY2.get(n) + 35)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX2.get(n) - aX1.get(n)) - 191)
									+ "px'><tr><td></td></tr></table>";
						} else if (aX2.get(n) < aX1.get(n)) {
							summary += "<table style='POSITION:absolute;LEFT:"
									+ (aX2.get(n) + 191) + "px;TOP:"
									+ (aY2.get(n) + 35)
									+ "px;BORDER-TOP:2pt solid;WIDTH:"
									+ ((aX1.get(n) - aX2.get(n)) - 191)
									+ "px'><tr><td></td></tr></table>";
						}
					}
				}
			}
		}
		// Empty table one margin below the lowest row so the page extends past the last box.
		summary += "<table border=0 style='POSITION: absolute; LEFT: 0px; TOP: "
				+ (maxY + 10) + "px; WIDTH: 0px; HEIGHT: 0px'>";
		summary += "<tr><td></td></tr></table>";
		summary += "</body></html>";
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}

	/**
	 * Places root (index rootIdx) at (x, y) with its connector anchored at (xRootPr, yRootPr). For
	 * every person whose father (male root) or mother (female root) matches root, it places the
	 * child's other parent beside root when that parent is new, then recurses for the child one
	 * row down. rgt is the side to grow towards. Returns the x of the last box placed, so the
	 * caller can set the next sibling 220 px beyond it.
	 */
	public int ParentsChilds(int x, int y, int xRootPr, int yRootPr,
			String root, int rootIdx, boolean rgt) {

		// The parity of styleChild picks the side for the next other parent: even goes right and
		// odd goes left, so a right-growing call alternates right, left, right.
		int styleChild = rgt ? 0 : -1;

		// Names from the root's colon-separated spouse field, with any text from the "±" marker
		// onward cut off. Names matched to a child's other parent are removed, and the remaining
		// ones are drawn afterwards as spouses without children.
		ArrayList<String> lSpouse = new ArrayList<String>();
		String sSpouse = GeneralValues.listSpouse.get(rootIdx);
		if (sSpouse.trim().length() > 0) {
			String[] coSpouse = sSpouse.split("\\:");
			for (int i = 0; i < coSpouse.length; i++) {
				coSpouse[i] = GeneralUtils.newRzdChar(coSpouse[i]);
				markerPos = coSpouse[i].indexOf("±");
				if (markerPos != -1) {
					coSpouse[i] = coSpouse[i].substring(0, markerPos);
				}
				lSpouse.add(coSpouse[i]);
			}
		}
		// The root is recorded before its spouses and children, so a caller's entry always
		// precedes its subtree.
		AddInfo(rootIdx, -1, -1, -1, x, y, xRootPr, yRootPr);
		// lastX tracks the last x used by this row or subtree; leftX and rightX are the outermost
		// spouse boxes on each side and serve as anchors for the next spouse.
		int lastX = x;
		int spouseX = x;
		int leftX = x;
		int rightX = x;
		int childY = y;
		// index of the last other parent placed beside the root
		int spouseIdx = -1;
		// Number of spouse slots used on each side of the root.
		int left = 0;
		int right = 0;
		// When calculated is false, the next child goes directly under the spouse just placed;
		// after one child, later siblings step 220 px past the returned x.
		boolean calculated = false;
		boolean first = true;
		// Scans the whole person list, so children come out in list order and each match triggers
		// a recursive layout.
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			if (GeneralValues.listGender.get(rootIdx).equalsIgnoreCase(
					getResources().getString(R.string.gender_male))) {
				sFather = GeneralValues.listFather.get(i);
				// A result above -1 from parentPerson counts as root matching this person's father
				// field.
				if (GeneralUtils.parentPerson(root, sFather) > -1) {
					sMother = GeneralValues.listMother.get(i);
					// Only the first listed mother that differs from the last placed spouse is
					// placed; the labelled break ends the scan there.
					wrk: for (String parentName : sMother.split("\\:")) {
						int tmpMother = iRetrMother(parentName);
						if ((tmpMother > -1) && (tmpMother != spouseIdx)) {
							spouseIdx = tmpMother;
							for (int j = 0; j < lSpouse.size(); j++) {
								if (parentName.trim().equalsIgnoreCase(lSpouse.get(j))) {
									lSpouse.remove(j);
								}
							}
							// Takes the next slot on the preferred side. If the slot one further
							// on that row is taken, it switches sides and searches outward until
							// the position one row down is free. E.g. x 30 with right 1 gives 250,
							// checked via 470.
							if ((styleChild & 1) == 0) {
								right++;
								spouseX = x + (right * 220);
								if (EmptyXY(spouseX + 220, y)) {
									rgt = true;
								} else {
									right--;
									rgt = false;
									boolean free = false;
									while (!free) {
										left++;
										spouseX = x - (left * 220);
										free = EmptyXY(spouseX, y + 90);
									}
								}
							} else {
								left++;
								spouseX = x - (left * 220);
								if (EmptyXY(spouseX - 220, y)) {
									rgt = false;
								} else {
									left--;
									rgt = true;
									boolean free = false;
									while (!free) {
										right++;
										spouseX = x + (right * 220);
										free = EmptyXY(spouseX, y + 90);
									}
								}
							}
							styleChild++;
							if (rgt) {
								AddInfo(tmpMother, rootIdx, -1, -1, spouseX, y,
										rightX, y);
								lastX = spouseX;
								rightX = lastX;
							} else {
								AddInfo(tmpMother, rootIdx, -1, -1, spouseX, y,
										leftX, y);
								lastX = spouseX;
								leftX = lastX;
							}
							calculated = false;
							break wrk;
						}
					}
					// All children of this root share one row 90 px below it; childY is advanced only
					// for the first child found.
					if (first) {
						childY = childY + 90;
						first = false;
					}
					if (calculated) {
						lastX = rgt ? lastX + 220 : lastX - 220;
					} else {
						calculated = true;
					}
					// The child's connector anchors on the spouse's x and the root's row, and the
					// returned x becomes the reference for the next sibling.
					lastX = ParentsChilds(lastX, childY, spouseX, y,
							GeneralValues.listMans.get(i), i, rgt);
				}
			}

			// Mirror of the branch above for a female root: fathers are matched instead of
			// mothers, and a father unknown or equal to the last placed spouse is skipped with
			// continue instead of ending the scan.
			if (GeneralValues.listGender.get(rootIdx).equalsIgnoreCase(
					getResources().getString(R.string.gender_female))) {
				sMother = GeneralValues.listMother.get(i);
				if (GeneralUtils.parentPerson(root, sMother) > -1) {
					sFather = GeneralValues.listFather.get(i);
					wrk: for (String parentName : sFather.split("\\:")) {
						int tmpFather = iRetrFather(parentName);
						if ((tmpFather <= -1) || (tmpFather == spouseIdx)) {
							continue wrk;
						}
						spouseIdx = tmpFather;
						for (int j = 0; j < lSpouse.size(); j++) {
							if (parentName.trim().equalsIgnoreCase(lSpouse.get(j))) {
								lSpouse.remove(j);
							}
						}
						if ((styleChild & 1) == 0) {
							right++;
							spouseX = x + (right * 220);
							if (EmptyXY(spouseX + 220, y)) {
								rgt = true;
							} else {
								right--;
								rgt = false;
								boolean free = false;
								while (!free) {
									left++;
									spouseX = x - (left * 220);
									free = EmptyXY(spouseX, y + 90);
								}
							}
						} else {
							left++;
							spouseX = x - (left * 220);
							if (EmptyXY(spouseX - 220, y)) {
								rgt = false;
							} else {
								left--;
								rgt = true;
								boolean free = false;
								while (!free) {
									right++;
									spouseX = x + (right * 220);
									free = EmptyXY(spouseX, y + 90);
								}
							}
						}
						styleChild++;
						if (rgt) {
							AddInfo(tmpFather, rootIdx, -1, -1, spouseX, y, rightX,
									y);
							lastX = spouseX;
							rightX = lastX;
						} else {
							AddInfo(tmpFather, rootIdx, -1, -1, spouseX, y, leftX,
									y);
							lastX = spouseX;
							leftX = lastX;
						}
						calculated = false;
						break wrk;
					}
					if (first) {
						childY = childY + 90;
						first = false;
					}
					if (calculated) {
						lastX = rgt ? lastX + 220 : lastX - 220;
					} else {
						calculated = true;
					}
					lastX = ParentsChilds(lastX, childY, spouseX, y,
							GeneralValues.listMans.get(i), i, rgt);
				}
			}
		}
		// Leftover spouse names with no shared child: each person found is placed one 220 px step
		// further in the current direction on the root's row. Its own index goes in the spouse
		// field, so onCreate draws it as a spouse link.
		for (int m = 0; m < lSpouse.size(); m++) {
			String sp = lSpouse.get(m).trim();
			if (sp.length() > 0) {
				int tmpIdx;
				// The root's sex decides which lookup is used and is then switched to the opposite
				// value; unknown sex leaves the name unplaced.
				Sex = SexPerson(rootIdx);
				if (Sex == 0) {
					Sex = 1;
					tmpIdx = iRetrMother(lSpouse.get(m));
				} else if (Sex == 1) {
					Sex = 0;
					tmpIdx = iRetrFather(lSpouse.get(m));
				} else {
					tmpIdx = -1;
				}
				if (tmpIdx > -1) {
					rest = GeneralUtils.DateName(
							GeneralValues.listBirth.get(tmpIdx),
							GeneralValues.listDeath.get(tmpIdx));
				} else {
					rest = "";
				}
				if (tmpIdx > -1) {
					if (rgt) {
						lastX = lastX + 220;
						AddInfo(tmpIdx, -1, -1, tmpIdx, lastX, y, rightX, y);
						rightX = lastX;
					} else {
						lastX = lastX - 220;
						AddInfo(tmpIdx, -1, -1, tmpIdx, lastX, y, leftX, y);
						leftX = lastX;
					}
				}
			}
		}
		lSpouse.clear();
		// Widens the global bounds with this subtree's last x and its child row.
		if (minX > lastX) {
			minX = lastX;
		}
		if (lastX > maxX) {
			maxX = lastX;
		}
		if (childY > maxY) {
			maxY = childY;
		}
		return lastX;
	}

	/**
	 * Appends one entry to all eight parallel lists at once, with -1 for an absent link. Child
	 * entries pass -1 for all three links, while spouse entries set the father or spouse field,
	 * which is the test onCreate uses.
	 */
	protected void AddInfo(int iMan, int iFather, int iMother, int iSpouse,
			int iX1, int iY1, int iX2, int iY2) {

		aMans.add(iMan);
		aFather.add(iFather);
		aMother.add(iMother);
		aSpouse.add(iSpouse);
		aX1.add(iX1);
		aY1.add(iY1);
		aX2.add(iX2);
		aY2.add(iY2);

	}

	/**
	 * True when no recorded box sits exactly at (X, Y); only exact top-left matches count, and
	 * every entry is scanned.
	 */
	public boolean EmptyXY(int X, int Y) {
		boolean empty = true;
		for (int i = 0; i < aMans.size(); i++) {
			if ((X == aX1.get(i)) && (Y == aY1.get(i))) {
				empty = false;
				break;
			}
		}
		return empty;
	}

	/**
	 * Maps a person's gender text to 0 for male, 1 for female and -1 otherwise, comparing
	 * case-insensitively against the app's localized strings.
	 */
	public int SexPerson(int xRec) {
		int iReturn = -1;
		if (GeneralValues.listGender.get(xRec).equalsIgnoreCase(
				getResources().getString(R.string.gender_male))) {
			iReturn = 0;
		} else if (GeneralValues.listGender.get(xRec).equalsIgnoreCase(
				getResources().getString(R.string.gender_female))) {
			iReturn = 1;
		}
		return iReturn;
	}

	/**
	 * Index of the first person whose name equals the argument ignoring case, or -1 for blank
	 * input or no match; iRetrMother below works the same way.
	 */
	public int iRetrFather(String sFather) {
		if (sFather.trim().length() > 0) {
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(sFather)) {
					return i;
				}
			}
		}
		return -1;
	}

	public int iRetrMother(String sMother) {
		if (sMother.trim().length() > 0) {
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(sMother)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Formats birth and death as "(birth-death)": "1900" and "1950" give "(1900-1950)", a death
	 * alone gives "(-1950)", and both blank give an empty string.
	 */
	public String DateName(int i) {
		String dates = "";
		if ((GeneralValues.listBirth.get(i).toString().trim().length() > 0)
				|| (GeneralValues.listDeath.get(i).toString().trim().length() > 0)) {
			dates += "(";
			if (GeneralValues.listBirth.get(i).toString().trim().length() > 0) {
				dates += GeneralValues.listBirth.get(i);
			}
			if (GeneralValues.listDeath.get(i).toString().trim().length() > 0) {
				dates += "-";
				dates += GeneralValues.listDeath.get(i);
			}
			dates += ")";
		}
		return dates;
	}

	/**
	 * Item ids serve as dispatch keys in onOptionsItemSelected, and IDM_SAVE and IDM_JPEG are also used as
	 * request codes in onActivityResult.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItemBack = menu.add(0, GeneralConst.IDM_EXIT, 0,
				(getResources().getString(R.string.menu_back)));
		menuItemBack.setIcon(R.drawable.ic_menu_revert);
		MenuItem menuItemSave = menu.add(0, GeneralConst.IDM_SAVE, 0,
				(getResources().getString(R.string.menu_save)));
		menuItemSave.setIcon(R.drawable.ic_menu_save);
		MenuItem menuItemFce = menu.add(0, GeneralConst.IDM_FACE, 0,
				(getResources().getString(R.string.menu_face)));
		menuItemFce.setIcon(R.drawable.ic_menu_facebook);
		MenuItem menuItemInst = menu.add(0, GeneralConst.IDM_INST, 0,
				(getResources().getString(R.string.menu_inst)));
		menuItemInst.setIcon(R.drawable.ic_menu_instagram);
		MenuItem menuItemTwt = menu.add(0, GeneralConst.IDM_TWIT, 0,
				(getResources().getString(R.string.menu_twit)));
		menuItemTwt.setIcon(R.drawable.ic_menu_twitter);
		MenuItem menuItemFoto = menu.add(0, GeneralConst.IDM_JPEG, 0,
				(getResources().getString(R.string.menu_jpeg)));
		menuItemFoto.setIcon(R.drawable.ic_menu_gallery);
		MenuItem menuItemMail = menu.add(0, GeneralConst.IDM_SEND, 0,
				(getResources().getString(R.string.menu_send)));
		menuItemMail.setIcon(R.drawable.ic_menu_send);
		MenuItem menuItemPrint = menu.add(0, GeneralConst.IDM_PRIN, 0,
				(getResources().getString(R.string.menu_prin)));
		menuItemPrint.setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GeneralConst.IDM_EXIT:
			this.finish();
			break;
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			break;
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			break;
		// The social actions first render the current page to fotoPath, then hand that file over
		// once it is written.
		case GeneralConst.IDM_INST:
			if (!createJPEG(fotoPath))
				createInstagramIntent(fotoPath);
			break;
		case GeneralConst.IDM_FACE:
			if (!createJPEG(fotoPath))
				createFacebookIntent(fotoPath);
			break;
		// Printing: drops the img tags from the page, writes the rest to GeneralValues.filePost
		// and passes that file to PrintDialogActivity as text/html. A failed write only shows a
		// toast, and the print activity still starts.
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			rest = summary;
			markerPos = rest.indexOf("<img");
			// Runs while "<img" is found; each pass copies the text before the tag and continues
			// after the tag's next ">".
			while (markerPos >= 0) {
				html = html + rest.substring(0, markerPos);
				rest = rest.substring(markerPos + 1, rest.length());
				markerPos = rest.indexOf(">");
				if (markerPos > 0) {
					rest = rest.substring(markerPos + 1, rest.length());
				}
				markerPos = rest.indexOf("<img");
			}
			html = html + rest;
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
			Uri printUri = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(printUri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;
		// Mail: rewrites every src='path' to the bare file name after the last separator, e.g.
		// src='/a/b/p.jpg' becomes src='p.jpg'. Each original path is collected as an attachment
		// URI, and the rewritten page file is attached as well.
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			rest = summary;
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			markerPos = rest.indexOf("src='");
			while (markerPos > 0) {
				html = html + rest.substring(0, markerPos + 5);
				rest = rest.substring(markerPos + 5, rest.length());
				markerPos = rest.indexOf("'");
				if (markerPos > 0) {
					String imPath = rest.substring(0, markerPos);
					imageUris.add(Uri.parse(imPath));
					rest = rest.substring(markerPos, rest.length());
					int sepIndex = imPath.lastIndexOf(File.separator);
					if (sepIndex > 0) {
						html = html + imPath.substring(sepIndex + 1, imPath.length());
					} else {
						html = html + imPath;
					}
				}
				markerPos = rest.indexOf("src='");
			}
			html = html + rest;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
				imageUris.add(Uri.parse("file://" + GeneralValues.filePost));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"FamilyTree");
			// With attachments, the action becomes ACTION_SEND_MULTIPLE so EXTRA_STREAM can carry
			// the whole list; the page text also goes in as EXTRA_TEXT.
			if (imageUris.size() > 0) {
				emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						imageUris);
			}
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(html));
			startActivity(Intent.createChooser(emailIntent, "Email:"));
			break;
		case GeneralConst.IDM_TWIT:
			toast(getResources().getString(R.string.task_runing));
			if (!createJPEG(fotoPath)) {
				share("com.twitter.android", fotoPath);
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Opens FileBrowser to pick an .htm/.html target, suggesting treeperson.html; the chosen path
	 * comes back in onActivityResult under request code IDM_SAVE.
	 */
	public void ItemDialog() {
		Intent intent = new Intent();
		String[] masks = { GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML };
		intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
		intent.putExtra(GeneralConst.EXT_MASK, masks);
		intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
		intent.putExtra(GeneralConst.EXT_TEMP, "treeperson.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	/**
	 * Same as ItemDialog but for a .jpg target, suggesting treeperson.jpg, under request code IDM_JPEG.
	 */
	public void JpegDialog() {
		{
			Intent intent = new Intent();
			String[] masks = { GeneralConst.MASKA_JPG };
			intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
			intent.putExtra(GeneralConst.EXT_MASK, masks);
			intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
			intent.putExtra(GeneralConst.EXT_TEMP, "treeperson.jpg");
			intent.setClass(this, FileBrowser.class);
			startActivityForResult(intent, GeneralConst.IDM_JPEG);
		}
	}

	/**
	 * Expects the result Intent to carry the chosen path as extra "file". Code IDM_SAVE writes summary
	 * there, replacing any existing file, and IDM_JPEG renders the page to it.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			String file = intent.getExtras().getString(GeneralConst.EXT_FILE);
			switch (requestCode) {
			case GeneralConst.IDM_SAVE: // save file
				toast(file);
				File f = new File(file);
				try {
					if (f.exists()) {
						f.delete();
					}
					FileWriter writer = new FileWriter(f);
					writer.append(summary);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file)
							+ file);
				}
				break;
			case GeneralConst.IDM_JPEG: // save jpeg file
				createJPEG(file);
				break;
			}
		}
	}

	/**
	 * Draws the WebView into a bitmap of GeneralValues.maxX by maxY and writes it as JPEG at
	 * quality 90. On OutOfMemoryError both sides shrink by 100 px and allocation is retried (e.g.
	 * 1250x700, then 1150x600), stopping once either side goes negative. Returns true on failure
	 * and false once the file is written.
	 */
	public boolean createJPEG(String filename) {
		boolean Error = true;
		toast(filename);
		int width = GeneralValues.maxX;
		int height = GeneralValues.maxY;
		Boolean retry = true;
		Bitmap b = null;
		loop: while (true) {
			if (!retry) {
				break loop;
			}
			try {
				retry = false;
				b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				width = width - 100;
				height = height - 100;
				if ((width < 0) || (height < 0)) {
					break;
				} else {
					retry = true;
				}
			}
		}
		if (b != null) {
			Canvas c = new Canvas(b);
			webView.draw(c);
			try {
				File f = new File(filename);
				if (f.exists()) {
					f.delete();
				}
				OutputStream fos = new FileOutputStream(f);
				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				Error = false;
			} catch (Exception e) {
				toast(getResources().getString(R.string.msg_unable_save_file)
						+ filename);
			}
			b.recycle();
		}
		return Error;
	}

	/**
	 * Passes the image path to MyFacebook as extra "foto", with an empty "video".
	 */
	public void createFacebookIntent(String filename) {
		toast(getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra(GeneralConst.EXT_FOTO, filename);
		intent.putExtra(GeneralConst.EXT_VIDEO, "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}

	/**
	 * If Instagram is installed, copies the file into MediaStore and sends the returned URI to
	 * that package only; otherwise opens its store page. If the file is missing, the share still
	 * starts, without a stream.
	 */
	public void createInstagramIntent(String filename) {
		toast(getResources().getString(R.string.task_runing));
		String type = "image/*";
		final PackageManager pm = getPackageManager();
		Intent launchIntent = pm
				.getLaunchIntentForPackage("com.instagram.android");
		if (launchIntent != null) {
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");
			Uri uri;
			try {
				uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), filename,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.app_market)));
				share.putExtra(Intent.EXTRA_STREAM, uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			share.setType(type);
			startActivity(share);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id="
					+ "com.instagram.android"));
			startActivity(intent);
		}
	}

	/**
	 * Builds one ACTION_SEND per activity whose package or class name contains packageName, each
	 * carrying the file, the app name and the market text. The first becomes the chooser's main
	 * target and the rest its initial intents. Exceptions are caught and ignored, so after the
	 * earlier toast nothing more is shown.
	 */
	public void share(String packageName, String filename) {
		toast(getResources().getString(R.string.task_runing));
		try {

			final PackageManager pm = getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

			if (launchIntent != null) {

				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*");
				List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(
								android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*");
						if (info.activityInfo.packageName.toLowerCase()
								.contains(packageName)
								|| info.activityInfo.name.toLowerCase()
										.contains(packageName)) {
							targetedShare
									.putExtra(
											Intent.EXTRA_SUBJECT,
											getResources().getString(
													R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT,
									getResources().getString(R.string.app_market));
							targetedShare
									.putExtra(Intent.EXTRA_STREAM,
											Uri.fromFile(new File(filename)));
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}
					Intent chooserIntent = Intent.createChooser(
							targetedShareIntents.remove(0),
							getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetedShareIntents
									.toArray(new Parcelable[] {}));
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
	 * Shared by the print and mail handlers for writing GeneralValues.filePost.
	 */
	public static File f;
	public static FileWriter writer;

	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
