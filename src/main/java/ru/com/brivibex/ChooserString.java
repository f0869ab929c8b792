package ru.com.brivibex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the given names; the tapped one is handed to the ReadyListener and the dialog closes.
 * The list is only read, so the caller can show it again.
 */
public class ChooserString extends Dialog {

	/**
	 * Receives the name the user tapped.
	 */
	public interface ReadyListener {
		void ready(String name);
	}

	private ArrayList<String> names;
	private ReadyListener readyListener;

	public ChooserString(Context context, ArrayList<String> names, ReadyListener readyListener) {
		super(context);
		this.names = names;
		this.readyListener = readyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(getContext());
		listView.setId(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				readyListener.ready(names.get(position));
				dismiss();
			}
		});
		setContentView(listView);
	}
}
