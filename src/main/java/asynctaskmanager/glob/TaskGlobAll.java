/*
 * Places the people from the family lists in GeneralValues on a Google map as photo markers, with
 * lines drawn to their parents, and does the work as an AsyncTask. onPreExecute clears the static
 * parallel lists. doInBackground then walks depth-first from every person with no father and no
 * mother. Each person or spouse whose place holds a readable "[lat|lon]" pair adds one entry to
 * those lists. onPostExecute, on the UI thread, turns each entry into a marker and up to two
 * lines. Progress text goes through publishProgress to an optional IProgressTracker, which may be
 * attached before or after the task finishes.
 */
package asynctaskmanager.glob;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralImage;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

public final class TaskGlobAll extends AsyncTask<Void, String, Boolean> {
	
    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
	private Context mContext;
	private GoogleMap mMap;
	private String slocat = "";
	/**
	 * Stays null until onPostExecute runs; setProgressTracker uses a non-null value to tell a
	 * tracker attached late that the task has already finished.
	 */
	private Boolean mResult;
	/**
	 * Parallel lists: entry i of aMans, aX/aY, fX/fY and mX/mY together describe one marker, its
	 * position, and the father and mother positions it is joined to, with 0 meaning none. Being
	 * static, they are shared by every instance and rebuilt by onPreExecute.
	 */
	private static ArrayList<Integer> aMans;
	private static ArrayList<Double> aX;
	private static ArrayList<Double> aY;
	private static ArrayList<Double> fX;
	private static ArrayList<Double> fY;
	private static ArrayList<Double> mX;
	private static ArrayList<Double> mY;
	// Persons whose children were already walked, so a child of two root parents, or of a
	// parent listed below himself, is walked once.
	private static ArrayList<Integer> aWalked;
	private static String sFather, sMother, sMans;
	private double latitude = 0, longitude = 0;
	private String mProgressMessage;
	private Paint paint;
  
	public TaskGlobAll(final Resources resources, final Context context, final GoogleMap map) {
        mResources = resources;
		mContext = context;
        mMap = map;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }
    
    /**
     * The new tracker gets the latest message at once, and onComplete too when the result is
     * already stored, so a tracker attached late misses only the intermediate messages.
     */
    public void setProgressTracker(final IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }
    
    @Override
    protected void onCancelled() {
        // Dropping the tracker stops any further callbacks once the task is cancelled.
        mProgressTracker = null;
    }
	
    @Override
    protected void onProgressUpdate(final String... progress) {
        // Only the first string is kept, because doInBackground publishes one message at a time.
        mProgressMessage = progress[0];
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }
	
    @Override
    protected void onPreExecute() {
		// Created here on the UI thread, before doInBackground starts, so each run starts from
		// empty lists and neither the walk nor onPostExecute meets a null list.
		aMans = new ArrayList<Integer>();
		aX = new ArrayList<Double>();
		aY = new ArrayList<Double>();
		fX = new ArrayList<Double>();
		fY = new ArrayList<Double>();
		mX = new ArrayList<Double>();
		mY = new ArrayList<Double>();
		aWalked = new ArrayList<Integer>();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // The result is stored before the tracker is notified, so setProgressTracker can report
        // completion to a tracker attached after this point.
        mResult = result;
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        // Cleared after onComplete so a finished tracker gets no further calls.
        mProgressTracker = null;
		int i;
		String sPers = "";
		String sInfo = "";
		// A person positioned both as a walked person and as a spouse is in aMans more than once
		// and gets one marker per entry.
		for (i = 0; i < aMans.size(); i++) {
			// aMans holds row indexes into the GeneralValues lists, so the name, dates and gender
			// all come from the same person.
			sPers = GeneralValues.listMans.get(aMans.get(i));
			sInfo = DateName(aMans.get(i));
			Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Rect rect = new Rect();
			rect.set(canvas.getWidth() / 2 - 10, canvas.getHeight() / 2 - 10, canvas.getWidth(), canvas.getHeight());
			Paint paint = new Paint();
			int sex = SexPerson(aMans.get(i));
			Bitmap bm = null;
			// SexPerson returns 0 for the male avatar, 1 for the female one and -1 for the generic
			// one.
			if (sex == 0) {
				paint.setColor(Color.CYAN);
				bm = BitmapFactory.decodeResource(mResources, R.drawable.avatar_man);
			} else if (sex == 1) {
				paint.setColor(Color.MAGENTA);
				bm = BitmapFactory.decodeResource(mResources, R.drawable.avatar_woman);
			} else {
				paint.setColor(Color.WHITE);
				bm = BitmapFactory.decodeResource(mResources, R.drawable.avatar);
			}
			if (sPers.trim().length() > 0) {
				// The photo is looked up by name: a person named N gives fotoPath + N + ".jpg". A
				// blank name skips the lookup.
				String photoPath = GeneralValues.fotoPath + sPers + ".jpg";
				File photoFile = new File(photoPath);
				if (photoFile.exists()) {
					Bitmap photo = GeneralImage.getResizedBitmap(photoPath, GeneralConst.Icon64Width, GeneralConst.Icon64Height, GeneralConst.IconToSize);
					// A file that decodes to no image keeps the avatar.
					if (photo != null) {
						bm = photo;
					}
				}
			}
			// The avatar or photo is scaled into the 64x64 square in the middle of the 80x80 canvas,
			// whatever its decoded size.
			canvas.drawBitmap(bm, null, new Rect(8, 8, 72, 72), null);
			final LatLng position = new LatLng(aX.get(i), aY.get(i));
			// Anchor (0.5, 1) puts the bottom middle of the icon on the position, so the picture
			// sits above the place.
			mMap.addMarker(new MarkerOptions()
				.position(position)
				.title(sPers)
				.snippet(sInfo)
				.anchor(0.5f, 1)
				.icon(BitmapDescriptorFactory.fromBitmap(bmp)));
			// A line is drawn only when both parent coordinates are non-zero; ParentsChilds hands
			// down 0 for a parent that is unknown or has no position.
			if ((fX.get(i) != 0) && (fY.get(i) != 0)) {
				final PolylineOptions lineOptions = new PolylineOptions()
					.width(5)
					.color(Color.CYAN)
					.zIndex(0);
				lineOptions.add(new LatLng(aX.get(i), aY.get(i)));
				lineOptions.add(new LatLng(fX.get(i), fY.get(i)));
				mMap.addPolyline(lineOptions);
			}
			// The mother gets the same rule, drawn in magenta.
			if ((mX.get(i) != 0) && (mY.get(i) != 0)) {
				final PolylineOptions lineOptions = new PolylineOptions()
					.width(5)
					.color(Color.MAGENTA)
					.zIndex(0);
				lineOptions.add(new LatLng(aX.get(i), aY.get(i)));
				lineOptions.add(new LatLng(mX.get(i), mY.get(i)));
				mMap.addPolyline(lineOptions);
			}
		}
    }

