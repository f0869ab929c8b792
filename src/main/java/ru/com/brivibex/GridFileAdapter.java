package ru.com.brivibex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Placeholder until its issue makes this adapter work.
 */
public class GridFileAdapter extends BaseAdapter {

	public GridFileAdapter(Activity activity, ArrayList<String> listMans, ArrayList<String> listNote) {
	}

	public int getCount() { return 0; }

	public Object getItem(int position) { return null; }

	public long getItemId(int position) { return 0; }

	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
