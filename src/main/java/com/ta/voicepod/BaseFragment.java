package com.ta.voicepod;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.json.JSONArray;

/**
 * Base of every tab fragment. mActivity is the hosting AppMainTabActivity, set when the fragment
 * attaches, so it is there before a subclass's onCreate body runs.
 */
public class BaseFragment extends Fragment {

	public AppMainTabActivity mActivity;

	/** The room array ([id, name, {menus}, {entries}, [favourites]]) of the room being browsed. */
	public static JSONArray mRoomJsonMenuArray;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AppMainTabActivity) activity;
	}

	/**
	 * @return true when the fragment handled Back itself
	 */
	public boolean onBackPressed() {
		return false;
	}
}
