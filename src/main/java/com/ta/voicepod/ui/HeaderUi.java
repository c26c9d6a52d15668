/*
 * Fills in the shared header bar (a title plus left and right buttons) for each of the listed
 * screens, picking texts, backgrounds, padding and visibility by the concrete type of the activity
 * passed in. getHeaderUI hands out one lazily created instance. Callers pass their own click
 * listener, which each branch attaches to the header buttons it sets up, so one listener gets
 * clicks from both buttons. An activity of any other type is left unchanged, and every branch
 * looks views up in the activity's current layout, so it must run after setContentView.
 */
package com.ta.voicepod.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ta.voicepod.AddSiteActivity;
import com.ta.voicepod.ChangePasswdActivity;
import com.ta.voicepod.ForgotPasswordActivity;
import com.ta.voicepod.LoginActivity;
import com.ta.voicepod.R;
import com.ta.voicepod.RegisterNewActivity;
import com.ta.voicepod.SelectCountryActivity;
import com.ta.voicepod.SelectPhoneTypeActivity;

public class HeaderUi {
	
	/**
	 * Cached instance, created on the first getHeaderUI call and never reset.
	 */
	private static HeaderUi mHeaderUi;
	
		/**
		 * Creates the instance on the first call and returns that same one afterwards; the null
		 * check is not synchronized.
		 */
		public static HeaderUi getHeaderUI() {
		if(mHeaderUi==null) {
			mHeaderUi=new HeaderUi();
			
		}
		return mHeaderUi;
	}
	
	/**
	 * Tests act against each activity class in turn with instanceof, so the first match wins and a
	 * subclass of a listed activity takes its parent's branch. The layout must hold
	 * header_buttonRight, header_buttonLeft and header_textViewHeading, since findViewById returns
	 * null for a missing id and the calls on it would then throw NullPointerException.
	 */
	public void setActivityHeader(Activity act,View.OnClickListener listener) {
		// Login sets up only the right button; the left button keeps whatever state the layout
		// gives it.
		if(act instanceof LoginActivity) {
			Button buttonLogin=(Button)act.findViewById(R.id.header_buttonRight);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.User_Login));
			buttonLogin.setBackgroundResource(R.drawable.orange_btn_selector);
			// setPadding takes pixels, and it comes after setBackgroundResource because setting a
			// background drawable can replace the view's padding with the drawable's own.
			buttonLogin.setPadding(7, 3, 7, 3);
			buttonLogin.setText(act.getString(R.string.login));
			buttonLogin.setOnClickListener(listener);
			
		}else if(act instanceof RegisterNewActivity) {
			Button buttonRightRegister=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftRegister=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.register_acc));
			buttonRightRegister.setText(act.getString(R.string.label_register));
			buttonRightRegister.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftRegister.setBackgroundResource(R.drawable.cancel_btn_selector);
			buttonLeftRegister.setPadding(7, 3, 7, 3);
			buttonRightRegister.setPadding(7, 3, 7, 3);
			buttonLeftRegister.setText(act.getString(R.string.cancel));
			// Visibility is set explicitly here instead of relying on the layout's default for the
			// left button.
			buttonLeftRegister.setVisibility(View.VISIBLE);
			buttonRightRegister.setOnClickListener(listener);
			buttonLeftRegister.setOnClickListener(listener);
			
		}else if(act instanceof AddSiteActivity) {
			Button buttonRightAddSite=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftAddSite=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.add_site));
			buttonRightAddSite.setText(act.getString(R.string.save));
			buttonLeftAddSite.setText(act.getString(R.string.cancel));
			buttonRightAddSite.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftAddSite.setBackgroundResource(R.drawable.cancel_btn_selector);
			buttonLeftAddSite.setPadding(7, 3, 7, 3);
			buttonRightAddSite.setPadding(7, 3, 7, 3);
			buttonLeftAddSite.setVisibility(View.VISIBLE);
			buttonRightAddSite.setOnClickListener(listener);
			buttonLeftAddSite.setOnClickListener(listener);
			
		}else if(act instanceof ForgotPasswordActivity) {
			Button buttonRightreset=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftcancel=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.forgot_password));
			buttonRightreset.setText(act.getString(R.string.Reset));
			buttonLeftcancel.setText(act.getString(R.string.cancel));
			buttonRightreset.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftcancel.setBackgroundResource(R.drawable.cancel_btn_selector);
			buttonLeftcancel.setPadding(7, 3, 7, 3);
			buttonRightreset.setPadding(7, 3, 7, 3);
			buttonLeftcancel.setVisibility(View.VISIBLE);
			buttonRightreset.setOnClickListener(listener);
			buttonLeftcancel.setOnClickListener(listener);
			
		}else if(act instanceof ChangePasswdActivity) {
			Button buttonRightreset=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftcancel=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.label_change_password));
			buttonRightreset.setText(act.getString(R.string.label_send));
			buttonLeftcancel.setText(act.getString(R.string.cancel));
			buttonRightreset.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftcancel.setBackgroundResource(R.drawable.cancel_btn_selector);
			buttonLeftcancel.setPadding(7, 3, 7, 3);
			buttonRightreset.setPadding(7, 3, 7, 3);
			buttonLeftcancel.setVisibility(View.VISIBLE);
			buttonRightreset.setOnClickListener(listener);
			buttonLeftcancel.setOnClickListener(listener);
			
		}else if(act instanceof SelectCountryActivity) {
			Button buttonRightreset=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftcancel=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.error_country));
			buttonRightreset.setText(act.getString(R.string.label_send));
			buttonLeftcancel.setText(act.getString(R.string.register_acc));
			// The later setText wins, so the left button shows the cancel text.
			buttonLeftcancel.setText(act.getString(R.string.cancel));
			buttonRightreset.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftcancel.setBackgroundResource(R.drawable.back_med__button);
			buttonLeftcancel.setPadding(7, 3, 7, 3);
			buttonRightreset.setPadding(7, 3, 7, 3);
			buttonRightreset.setVisibility(View.GONE);
			buttonLeftcancel.setVisibility(View.VISIBLE);
			// The listener is still attached to the hidden right button, but a GONE view receives
			// no touches.
			buttonRightreset.setOnClickListener(listener);
			buttonLeftcancel.setOnClickListener(listener);
			
		}else if(act instanceof SelectPhoneTypeActivity) {
			Button buttonRightreset=(Button)act.findViewById(R.id.header_buttonRight);
			Button buttonLeftcancel=(Button)act.findViewById(R.id.header_buttonLeft);
			TextView headerMain=(TextView)act.findViewById(R.id.header_textViewHeading);
			headerMain.setText(act.getString(R.string.error_phone));
			buttonLeftcancel.setText(act.getString(R.string.register_acc));
			buttonLeftcancel.setText(act.getString(R.string.cancel));
			buttonRightreset.setBackgroundResource(R.drawable.orange_btn_selector);
			buttonLeftcancel.setBackgroundResource(R.drawable.back_med__button);
			buttonLeftcancel.setPadding(7, 3, 7, 3);
			buttonRightreset.setPadding(7, 3, 7, 3);
			buttonRightreset.setVisibility(View.GONE);
			buttonLeftcancel.setVisibility(View.VISIBLE);
			buttonRightreset.setOnClickListener(listener);
			buttonLeftcancel.setOnClickListener(listener);
			
		}
	}

}
