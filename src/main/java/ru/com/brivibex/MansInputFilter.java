package ru.com.brivibex;

import android.text.InputFilter;
import android.text.Spanned;

//фильтр на ввод определенных символов 
public class MansInputFilter implements InputFilter {
     /**
      * Rejects the whole inserted chunk if any character in it is one of ; : ± / \ ?, so pasting
      * "a;b" inserts nothing, not "ab".
      */
     @Override
     public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                int dstart, int dend) {
         // Only the new text from start to end is checked; text already in dest is never
         // re-filtered.
         for (int i = start; i < end; i++) {
             if (source.charAt(i) == ';') {
                 return ""; // Match of delimiter, filter it out
             }
             if (source.charAt(i) == ':') {
                 return ""; // Match of delimiter, filter it out
             }             
             if (source.charAt(i) == '\u00b1') {
                 return ""; // Match of delimiter, filter it out
             }             
             if (source.charAt(i) == '/') {
                 return ""; // Match of delimiter, filter it out
             }
             
             if (source.charAt(i) == '\\' ) {
                 return ""; // Match of delimiter, filter it out
             }
             
             if (source.charAt(i) == '?' ) {
                 return ""; // Match of delimiter, filter it out
             }
             
         }
         // Returning null tells the framework to accept the source unchanged.
         return null;        // Keep original
     }
}
