package ru.com.brivibex;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * Placeholder until its issue makes this dialog work.
 */
public class ChooserString extends Dialog {

	public interface ReadyListener {
		void ready(String name);
	}

	public ChooserString(Context context, ArrayList<String> names, ReadyListener readyListener) {
		super(context);
	}
}
