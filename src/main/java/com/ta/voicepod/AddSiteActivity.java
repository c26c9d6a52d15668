/*
 * Shows a form for adding or editing one site: name, license, password, director IP and port. The
 * fields are saved through VoicePodDBHelper. In edit mode the fields are pre-filled from the
 * launching intent's extras, and a stored row id selects updateRecord instead of
 * insertAddSiteRecord. Saving first runs validateInputFields, which checks that fields are
 * present, that the license has no spaces, and that no other site already uses the license. That
 * check relies on the static licenceArray and mSiteNameList, which the caller must fill before
 * launching. The result goes back as code 12 with only the site_selected flag, or as code 13 with
 * every field when a new site is added and no site was selected.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.utils.UtilsVoicePod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddSiteActivity extends Activity implements OnClickListener{

	private EditText mEditTextDirectorip;
	private EditText mEditTextLicense;
	private EditText mEditTextName;
	private EditText mEditTextPassword;
	private EditText mEditTextPort;
	private Button mHeaderButtonLeft;
	private Button mHeaderButtonRight;
	private String mDirectoripString = "";
	private String mLicenseString    = "";
	private String mNameString       = "";
	private String mPasswordString   = "";
	private String mPortString       = "";
	TextView mTextViewHeading;
	Bundle mBundle;
	String mRawID="";
	/**
	 * True only in edit mode. It lets the site being edited keep its own license even though that
	 * license is already in licenceArray.
	 */
	public boolean selfliencechk=false;
	VoicePodDBHelper mVoicePodDBObject;
	public String PrevlLcenseCode;
	public boolean siteSelected;
	/**
	 * Static lists shared with the launching screen. validateInputFields calls
	 * licenceArray.contains directly, so the list must be assigned before Save is tapped.
	 */
	public static List<HashMap<String, String>> mSiteNameList;
	public static ArrayList<String> licenceArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_site);
		mBundle=getIntent().getExtras();
		// Without the extra, siteSelected defaults to true, which makes a successful add return
		// code 12 with no site fields.
		siteSelected = getIntent().getBooleanExtra("site_selected", true);
		initUi();
	}

	private void initUi() {
		mEditTextDirectorip=(EditText) findViewById(R.id.activity_add_site_editText_directorip);
		mEditTextLicense=(EditText) findViewById(R.id.activity_add_site_editText_license);
		mEditTextName=(EditText) findViewById(R.id.activity_add_site_editText_name);
		mEditTextPassword=(EditText) findViewById(R.id.activity_add_site_editText_password);
		mEditTextPort=(EditText) findViewById(R.id.activity_add_site_editText_port);
		mTextViewHeading=(TextView) findViewById(R.id.header_textViewHeading);
		mHeaderButtonRight=(Button) findViewById(R.id.header_buttonRight);
		mHeaderButtonLeft=(Button) findViewById(R.id.header_buttonLeft);
		mHeaderButtonLeft.setPadding(7, 3, 7, 3);
		mHeaderButtonLeft.setBackgroundResource(R.drawable.cancel_btn_selector);
		mHeaderButtonRight.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mHeaderButtonRight.setPadding(7, 3, 7, 3);
		mHeaderButtonRight.setOnClickListener(this);
		mHeaderButtonLeft.setOnClickListener(this);
		mHeaderButtonRight.setText(getString(R.string.save));
		mHeaderButtonLeft.setText(getString(R.string.cancel));
		mHeaderButtonLeft.setTextColor(Color.WHITE);
		mHeaderButtonRight.setTextColor(Color.WHITE);
		mHeaderButtonRight.setVisibility(View.VISIBLE);
		mHeaderButtonLeft.setVisibility(View.VISIBLE);
		TextView headerTextView=(TextView) findViewById(R.id.header_textViewHeading);
		headerTextView.setText(getString(R.string.add_site));
		initializeValueFromEditMode(headerTextView);
	}

	private void initializeValueFromEditMode(TextView headerTextView	) {
		if(mBundle != null){
			// Edit mode copies every field from the extras and remembers the original license, so
			// the uniqueness check can tell the site's own license apart from a clash.
			if(mBundle.getString("from").equalsIgnoreCase("edit")){
				headerTextView.setText(getString(R.string.edit_site));
				mEditTextDirectorip.setText(mBundle.getString("site_name_ip"));
				mEditTextLicense.setText(mBundle.getString("site_name_license"));
				mEditTextName.setText(mBundle.getString("site_name_selected"));
				mEditTextPassword.setText(mBundle.getString("site_name_password"));
				mEditTextPort.setText(mBundle.getString("site_name_port"));
				mRawID=mBundle.getString("id");
				this.PrevlLcenseCode=mBundle.getString("site_name_license");
				selfliencechk=true;
				
				
			}else{
				headerTextView.setText(getString(R.string.add_site));
			}
		}
	}

	@Override
	public void onClick(View view) {

		if(view==mHeaderButtonLeft){
			Intent in=new Intent();
			// Cancel still reports result code 12 and passes the site_selected flag back
			// unchanged, so the caller treats it like a plain edit return.
			in.putExtra("site_selected", siteSelected);
			setResult(12, in);
			finish();
			
		}
		else if(view==mHeaderButtonRight){

			mNameString=mEditTextName.getText().toString().trim();
			mPasswordString=mEditTextPassword.getText().toString().trim();
			mLicenseString=mEditTextLicense.getText().toString().trim();
			mDirectoripString=mEditTextDirectorip.getText().toString().trim();
			mPortString=mEditTextPort.getText().toString().trim();
			long rowId=0;
			// A new helper is created on each Save tap and opened only after validation passes.
			mVoicePodDBObject =new VoicePodDBHelper(this);
			try{
				
				if(validateInputFields()){
					mVoicePodDBObject.open();
					// Update runs only in edit mode with a non-empty row id. An edit screen
					// without an id falls through to inserting a new row.
					if(mBundle.getString("from").equalsIgnoreCase("edit") && mRawID !=null && !mRawID.equalsIgnoreCase("")){
						mVoicePodDBObject.updateRecord(mRawID, mNameString, mLicenseString, mPasswordString, mDirectoripString, mPortString);
						mVoicePodDBObject.close();
						Intent in=new Intent();
						in.putExtra("site_selected", siteSelected);
						setResult(12, in);
						finish();
					}
					else{
						rowId=mVoicePodDBObject.insertAddSiteRecord(mNameString, mLicenseString, mPasswordString, mDirectoripString, mPortString);
						// A non-positive row id leaves the screen open with nothing reported.
						if(rowId>0){
							mVoicePodDBObject.close();
							Intent in=new Intent();
							// When a site is already selected, only the flag is returned with code
							// 12. Otherwise code 13 carries all five saved values back so the
							// caller can use the new site at once.
							if(siteSelected){
								in.putExtra("site_selected", siteSelected);
								setResult(12, in);
							}
							else{
								in.putExtra("site_selected", siteSelected);
								in.putExtra("name",mNameString);
								in.putExtra("license",mLicenseString);
								in.putExtra("pass",mPasswordString);
								in.putExtra("port",mPortString);
								in.putExtra("ip",mDirectoripString);
								
								setResult(13, in);
							}
							finish();
						}
					}
					mVoicePodDBObject.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}


		}

	}

	/**
	 * Checks run in a fixed order (name, license present, license without spaces, license unique,
	 * password, IP, port). The first failure shows one "save failed" dialog and returns false, so
	 * the user sees one problem at a time.
	 */
	private boolean validateInputFields() {
		boolean isValidated = false;
		if (!UtilsVoicePod.isFieldNotEmpty(mNameString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_name));
		} else if (!UtilsVoicePod.isFieldNotEmpty(mLicenseString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_license));
		} else if (!UtilsVoicePod.isFieldWithoutSpace(mLicenseString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_license_space));
		} 
		else if (licenceArray.contains(mLicenseString)) {
            
           if(!selfliencechk){
                // The dialog text is the uniqueness message followed by the name of the site that
                // holds the license, or nothing if no holder is found.
                String holderName=getTargetLicenseHolder();
                
                UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_license_unique)+holderName);
            }
            else{
                if(!PrevlLcenseCode.equalsIgnoreCase(mLicenseString)){
                    String holderName=getTargetLicenseHolder();
                    
                    UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_license_unique)+holderName);
                }
                else{
                    if (!UtilsVoicePod.isFieldNotEmpty(mPasswordString)) {
                        UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_password));
                    } else if (!UtilsVoicePod.isFieldNotEmpty(mDirectoripString)) {
                        UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_directoryip));
                    } else if (!UtilsVoicePod.isFieldNotEmpty(mPortString)) {
                        UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_port));
                    } else {
                        isValidated=true;
                    }
                    
                }
            }
        }
		else if (!UtilsVoicePod.isFieldNotEmpty(mPasswordString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_password));
		} else if (!UtilsVoicePod.isFieldNotEmpty(mDirectoripString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_directoryip));
		} else if (!UtilsVoicePod.isFieldNotEmpty(mPortString)) {
			UtilsVoicePod.showMessageDialog(this,getString(R.string.save_failed),getString(R.string.enter_port));
		} else {
			isValidated=true;
		}
		return isValidated;
	}
	
	
	
	/**
	 * Scans mSiteNameList in order for an entry whose "licence" value matches the entered license,
	 * ignoring case. A later match overwrites an earlier one, so the last match wins. It returns
	 * "" when the list is null or nothing matches.
	 */
	public String getTargetLicenseHolder() {
		String result="";
		if(this.mSiteNameList!=null)
			for(int i=0;i<mSiteNameList.size();i++){
				
				// Each map must have a "licence" entry, because a null value here would throw on
				// equalsIgnoreCase.
				String licence=mSiteNameList.get(i).get("licence");
				if(licence.equalsIgnoreCase(mLicenseString)){
					result=mSiteNameList.get(i).get("name");
				}
			}
			
		
		return result;
	}

}
