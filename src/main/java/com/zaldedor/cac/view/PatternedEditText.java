package com.zaldedor.cac.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that lays its text out along a pattern: each '#' of the pattern takes one typed
 * character, every other character of the pattern is put in by the field (e.g. "### ## ##").
 * Without a pattern the text is left as typed.
 */
public class PatternedEditText extends EditText {

	private String pattern;
	private boolean formatting;

	public PatternedEditText(Context context) {
		this(context, null);
	}

	public PatternedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (pattern == null || formatting) {
					return;
				}
				String formatted = format(s.toString());
				if (!formatted.equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), formatted);
					formatting = false;
				}
			}
		});
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		if (pattern != null) {
			setText(getText());
		}
	}

	private String format(String text) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		String raw = stripLiterals(text);
		for (int i = 0; i < pattern.length() && next < raw.length(); i++) {
			out.append(pattern.charAt(i) == '#' ? raw.charAt(next++) : pattern.charAt(i));
		}
		return out.append(raw.substring(next)).toString();
	}

	private String stripLiterals(String text) {
		StringBuilder raw = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			boolean literal = i < pattern.length() && pattern.charAt(i) != '#' && pattern.charAt(i) == text.charAt(i);
			if (!literal) {
				raw.append(text.charAt(i));
			}
		}
		return raw.toString();
	}
}
