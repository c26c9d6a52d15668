package com.ta.voicepod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds and taps the views of the main screen's tabs. */
public class Screens {

	/** The fragment on top of the tab's stack. */
	static Fragment top(String tab) {
		return AppMainTabActivity.mStacks.get(tab).lastElement();
	}

	static View screen(String tab) {
		return top(tab).getView();
	}

	static String heading(String tab) {
		return ((TextView) screen(tab).findViewById(R.id.header_textViewHeading)).getText().toString();
	}

	/** The shown text view under root whose text is the text, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row that shows the text: the nearest view above it that takes taps. */
	static View row(View root, String text) {
		View view = text(root, text);
		if (view == null) {
			throw new AssertionError("no row " + text);
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View root, int id) {
		click(root.findViewById(id));
	}
}
