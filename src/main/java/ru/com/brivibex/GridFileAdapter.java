/*
 * Feeds a GridView with one cell per entry of the names list, each cell showing a type icon, the
 * name in the main-screen font and the note beneath it. The constructor stores the activity and
 * both lists in static fields, so getView reads whatever the most recently built adapter passed
 * in. Cells are recycled through a ViewHolder kept in the view's tag, and fonts and colours are
 * set again from GeneralValues on each bind, so a recycled cell follows changed settings.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for an album of files: an icon chosen by the file's extension, as the file
 * browser chooses it, with the file's name and note. The note list must be indexed in step with
 * listMans.
 */
public class GridFileAdapter extends BaseAdapter{

	/**
	 * Static and shared by every instance; it is used only to get the layout inflater.
	 */
	private static Activity activity = null;

	/**
	 * The grid's length comes from this list alone, so the note list must have at least as many
	 * entries or binding the last cells throws.
	 */
	private static ArrayList<String> listMans = null;
	private static ArrayList<String> listNote = null;

	public GridFileAdapter(Activity act, ArrayList<String> mans, ArrayList<String> note) {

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
		public ImageView imgViewFile;
    }

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		View rowView= converView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder viewHolder;
		// A fresh cell is inflated and its three views are looked up once; a recycled cell carries
		// them in its tag.
		if (converView == null) {
			viewHolder = new ViewHolder();

			// Inflated with no parent, so the layout parameters on the cell's root in the XML are
			// not applied.
			rowView = inflater.inflate(R.layout.gridlist_file, null);
			viewHolder.txtViewMans = (TextView) rowView.findViewById(R.id.textView1);
			viewHolder.txtViewNote = (TextView) rowView.findViewById(R.id.textView2);
			viewHolder.imgViewFile = (ImageView) rowView.findViewById(R.id.imageView1);

			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		viewHolder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		// The style is laid over the family just set, keeping that family; family, style and size
		// go to the name only, while the note gets just the colour.
		viewHolder.txtViewMans.setTypeface(viewHolder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		viewHolder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		viewHolder.txtViewMans.setTextColor(GeneralValues.fontcolormain);
		viewHolder.txtViewNote.setTextColor(GeneralValues.fontcolormain);

		viewHolder.imgViewFile.setImageResource(getIcon(listMans.get(position)));

		viewHolder.txtViewMans.setText(listMans.get(position));
		viewHolder.txtViewNote.setText(listNote.get(position));

		return rowView;
	}

	/**
	 * The icon for the MIME type of the name's extension, with the file browser's choices; photos
	 * and videos, which the browser shows as thumbnails, and unknown types get the files icon.
	 */
	private static int getIcon(String name) {
		String mime = FileBrowser.get_mime_by_filename(name);
		// The comparisons are exact string matches, so a type that differs in case or carries
		// parameters gets the files icon.
		if (mime.equals("text/plain")) return R.drawable.file_extension_txt;
		else if (mime.equals("text/html")) return R.drawable.file_extension_htm;
		else if (mime.equals("application/msword")) return R.drawable.file_extension_doc;
		else if (mime.equals("application/vnd.ms-excel")) return R.drawable.file_extension_xls;
		else if (mime.equals("application/pdf")) return R.drawable.file_extension_pdf;
		else if (mime.equals("application/zip")) return R.drawable.file_extension_zip;
		else if (mime.equals("application/rar")) return R.drawable.file_extension_rar;
		else if (mime.equals("application/tgz")) return R.drawable.file_extension_tgz;
		else if (mime.equals("image/bmp")) return R.drawable.file_extension_bmp;
		else if (mime.equals("video/flv")) return R.drawable.file_extension_flv;
		else if (mime.equals("video/mp2")) return R.drawable.file_extension_mp2;
		else if (mime.equals("video/mov")) return R.drawable.file_extension_mov;
		else if (mime.equals("video/wmv")) return R.drawable.file_extension_wmv;
		else if (mime.equals("video/mpg")) return R.drawable.file_extension_mpg;
		else if (mime.equals("audio/wav")) return R.drawable.file_extension_wav;
		else return R.drawable.files;
	}
}
