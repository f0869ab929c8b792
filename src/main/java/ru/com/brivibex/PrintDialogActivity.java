package ru.com.brivibex;

import android.app.Activity;

/**
 * Placeholder until its issue makes this screen work.
 */
public class PrintDialogActivity extends Activity {
}
