/*
 * Edits a pair of texts passed in through the Intent extras "mans" and "note": onCreate shows them
 * in two fields and wires two buttons. Save returns the current field contents under the same keys
 * with RESULT_OK, cancel returns RESULT_CANCELED with no data, and both close the activity.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

//получение заметок
public class InfoFotoDialog extends Activity {

	/**
	 * Static, so the values read in onCreate are shared by every instance of this activity and
	 * stay after it finishes.
	 */
	private static String fotoMans;
	private static String fotoNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_foto);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		fotoMans = extras.getString("mans");
		fotoNote = extras.getString("note");

		Button button_ok = (Button) findViewById(R.id.button_save);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);

		button_ok.setText(R.string.menu_save);
		button_cancel.setText(R.string.menu_cancel);

		final EditText edFoto = (EditText) findViewById(R.id.edit_foto);
		// установим фильтр на ввод определенных символов
		InputFilter[] filters = new InputFilter[1];
		// MansInputFilter rejects a whole inserted chunk if any one of its characters is one of
		// the delimiters it checks, rather than stripping just that character.
		filters[0] = new MansInputFilter();
		edFoto.setFilters(filters);
		// TYPE_NULL makes the field ask for no soft keyboard; the filter still applies to text
		// that does reach it.
		edFoto.setInputType(InputType.TYPE_NULL);
		final EditText edNote = (EditText) findViewById(R.id.edit_note);

		// This text passes through the filter too, so if it holds a rejected delimiter the whole
		// value is dropped and the field starts empty.
		edFoto.setText(fotoMans);
		edNote.setText(fotoNote);

		// по нажатию на кнопку - возвращаем данные
		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				// Same keys as the incoming extras, so the caller reads the result as it wrote the
				// request.
				intent.putExtra("mans", edFoto.getText().toString());
				intent.putExtra("note", edNote.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// по нажатию на кнопку - отмена без возврата данных
		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

}
