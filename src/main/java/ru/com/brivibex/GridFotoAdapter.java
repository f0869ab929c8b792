/*
 * Feeds a GridView with one cell per name, each showing the thumbnail made earlier at the same
 * index, the name in the main-screen font and its note. The lists live in static fields set by the
 * constructor, so the most recently built adapter's lists serve every instance. Cells are recycled
 * through a ViewHolder stored in the view's tag.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for an album of photos or videos: the thumbnail with the file's name and note.
 * Thumbnail, name and note lists must be indexed in step with listMans.
 */
public class GridFotoAdapter extends BaseAdapter{

	private static Activity activity = null;

	private static Bitmap bmp;

	/**
	 * Entries may be null; the thumbnail and note lists must be at least as long as listMans,
	 * whose size alone sets the grid's length.
	 */
	private static ArrayList<Bitmap> listFoto = null;
	private static ArrayList<String> listMans = null;
	private static ArrayList<String> listNote = null;

	public GridFotoAdapter(Activity act, ArrayList<Bitmap> foto, ArrayList<String> mans, ArrayList<String> note) {

		listFoto = foto;
		listMans = mans;
		listNote = note;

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
		// All cells share id 0.
		return 0;
	}

	public static class ViewHolder {
		public TextView txtViewMans;
		public TextView txtViewNote;
		public ImageView imgViewFoto;
    }

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		View rowView= converView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder viewHolder;
		if (converView == null) {
			viewHolder = new ViewHolder();

			rowView = inflater.inflate(R.layout.gridlist_foto, null);
			viewHolder.txtViewMans = (TextView) rowView.findViewById(R.id.textView1);
			viewHolder.txtViewNote = (TextView) rowView.findViewById(R.id.textView2);
			viewHolder.imgViewFoto = (ImageView) rowView.findViewById(R.id.imageView1);

			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// Fonts and colours are applied on every bind, not only when a cell is created, so a
		// recycled cell follows changed settings.
		viewHolder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		viewHolder.txtViewMans.setTypeface(viewHolder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		viewHolder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		viewHolder.txtViewMans.setTextColor(GeneralValues.fontcolormain);
		viewHolder.txtViewNote.setTextColor(GeneralValues.fontcolormain);

		// A file no thumbnail could be made of, such as a video without a frame, shows the empty
		// drawable.
		bmp = listFoto.get(position);
		if (bmp == null) {
		    // Decoded anew for each null entry on every bind; nothing caches it.
		    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty);
		}
		viewHolder.imgViewFoto.setImageBitmap(bmp);
		// Cleared so the static field keeps no reference to the bitmap just shown.
		bmp = null;

		viewHolder.txtViewMans.setText(listMans.get(position));
		viewHolder.txtViewNote.setText(listNote.get(position));

		return rowView;
	}
}
