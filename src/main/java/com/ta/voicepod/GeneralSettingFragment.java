/*
 * Shows four on/off settings, loads them from the default shared preferences as the strings "True"
 * or "False", and writes them back only when Done is tapped. onCreateView sets up the header,
 * binds the toggles and their listeners, then restores the stored states. Each listener copies its
 * toggle's state into a public boolean field. saveChanges turns those four fields into preference
 * strings and then pops the fragment. Cancel pops without writing, so a toggle changed but not
 * saved is lost. The enableButtonClick flag is cleared during the restore so that only a user tap
 * on the dismiss toggle opens the notice dialog.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class GeneralSettingFragment extends BaseFragment {
    ToggleButton mSpeechResponseToggleButton;
    ToggleButton mCnfrmAnnouncementToggleButton;
    ToggleButton mDismissSendResponseToggleBtn;
    ToggleButton mIntegrationCodeBtn;
    SharedPreferences myPrefs;
    SharedPreferences.Editor myEdit;
    /**
     * Working copies of the four toggles. They start false but are overwritten by
     * setToggleButtonValues and by the listeners, and saveChanges reads only these fields, never
     * the buttons themselves.
     */
    public boolean ResponseToggle = false;
    public boolean AnnouncementToggle = false;
    public boolean DismissSendResponse = false;
    public boolean IntegrationCode =false;
    /**
     * Gates the dismiss-response notice: false while stored values are being applied in
     * onCreateView, true at every other time after the view is built.
     */
    public boolean enableButtonClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater minflater = LayoutInflater.from(getActivity());
        View v = minflater.inflate(R.layout.general_setting_layout, null);
        // The preferences and editor are fetched before the listeners are attached and before the
        // restore runs, because both use them. mActivity is not declared here, so it is inherited.
        myPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        myEdit = myPrefs.edit();
        setActivityHeader(getActivity(), v);
        // Suppress the dismiss dialog while the toggles are set from stored preferences
        enableButtonClick=false;
        initializeUIView(v);
        setToggleButtonValues();
        // Re-enabled only after the restore, so that a later user tap that turns dismiss on shows
        // the notice.
        enableButtonClick=true;
        return v;

    }

    private void setActivityHeader(Activity activity, View v) {

        // To set the Main Header Text on Activity
        TextView headerMain = (TextView) v.findViewById(R.id.header_textViewHeading);
        headerMain.setText(getString(R.string.general));

        // To set the Right Button on Header
        Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setText(getString(R.string.done));
        buttonRight.setPadding(3, 2, 3, 2);
        buttonRight.setTextColor(Color.WHITE);
        buttonRight.setBackgroundResource(R.drawable.orange_btn_selector);


        // To set the left Button on Header
        Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
        buttonLeft.setPadding(6, 2, 3, 6);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setText(getString(R.string.cancel));
        buttonLeft.setTextColor(Color.WHITE);
        buttonLeft.setBackgroundResource(R.drawable.cancel_btn_selector);

        // Cancel pops this fragment without writing any preference, then calls onResume on
        // whatever popFragments returns.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.popFragments().onResume();
            }
        });
        // Done writes all four settings through saveChanges, which also pops the fragment.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
    }

    private void initializeUIView(View v) {
        mSpeechResponseToggleButton = (ToggleButton) v.findViewById(R.id.generalSetting_speechResponse_toggle);
        mCnfrmAnnouncementToggleButton = (ToggleButton) v.findViewById(R.id.generalSetting_announcement_toggle);
        mDismissSendResponseToggleBtn = (ToggleButton) v.findViewById(R.id.generalSetting_dismiss_send_response_toggle);
        mIntegrationCodeBtn =(ToggleButton)v.findViewById(R.id.generalSetting_integrationCode_toggle);
        mSpeechResponseToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only mirrors the state into ResponseToggle; nothing is stored until saveChanges
                // runs.
                if (isChecked) {
                    ResponseToggle = true;
                } else {
                    ResponseToggle = false;
                }
            }
        });

        mCnfrmAnnouncementToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnnouncementToggle = true;
                } else {
                    AnnouncementToggle = false;
                }
                myEdit.commit();
            }
        });

        mDismissSendResponseToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                if (isChecked) {
                    DismissSendResponse = true;
                    // The notice appears only when the setting is turned on by a user tap. Turning
                    // it off, or restoring it as on during onCreateView, shows nothing.
                    if(enableButtonClick)
                        showMessageDialogChange(getActivity());
                } else {
                    DismissSendResponse = false;
                }
                myEdit.commit();
            }
        });


        mIntegrationCodeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   IntegrationCode = true;
                } else {
                    IntegrationCode = false;
                }
                myEdit.commit();
            }
        });


    }

    private void setToggleButtonValues() {
        String responseToggleVal = null;
        // Stored values are strings compared to "True" without regard to case, so "true" also
        // counts as on and any other string counts as off. When the key has never been saved, the
        // default "True" makes this toggle start on.
        responseToggleVal = myPrefs.getString("general_speech_setting", "True");

        if (responseToggleVal.equalsIgnoreCase("True")) {
            // The field is set directly as well as through setChecked, because setChecked triggers
            // the listener only when the checked state actually changes.
            mSpeechResponseToggleButton.setChecked(true);
            ResponseToggle = true;
        } else {
            mSpeechResponseToggleButton.setChecked(false);
            ResponseToggle = false;
        }

        responseToggleVal = myPrefs.getString("general_announcement_setting", "True");
        if (responseToggleVal.equalsIgnoreCase("True")) {
            mCnfrmAnnouncementToggleButton.setChecked(true);
            AnnouncementToggle = true;
        } else {
            mCnfrmAnnouncementToggleButton.setChecked(false);
            AnnouncementToggle = false;
        }


        responseToggleVal = myPrefs.getString("dismiss_response", "True");

        if (responseToggleVal.equalsIgnoreCase("True")) {

            mDismissSendResponseToggleBtn.setChecked(true);
            DismissSendResponse = true;
        } else {
            mDismissSendResponseToggleBtn.setChecked(false);
            DismissSendResponse = false;
        }

        // Unlike the other three keys, this one defaults to an empty string when absent. That
        // fails the "True" test, so the toggle starts off until it has been saved as on.
        responseToggleVal = myPrefs.getString("integrationcode", "");

        if (responseToggleVal.equalsIgnoreCase("True")) {
            mIntegrationCodeBtn.setChecked(true);
            IntegrationCode = true;
        } else {
            mIntegrationCodeBtn.setChecked(false);
            IntegrationCode = false;
        }

    }

    /**
     * Writes every field as "True" or "False", so all four keys are rewritten on each Done, even
     * unchanged ones. For example, fields true, true, false, false store True, True, False, False
     * under the keys in this order. Afterwards the fragment is popped and onResume is called on
     * the result of popFragments.
     */
    public void saveChanges() {

        if (ResponseToggle) {
            myEdit.putString("general_speech_setting", "True");
            myEdit.commit();
        } else {
            myEdit.putString("general_speech_setting", "False");
            myEdit.commit();
        }

        if (AnnouncementToggle) {
            myEdit.putString("general_announcement_setting", "True");
            myEdit.commit();
        } else {
            myEdit.putString("general_announcement_setting", "False");
            myEdit.commit();
        }


        if (DismissSendResponse) {
            myEdit.putString("dismiss_response", "True");
            myEdit.commit();
        } else {
            myEdit.putString("dismiss_response", "False");
            myEdit.commit();
        }


        if (IntegrationCode) {
            myEdit.putString("integrationcode", "True");
            myEdit.commit();
        } else {
            myEdit.putString("integrationcode", "False");
            myEdit.commit();
        }

        mActivity.popFragments().onResume();
    }

    /**
     * Shows a non-cancelable notice whose single OK button only closes it; it does not change the
     * toggle or any preference. A null context, which getActivity() returns once the fragment is
     * detached, shows nothing.
     */
    void showMessageDialogChange(Context context) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.dissmiss_send))
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
