/*
 * Shows one voice command, picked by the static key mCMDKey, from the shared room data array. The
 * user can rename it, edit its description and custom response, switch confirmation, mark it a
 * favourite, reset its overrides, send it to the site socket, or sync the room data. Command
 * entries sit in element 3 of the array as positional JSONArrays keyed by command, and favourites
 * sit in element 4. Each edit writes into that array, sets the "SpeechSyncCmdChange" preference,
 * saves through UtilsVoicePod and redraws with showVisibleData. Sending runs sendCMDToNetwork,
 * then sendCmdTonetWork, checkResponse and receiveStremResponse, and each step posts its result
 * back to the main thread through a Handler.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdDiscriptionFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Room data array taken from mRoomJsonMenuArray. Element 3 maps command keys to field arrays
     * and element 4 lists favourites, and every edit here changes this array in place before it is
     * passed to saveVoicePodDataChange.
     */
    public JSONArray mRoomJsonArry;
    /**
     * mCmdName and mCmdCustomName are filled by showVisibleData from index 0 (default name) and
     * index 10 (custom name) of the command entry.
     */
    String mCmdName, mCmdCustomName, mCmdAction;
    private TextView mHeaderTextView, mNameTextView, mDiscriptionTextView,
            mRcognitionTextView, mCustomResponseTextView,
            mIntegrationCodeTextView;
    private RelativeLayout mNameRelativeLayout, mDiscriptionRelativeLayout,
            mRcognitionRelativeLayout, mCustomResponseRelativeLayout,
            mIntegrationCodeRelativeLayout;
    private ToggleButton mConfrmToggleButton;
    public JSONObject mRoomJsonObj;
    CmdDiscriptionFragment mFragment;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by every instance. The send click sets it whenever index 12 holds a
     * custom response, and receiveStremResponse then shows StrCustomData in place of the server's
     * own text.
     */
    private static boolean isCustomData = false;
    /**
     * Custom response text captured at send time. Each send click clears it to "" before reading
     * index 12 again, so a previous command's text never carries over.
     */
    private static String StrCustomData = "";
    /**
     * Set by showVisibleData when an override, a "Y" confirm flag or a favourite is found, and by
     * the send click when a custom response exists. Nothing in showVisibleData clears it, so it
     * stays true until setBackDefaultData sets it false after a reset; it decides whether the
     * reset button asks for confirmation.
     */
    private boolean mFoundCustomData = false;

    /**
     * mHeading is the shown title, the custom name when one exists and otherwise the default name,
     * and it prefixes result messages and becomes the back-button text of child screens. mAction
     * holds index 1 of the entry and is passed to the edit screens.
     */
    public static String mHeading = "", mAction = "";
    /**
     * mCmdRecognition keeps the raw semicolon-separated recognition string, before phrase lookup,
     * so that RecognitionPhrasesFragment edits the stored form and not the displayed one.
     */
    String mCmdConfirm = "", mCmdRecognition = "";
    private Button mResetButton, mButtonSend, mButtonBack, mFavButton,
            mSyncButton;
    /**
     * When true, syncChangeData skips the upload and only downloads room data from the server.
     */
    boolean mIsDownloadOnly = false;
    SharedPreferences mSharePref;
    /**
     * Both are static and are read during onCreateView, so the caller must set them before the
     * view is built. setActivityHeader calls length() on mBackButtonText, and a missing mCMDKey
     * entry makes every JSON lookup here fail.
     */
    public static String mBackButtonText, mCMDKey = "";
    /**
     * Static lock taken from index 6 of the entry. showVisibleData resets it before reading, so
     * one command's lock never sticks to the next command shown.
     */
    public static boolean isCustomResponseLocked = false;
    /**
     * Confirm flag (index 13) as it was last loaded. The toggle listener compares the new state
     * against it to tell user changes apart from programmatic ones.
     */
    String mCMDConfirm;

    /**
     * Builds the header before the body because setActivityHeader reads the command entry for the
     * title. mRoomJsonArry must be assigned before either call, and mFragment keeps a reference to
     * this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Element 2 is read only into mRoomJsonObj. A failure is just logged, and the view is
            // still built.
            mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRoomJsonArry = mRoomJsonMenuArray;
        View view = inflater.inflate(R.layout.cmd_discription, container, false);
        setActivityHeader(mActivity, view);
        initUi(view);
        mFragment = this;
        return view;
    }

    /**
     * The default preferences are loaded here so that mSharePref is ready before onResume calls
     * showVisibleData, which reads the "integrationcode" flag from it.
     */
    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * Re-reads the shared array and redraws every time the fragment resumes, so changes saved
     * while another screen was on top are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRoomJsonArry = mRoomJsonMenuArray;
        showVisibleData();
    }

    /**
     * Sets the title from index 0 of the command entry, the default name, and showVisibleData
     * replaces it with the custom name when there is one. The back text picks the medium
     * background when it is longer than 9 characters: "Living Room" (11) gets it and "Kitchen" (7)
     * keeps the layout's default.
     */
    private void setActivityHeader(Activity activity, View v) {
        mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
        try {
            // A JSONException here only logs, and mHeading then keeps whatever value the static
            // field last held.
            mHeading = mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                    .getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHeaderTextView.setText(mHeading);
        mButtonSend = (Button) v.findViewById(R.id.header_buttonRight);
        mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
        if (mBackButtonText.length() > 9)
            mButtonBack.setBackgroundResource(R.drawable.back_med__button);
        mButtonBack.setText(mBackButtonText);
        mButtonBack.setTextColor(Color.WHITE);
        mButtonSend.setBackgroundResource(R.drawable.right_btn_selector);
        mButtonSend.setText(getString(R.string.send));
        mButtonSend.setTextColor(Color.WHITE);

        mButtonSend.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        // Set Listener
        mButtonBack.setOnClickListener(this);
        mButtonSend.setOnClickListener(this);
    }

    /**
     * Walks element 4, where each favourite is an array whose first string is a command key, and
     * compares that key case-insensitively, so "lights" matches "LIGHTS". A missing element 4 or a
     * malformed entry throws into the catch, and the method returns false unless a match was found
     * before it.
     */
    boolean isFavorites(String cmdKey) {
        boolean isFav = false;
        try {
            JSONArray favJson = mRoomJsonArry.getJSONArray(4);
            for (int i = 0; i < favJson.length(); i++) {

                if (favJson.getJSONArray(i).getString(0)
                        .equalsIgnoreCase(cmdKey)) {
                    isFav = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFav;
    }

    /**
     * Looks up every view of the layout and routes all taps to onClick, except the confirmation
     * toggle, which has its own listener that writes index 13 directly.
     */
    private void initUi(View v) {
        mNameTextView = (TextView) v.findViewById(R.id.cmd_discription_textView_name);

        mDiscriptionTextView = (TextView) v
                .findViewById(R.id.cmd_discription_textView_Discription);
        mRcognitionTextView = (TextView) v
                .findViewById(R.id.cmd_discription_textView_Recognition);
        mCustomResponseTextView = (TextView) v
                .findViewById(R.id.cmd_discription_textView_custom_res);
        mNameRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.cmd_discription_textView_name_layout);
        mDiscriptionRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.cmd_discription_textView_Discription_layout);
        mRcognitionRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.cmd_discription_textView_Recognition_layout);
        mCustomResponseRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.cmd_discription_textView_custom_res_layout);
        mConfrmToggleButton = (ToggleButton) v
                .findViewById(R.id.cmd_discription_toggle_btn);

        mFavButton = (Button) v.findViewById(R.id.cmd_fav_button);
        mResetButton = (Button) v.findViewById(R.id.cmd_reset_button);
        mSyncButton = (Button) v.findViewById(R.id.cmd_sync_button);

        // Integration Code Relative Layout variable ..

        mIntegrationCodeRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.cmd_discription_textView_IntegrationCode_layout);

        mIntegrationCodeTextView = (TextView) v
                .findViewById(R.id.cmd_discription_textView_IntegrationCode);

        mConfrmToggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // A state that matches the stored flag in mCMDConfirm was set by
                        // showVisibleData, not by the user, so nothing is changed or saved.
                        if (isChecked == "Y".equalsIgnoreCase(mCMDConfirm)) {
                            return;
                        }
                        try {
                            // Switching on stores "Y" at 13 and marks index 14 changed only when
                            // the stored flag was empty or "N". Example: stored "N", the user
                            // switches on, and 13 and 14 both become "Y". A stored value such as
                            // "X" still sets 13 but leaves 14 alone.
                            if (isChecked) {
                                mRoomJsonArry.getJSONObject(3)
                                        .getJSONArray(mCMDKey)
                                        .put(13, "Y");
                                if (mCMDConfirm.length() == 0
                                        || mCMDConfirm.equalsIgnoreCase("N")) {
                                    mRoomJsonArry.getJSONObject(3)
                                            .getJSONArray(mCMDKey)
                                            .put(14, "Y");
                                }
                            } else {
                                // Switching off can only get here when the stored flag was "Y",
                                // because any other stored value matches an unchecked state and
                                // returns early. So 13 becomes "N" and 14 is marked changed.
                                mRoomJsonArry.getJSONObject(3)
                                        .getJSONArray(mCMDKey)
                                        .put(13, "N");
                                if (mCMDConfirm.equalsIgnoreCase("Y")) {
                                    mRoomJsonArry.getJSONObject(3)
                                            .getJSONArray(mCMDKey)
                                            .put(14, "Y");
                                }
                            }
                            // The sync flag and the save run only after the JSON edit succeeded,
                            // because a JSONException skips straight to the catch. showVisibleData
                            // then reloads mCMDConfirm, so the next toggle compares against the
                            // new value.
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("SpeechSyncCmdChange", true);
                            editor.commit();
                            UtilsVoicePod.saveVoicePodDataChange(
                                    mRoomJsonArry, mActivity);
                            showVisibleData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        mNameRelativeLayout.setOnClickListener(this);
        mDiscriptionRelativeLayout.setOnClickListener(this);
        mRcognitionRelativeLayout.setOnClickListener(this);
        mCustomResponseRelativeLayout.setOnClickListener(this);
        mFavButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        mSyncButton.setOnClickListener(this);

    }

    /**
     * Each field prefers its override and falls back to the default: name 10 then 0, description
     * 11 then 2, recognition 9 then 3. The custom response at 12 has no fallback. An entry with
     * too few elements throws at the first missing index, and the catch leaves every view set
     * before that point as it is.
     */
    private void showVisibleData() {
        try {
            JSONArray cmdArray = mRoomJsonArry.getJSONObject(3).getJSONArray(
                    mCMDKey);
            Log.i("TAG", "command ARRAY :: " + cmdArray.toString());
            mIntegrationCodeTextView.setText(mCMDKey);
            // The integration-code row, showing the raw command key, is visible only when the
            // "integrationcode" preference equals "True" in any case, and it is hidden for an
            // absent or other value.
            if (mSharePref.getString("integrationcode", "").equalsIgnoreCase(
                    "True")) {
                mIntegrationCodeRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mIntegrationCodeRelativeLayout.setVisibility(View.GONE);
            }
            // An empty string at 10 means no custom name. For example, ["Lights", …, "" at 10]
            // shows "Lights", while "Lamp" at 10 shows "Lamp" and counts as custom data.
            mCmdName = cmdArray.getString(0);
            String cmdName = cmdArray.getString(10);
            mCmdCustomName = cmdArray.getString(10);
            if (cmdName.length() == 0) {
                cmdName = cmdArray.getString(0);
                mHeading = cmdName;
            } else {
                mHeading = cmdName;
                mFoundCustomData = true;
            }
            // An empty description override at 11 falls back to index 2, and a non-empty one marks
            // custom data.
            String cmdDisc = cmdArray.getString(11);
            if (cmdDisc.length() == 0) {
                cmdDisc = cmdArray.getString(2);
            } else {
                mFoundCustomData = true;
            }
            // An empty recognition override at 9 falls back to the default at 3, and a non-empty
            // one marks custom data.
            String cmdRecg = cmdArray.getString(9);
            if (cmdRecg.length() == 0) {
                cmdRecg = cmdArray.getString(3);
            } else {
                mFoundCustomData = true;
            }
            // The custom response has no default, so an empty 12 shows an empty row and does not
            // count as custom data.
            String cmdCustm = cmdArray.getString(12);
            if (cmdCustm.length() > 0) {
                mFoundCustomData = true;
            }
            // Index 1 decides whether the user may change confirmation. "N" leaves the toggle
            // clickable, while "Y" or any other value makes it unclickable; toggleVal is only
            // logged.
            String cmdConfirm = cmdArray.getString(13);
            String cmdAcion = cmdArray.getString(1);
            int toggleVal;
            mAction = cmdArray.getString(1);
            if (cmdAcion.equalsIgnoreCase("Y")) {
                toggleVal = 1;
                mConfrmToggleButton.setClickable(false);
            } else if (cmdAcion.equalsIgnoreCase("N")) {
                toggleVal = 0;
            } else {
                toggleVal = 1;
                mConfrmToggleButton.setClickable(false);
            }
            Log.e("TAG", " :: " + toggleVal);
            // mCMDConfirm has to hold the stored value before setChecked runs. setChecked fires
            // the change listener whenever the state flips, and that listener leaves a state
            // that matches mCMDConfirm unsaved.
            mCMDConfirm = cmdConfirm;
            if (cmdConfirm.equalsIgnoreCase("Y")) {
                mConfrmToggleButton.setChecked(true);
                mFoundCustomData = true;
            } else {
                mConfrmToggleButton.setChecked(false);
            }
            // Cleared first because the field is static and must reflect only this command. Index
            // 6 equal to "y" in any case then locks the custom response row.
            isCustomResponseLocked = false;
            if (cmdArray.getString(6).equalsIgnoreCase("y")) {
                isCustomResponseLocked = true;
            }
            // The header is set again here so a custom name replaces the default title that
            // setActivityHeader put there.
            mHeaderTextView.setText(cmdName);
            mNameTextView.setText(cmdName);
            mDiscriptionTextView.setText(cmdDisc);
            mCustomResponseTextView.setText(cmdCustm);
            mCmdRecognition = cmdRecg;
            // Each ";"-separated part goes through getRecognotionPhrase and the results are joined
            // with ";" again, so "a;b" shows as phrase(a);phrase(b). String.split drops trailing
            // empty parts, so "a;" shows only phrase(a).
            if (cmdRecg.contains(";")) {
                String[] cmdrecogArry = cmdRecg.split(";");
                for (int i = 0; i < cmdrecogArry.length; i++) {
                    if (i == 0) {
                        cmdRecg = UtilsVoicePod
                                .getRecognotionPhrase(cmdrecogArry[i]);
                    } else {
                        cmdRecg = cmdRecg + ";"
                                + UtilsVoicePod.getRecognotionPhrase(cmdrecogArry[i]);
                    }
                }
            } else {
                cmdRecg = UtilsVoicePod.getRecognotionPhrase(cmdRecg);
            }
            mRcognitionTextView.setText(cmdRecg);
            // The reset button shows its "on" image when any override or a "Y" confirm flag was
            // found, or when mFoundCustomData was already true from an earlier pass.
            if (mFoundCustomData) {
                mResetButton
                        .setBackgroundResource(R.drawable.tool_undo_on_btn);
            } else {
                mResetButton.setBackgroundResource(R.drawable.tool_undo_btn);
            }
            // Being a favourite also counts as custom data, which is why setBackDefaultData
            // removes the key from element 4 as part of a reset.
            boolean mIsFav = isFavorites(mCMDKey);
            if (mIsFav) {
                mFoundCustomData = true;
                mFavButton
                        .setBackgroundResource(R.drawable.tool_favorite_on_btn);
            } else {
                mFavButton.setBackgroundResource(R.drawable.tool_favorite_btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells views apart by identity. The back button pops the fragment, the header's right button
     * sends the command, the three edit rows open EditCMDActivity, the recognition row pushes a
     * fragment, and the tool buttons toggle the favourite, sync or reset.
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonBack) {
            mActivity.popFragments();
        } else if (v == mButtonSend) {
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            String key = mPrefs.getString("room_number", "");
            // Cleared before each send so a custom response captured for an earlier send cannot
            // replace this command's server reply.
            StrCustomData = "";
            isCustomData = false;
            String cmdString = mCMDKey;
            try {
                // History is saved before the entry is read, so it is recorded even if a later
                // JSON lookup throws and nothing gets sent.
                UtilsVoicePod.saveHistory(key, cmdString, mActivity);
                JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3)
                        .getJSONArray(cmdString);
                // A non-empty custom response at 12 is shown in place of the server message when
                // the reply arrives.
                String cmdCustomResponse = jsonArraobj.getString(12);
                if (cmdCustomResponse.length() > 0) {
                    isCustomData = true;
                    StrCustomData = cmdCustomResponse;
                    mFoundCustomData = true;
                }
                // Index 1 chooses the path. Multipart actions either ask yes/no ("Y") or collect
                // input in InputDataActivity, numeric or free text. Other commands go out directly
                // unless index 13 asks for confirmation first.
                String cmdSpecialAtion = jsonArraobj.getString(1);
                if (MultipartCMDAction
                        .isMultiPartCmdAction(cmdSpecialAtion)) {
                    // For "Y" the yes/no dialog builds "~CMD;<key>;Y;<room>\r\n" when the user
                    // agrees.
                    if (cmdSpecialAtion.equalsIgnoreCase("Y")) {
                        String cmdName = mNameTextView.getText().toString();
                        showYesNoDialog(cmdName + getString(R.string.r_u_sure),
                                cmdString, key);
                    } else if (MultipartCMDAction
                            .requiresNumericForAction(cmdSpecialAtion)) {
                        // "input" carries index 8 of the entry. The finished command string comes
                        // back under "cmdname" in onActivityResult with REQ_CODE and is sent from
                        // there.
                        Intent intent = new Intent(mActivity,
                                InputDataActivity.class);
                        intent.putExtra("heading", "Data Requared");
                        intent.putExtra("input", jsonArraobj.getString(8));
                        intent.putExtra("cmd", cmdString);
                        intent.putExtra("key", key);
                        intent.putExtra("action", cmdSpecialAtion);
                        intent.putExtra("numeric", true);
                        mActivity
                                .startActivityForResult(
                                        intent,
                                        InputDataActivity.REQ_CODE);
                    } else {
                        Intent intent = new Intent(mActivity,
                                InputDataActivity.class);
                        intent.putExtra("heading", "Data Requared");
                        intent.putExtra("input", jsonArraobj.getString(8));
                        intent.putExtra("cmd", cmdString);
                        intent.putExtra("key", key);
                        intent.putExtra("action", cmdSpecialAtion);
                        intent.putExtra("numeric", false);
                        mActivity
                                .startActivityForResult(
                                        intent,
                                        InputDataActivity.REQ_CODE);
                    }
                } else {
                    // A confirm flag of "Y" at 13 routes through the same yes/no dialog, so the
                    // sent string gains the extra ";Y" field.
                    String confirm = jsonArraobj.getString(13);
                    if (confirm.equalsIgnoreCase("Y")) {

                        String cmdName = mNameTextView.getText().toString();
                        showYesNoDialog(cmdName + getString(R.string.r_u_sure),
                                cmdString, key);
                    } else {
                        // Plain form with no confirmation: key "LIGHTS_ON" and room "12" give
                        // "~CMD;LIGHTS_ON;12\r\n".
                        String command = ("~CMD;"
                                + cmdString + ";"
                                + key + "\r\n");
                        sendCMDToNetwork(command);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == mNameRelativeLayout) {
            // Each edit row opens EditCMDActivity with the shown text and its own request code.
            // onActivityResult writes the result to index 10 (name), 11 (description) or 12
            // (custom response).
            Intent mIntent = new Intent(mActivity, EditCMDActivity.class);
            mIntent.putExtra("heading", "Name");
            mIntent.putExtra("cmdname", mNameTextView.getText());
            mIntent.putExtra("back_buuton", mHeading);
            mIntent.putExtra("action", mAction);
            mActivity.startActivityForResult(mIntent,
                    EditCMDActivity.REQ_CODE_NAME);
        } else if (v == mDiscriptionRelativeLayout) {
            Intent mIntent = new Intent(mActivity, EditCMDActivity.class);
            mIntent.putExtra("heading", "Description");
            mIntent.putExtra("cmdname", mDiscriptionTextView.getText());
            mIntent.putExtra("back_buuton", mHeading);
            mIntent.putExtra("action", mAction);
            mActivity.startActivityForResult(mIntent,
                    EditCMDActivity.REQ_CODE_DISC);

        } else if (v == mCustomResponseRelativeLayout) {
            // A locked custom response only shows a message and never opens the editor.
            if (isCustomResponseLocked) {
                UtilsVoicePod.showMessageDialogCustom(mActivity,
                        getString(R.string.custom_response_locked));
            } else {
                Intent mIntent = new Intent(mActivity, EditCMDActivity.class);
                mIntent.putExtra("heading", "Custom Response");
                mIntent.putExtra("cmdname", mCustomResponseTextView.getText());
                mIntent.putExtra("back_buuton", mHeading);
                mIntent.putExtra("action", mAction);
                mActivity.startActivityForResult(mIntent,
                        EditCMDActivity.REQ_CODE_CUST);
            }

        } else if (v == mRcognitionRelativeLayout) {
            // RecognitionPhrasesFragment takes its input through static fields, which must be set
            // before the push. ";" is passed as the separator so it splits the raw string the same
            // way showVisibleData does.
            RecognitionPhrasesFragment frag = new RecognitionPhrasesFragment();
            RecognitionPhrasesFragment.mCMDString = mCmdRecognition;
            RecognitionPhrasesFragment.mBackButtonText = mHeading;
            RecognitionPhrasesFragment.mCMDSelectionKey = mCMDKey;
            RecognitionPhrasesFragment.mSplitString = ";";
            mActivity.pushFragments("Rooms", frag, true, true);

        } else if (v == mFavButton) {
            // isUnFav picks the message shown at the end. It becomes true only when the removal
            // finished without an exception.
            boolean isUnFav = false;
            // The button image is switched before the JSON changes, so it reflects the intended
            // state even if the edit below throws.
            if (isFavorites(mCMDKey)) {
                mFavButton
                        .setBackgroundResource(R.drawable.tool_favorite_btn);
                try {
                    JSONArray favJsonArray = mRoomJsonArry
                            .getJSONArray(4);
                    JSONArray updated = new JSONArray();
                    for (int i = 0; i < favJsonArray.length(); i++) {
                        if (!favJsonArray.getJSONArray(i).getString(0)
                                .equalsIgnoreCase(mCMDKey)) {
                            updated.put(favJsonArray.getJSONArray(i));
                        }
                    }
                    mRoomJsonArry.put(4, updated);
                    isUnFav = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Adding appends a one-element array [key], the same shape isFavorites reads,
                // without checking for an existing entry.
                mFavButton
                        .setBackgroundResource(R.drawable.tool_favorite_on_btn);
                try {
                    JSONArray favJsonArray = mRoomJsonArry
                            .getJSONArray(4);
                    favJsonArray.put(new JSONArray().put(mCMDKey));
                    mRoomJsonArry.put(4, favJsonArray);
                    isUnFav = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The sync flag, save and redraw run whether or not the favourite edit succeeded, and
            // the message names the command through mHeading.
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("SpeechSyncCmdChange", true);
            editor.commit();
            UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
            showVisibleData();
            if (isUnFav) {
                UtilsVoicePod.showFavMessageDialog(mActivity,
                        getString(R.string.set_unfav) + " " + mHeading, false);
            } else {
                UtilsVoicePod.showFavMessageDialog(mActivity,
                        getString(R.string.set_fav) + " " + mHeading, false);
            }

        } else if (v == mSyncButton) {
            // The progress dialog stays up through the whole sync chain. A failed connection
            // dismisses it here, and later failures dismiss it in checkResponse or syncChangeData.
            mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(),
                    getActivity().getString(R.string.uploading_msg));
            mProgressDialog.show();
            // A missing or disconnected socket is replaced by a new ServerSocketThread stored in
            // the shared BaseActivity field, which later sends also use.
            if (BaseActivity.mSocketThread == null
                    || !BaseActivity.mSocketThread.isSocketConnected()) {
                initSiteSocket();
            }
            // Waits at most as long as the socket's own 5-second connect timeout.
            if (!BaseActivity.mSocketThread.waitForConnection()) {
                dismisDialog();
                UtilsVoicePod.showMessageDialog(mActivity,
                        getString(R.string.connection_fail_timeout), false);
                return;
            }
            // The room-list request is the first sync step; checkResponse(true) stores the reply
            // before the upload and download start.
            String roomlist = "DATA;ROOMLIST\r\n";
            sendCmdTonetWorkForSynk(roomlist);

        } else if (v == mResetButton) {
            // mFoundCustomData decides whether a reset is offered. Without it the user just sees
            // the reset-not-required message.
            if (mFoundCustomData) {
                String msg = getString(R.string.reset_done) + "\n\n"
                        + getString(R.string.ok_to_proceed);
                showResetDialog(msg);
            } else {
                UtilsVoicePod.showMessageDialog(mActivity, "",
                        getString(R.string.reset_not_required));
            }

        }

    }

    /**
     * Clears this command's overrides on a worker thread behind a loading dialog. The redraw and
     * dismissal are posted to mHandler, which belongs to the looper of the thread that created the
     * fragment, so the views are touched only there.
     */
    private void setBackDefaultData() {
        mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity,
                getString(R.string.loading_msg));
        mProgressDialog.show();

        // Creating Backgroung Thread
        Runnable r = new Runnable() {

            // Every write looks up element 3 and the entry again, and the first JSONException
            // skips the remaining writes and the favourite removal.
            @Override
            public void run() {
                try {
                    // Clears every per-command override (9 = recognition, 10 = name, 11 =
                    // description, 12 = custom response), sets the confirm flag at 13 to "N" and
                    // marks the command changed at 14 so that a sync uploads the reset.
                    // After this, showVisibleData falls back to the defaults at 0, 2 and 3.
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(9, "");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(10, "");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(11, "");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(12, "");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(13, "N");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                            .put(14, "Y");
                    // The favourite entry is dropped as well because showVisibleData counts being
                    // a favourite as custom data.
                    if (isFavorites(mCMDKey)) {
                        JSONArray favJsonArray = mRoomJsonArry.getJSONArray(4);
                        JSONArray updated = new JSONArray();
                        for (int i = 0; i < favJsonArray.length(); i++) {
                            if (!favJsonArray.getJSONArray(i).getString(0)
                                    .equalsIgnoreCase(mCMDKey)) {
                                updated.put(favJsonArray.getJSONArray(i));
                            }
                        }
                        mRoomJsonArry.put(4, updated);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The sync flag and the save run even after a JSONException, since the catch only
                // logs, so any writes made before the failure are still saved.
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("SpeechSyncCmdChange", true);
                editor.commit();
                UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
                // mFoundCustomData is cleared before the redraw, so showVisibleData computes it
                // again from the reset entry and the reset button goes back to its plain image.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFoundCustomData = false;
                        showVisibleData();
                        dismisDialog();

                    }
                });

            }
        };
        new Thread(r).start();
    }

    // Updates the progress dialog message
    Handler mHandler = new Handler() {
        // Runs only for Message objects sent to this handler; Runnables posted to it run their own
        // code and skip this method. It needs mProgressDialog to exist.
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.setMessage(VoicePodConstants.My_Message);
        }
    };

    /**
     * REQ_CODE sends the command string returned under "cmdname" as is. The edit codes store the
     * returned text as an override at 10, 11 or 12 and mark index 14 changed. The redraw at the
     * end runs for every request and result code, cancelled ones included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case InputDataActivity.REQ_CODE:

                if (resultCode == Activity.RESULT_OK) {
                    // The string is already a full command, built by InputDataActivity from the
                    // cmd, key and action extras it was given.
                    String cmd = data.getExtras().getString("cmdname");
                    sendCMDToNetwork(cmd);
                }

                break;
            case EditCMDActivity.REQ_CODE_NAME:
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("cmdname");
                    try {
                        // Saving an empty name makes showVisibleData fall back to the default at
                        // index 0, so clearing the text acts like a per-field reset.
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(10, name);
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(14, "Y");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As with the other edits, the flag and save also run after a JSONException,
                    // so the array is saved whether or not the override was written.
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(mActivity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("SpeechSyncCmdChange", true);
                    editor.commit();
                    UtilsVoicePod
                            .saveVoicePodDataChange(mRoomJsonArry, mActivity);
                }
                break;
            case EditCMDActivity.REQ_CODE_DISC:
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("cmdname");
                    try {
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(11, name);
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(14, "Y");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(mActivity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("SpeechSyncCmdChange", true);
                    editor.commit();
                    UtilsVoicePod
                            .saveVoicePodDataChange(mRoomJsonArry, mActivity);
                }
                break;

            // Custom response edits land at index 12, which receiveStremResponse shows in place of
            // the server message on the next send.
            case EditCMDActivity.REQ_CODE_CUST:

                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("cmdname");
                    try {
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(12, name);
                        mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
                                .put(14, "Y");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(mActivity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("SpeechSyncCmdChange", true);
                    editor.commit();
                    UtilsVoicePod
                            .saveVoicePodDataChange(mRoomJsonArry, mActivity);
                }

                break;
        }

        showVisibleData();
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it, and only Yes starts
     * setBackDefaultData.
     */
    public void showResetDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                dialogInterface.dismiss();
                                setBackDefaultData();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                dialogInterface.dismiss();

                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Opens a new progress dialog, replacing the reference to any earlier one, and makes sure a
     * socket exists. Waiting for the connection and writing then happen in sendCmdTonetWork, whose
     * later steps dismiss this dialog.
     */
    void sendCMDToNetwork(String command) {

        mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity,
                getString(R.string.requesting_msg));
        mProgressDialog.show();

        if (BaseActivity.mSocketThread == null
                || !BaseActivity.mSocketThread.isSocketConnected()) {

            initSiteSocket();

        }
        sendCmdTonetWork(command);

    }


    /**
     * Host and port come from the "site_name_ip" and "site_name_port" preferences, with port
     * "8800" by default. Integer.parseInt throws NumberFormatException when a stored port is not
     * numeric.
     */
    private void initSiteSocket() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        BaseActivity.mSocketThread = new ServerSocketThread(
                mActivity,
                pref.getString("site_name_ip", "demo.site.example"),
                Integer.parseInt(pref.getString("site_name_port", "8800")));
    }

    /**
     * A worker thread spins until the shared socket reports connected or the counter reaches
     * 150000000. The bound is an iteration count, not a time, so the wait depends on device speed.
     */
    void sendCmdTonetWork(final String cmd) {

        Runnable r = new Runnable() {
            // Kept as a field of the Runnable so the inner Runnable posted to the main thread can
            // read the final count and tell a timeout from a connection.
            long i = 0;

            @Override
            public void run() {
                while (!BaseActivity.mSocketThread.isSocketConnected()
                        && i < 150000000) {
                    i++;
                }
                i++;
                // The write, the failure dialogs and the start of checkResponse(false) all happen
                // on the main thread through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A count at or past the limit means the socket never reported connected.
                        // Only otherwise is the command written, and a failed write shows the
                        // command-failed message.
                        if (i >= 150000000) {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod
                                    .showMessageDialog(
                                            mActivity,
                                            getActivity()
                                                    .getString(
                                                            R.string.response_failed_message),
                                            false);

                        } else if (BaseActivity.mSocketThread
                                .SendDataToNetwork(cmd)) {
                            checkResponse(false);

                        } else {
                            dismisDialog();
                            UtilsVoicePod.showMessageDialog(mActivity,
                                    mHeading + getString(R.string.command_fail), false);
                        }
                    }
                });

            }
        };

        new Thread(r).start();

    }

    /**
     * @param isSync true for the room-list reply of a sync, false for a command's reply
     */
    void checkResponse(final boolean isSync) {
        // Polls the shared socket for a reply on a worker thread. Polling stops at the first
        // non-null bytes or when the counter passes 170000000, and the result is handled on the
        // main thread through mHandler.
        Runnable r = new Runnable() {
            byte[] bs = null;
            // Poll counter that the posted Runnable reads to tell the timeout case (at least
            // 170000000) from an empty reply that came back early.
            long i = 0;

            @Override
            public void run() {
                // One read before the loop covers a reply that is already waiting, so no counting
                // happens in that case.
                bs = BaseActivity.mSocketThread.getResponseData();
                while (bs == null) {
                    bs = BaseActivity.mSocketThread.getResponseData();
                    i++;
                    if (bs != null || i > 170000000) {
                        break;
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bytes are read again on the main thread, and the branch below uses
                        // this second read, not the one that ended the loop.
                        bs = BaseActivity.mSocketThread
                                .getResponseData();
                        // A command's reply is shown; a sync's room list is stored before the sync
                        // goes on, and a refused or unreadable one shows the command-failed message.
                        // No bytes with the count at the limit shows the timeout message, and no
                        // bytes otherwise shows the command-failed message.
                        if (bs != null && !isSync) {
                            receiveStremResponse(bs);
                        } else if (bs != null) {

                            if (receiveStremResponseChange(bs)) {
                                syncChangeData();
                            } else {
                                dismisDialog();
                                UtilsVoicePod.showMessageDialog(mActivity,
                                        mHeading + getString(R.string.command_fail), false);
                            }
                        } else if (i >= 170000000) {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod
                                    .showMessageDialog(
                                            mActivity,
                                            getString(R.string.connection_fail_timeout),
                                            false);
                        } else {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod
                                    .showMessageDialog(
                                            mActivity,
                                            mHeading
                                                    + getString(R.string.command_fail),
                                            false);
                        }
                    }
                });

            }
        };

        new Thread(r).start();
    }

    /**
     * Parses a sync room-list reply as a UTF-8 JSON array with its status at index 1. A reply with
     * 0 there is trimmed and stored under the "room" preference, and true is returned. Any other
     * status, or a reply that fails to decode or parse, returns false and stores nothing.
     */
    boolean receiveStremResponseChange(byte[] bs) {
        boolean isExecuted = true;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        try {
            String string = new String(bs, "UTF-8");
            Log.e("Data Received..", string.trim());
            JSONArray jsArr = new JSONArray(string);
            int status = jsArr.getInt(1);
            if (status == 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("room", string.trim());
                editor.commit();
            } else {
                isExecuted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExecuted = false;
        }
        return isExecuted;
    }

    /**
     * Download-only mode goes straight to downloadRoomDataFromServer. Otherwise the local room
     * list is built on the calling thread, uploaded on a worker thread, and its result is checked
     * on the main thread through mSyncHandler.
     */
    public void syncChangeData() {
        if (mIsDownloadOnly) {
            String clientID = PreferenceManager
                    .getDefaultSharedPreferences(mActivity).getString(
                            "uder_id_pref_key", "");
            new WebInteractor().downloadRoomDataFromServer(clientID, mActivity,
                    mSyncHandler, mProgressDialog);
        } else {
            // refreshVoicepodListFrom builds the upload payload before the thread starts, so the
            // data is taken as it is at the moment of the click.
            final JSONArray jsonArrayObject = new UtilsVoicePod()
                    .refreshVoicepodListFrom(mActivity);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String resultString = new WebInteractor()
                            .uploadRoomDataPlist(jsonArrayObject, mActivity);

                    // Posting to mSyncHandler moves the result handling onto the main thread,
                    // where the dialogs and getActivity() are used.
                    mSyncHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            JSONArray jsArr;
                            try {
                                jsArr = new JSONArray(resultString);
                                int status = jsArr.getInt(1);
                                // A status above 0 is an upload failure and ends the sync with a
                                // message. A status of 0 or below goes on to download the room
                                // data using the client id from the "uder_id_pref_key" preference.
                                if (status > 0) {
                                    if (mProgressDialog != null
                                            && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    String title = getActivity().getString(
                                            R.string.sync_upload_fail);
                                    String msg = getActivity().getString(
                                            R.string.post_error);
                                    // getJSONArray(2) and getString(0) throw when the element is
                                    // absent, and that JSONException lands in the catch below,
                                    // which shows the connection-failed text instead.
                                    if (jsArr.getJSONArray(2) != null &&
                                            jsArr.getJSONArray(2).getString(0) != null &&
                                            !jsArr.getJSONArray(2).getString(0).equalsIgnoreCase("")) {
                                        msg = jsArr.getJSONArray(2).getString(0);
                                    }
                                    UtilsVoicePod.showMessageDialog(
                                            getActivity(), title, msg);
                                } else {
                                    String clientID = PreferenceManager
                                            .getDefaultSharedPreferences(
                                                    mActivity).getString(
                                            "uder_id_pref_key", "");
                                    new WebInteractor()
                                            .downloadRoomDataFromServer(
                                                    clientID, mActivity,
                                                    mSyncHandler, mProgressDialog);
                                }
                            } catch (JSONException e) {
                                // A result that is not a JSON array, or is missing its status,
                                // ends here with the progress dialog dismissed and the
                                // connection-failed message shown.
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                e.printStackTrace();
                                String title = getActivity().getString(
                                        R.string.sync_upload_fail);
                                String msg = getActivity().getString(
                                        R.string.connection_failed);
                                UtilsVoicePod.showMessageDialog(getActivity(),
                                        title, msg);

                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Posts the steps of the sync chain and is passed to downloadRoomDataFromServer along with the
     * dialog. Any Message sent to it replaces the progress text with VoicePodConstants.My_Message.
     */
    Handler mSyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.setMessage(VoicePodConstants.My_Message);
        }
    };

    void sendCmdTonetWorkForSynk(String cmd) {

        // The room-list request is written on the calling thread, and the boolean returned by
        // SendDataToNetwork is not checked. A failed write shows up later as a missing reply.
        BaseActivity.mSocketThread.SendDataToNetwork(cmd);
        // The worker thread only schedules the wait. The one-second delay runs on mSyncHandler's
        // looper, and then checkResponse(true) starts its own polling thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mSyncHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            checkResponse(true);

                        }
                    }
                }, 1000);

            }
        };

        new Thread(r).start();

    }

    /**
     * The reply is a JSON array of [type, status, messages]. All entries of element 2 are
     * concatenated, and any non-empty result is shown, or the custom response when there is one.
     * Only when element 2 is empty and the type is "CMD" is the status read, with 0 meaning
     * success. Other types with no messages show nothing.
     */
    void receiveStremResponse(byte[] bs) {
        // The progress dialog is closed first, so it is gone on every outcome, including a reply
        // that shows no message.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            Log.e("Data Received..", new String(bs, "UTF-8").trim());
            try {
                String response = new String(bs, "UTF-8");
                JSONArray jsonArry = new JSONArray(response);
                if (jsonArry != null) {
                    String message = "";
                    // Message parts are joined with no separator, so ["Lights ", "on"] gives
                    // "Lights on". When a custom response was captured at send time, it is shown
                    // instead.
                    for (int i = 0; i < jsonArry.getJSONArray(2).length(); i++) {
                        message = message
                                + jsonArry.getJSONArray(2).getString(i);
                    }
                    if (message != null
                            && !message.equalsIgnoreCase("")) {
                        UtilsVoicePod.showMessageDialog(mActivity, isCustomData ? StrCustomData : message, false);
                    } else if (jsonArry.getString(0).equals(
                            "CMD")) {
                        // Only a "CMD" reply with no messages reaches this check. Status 0 shows
                        // the custom response or the command-check text, and any other status
                        // shows the command-failed text.
                        if (jsonArry.getInt(1) == 0) {
                            if (isCustomData) {
                                UtilsVoicePod.showMessageDialog(mActivity,
                                        StrCustomData, false);

                            } else {

                                UtilsVoicePod.showMessageDialog(mActivity,
                                        mHeading
                                                + getString(R.string.command_check),
                                        false);
                            }

                        } else {
                            UtilsVoicePod.showMessageDialog(mActivity,
                                    mHeading
                                            + getString(R.string.command_fail),
                                    false);
                        }

                    }
                }

            } catch (Exception e) {
                // Parse failures, such as a reply that is not a JSON array or has no element 2,
                // end here with the command-failed message.
                e.printStackTrace();
                UtilsVoicePod.showMessageDialog(mActivity, mHeading
                        + getString(R.string.command_fail), false);

            }
        } catch (Exception e) {
            // The outer catch covers decoding the bytes for the log line, and shows the same
            // command-failed message.
            e.printStackTrace();
            UtilsVoicePod.showMessageDialog(mActivity, mHeading
                    + getString(R.string.command_fail), false);
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so the many failure paths
     * can all call it.
     */
    void dismisDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Asks before sending. Only Yes builds and sends the command, and the dialog cannot be
     * dismissed by tapping outside or pressing back.
     */
    private void showYesNoDialog(String msg, final String cmdString,
                                final String key) {

        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                dialogInterface.dismiss();
                                // Confirmed form inserts "Y" between the key and the room, so key
                                // "DOOR_OPEN" and room "12" give "~CMD;DOOR_OPEN;Y;12\r\n".
                                String command = ("~CMD;"
                                        + cmdString
                                        + ";"
                                        + "Y"
                                        + ";" + key + "\r\n");
                                sendCMDToNetwork(command);
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                dialogInterface.dismiss();

                            }
                        }).create();
        alertDialog.show();
    }
}
