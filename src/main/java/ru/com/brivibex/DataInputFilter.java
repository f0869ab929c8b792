/*
 * Input filter that blocks any edit whose inserted text contains a semicolon or colon, and accepts
 * all other edits unchanged.
 */
package ru.com.brivibex;

import android.text.InputFilter;
import android.text.Spanned;

public class DataInputFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        for (int i = start; i < end; i++)
        {
            if (source.charAt(i) == ';')
            {
                // An empty replacement discards the whole inserted range, not just the bad
                // character, so pasting "a;b" inserts nothing.
                return ("");
            }
            if (source.charAt(i) == ':')
            {
                return ("");
            }
        }
        return null;
    }
}
