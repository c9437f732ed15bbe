/*
 * Input filter that strips newline and carriage return characters from typed or pasted text.
 */
package me.tenyears.things.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EnterFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString();
		if (text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
			// Returning null tells the InputFilter framework to accept the text unchanged.
			return null;
		}
		return text.replace("\n", "").replace("\r", "");
	}
}
