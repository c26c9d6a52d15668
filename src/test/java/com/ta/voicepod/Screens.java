package com.ta.voicepod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;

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

	/** A movable row's up button (the rows give their buttons their index as id). */
	static View up(View row) {
		return ((ViewGroup) row.findViewById(R.id.movelayout)).getChildAt(1);
	}

	/**
	 * Selects the main screen's tab: 0 Rooms, 1 Speech, 2 Favorites, 3 History, 4 More (under
	 * Robolectric the tab bar has no views to tap).
	 */
	static void tab(AppMainTabActivity main, int index) {
		main.setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the input or edit screen the main screen started for a result, enters the value and
	 * taps Done; a screen that finishes hands its result back to the main screen.
	 */
	static <T extends Activity> T answer(Activity main, Class<T> screen, String value) {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_cmd_Editytex)).setText(value);
		click(activity.findViewById(R.id.header_buttonRight));
		if (activity.isFinishing()) {
			shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Registers an account on the web stand-in, for a test that changes an account's data there. */
	static void register(String email, String password) throws Exception {
		StandIns.start();
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.webPort
				+ "/service/register").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("{\"EMAIL\":\"" + email + "\",\"PW\":\"" + password + "\"}").getBytes("UTF-8"));
		post.getInputStream().close();
	}
}
