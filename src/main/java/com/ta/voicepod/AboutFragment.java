/*
 * Shows the About screen inside the app's fragment host. It inflates the about layout, sets the
 * shared header to a title and a left "More" button that pops back through mActivity, and shows a
 * version label.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AboutFragment extends BaseFragment{


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Inflating with a null parent means the root view's layout_* attributes are not resolved
		// against the container.
		View rootView = 	LayoutInflater.from(getActivity()).inflate(R.layout.about_activity_layout, null);
		setActivityHeader(getActivity(), rootView);
		return rootView;
	}

	private void setActivityHeader(Activity activity, View rootView) {

		TextView headerMain = (TextView) rootView.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.more_about));
		Button buttonRight = (Button) rootView.findViewById(R.id.header_buttonRight);
		// The right header button is made INVISIBLE, not GONE, so it still takes its space and the
		// header layout keeps its balance.
		buttonRight.setVisibility(View.INVISIBLE);
		Button buttonLeft = (Button) rootView.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.More));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.popFragments();
			}
		});
		TextView tv=(TextView)rootView.findViewById(R.id.versionname);
	    // The bold label is read from resources, but the version number itself is a fixed string
	    // in the code.
	    tv.setText(Html.fromHtml("<b>" +getResources().getString(R.string.help_version)+ "</b> 1.0.3"));
		
	}
}
