/*
 * Fills rows of the medium layout, gridlist_middle, with a photo, the name, and birth, death,
 * father and mother lines. The constructor keeps six parallel lists plus the Resources and
 * Activity in static fields, and getView reads each list at one position per row. The gender entry
 * tints the text backgrounds and, together with the death entry, sets the photo frame colour. The
 * photo is looked up in GeneralValues.fotoPath by the row's name. Rows carry a ViewHolder in their
 * tag, so a recycled row is filled without new lookups.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class GridMiddleAdapter extends BaseAdapter{

	/**
	 * Static fields are shared by all instances, so the latest constructor call sets the data and
	 * Activity that every instance of this class uses.
	 */
	private static Activity activity = null;

	private static Bitmap bmp;
	private static String foto = "";

	/**
	 * Indexed in parallel by row position. Each list must be non-null, hold no null entries and be
	 * at least as long as listMans, which alone sets the row count.
	 */
	private static ArrayList<String> listBirth = null;
	private static ArrayList<String> listDeath = null;
	private static ArrayList<String> listMans = null;
	private static ArrayList<String> listGender = null;
	private static ArrayList<String> listFather = null;
	private static ArrayList<String> listMother = null;

	private static Resources resources;

	/**
	 * Stores the references as given, so later changes to these lists are read by later getView
	 * calls.
	 */
	public GridMiddleAdapter(Activity act, Resources res, ArrayList<String> birth, ArrayList<String> death, ArrayList<String> mans, ArrayList<String> gender, ArrayList<String> father, ArrayList<String> mother) {

		listBirth = birth;
		listDeath = death;
		listMans = mans;
		listGender = gender;
		listFather = father;
		listMother = mother;

		resources = res;
		activity = act;
	}

	@Override
	public int getCount() {
		return listMans.size();
	}

	@Override
	public String getItem(int position) {
		return listMans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the five text views and the image of one row, saved as the row's tag on first
	 * inflation.
	 */
	public static class ViewHolder {
		public TextView txtViewMans;
		public TextView txtViewBirth;
		public TextView txtViewDeath;
		public TextView txtViewFather;
		public TextView txtViewMother;
		public ImageView imgViewFoto;
    }

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		View rowView= converView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder viewHolder;
		// A new row is inflated and tagged only when there is none to reuse; a recycled row brings
		// its holder back from getTag.
		if (converView == null) {
			viewHolder = new ViewHolder();

			rowView = inflater.inflate(R.layout.gridlist_middle, null);
			viewHolder.txtViewMans = (TextView) rowView.findViewById(R.id.textView1);
			viewHolder.txtViewBirth = (TextView) rowView.findViewById(R.id.textView2);
			viewHolder.txtViewDeath = (TextView) rowView.findViewById(R.id.textView3);
			viewHolder.txtViewFather = (TextView) rowView.findViewById(R.id.textView5);
			viewHolder.txtViewMother = (TextView) rowView.findViewById(R.id.textView6);
			viewHolder.imgViewFoto = (ImageView) rowView.findViewById(R.id.imageView1);

			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// The font is applied on every bind. The style step uses the typeface set just before it,
		// so the two setTypeface calls must stay in this order.
		viewHolder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		viewHolder.txtViewMans.setTypeface(viewHolder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		viewHolder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		viewHolder.txtViewMans.setTextColor(GeneralValues.fontcolormain);

		// Case-insensitive match on the localized gender strings; anything else, blank included,
		// paints white. Every field is repainted so no tint carries over from a recycled row.
		if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_male))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.person_father));
		}
		else if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_female))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.person_mother));
		}
		else {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.white));
		}

		// A name "Anna" maps to fotoPath + "Anna.jpg"; a blank name or a missing file uses the
		// empty drawable instead.
		foto = listMans.get(position);

		if(foto.trim().length() > 0) {
			String fotonametemp = GeneralValues.fotoPath + foto + ".jpg";
      		if (new File(fotonametemp).exists()) {
      			bmp = GeneralImage.getResizedBitmap(fotonametemp, GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
      			bmp = GeneralImage.getResizedBitmap(bmp, GeneralConst.IconWidth, GeneralConst.IconHeight);
      		}
      		else {
    		    bmp = BitmapFactory.decodeResource(resources, R.drawable.empty);
      		}
		}
		else {
		    bmp = BitmapFactory.decodeResource(resources, R.drawable.empty);
		}

		// A non-blank death entry gives a black frame before gender is looked at. Otherwise male
		// gets person_father, female gets person_mother and any other value gets white.
		if(listDeath.get(position).trim().length() > 0) {
			viewHolder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 5));
		}
		else if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_male))) {
			viewHolder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, resources.getColor(R.color.person_father), 5));
		}
		else if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_female))) {
			viewHolder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, resources.getColor(R.color.person_mother), 5));
		}
		else {
			viewHolder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 5));
		}
	    // Drops the static reference once the image view has been set.
	    bmp = null;

		viewHolder.txtViewMans.setText(listMans.get(position));

		// Each line is label, space and value, so birth "1901" shows as field_birth + " 1901".
		// Blank values set " " so a recycled row loses its old text.
		if(listBirth.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewBirth. setText(resources.getString(R.string.field_birth)+ " " + listBirth.get(position).toString());
		}
		else {
			viewHolder.txtViewBirth. setText(" ");
		}

		if(listDeath.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewDeath.setText(resources.getString(R.string.field_death)+ " " + listDeath.get(position).toString());
		}
		else {
			viewHolder.txtViewDeath.setText(" ");
		}

		if(listFather.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewFather.setText(resources.getString(R.string.field_father)+ " " + listFather.get(position).toString());
		}
		else {
			viewHolder.txtViewFather.setText(" ");
		}

		if(listMother.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewMother.setText(resources.getString(R.string.field_mother)+ " " + listMother.get(position).toString());
		}
		else {
			viewHolder.txtViewMother.setText(" ");
		}

		return rowView;
	}

	private LayoutInflater getSystemService(String name) {
		return null;
	}
}
