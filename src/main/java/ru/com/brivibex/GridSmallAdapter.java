/*
 * Fills rows of the smallest layout, gridlist_small, with a photo, the name, and birth and death
 * lines, taken from four parallel lists kept in static fields. getView tints the three text views
 * by the gender entry and loads the photo from GeneralValues.fotoPath by name, or uses the empty
 * drawable. It frames the photo black when a death entry is present, or else in the gender colour,
 * then writes the labelled texts. A ViewHolder in each row's tag spares repeat lookups.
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

public class GridSmallAdapter extends BaseAdapter{

	/**
	 * Shared by every instance; constructing a new adapter overwrites these values for all of
	 * them.
	 */
	private static Activity activity = null;

	private static Bitmap bmp;
	private static String foto = "";

	/**
	 * The same position in each list describes one person. Birth, death and gender must be at
	 * least as long as listMans and free of null entries.
	 */
	private static ArrayList<String> listBirth = null;
	private static ArrayList<String> listDeath = null;
	private static ArrayList<String> listMans = null;
	private static ArrayList<String> listGender = null;

	private static Resources resources;

	public GridSmallAdapter(Activity act, Resources res, ArrayList<String> birth, ArrayList<String> death, ArrayList<String> mans, ArrayList<String> gender) {

		listBirth = birth;
		listDeath = death;
		listMans = mans;
		listGender = gender;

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

	public static class ViewHolder {
		public TextView txtViewMans;
		public TextView txtViewBirth;
		public TextView txtViewDeath;
		public ImageView imgViewFoto;
    }

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		View rowView= converView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder viewHolder;
		// New rows are inflated and tagged with their holder; recycled rows reuse the holder from
		// getTag.
		if (converView == null) {
			viewHolder = new ViewHolder();

			rowView = inflater.inflate(R.layout.gridlist_small, null);
			viewHolder.txtViewMans = (TextView) rowView.findViewById(R.id.textView1);
			viewHolder.txtViewBirth = (TextView) rowView.findViewById(R.id.textView2);
			viewHolder.txtViewDeath = (TextView) rowView.findViewById(R.id.textView3);
			viewHolder.imgViewFoto = (ImageView) rowView.findViewById(R.id.imageView1);

			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// The second setTypeface depends on the first: it takes the typeface the first call set
		// and applies the fontstylemain style to it.
		viewHolder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		viewHolder.txtViewMans.setTypeface(viewHolder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		viewHolder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		viewHolder.txtViewMans.setTextColor(GeneralValues.fontcolormain);

		// Gender is compared ignoring case, and unmatched values give white. All three backgrounds
		// are reset on each bind.
		if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_male))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_father));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_father));
		}
		else if(listGender.get(position).equalsIgnoreCase(resources.getString(R.string.gender_female))) {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.person_mother));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.person_mother));
		}
		else {
			viewHolder.txtViewMans.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.white));
			viewHolder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.white));
		}

		foto = listMans.get(position);

		// A name "Anna" looks for fotoPath + "Anna.jpg"; a blank name or an absent file falls back
		// to the empty drawable.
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

		// Death takes priority: any non-blank death entry frames the photo in black, regardless of
		// gender.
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
		// Releases the static reference after use.
		bmp = null;

		viewHolder.txtViewMans.setText(listMans.get(position));

		// Empty values write " " so a recycled row never keeps the previous person's dates.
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

		return rowView;
	}

	private LayoutInflater getSystemService(String name) {
		return null;
	}
}