    @Override
	protected Boolean doInBackground(Void... params) {
  		int i, iperc = 0;
		for (i=0; i < GeneralValues.listMans.size(); i++) {
			// runDone ends the walk early but still reports success, so whatever has been
			// positioned so far is drawn.
			if (GeneralValues.runDone) {
				return true;
			}
			// A cancelled task returns false; AsyncTask then calls onCancelled instead of
			// onPostExecute, so nothing is drawn.
			if (isCancelled()) {
				return false;
            }
 			// Share of the list scanned, rounded down: row 5 of 20 persons gives 25.
 			iperc = i * 100 / GeneralValues.listMans.size();
			publishProgress(mResources.getString(R.string.task_working, iperc));
			// Only persons with blank father and mother fields start a walk; everyone else is
			// reached as a descendant.
			if ((GeneralValues.listFather.get(i).trim().length() == 0) && (GeneralValues.listMother.get(i).trim().length() == 0)) {
				sMans = GeneralValues.listMans.get(i);
				// treeGender 0 walks from both male and female roots, 1 only from male ones and 2
				// only from female ones; roots of unknown gender are never walked.
				if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 1)) {
					if (SexPerson(i) == 0) ParentsChilds(sMans, i, 0, 0, 0, 0);
				}
				if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 2)) {
					if (SexPerson(i) == 1) ParentsChilds(sMans, i, 0, 0, 0, 0);
				}
			}
		}
		return true;
    }
	
	// fx/fy and mx/my are the coordinates of the father and the mother of the person
	public void ParentsChilds(String sPers, int ipers, double fx, double fy, double mx, double my) {
		// Positions the person, then scans every row for this person's children and recurses into
		// each one, so the recursion depth equals the longest line of descent below a root.
		if (aWalked.indexOf(ipers) != -1) {
			return;
		}
		// Marked before recursing, so a cycle in the parent fields stops here instead of recursing
		// without end.
		aWalked.add(ipers);
		String slocat = "";
		// treeGlob picks the place that is mapped: 0 listPlaceb, 1 listPlacel, 2 listPlaced, 3
		// listPlacet. Any other value gives no place, so the walk goes on but positions no one.
		if (GeneralValues.treeGlob == 0) {
			slocat = GeneralValues.listPlaceb.get(ipers);
		} else if (GeneralValues.treeGlob == 1) {
			slocat = GeneralValues.listPlacel.get(ipers);
		} else if (GeneralValues.treeGlob == 2) {
			slocat = GeneralValues.listPlaced.get(ipers);
		} else if (GeneralValues.treeGlob == 3) {
			slocat = GeneralValues.listPlacet.get(ipers);
		} else {
			slocat = "";
		}
		double xpers = 0;
		double ypers = 0;
		// Coordinates come from a bracket in the place text: "Town [55.75|37.62]" gives latitude
		// 55.75 and longitude 37.62, parsed as float. The first "[" must follow at least one
		// character and precede the first "|", which precedes the first "]". Otherwise, or when a
		// part is not a number, that value stays 0.
		int openIndex = slocat.indexOf("[");
		int barIndex = slocat.indexOf("|");
		int closeIndex = slocat.indexOf("]");
		if ((openIndex > 0) && (barIndex > 0) && (closeIndex > 0)) {
			if ((openIndex < barIndex) & (barIndex < closeIndex)) {
				String lat = slocat.substring(openIndex + 1, barIndex);
				String lont = slocat.substring(barIndex + 1, closeIndex);
				try {
					xpers = Float.parseFloat(lat);
				} catch (NumberFormatException e) {
				}
				try {
					ypers = Float.parseFloat(lont);
				} catch (NumberFormatException e) {
				}
			}
		}
		// The person's own marker is joined to the parent coordinates from the caller; a root gets
		// zeros and so no lines.
		PositionPerson(sPers, ipers, xpers, ypers, fx, fy, mx, my);
		int sex = SexPerson(ipers);
		int i;
		// index of the other parent found for the previous child
		int iprev = -1;
		// coordinates handed to the children: xpers/ypers of the father, xmoth/ymoth of the mother
		double xmoth = 0;
		double ymoth = 0;
		// A woman's coordinates move to the mother slot, so her children are joined to her by the
		// magenta line; the father slot is then filled from each child's father.
		if (sex == 1) {
			xmoth = xpers;
			ymoth = ypers;
			xpers = 0;
			ypers = 0;
		}
		for (i=0; i < GeneralValues.listMans.size(); i++) {
			if (sex == 0) {
				sFather = GeneralValues.listFather.get(i);
				// Row i counts as a child of this man when GeneralUtils.parentPerson returns a
				// non-negative value for sPers against the row's father field.
				if (GeneralUtils.parentPerson(sPers, sFather) > -1) {
					sMother = GeneralValues.listMother.get(i);
					// The field may hold several names separated by ":", and only the first whose
					// index differs from iprev is handled before the break. For a second
					// consecutive child of the same mother, every name matches iprev, so she is
					// not positioned again and xmoth/ymoth keep her coordinates.
					String[] mothers = sMother.split("\\:");
					for (int j1 = 0; j1 < mothers.length; j1++) {
						int imoth = iRetrMother(mothers[j1]);
						if (iprev == imoth) {
							continue;
						}
						iprev = imoth;
						if (imoth > -1) {
							slocat = "";
							if (GeneralValues.treeGlob == 0) {
								slocat = GeneralValues.listPlaceb.get(imoth);
							} else if (GeneralValues.treeGlob == 1) {
								slocat = GeneralValues.listPlacel.get(imoth);
							} else if (GeneralValues.treeGlob == 2) {
								slocat = GeneralValues.listPlaced.get(imoth);
							} else if (GeneralValues.treeGlob == 3) {
								slocat = GeneralValues.listPlacet.get(imoth);
							} else {
								slocat = "";
							}
							openIndex = slocat.indexOf("[");
							barIndex = slocat.indexOf("|");
							closeIndex = slocat.indexOf("]");
							if ((openIndex > 0) && (barIndex > 0) && (closeIndex > 0)) {
								if ((openIndex < barIndex) & (barIndex < closeIndex)) {
									String lat = slocat.substring(openIndex+1, barIndex);
									String lont = slocat.substring(barIndex+1, closeIndex);
									try {
										xmoth = Float.parseFloat(lat);
									} catch (NumberFormatException e) {
										xmoth = 0;
									}
									try {
										ymoth = Float.parseFloat(lont);
									} catch (NumberFormatException e) {
										ymoth = 0;
									}
								} else {
									xmoth = 0;
									ymoth = 0;
								}
							} else {
								xmoth = 0;
								ymoth = 0;
							}
							// The spouse is positioned with zero parent coordinates, so her marker
							// has no lines, and she is not added to aWalked here.
							PositionPerson(GeneralValues.listMans.get(imoth), imoth, xmoth, ymoth, 0, 0, 0, 0);
						} else {
							xmoth = 0;
							ymoth = 0;
						}
						break;
					}
					// The child gets the coordinates of its own other parent, or 0 when that parent
					// was not found.
					ParentsChilds(GeneralValues.listMans.get(i), i, xpers, ypers, xmoth, ymoth);
				}
			}
			// Mirrors the male branch: the child is found through its mother field, and the father
			// named in its father field is positioned, with his coordinates written to
			// xpers/ypers.
			if (sex == 1) {
				sMother = GeneralValues.listMother.get(i);
				if (GeneralUtils.parentPerson(sPers, sMother) > -1) {
					sFather = GeneralValues.listFather.get(i);
					String[] fathers = sFather.split("\\:");
					for (int j1 = 0; j1 < fathers.length; j1++) {
						int ifath = iRetrFather(fathers[j1]);
						if (iprev == ifath) {
							continue;
						}
						iprev = ifath;
						if (ifath > -1) {
							slocat = "";
							if (GeneralValues.treeGlob == 0) {
								slocat = GeneralValues.listPlaceb.get(ifath);
							} else if (GeneralValues.treeGlob == 1) {
								slocat = GeneralValues.listPlacel.get(ifath);
							} else if (GeneralValues.treeGlob == 2) {
								slocat = GeneralValues.listPlaced.get(ifath);
							} else if (GeneralValues.treeGlob == 3) {
								slocat = GeneralValues.listPlacet.get(ifath);
							} else {
								slocat = "";
							}
							openIndex = slocat.indexOf("[");
							barIndex = slocat.indexOf("|");
							closeIndex = slocat.indexOf("]");
							if ((openIndex > 0) && (barIndex > 0) && (closeIndex > 0)) {
								if ((openIndex < barIndex) & (barIndex < closeIndex)) {
									String lat = slocat.substring(openIndex+1, barIndex);
									String lont = slocat.substring(barIndex+1, closeIndex);
									try {
										xpers = Float.parseFloat(lat);
									} catch (NumberFormatException e) {
										xpers = 0;
									}
									try {
										ypers = Float.parseFloat(lont);
									} catch (NumberFormatException e) {
										ypers = 0;
									}
								} else {
									xpers = 0;
									ypers = 0;
								}
							} else {
								xpers = 0;
								ypers = 0;
							}
							PositionPerson(GeneralValues.listMans.get(ifath), ifath, xpers, ypers, 0, 0, 0, 0);
						} else {
							xpers = 0;
							ypers = 0;
						}
						break;
					}
					// xmoth/ymoth still hold this woman's coordinates, since only the male branch
					// changes them.
					ParentsChilds(GeneralValues.listMans.get(i), i, xpers, ypers, xmoth, ymoth);
				}
			}
		}
	}
	
	public void PositionPerson(String sPers, int ipers, double x, double y, double fx, double fy, double mx, double my) {
		// Both coordinates must be non-zero, so a person with no readable place, or one lying
		// exactly on the equator or the prime meridian, gets no entry, yet the walk still
		// continues through them.
		if ((x != 0) && (y != 0)) {
			aMans.add(ipers);
			aX.add(x);
			aY.add(y);
			fX.add(fx);
			fY.add(fy);
			mX.add(mx);
			mY.add(my);
		}
	}
	
	/**
	 * Builds the marker snippet: birth "1900" and death "1950" give "(1900-1950)", a death "1950"
	 * alone gives "(-1950)", and both blank give an empty string.
	 */
	public String DateName(int iperson) {
		String info = "";
		if ((GeneralValues.listBirth.get(iperson).toString().trim().length() > 0) || (GeneralValues.listDeath.get(iperson).toString().trim().length() > 0)) {
			info += "(";
			if (GeneralValues.listBirth.get(iperson).toString().trim().length() > 0) {
				info += GeneralValues.listBirth.get(iperson);
			}
			if (GeneralValues.listDeath.get(iperson).toString().trim().length() > 0) {
				info += "-" + GeneralValues.listDeath.get(iperson);
			}
			info += ")";
		}
		return info;
	}

	/**
	 * Compares gender, ignoring case, with the localized male and female strings: 0 for male, 1
	 * for female, -1 for anything else.
	 */
	public int SexPerson(int iperson) {
		int sex;
		if (GeneralValues.listGender.get(iperson).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
			sex = 0;
		} else if (GeneralValues.listGender.get(iperson).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
			sex = 1;
		} else {
			sex = -1;
		}
		return sex;
	}

	/**
	 * Returns the index of the first name in listMans equal to sname ignoring case, or -1 when
	 * none matches or sname is blank; each call scans the list from the start.
	 */
	public int iRetrFather (String sname) {
		int ifather = -1;
		int i = 0;
		if (sname.trim().length() > 0) {
			for (i=0; i < GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(sname)) {
					ifather = i;
					break;
				}
			}
		}
		return ifather;
	}

	/**
	 * Does the same lookup as iRetrFather, used for mother names.
	 */
	public int iRetrMother (String sname) {
		int imother = -1;
		int i = 0;
		if (sname.trim().length() > 0) {
			for (i=0; i < GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(sname)) {
					imother = i;
					break;
				}
			}
		}
		return imother;
	}

public void toast(String msg) {
}

}
