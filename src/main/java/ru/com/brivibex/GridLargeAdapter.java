/*
 * Binds rows of a grid or list of people for the largest layout, gridlist_large. Each row shows a
 * photo, the name, birth and death lines, both place fields, father and mother lines, and the
 * listNati and listOccu lines. The constructor stores ten parallel string lists, the Resources and
 * the Activity in static fields. getView reads every list at the same position to fill one row: it
 * tints the text by the gender entry, loads the photo from GeneralValues.fotoPath by the row's
 * name, and frames the photo in a colour chosen from the death and gender entries. A ViewHolder
 * kept in the row's tag lets recycled rows skip the findViewById lookups.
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

public class GridLargeAdapter extends BaseAdapter{

	/**
	 * Static, so every field here is shared by all instances of this class: building a second
	 * adapter replaces the Activity, Resources and lists that the first one reads.
	 */
	private static Activity activity = null;

	/**
	 * Scratch slots set and used only inside one getView call; they carry nothing from one row to
	 * the next.
	 */
	private static Bitmap bmp;
	private static String foto = "";

	/**
	 * Parallel lists indexed by the same position. Each must be at least as long as listMans,
	 * since getCount uses only its size. No entry may be null, because getView calls trim or
	 * equalsIgnoreCase on every one.
	 */
	private static ArrayList<String> listBirth = null;
	private static ArrayList<String> listDeath = null;
	private static ArrayList<String> listPlaceb = null;
	private static ArrayList<String> listPlaced = null;
	private static ArrayList<String> listMans = null;
	private static ArrayList<String> listGender = null;
	private static ArrayList<String> listFather = null;
	private static ArrayList<String> listMother = null;
	private static ArrayList<String> listNati = null;
	private static ArrayList<String> listOccu = null;

	private static Resources resources;

	/**
	 * Keeps the given list references rather than copying them, so changes made to those lists
	 * later are read by the next getView call.
	 */
	public GridLargeAdapter(Activity act, Resources res, ArrayList<String> birth, ArrayList<String> death, ArrayList<String> placeb, ArrayList<String> placed, ArrayList<String> mans, ArrayList<String> gender, ArrayList<String> father, ArrayList<String> mother, ArrayList<String> nati, ArrayList<String> occu) {

		listBirth = birth;
		listDeath = death;
		listPlaceb = placeb;
		listPlaced = placed;
		listMans = mans;
		listGender = gender;
		listFather = father;
		listMother = mother;
		listNati = nati;
		listOccu = occu;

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
	 * Caches the ten views of one inflated row; it is stored as the row's tag and read back when
	 * the row is recycled.
	 */
	public static class ViewHolder {
		public TextView txtViewMans;
		public TextView txtViewBirth;
		public TextView txtViewDeath;
		public TextView txtViewPlaceb;
		public TextView txtViewPlaced;
		public TextView txtViewFather;
		public TextView txtViewMother;
		public TextView txtViewNati;
		public TextView txtViewOccu;
		public ImageView imgViewFoto;
    }

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		View rowView= converView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so the layout is inflated, its views
		// are looked up once and the row is tagged with the holder; otherwise the holder from the
		// earlier inflation comes back from getTag.
		if (converView == null) {
			viewHolder = new ViewHolder();

			rowView = inflater.inflate(R.layout.gridlist_large, null);

			viewHolder.imgViewFoto = (ImageView) rowView.findViewById(R.id.imageView1);
			viewHolder.txtViewMans = (TextView) rowView.findViewById(R.id.textView1);
			viewHolder.txtViewBirth = (TextView) rowView.findViewById(R.id.textView2);
			viewHolder.txtViewDeath = (TextView) rowView.findViewById(R.id.textView3);
			viewHolder.txtViewPlaceb = (TextView) rowView.findViewById(R.id.textView22);
			viewHolder.txtViewPlaced = (TextView) rowView.findViewById(R.id.textView33);
			viewHolder.txtViewFather = (TextView) rowView.findViewById(R.id.textView5);
			viewHolder.txtViewMother = (TextView) rowView.findViewById(R.id.textView6);
			viewHolder.txtViewNati = (TextView) rowView.findViewById(R.id.textView55);
			viewHolder.txtViewOccu = (TextView) rowView.findViewById(R.id.textView66);


			rowView.setTag(viewHolder);
		}
		else {

			viewHolder = (ViewHolder) converView.getTag();
		}

		// The name's font is set on every call because a recycled row may have been styled for
		// another person. The second setTypeface must follow the first, since it restyles the
		// typeface the first one set, using the style from fontstylemain.
		viewHolder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		viewHolder.txtViewMans.setTypeface(viewHolder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		// TextView.setTextSize with one argument takes scaled-pixel units.
		viewHolder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		viewHolder.txtViewMans.setTextColor(GeneralValues.fontcolormain);

		// The gender entry is compared, ignoring case, with the gender_male and gender_female
		// strings; any other value, an empty one included, gives white. All nine text views are
		// repainted each time, so a recycled row drops the previous person's colour.
		if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_male))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewPlaceb.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewPlaced.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewNati.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewOccu.setBackgroundColor(resources.getColor(R.color.person_father));
		}
		else if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_female))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewPlaceb.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewPlaced.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewNati.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewOccu.setBackgroundColor(resources.getColor(R.color.person_mother));
		}
		else {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewPlaceb.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewPlaced.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewFather.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewMother.setBackgroundColor(resources.getColor(R.color.white));
		    viewHolder.txtViewNati.setBackgroundColor(resources.getColor(R.color.white));
		    viewHolder.txtViewOccu.setBackgroundColor(resources.getColor(R.color.white));
		}

		// The photo file is named after the person's name, so a name of "Anna" is looked for at
		// fotoPath + "Anna.jpg". A blank name, or a file that does not exist, falls back to the
		// empty drawable.
		foto = listMans.get(position);
		if(foto.trim().length() > 0) {
			String fotonametemp = GeneralValues.fotoPath + foto + ".jpg";
      		if (new File(fotonametemp).exists()) {
      			// The file is first loaded through the path overload with the icon width, height
      			// and IconToSize values, then that result goes through the bitmap overload with
      			// the width and height again.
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

		// A non-blank death entry wins and gives black whatever the gender, so a woman with death
		// "1950" gets a black frame. Only when death is blank does the gender pick person_father,
		// person_mother or white. Every call passes the same 5.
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
		// Clears the static slot so it no longer holds the last bitmap once this call returns.
		bmp = null;

		viewHolder.txtViewMans.setText(listMans.get(position));

		// Each detail line shows its label string, a space and the value, so birth "1901" reads as
		// field_birth + " 1901". A blank value sets a single space, which replaces whatever text a
		// recycled row held.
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

		// The two place fields get no label, only a leading space: "Riga" shows as " Riga".
		if(listPlaceb.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewPlaceb.setText(" " + listPlaceb.get(position).toString());
		}
		else {
			viewHolder.txtViewPlaceb.setText(" ");
		}

		if(listPlaced.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewPlaced.setText(" " + listPlaced.get(position).toString());
		}
		else {
			viewHolder.txtViewPlaced.setText(" ");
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

		if(listNati.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewNati.setText(resources.getString(R.string.field_nati)+ " " + listNati.get(position).toString());
		}
		else {
			viewHolder.txtViewNati.setText(" ");
		}

		if(listOccu.get(position).toString().trim().length() > 0) {
		    viewHolder.txtViewOccu.setText(resources.getString(R.string.field_occu)+ " " + listOccu.get(position).toString());
		}
		else {
			viewHolder.txtViewOccu.setText(" ");
		}

        return rowView;
	}

	private LayoutInflater getSystemService(String name) {
		return null;
	}
}
