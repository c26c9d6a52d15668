/*
 * Runs a voice-command screen in a tab. The system speech recognizer captures a phrase, a web
 * service matches its alternatives to commands, and the chosen command is sent over a shared site
 * socket, with the reply spoken by text-to-speech and shown as a row. The shared state is
 * mArrayList, which holds alternating phrase and response entries redrawn by inflateList, and
 * mSpeechText, the next text to speak. Commands that need a value or a confirmation are parked in
 * mMultipartCmdString and mMultipartCmdAction. A prompt tagged utterance "1" then reopens the
 * recognizer, and that answer returns under EXTRA_RESULT_SPEECH. Hands-free mode routes audio
 * through Bluetooth SCO around each recognition, and a room-list sync can be started from a dialog
 * or a spoken command.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the TTS init and utterance callbacks and the click listener for its three buttons.
 * The static speechtabObj and conext fields expose the most recently created instance and its
 * application context to other classes.
 */
public class SpeechTabFragment extends BaseFragment implements TextToSpeech.OnInitListener, View.OnClickListener, TextToSpeech.OnUtteranceCompletedListener {

    private LinearLayout mRootLinearLayout;
    public TextToSpeech tts;
    /**
     * Request code for the first recognition of a command phrase. EXTRA_RESULT_SPEECH below marks
     * the follow-up recognition that answers a multipart prompt.
     */
    public static final int RESULT_SPEECH = 1;
    private static final int EXTRA_RESULT_SPEECH = 2;

    /**
     * True after a server match moved the active room. Spoken confirmations then append the room
     * name, and receiveStremResponse clears it once the reply has been handled.
     */
    private boolean isChangeRoom;
    /**
     * Text that speakOut speaks and that most paths also append to mArrayList. onPause and
     * onViewCreated reset it to empty.
     */
    private String mSpeechText;
    /**
     * Column 12 of a command's data row. When it is non-empty, it replaces the command name as the
     * spoken reply.
     */
    public String cmdCustomResponse;
    private String mHeading;
    private Button mSelectRoomBtn, mChangehandsfreeSettingBtn, mStartSpeechButton;
    private SharedPreferences mSharePref;
    /**
     * Conversation history. inflateList pairs index 2i with index 2i+1, so an odd-sized list
     * leaves its last entry undrawn until its partner is added.
     */
    private ArrayList<String> mArrayList;
    /**
     * Command key and action code of a command awaiting a spoken value. The EXTRA_RESULT_SPEECH
     * branch of onActivityResult reads both.
     */
    private String mMultipartCmdString;
    private String mMultipartCmdAction;
    /**
     * mRoomListArray is index 2 of the stored "room" JSON. Each entry is an array with the room id
     * at 0 and the name at 1, and requstToMultipartCmd copies columns 3 and 4 into the room_pin
     * and room_temp_scale prefs. mMultipleCMDArray holds the command strings from the last
     * ambiguous match.
     */
    private JSONArray mRoomListArray, mMultipleCMDArray;
    /**
     * Active room id as a string. Callers parse it as an int and subtract one to get a list index,
     * so it must stay numeric.
     */
    private String mSeletedRoomID = "1";
    private ScrollView mScrollView;
    private ProgressDialog mProgressDialog;
    public static Context conext;
    /**
     * Background threads post their results through this handler. Only sent Messages reach
     * handleMessage, where they replace the progress dialog text, so mProgressDialog must be
     * non-null whenever one is sent. Posted Runnables go straight to run.
     */
    Handler mHandler = new Handler(){
       @Override
        public void handleMessage(Message msg) {
            mProgressDialog.setMessage(VoicePodConstants.My_Message);
        }
    };
    /**
     * Parameter map for tts.speak. Its "utteranceId" entry tags a spoken reply so
     * onUtteranceCompleted knows what to do next, and an untagged utterance gets no completion
     * callback.
     */
    private HashMap<String, String> mSpeechHasMap = new HashMap<String, String>();
    /**
     * Static so that a sync warning still showing from an earlier instance is dismissed before a
     * new one opens.
     */
    private static AlertDialog mAlertDialog;
    public static boolean isActivityRegistered;
    SpeechTabFragment mFragment;
    /**
     * Hands-free flag, kept in step with the "ishft" preference by enableHFT and disableHFT. While
     * it is set, each recognition takes Bluetooth SCO first and releases it afterwards.
     */
    public static boolean ishftOn;
    /**
     * Set when a spoken sync command starts a room-list sync. recivemsg and failed syncs clear it.
     */
    public static boolean showmsg = false;
    public static String search_file;
    public static String search_level;
    public static boolean isActivitypaused = false;
    public static boolean isHandlerCalled = false;
    public static boolean isServiceRunning = false;
    public static String maincmdname = "";
    private ComponentName mRemoteControlResponder;
    public AudioManager am = null;
    public static SpeechTabFragment speechtabObj;

    /**
     * Creates the TTS engine and audio handles once per fragment instance, so they outlive view
     * re-creation. The static references are assigned before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        mFragment = this;
        speechtabObj = this;
        conext = getActivity().getApplicationContext();
        // The engine is not ready until onInit reports success. Speech requested before that point
        // is not spoken.
        tts = new TextToSpeech((AppMainTabActivity) getActivity(), this);

        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Receiver component registered for media-button events while hands-free is enabled.
        mRemoteControlResponder = new ComponentName( getActivity().getPackageName(),MediaButtonIntentReceiver.class.getName());

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view itself.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.speech_tab, null);
        return v;
    }
    /**
     * Binds the views, restores the active room and the hands-free state from preferences, and
     * optionally starts listening straight away.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mActivity = (AppMainTabActivity) getActivity();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mHeading = "Speech";
        // Fills mRoomListArray from the "room" preference. If that JSON is missing or malformed,
        // the array keeps its previous value and the first-room lookup below fails into its catch.
        getRoomList();
        // A new list on every view creation, so history from an earlier view of this tab is not
        // kept.
        mArrayList = new ArrayList<String>();
        // The SpeechSyncCmdChange preference asks for a room-list sync before commands are used.
        if (mSharePref.getBoolean("SpeechSyncCmdChange", false)) {
            showSyncWarningDialog();
        }

        mRootLinearLayout = (LinearLayout) v.findViewById(R.id.speech_Linerlayout);
        mScrollView = (ScrollView) v.findViewById(R.id.speech_scrolView);
        mSelectRoomBtn = (Button) v.findViewById(R.id.speech_tab_selectRoom_btn);
        mChangehandsfreeSettingBtn = (Button) v.findViewById(R.id.speech_tab_selct_handsfree);
        mStartSpeechButton = (Button) v.findViewById(R.id.speech_tab_button_speech_start);
        TextView textView = (TextView) v.findViewById(R.id.speech_heading_textview); 
        String tap = getResources().getString(R.string.label_tap_to_talk);
        String here = getResources().getString(R.string.label_here);	
        String source = tap+"<a href='http://help.example/default.aspx?pageid=voice_control_speech_tips'>"
                + " "+here+"</a>"+".";	
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
        // to taps.
        textView.setText(Html.fromHtml(source)); 
        textView.setMovementMethod(LinkMovementMethod.getInstance()); 

        mStartSpeechButton.setOnClickListener(this);
        mChangehandsfreeSettingBtn.setOnClickListener(this);
        // The tag holds hands-free state as an Integer, 0 for off and 1 for on. speakOut,
        // onBackPressed, onDestroyView and onActivityResult cast it, so it must never be left
        // unset or set to another type.
        mChangehandsfreeSettingBtn.setTag(0);

        // With no saved "activeroom", the first room in the list becomes active. For example,
        // [["1","Kitchen"],...] selects id "1" and shows "Kitchen".
        String activatedRoomId = mSharePref.getString("activeroom", "");
        String roomName = "";
        if(activatedRoomId==null||activatedRoomId.equalsIgnoreCase("")){
            try {
                mSeletedRoomID = mRoomListArray.getJSONArray(0).getString(0);
                roomName = mRoomListArray.getJSONArray(0).getString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            roomName = getRoomNam(activatedRoomId);
            mSeletedRoomID = activatedRoomId;
        }
        mSelectRoomBtn.setText(roomName);

        // Restores the saved hands-free state. enableHFT and disableHFT write the same value back
        // to the preference.
        if(mSharePref.getBoolean("ishft", false)){
            mStartSpeechButton.setBackgroundResource(R.drawable.talk_blue_btn);
            mChangehandsfreeSettingBtn.setText(getActivity().getResources().getString(R.string.label_stop_hands_tap));
            mChangehandsfreeSettingBtn.setTag(1);
            enableHFT();
        }else{
            mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
            mChangehandsfreeSettingBtn.setText(getActivity().getResources().getString(R.string.label_start_hands_tap));
            mChangehandsfreeSettingBtn.setTag(0);
            disableHFT();

        }
        mSelectRoomBtn.setOnClickListener(this);
        mSpeechText = "";
        // In listening mode, recognition starts at once, and speakOut tags the reply as utterance
        // "3", whose completion exits the process.
        if (SplashActivity.launchInListeningMode) {
            getBluetoothAccess();
            enablSpeekRecog();
        }
    }

    /**
     * Linear, case-insensitive search of the room ids. It returns the name of the first match, or
     * "" when nothing matches or the list is null, since that exception is caught. For example,
     * "2" in [["1","Kitchen"],["2","Den"]] gives "Den".
     */
    private String getRoomNam(String activatedRoomId) {
        String name = "";
        try {
            for (int i = 0; i < mRoomListArray.length(); i++) {
                String roomid = mRoomListArray.getJSONArray(i).getString(0);
                if(roomid.equalsIgnoreCase(activatedRoomId)){
                    name = mRoomListArray.getJSONArray(i).getString(1);
                    return name;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Runs after onViewCreated, which has just made mArrayList new, so this call clears the
     * container and scrolls.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conext = getActivity().getApplicationContext();
        inflateList(mArrayList);
    }

    /**
     * When true, receiveStremResponse joins the message strings at index 2 of a socket reply into
     * the spoken text.
     */
    public boolean addError =true;
    @Override
    public void onResume() {
        super.onResume();
        if (isActivitypaused) {
            isActivitypaused = false;
        }
        // The isFromSpeech flag is true only while this tab is resumed; onPause clears it.
        VoicePodConstants.isFromSpeech = true;
    }

    @Override
    public void onDestroy(){
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.e("speech", "speech init");
            tts.setOnUtteranceCompletedListener(this);

            tts.setLanguage(Locale.getDefault());
            tts.setSpeechRate((float) 0.92);

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        Log.e("UTTERANCE", "COMPLETE");
        // Utterance id "1" is set only by requstToMultipartCmd, so finishing that prompt opens the
        // recognizer again for the follow-up value under EXTRA_RESULT_SPEECH. Id "2" is set in
        // hands-free mode and only stops the engine. Id "3" is set by speakOut in listening mode
        // and ends the app. This callback does not come on the UI thread, which is why the work
        // is posted with runOnUiThread.
        if(utteranceId!=null&& utteranceId.equalsIgnoreCase("1")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the map keeps the reply to the follow-up from carrying id "1" and
                    // looping back into another recognition.
                    mSpeechHasMap.clear();
                    if(ishftOn){
                        getBluetoothAccess();
                    }
                    String response_lang = mSharePref.getString("recognize", getString(R.string.dedault_lang));
                    mStartSpeechButton.setBackgroundResource(R.drawable.talk_green_btn);
                    Intent ihtent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    ihtent.putExtra("android.speech.extra.LANGUAGE_MODEL", response_lang);
                    ihtent.putExtra("android.speech.extra.LANGUAGE", response_lang);
                    ihtent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE",response_lang);
                    ihtent.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", response_lang);
                    ihtent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 10000);
                    try {
                        // The answer arrives under EXTRA_RESULT_SPEECH, where it is checked
                        // against mMultipartCmdAction.
                        mActivity.startActivityForResult(ihtent, EXTRA_RESULT_SPEECH);
                    } catch (ActivityNotFoundException a) {
                        Toast t = Toast.makeText(mActivity, getString(R.string.device_not_support), Toast.LENGTH_SHORT);
                        t.show();
                    }
                }
            });

        } else if(utteranceId!=null&& utteranceId.equalsIgnoreCase("2")){
            tts.stop();
        } else if(utteranceId!=null&& utteranceId.equalsIgnoreCase("3")){
            System.exit(0);
        }

    }

    /**
     * Speaks mSpeechText when the general speech setting is "True" or hands-free is on. Otherwise,
     * it calls the completion callback directly so prompt chaining still happens. Either way, the
     * talk button returns to its idle colour, blue for hands-free and red otherwise.
     */
    public void speakOut() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String response_lang = mSharePref.getString("recognize", getString(R.string.dedault_lang));
        Log.e("local language", "is:" + response_lang);
        // The setting is a string preference compared case-insensitively with "True", and it
        // defaults to speaking.
        String speechString = pref.getString("general_speech_setting", "True");
        int hadfree =  ((Integer) mChangehandsfreeSettingBtn.getTag()).intValue();
        if(speechString.equalsIgnoreCase("True") || hadfree ==1  ){
            // In listening mode, the end of this speech (utterance "3") ends the process.
            if(SplashActivity.launchInListeningMode){
                mSpeechHasMap.put("utteranceId", "3");
            }
            // QUEUE_FLUSH drops anything still queued or being spoken, so only the newest reply is
            // heard.
            tts.speak(mSpeechText, TextToSpeech.QUEUE_FLUSH, mSpeechHasMap);
        } else {
            // Nothing is spoken, so the prompt's end (utterance "1") starts the follow-up now.
            onUtteranceCompleted(mSpeechHasMap.get("utteranceId"));
        }
            if(hadfree == 1){
                mStartSpeechButton.setBackgroundResource(R.drawable.talk_blue_btn);
            }else{
                 mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
            }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three buttons bound in onViewCreated.
        if (v == mSelectRoomBtn) {
            // The room list is re-read from preferences on each tap, so rooms added by a sync
            // appear without recreating the view.
            showListDialog(getRoomList());
        } else if (v == mStartSpeechButton) {
            enablSpeekRecog();
        } else if (v == mChangehandsfreeSettingBtn) {
            // Toggles hands-free using the 0/1 tag. Enabling only registers the media-button
            // receiver, while disabling also drops SCO and restores normal audio mode.
            int i = (Integer)v.getTag();
            if(i==0){
                mStartSpeechButton.setBackgroundResource(R.drawable.talk_blue_btn);
                mChangehandsfreeSettingBtn.setText("Stop Hands Free");
                mChangehandsfreeSettingBtn.setTag(1);
                enableHFT();
                setBluetoothHeadset(true);
            }else{
                mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
                mChangehandsfreeSettingBtn.setText("Start Hands Free");
                mChangehandsfreeSettingBtn.setTag(0);
                disableHFT();
                setBluetoothHeadset(false);

            }
        }
    }

    /**
     * Starts a first-stage recognition whose result returns as RESULT_SPEECH. Green marks the
     * listening state.
     */
    public void enablSpeekRecog(){
        isChangeRoom = false;
        mStartSpeechButton.setBackgroundResource(R.drawable.talk_green_btn);
        // Drops one trailing unpaired entry so that history pairs stay aligned. For example, size
        // 5 loses index 4 and leaves two rows. Sizes of 1 or 2 are not touched.
        if (mArrayList.size() > 2) {
            int i = mArrayList.size();
            if (i % 2 != 0) {
                mArrayList.remove(i - 1);
            }
        }
        if(ishftOn){
            getBluetoothAccess();
        }
        long time = 100;
        // The recognizer launch is posted 100 ms after the SCO request above, not started inline.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String response_lang = mSharePref.getString("recognize", getString(R.string.dedault_lang));
                Log.e("language", "is:" + response_lang);
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", response_lang);
                intent.putExtra("android.speech.extra.LANGUAGE", response_lang);
                intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE",response_lang);
                intent.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", response_lang);
                // The recognizer is asked for up to five alternatives, and all of them are later
                // sent to the matching service.
                intent.putExtra("calling_package", mActivity.getPackageName());
                intent.putExtra("android.speech.extra.MAX_RESULTS", 5);
                intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 10000);
                // In hands-free mode, the next reply is tagged "2", so its completion just stops
                // the engine.
                if(ishftOn){
                    mSpeechHasMap.clear();
                    mSpeechHasMap.put("utteranceId", "2");
                }
                try {
                    mActivity.startActivityForResult(intent, RESULT_SPEECH);
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(mActivity, getString(R.string.device_not_support), Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        }, time);
    }
    //----------- Hands Free Method-----------
    void enableHFT(){
        ishftOn = true;
        SharedPreferences.Editor edit = mSharePref.edit();
        edit.putBoolean("ishft", ishftOn);
        edit.commit();
    }

    void disableHFT(){
        ishftOn = false;
        SharedPreferences.Editor edit = mSharePref.edit();
        edit.putBoolean("ishft", ishftOn);
        edit.commit();
    }
    /**
     * Pending speech text is discarded, and isActivitypaused records the pause for the next
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSpeechText = "";
        isActivitypaused = true;
        VoicePodConstants.isFromSpeech = false;
    }

    @Override
    public boolean onBackPressed(){
        super.onBackPressed();
        int hadfree =  ((Integer) mChangehandsfreeSettingBtn.getTag()).intValue();
        if (tts != null &&hadfree!=1) {
            tts.stop();
            tts.shutdown();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        int hadfree =  ((Integer) mChangehandsfreeSettingBtn.getTag()).intValue();
        // With hands-free on, speech goes on across view teardown. TTS is released only in
        // onDestroy: the fragment gets a new view, not a new TTS, when its tab is shown again.
        if (tts != null &&hadfree!=1) {
            tts.stop();
        }
        isActivitypaused = true;
        super.onDestroyView();
    }

    /**
     * The scroll is posted so it runs after the rows just added have been laid out; scrolling at
     * once would use the old content height.
     */
    public static void scrolltoDown(final ScrollView mScrollView) {
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Rebuilds every row from the list on each call. For example, ["lights on","Turning
     * on","kitchen"] draws one row, and "kitchen" waits for its reply. In hands-free mode, SCO is
     * released because redrawing follows the end of a recognition.
     */
    void inflateList(ArrayList<String> stringlist) {
        mRootLinearLayout.removeAllViews();
        for (int i = 0; i < stringlist.size() / 2; i++) {
            int j = i * 2;
            View view = mActivity.getLayoutInflater().inflate(R.layout.speech_textview,
                    null);
            TextView speechTextView = ((TextView) view
                    .findViewById(R.id.speechTextView));
            TextView serverresponse = ((TextView) view
                    .findViewById(R.id.server_response_TextView));

            speechTextView.setText(stringlist.get(j));
            serverresponse.setText(stringlist.get(j + 1));
            mRootLinearLayout.addView(view);
        }
        scrolltoDown(mScrollView);
        if(ishftOn){
            releaseBluetooth();
        }



    }

    /**
     * SCO is released first, because any recognition result means listening has ended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ishftOn){
            releaseBluetooth();
        }
        ArrayList<String> text = null;
        switch (requestCode) {
            case RESULT_SPEECH:
                // Any result that is not a cancel and has data counts as speech. Every alternative
                // goes into one JSON array for the matching service.
                if (resultCode != Activity.RESULT_CANCELED && data != null) {
                    text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.e("TAG", "First result:: " + text.toString());
                    JSONArray mainArray = new JSONArray();
                    for (int i = 0; i < text.size(); i++) {
                        mainArray.put(text.get(i));
                    }

                    getMatchCMDFromServer(mainArray);

                } else {
                    if(((Integer)mChangehandsfreeSettingBtn.getTag()).intValue()==1){
                        mStartSpeechButton.setBackgroundResource(R.drawable.talk_blue_btn);
                    }else{
                        mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
                    }
                }
                break;
            case EXTRA_RESULT_SPEECH:
                // Only RESULT_OK is accepted for the follow-up answer; a cancel falls to the
                // branch below.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.e("List data", "Second result:: " + text.toString());
                    JSONArray mainArray = new JSONArray();
                    for (int i = 0; i < text.size(); i++) {
                        mainArray.put(text.get(i));
                        // Each alternative is scanned for a room name. changeActiveRoom updates
                        // the button and the preference but not mSeletedRoomID, so the command
                        // below still targets the current room.
                        changeActiveRoom(text.get(i));
                    }

                    String msg = null;
                    // The value defaults to the top alternative. Numeric actions replace it with
                    // the first integer found in any alternative and validate it, and a non-null
                    // msg means the answer was rejected.
                    String number = text.get(0);
                    if (MultipartCMDAction.requiresSpeechNumericForAction(mMultipartCmdAction)) {
                        number = detectNumber(text);
                        msg = MultipartCMDAction.validateNumeric(number, mMultipartCmdAction, true, mActivity);
                    }

                    // For a "Y" confirmation, the top alternative must equal the localized yes
                    // string, ignoring case. Anything else becomes the cancel message, and this
                    // overrides any numeric result.
                    if (mMultipartCmdAction.equalsIgnoreCase("Y")) {
                        if (number.equalsIgnoreCase(getString(R.string.yes))) {
                            msg = null;
                        } else {
                            msg = getString(R.string.canceling_msg);
                        }
                    }
                    if (msg == null) {
                        if (mArrayList.size() > 1) {
                            // This entry is the phrase added just before the prompt. The answer is
                            // appended after the prompt, so the reply added by
                            // receiveStremResponse pairs with it. For example, [..., phrase,
                            // prompt] becomes [..., phrase, prompt, "72"] and then gains the
                            // reply.
                            mSpeechText = mArrayList.get(mArrayList.size() - 2);
                        } else {
                            mSpeechText = number;
                        }
                        mArrayList.add(number);
                        // For a key K and answer 72, "~CMD;K;72" is passed to commandDataForValue
                        // with the room's temperature scale. Its output then gets ";" plus the
                        // room id and CRLF, for example ";3\r\n".
                        String cmdString = "~CMD;" + mMultipartCmdString + ";" + number;

                        String command = MultipartCMDAction.commandDataForValue(cmdString, mMultipartCmdAction, mSharePref.getString("room_temp_scale", "F"));
                        command = command + ";" + mSeletedRoomID + "\r\n";
                        sendCMDToNetwork(command);

                        //saving history
                        try {
                            // History records the command key only after the value has been sent.
                            UtilsVoicePod.saveHistory(mSeletedRoomID,mMultipartCmdString,mActivity);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // A rejected answer and its message are added as a pair. The map was
                        // cleared, so this speech has no id "1" and no new recognition follows.
                        // The pending command fields stay set.
                        mArrayList.add(text.get(0));
                        mSpeechText = msg;
                        mArrayList.add(mSpeechText);
                        mSpeechHasMap.clear();
                        speakOut();
                        inflateList(mArrayList);

                        dismissDiolog();
                    }
                }else if (resultCode == Activity.RESULT_CANCELED) {
                    if(((Integer)mChangehandsfreeSettingBtn.getTag()).intValue()==1){
                        mStartSpeechButton.setBackgroundResource(R.drawable.talk_blue_btn);
                        Toast.makeText(conext, "cancle called automatic", Toast.LENGTH_LONG).show();
                    }else{
                        mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scans the alternatives in order, splits each on single spaces, and returns the first token
     * that parses as an int, re-printed by Integer.toString. For example, ["set to seventy","set
     * to 070"] gives "70". It returns "" when no token parses.
     */
    private String detectNumber(ArrayList<String> text) {
        String s;
        try {
            for (int i = 0; i < text.size(); i++) {
                String[] as = text.get(i).split(" ");
                for (int j = 0; j < as.length; j++) {
                    try {
                        int num = Integer.parseInt(as[j]);
                        Log.e("Extra Data", "" + num);
                        return Integer.toString(num);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    /**
     * Releases SCO in hands-free mode only when a progress dialog was actually showing.
     */
    void dismissDiolog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            if(ishftOn){
               releaseBluetooth();
            }

        }
    }

    /**
     * Shows progress, then builds the request and calls the web service on a new thread. The reply
     * returns to the handler's thread for processServerResponse. getRequestJsonOb runs on that
     * worker thread and reloads mRoomListArray there.
     */
    public void getMatchCMDFromServer(final JSONArray main) {
        mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, mActivity.getString(R.string.requesting_msg));
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = getRequestJsonOb(main);
                final String result = new WebInteractor().rqustForCMD(conext, jsonObj);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processServerResponse(result);

                    }
                });
            }
        }).start();
    }

    /**
     * The reply is a JSON array with a status int at index 1 and a payload array at index 2. A
     * status above zero carries a display pair. A status of zero or below carries [phrase, roomId,
     * ..., commands], where the command count chooses between no match, a single command and a
     * choice list.
     */
    private void processServerResponse(String result) {
        Log.e("processServerResponse", result);
        // Rows vanish until inflateList redraws them or the error path below does.
        mRootLinearLayout.removeAllViews();
        try {
            JSONArray responseArray = new JSONArray(result);

            if (responseArray.getInt(1) > 0) {
                JSONArray resultArray = responseArray.getJSONArray(2);
                // Payload index 1 is shown in the phrase position and index 0 as the reply, which
                // is also spoken.
                if (resultArray != null && resultArray.length() > 1) {
                    mSpeechText = resultArray.getString(1);
                    mArrayList.add(mSpeechText);
                    mSpeechText = resultArray.getString(0);
                    mArrayList.add(mSpeechText);
                } else {
                    // A short payload pairs the current mSpeechText, which is empty after a pause,
                    // with the no-match message.
                    mArrayList.add(mSpeechText);
                    mSpeechText = getString(R.string.no_cmd_match);
                    mArrayList.add(mSpeechText);
                }
                speakOut();
                inflateList(mArrayList);

                dismissDiolog();
            } else {
                JSONArray resultArray = responseArray.getJSONArray(2);
                String pendingUserOutputPhrase = resultArray.getString(0);
                int numRoomID = resultArray.getInt(1);
                // The room is read both as an int and as a string. For example, with the current
                // room "1" and the reply "3", the room changes to 3. A value of zero or below, or
                // the same id, leaves the room unchanged.
                String roomID = resultArray.getString(1); //if positive, this room was selected
                String prevRoomID = mSeletedRoomID;
                if (numRoomID > 0 && !roomID.equalsIgnoreCase(prevRoomID)) {
                    isChangeRoom = true;
                    changeRoom(roomID);
                    // The recognized phrase is also scanned for a room name, which may move the
                    // preference and the button again.
                    changeActiveRoom(pendingUserOutputPhrase);
                } else {
                    isChangeRoom = false;
                }

                JSONArray cmdArray = resultArray.getJSONArray(3);
                mSpeechText = resultArray.getString(0);
                // Kept so that the list index chosen in showCMDListDialog can be mapped back to a
                // command string.
                mMultipleCMDArray = cmdArray;
                if (cmdArray.length() == 0) {
                    mArrayList.add(mSpeechText);
                    // With no commands, a room change is still confirmed by name; otherwise, the
                    // no-match message is spoken.
                    if (isChangeRoom) {
                        mSpeechText = mSpeechText + getString(R.string.active_room_msg) + mSelectRoomBtn.getText().toString();
                    } else {
                        mSpeechText = getString(R.string.no_cmd_match);
                    }
                    mArrayList.add(mSpeechText);
                    speakOut();
                    inflateList(mArrayList);

                    dismissDiolog();

                } else if (cmdArray.length() == 1) {
                    mArrayList.add(mSpeechText);

                    String cmdString = cmdArray.getString(0);
                    final String[] cmdAr = cmdString.split(";");
                    // A command string ends with a room id after its last ';'. For example, "X;4"
                    // gives ["X","4"] and index 3 is passed on. A command with no room, such as
                    // "ACTIVEROOM", is looked up in the selected room.
                    String cmdRoom = cmdAr.length > 1 ? cmdAr[cmdAr.length - 1] : mSeletedRoomID;
                    // Returns the command's action code. The room id minus one is the room index,
                    // so "4" looks in index 3.
                    String action = UtilsVoicePod.customConfirmForCMD(cmdAr[0], Integer.parseInt(cmdRoom) - 1, mActivity);
                    if (MultipartCMDAction.isMultiPartCmdAction(action)) {
                        boolean isNeedAdditionalInfo = true;
                        // The room suffix names the command's room; the value or the
                        // confirmation is still asked for below.
                        if (cmdAr.length > 1) { // roomID provided in command

                            cmdString = cmdAr[0];
                            mSeletedRoomID = cmdAr[cmdAr.length - 1];
                        }
                        JSONArray roomJsonArray = UtilsVoicePod.getFavUpdatedList(getActivity(), mSeletedRoomID);
                        // The room data's index 3 is an object keyed by command name. In each
                        // command row, column 0 is the name, 1 the action ("N" sends the lookup to
                        // column 13), 7 the prompt text and 12 the custom response.
                        JSONArray jsonArraobj = roomJsonArray.getJSONObject(3)
                                .getJSONArray(cmdString);

                        String cmdSpecialAction = jsonArraobj.getString(1);
                        if (cmdSpecialAction.equalsIgnoreCase("N")) {
                            cmdSpecialAction = jsonArraobj.getString(13);
                        }

                        String speechtext = jsonArraobj.getString(7);

                        if (speechtext == null || speechtext.length() == 0) { //if no speech text available use the command name
                            speechtext = jsonArraobj.getString(0);
                        }
                        maincmdname = jsonArraobj.getString(0);

                        if (action.equalsIgnoreCase("Y")) {
                            // A confirmation prompt is the command name followed by the localized
                            // "are you sure" text.
                            speechtext = jsonArraobj.getString(0) + getString(R.string.r_u_sure);
                            isNeedAdditionalInfo = true;
                        }
                        if (isNeedAdditionalInfo) {
                            // The progress dialog is closed before prompting, because the answer
                            // comes back through a new recognition rather than this request.
                            dismissDiolog();
                            requstToMultipartCmd(speechtext, cmdString, mSeletedRoomID, cmdSpecialAction);
                        } else {
                            String command = "~CMD;" + cmdArray.getString(0) + "\r\n";
                            mSpeechText = speechtext;
                            sendCMDToNetwork(command);
                            //save history
                            UtilsVoicePod.saveHistory(cmdAr[cmdAr.length - 1],cmdAr[0],mActivity);
                        }
                    } else {
                        String command = "~CMD;" + cmdArray.getString(0) + "\r\n";
                        final JSONArray roomJsonArray = UtilsVoicePod.getFavUpdatedList(getActivity(), cmdRoom);
                        Log.e("CMD Discription.", cmdArray.getString(0));
                        String cmdKey = cmdAr[0];
                        // ACTIVEROOM with a room suffix is already handled by the room change
                        // above, so only the reply is spoken. Without a suffix, the user is asked
                        // for a room name and listening restarts after 1500 ms, so the answer
                        // comes back as a first-stage RESULT_SPEECH.
                        if (cmdKey.equalsIgnoreCase("ACTIVEROOM")) {
                            if (cmdAr.length > 1) {
                                if (isChangeRoom) {
                                    mSpeechText = mSpeechText + getString(R.string.active_room_msg) + mSelectRoomBtn.getText().toString();
                                }
                                mArrayList.add(mSpeechText);
                                speakOut();

                                inflateList(mArrayList);
                                dismissDiolog();
                            } else {
                                mSpeechText = getString(R.string.say_room_name);
                                mArrayList.add(mSpeechText);

                                speakOut();

                                inflateList(mArrayList);
                                dismissDiolog();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        enablSpeekRecog();
                                    }
                                }, 1500);
                            }

                        } else if (cmdKey.equalsIgnoreCase(getString(R.string.syncdata))) { // start sync if the user asked for it
                            dismissDiolog();
                            mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
                            mProgressDialog.show();
                            showmsg = true;
                            startSyncRoomList();
                        } else {
                            JSONArray jsonArraobj = roomJsonArray.getJSONObject(3)
                                    .getJSONArray(cmdAr[0]);
                            // The spoken reply, set here, is used later by receiveStremResponse
                            // after the socket acknowledges the command.
                            cmdCustomResponse = jsonArraobj.getString(12);

                            if (cmdCustomResponse.length() > 0) {
                                mSpeechText = cmdCustomResponse; // If custom response given use it
                            } else {
                                mSpeechText = jsonArraobj.getString(0);
                            }
                            sendCMDToNetwork(command);
                            UtilsVoicePod.saveHistory(cmdRoom,cmdAr[0],mActivity);
                        }
                    }
                } else {
                    // With two or more matches, the names are both spoken and offered in a dialog.
                    // The progress dialog stays open until a choice is made.
                    mSpeechText = resultArray.getString(0);
                    final String[] cmdNameArray = UtilsVoicePod.getCMDNameList(mSeletedRoomID, cmdArray, getActivity());
                    multipleResult(cmdNameArray);
                    showCMDListDialog(cmdNameArray);
                }
            }
        } catch (Exception e2) {
            // Any parse or lookup failure shows an error and removes the newest history entry,
            // usually the phrase just added, so no unpaired text is left. On an empty list, that
            // removal throws, and the inner catch only logs it.
            dismissDiolog();

            e2.printStackTrace();
            UtilsVoicePod.showMessageDialog(getActivity(), getString(R.string.process_command_error), false);
            try {
                mArrayList.remove(mArrayList.size() - 1);
                inflateList(mArrayList);
                mStartSpeechButton.setBackgroundResource(R.drawable.talk_red_btn);
            } catch(Exception et){
                Log.e("TAG", "Error ::" + et.toString());
            }

        }
    }

    /**
     * Reports a finished sync by appending, speaking and drawing the synced message, and it clears
     * showmsg.
     */
    public void recivemsg() {
        showmsg = false;
        mSpeechText = getString(R.string.data_synced);
        mArrayList.add(mSpeechText);
        speakOut();
        inflateList(mArrayList);
    }

    /**
     * Issues a command chosen from the ambiguity list in the given room. Multipart commands go to
     * the prompt flow; plain ones are sent with their room suffix, and their reply text is taken
     * from the custom response or the name.
     */
    void issueCommandToServer(String cmdString, String roomID) {
        try {
            // An empty key speaks the no-match message, and execution then continues to the room
            // lookup below.
            if (cmdString == null || cmdString.equalsIgnoreCase("")) {
                mSpeechText = getString(R.string.no_cmd_match);
                mArrayList.add(mSpeechText);
                speakOut();
                inflateList(mArrayList);

            }
            JSONArray roomJsonArray = UtilsVoicePod.getFavUpdatedList(getActivity(), roomID);
            JSONArray jsonArraobj = roomJsonArray.getJSONObject(3)
                    .getJSONArray(cmdString);
            // The action, or for a plain command its confirm flag, as for a single match.
            final String cmdSpecialAction = UtilsVoicePod.customConfirmForCMD(cmdString, Integer.parseInt(roomID) - 1, mActivity);
            Log.i("TAG", " list selected custom result :: " + jsonArraobj.toString());
            if (MultipartCMDAction.isMultiPartCmdAction(cmdSpecialAction)) {
                // A "Y" action prompts with the name plus the "are you sure" text. Other multipart
                // actions use column 7, then fall back to column 12 and then to the name.
                String speechText = cmdSpecialAction.equalsIgnoreCase("Y")
                        ? jsonArraobj.getString(0) + getString(R.string.r_u_sure) : jsonArraobj.getString(7);
                if(speechText==null||speechText.length()==0){
                    cmdCustomResponse = jsonArraobj.getString(12);
                    if (cmdCustomResponse.length() > 0) {
                        speechText = cmdCustomResponse; // If custom response given use it
                    } else {
                        speechText = jsonArraobj.getString(0);
                    }
                }
                requstToMultipartCmd(speechText, cmdString, roomID, cmdSpecialAction);
            } else {
                cmdCustomResponse = jsonArraobj.getString(12);

                if (cmdCustomResponse.length() > 0) {
                    mSpeechText = cmdCustomResponse; // If custom response given use it
                } else {
                    mSpeechText = jsonArraobj.getString(0);
                }
                // Example: command "X" and room "2" give "~CMD;X;2\r\n".
                String command = "~CMD;" + cmdString + ";" + roomID + "\r\n";
                sendCMDToNetwork(command);
                //save history; a command that asks is saved when its value is sent
                UtilsVoicePod.saveHistory(roomID,cmdString,mActivity);
            }
        } catch (Exception e) {
            // Any failure only closes the progress dialog; nothing is spoken or added to the
            // history.
            e.printStackTrace();
            dismissDiolog();

        }
    }

    /**
     * Copies the PIN and temperature scale of each room entry matching roomID into preferences,
     * then speaks the prompt tagged "1" so that its end opens the follow-up recognition. The
     * pending key and action are stored last, for the EXTRA_RESULT_SPEECH branch to read.
     */
    private void requstToMultipartCmd(String speechText, String cmdString, String roomID, String cmdSpecialAction) {
        // validateNumeric checks the answer against the PIN and temperature scale of this room.
        for (int i = 0; i < mRoomListArray.length(); i++) {
            JSONArray room = mRoomListArray.optJSONArray(i);
            if (room.optString(0).equalsIgnoreCase(roomID)) {
                mSharePref.edit().putString("room_pin", room.optString(3))
                        .putString("room_temp_scale", room.optString(4)).commit();
            }
        }
        mSpeechText = speechText;
        mArrayList.add(mSpeechText);
        mSpeechHasMap.clear();
            mSpeechHasMap.put("utteranceId", "1");
        speakOut();
            inflateList(mArrayList);


        mMultipartCmdString = cmdString;
        mMultipartCmdAction = cmdSpecialAction;
    }

    /**
     * Builds the matching request and wraps each scalar in a one-element array. ROOMLIST is a
     * one-element array whose object maps each room id to [name, col3, col4, col2]; for example,
     * ["2","Den",a,b,c] becomes {"2":["Den",b,c,a]}. Any failure returns whatever was filled in so
     * far.
     */
    private JSONObject getRequestJsonOb(JSONArray main) {
        String clid = mSharePref.getString("uder_id_pref_key", "");

        String license = mSharePref.getString("site_name_license", "");
        String roomlistString = mSharePref.getString("room", "");

        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray ClidArry = new JSONArray();
            ClidArry.put(clid);
            jsonObj.put("CLID", ClidArry);
            JSONArray arrlicense = new JSONArray();
            arrlicense.put(license);

            jsonObj.put("LICENSE", arrlicense);
            jsonObj.put("MAIN", main);
            JSONArray arrRoomID = new JSONArray();
            arrRoomID.put(mSeletedRoomID);
            jsonObj.put("ROOMID", arrRoomID);
            // The reply language comes from the "response" preference, while recognition uses
            // "recognize"; both default to the same resource.
            String response_lang = mSharePref.getString("response", getString(R.string.dedault_lang));
            Log.e("speech response lan id:", response_lang);
            Log.e("speech response lan id:", response_lang);
            JSONArray arrlangID = new JSONArray();
            arrlangID.put(response_lang);
            jsonObj.put("LANG", arrlangID);
            JSONArray roomJsonArray = new JSONArray();
            JSONObject roomlist = new JSONObject();
            // Re-reads the room list from preferences on each request, replacing mRoomListArray as
            // a side effect.
            mRoomListArray = new JSONArray(roomlistString).getJSONArray(2);

            for (int i = 0; i < mRoomListArray.length(); i++) {
                JSONArray roomArray = new JSONArray();

                roomArray.put(mRoomListArray.getJSONArray(i).getString(1));
                roomArray.put(mRoomListArray.getJSONArray(i).getString(3));
                roomArray.put(mRoomListArray.getJSONArray(i).getString(4));
                roomArray.put(mRoomListArray.getJSONArray(i).getString(2));
                roomlist.put(mRoomListArray.getJSONArray(i).getString(0), roomArray);
            }
            roomJsonArray.put(roomlist);
            jsonObj.put("ROOMLIST", roomJsonArray);

            JSONArray arrrSpechtype = new JSONArray();
            arrrSpechtype.put("T");
            jsonObj.put("SPEECHTYPE", arrrSpechtype);
            return jsonObj;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonObj;
    }

    /**
     * Updates the button label, the field and the "activeroom" preference together. If the name
     * lookup throws, the label becomes empty but the id still changes.
     */
    private void changeRoom(String roomID) {
        String roomName = "";
        try {
            roomName = UtilsVoicePod.getRoomForVoicepods(roomID, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSelectRoomBtn.setText(roomName);
        Editor edit = mSharePref.edit();

        mSeletedRoomID = roomID;
        edit.putString("activeroom", roomID);
        edit.commit();
    }

    /**
     * Case-sensitive substring match of room names against the phrase. Every match is applied in
     * list order, so the last one wins; for example, rooms "Bed" then "Bedroom" with "Bedroom
     * lights" leave "Bedroom". A null list returns at once.
     */
    private void changeActiveRoom(String phrase) {
        if (mRoomListArray == null) return;
        try {
            for (int i = 0; i < mRoomListArray.length(); i++) {
                if (phrase.contains(mRoomListArray.getJSONArray(i).getString(1))) {
                    String roomName = mRoomListArray.getJSONArray(i).getString(1);
                    String roomid = mRoomListArray.getJSONArray(i).getString(0);
                    mSelectRoomBtn.setText(roomName);
                    Editor edit = mSharePref.edit();

                    edit.putString("activeroom", roomid);
                    edit.commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the room names in list order, so a dialog index is also an index into
     * mRoomListArray. It returns null when the stored JSON cannot be parsed.
     */
    String[] getRoomList() {
        if (mSharePref == null) {
            mSharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        String roomlistString = mSharePref.getString("room", "");
        String[] itemArray = null;
        try {
            mRoomListArray = new JSONArray(roomlistString).getJSONArray(2);
            Log.e("mRoomjsonArray", mRoomListArray.toString());
            itemArray = new String[mRoomListArray.length()];

            for (int i = 0; i < mRoomListArray.length(); i++) {
                itemArray[i] = mRoomListArray.getJSONArray(i).getString(1);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }

    /**
     * The tapped index maps straight to mRoomListArray, which relies on getRoomList having built
     * arrayItem from that same array.
     */
    public void showListDialog(final String[] arrayItem) {
        new AlertDialog.Builder(mActivity).setTitle(R.string.Rooms)
                .setItems(arrayItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update selected value
                        mSelectRoomBtn.setText(arrayItem[which]);
                        try {
                            mSeletedRoomID = mRoomListArray.getJSONArray(which).getString(0);
                            Editor edit = mSharePref.edit();
                            edit.putString("activeroom", mSeletedRoomID);
                            edit.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
    }

    /**
     * The last item is treated as cancel and is answered with the canceling message. Any other
     * index selects the command at that position in mMultipleCMDArray.
     */
    public void showCMDListDialog(final String[] arrayItem) {
        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.CMD_LIST_Heading))
                .setItems(arrayItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("which", "" + which);
                        if (which == (arrayItem.length - 1)) {
                            //dismiss progress dialog
                            dismissDiolog();
                            //show response
                            mArrayList.add(arrayItem[which]);
                            mSpeechText = getString(R.string.canceling_msg);
                            mArrayList.add(mSpeechText);
                            speakOut();
                            inflateList(mArrayList);

                        } else {
                            try {
                                mSpeechText = arrayItem[which];
                                mArrayList.add(mSpeechText);
                                // The list index is used directly on mMultipleCMDArray, so the
                                // names must be in the same order as that array. Its entries are
                                // "KEY;room", and the key alone is issued.
                                issueCommandToServer(mMultipleCMDArray.getString(which).split(";")[0], mSeletedRoomID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after both branches, so the progress dialog from the original
                        // request is always closed here.
                        dismissDiolog();
                    }
                }).create().show();
    }

    /**
     * Speaks the first names only, leaving out the final cancel item and stopping at six. For
     * example, 4 items speak 3, and 10 items speak 6, joined by newlines.
     */
    public void multipleResult(String[] arrayItem) {
        int j = arrayItem.length - 1;
        if (j > 6) {
            j = 6;
        }
        String resultString = "";
        for (int i = 0; i < j; i++) {
            if (i == 0) {
                resultString = arrayItem[i];
            } else {
                resultString = resultString + " \n" + arrayItem[i];
            }
        }

        mSpeechText = resultString;

        speakOut();

    }

    /**
     * Creates a new socket thread when none exists or it is disconnected, then hands the command
     * to the asynchronous sender.
     */
    void sendCMDToNetwork(String cmd) {
        if (BaseActivity.mSocketThread == null || !BaseActivity.mSocketThread.isSocketConnected()) {
            initSiteSocket();
        }
        sendCmdTonetServer(cmd);
    }

    private void initSiteSocket() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Host and port come from preferences, and the port string must parse as an int or this
        // throws.
        BaseActivity.mSocketThread = new ServerSocketThread(mActivity, preferences.getString("site_name_ip", "site.example"),
                Integer.parseInt(preferences.getString("site_name_port", "8800")));
    }

    /**
     * After the wait, the main thread either reports a login failure when the counter hit its
     * limit or sends the command. A successful send starts the reply poll.
     */
    void sendCmdTonetServer(final String cmd) {
        final Thread cmdSenderThread = new Thread(new Runnable() {
            long i = 0;

            @Override
            public void run() {
                // Busy-wait until the socket connects or the counter runs out
                while (!BaseActivity.mSocketThread.isSocketConnected() && i < 150000000) {
                    i++;
                }
                i++;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (i >= 150000000) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.sit_login_fail), false);
                        } else if (BaseActivity.mSocketThread.SendDataToNetwork(cmd)) {

                            checkResponse();
                        }

                    }
                });
            }
        });
        cmdSenderThread.start();
    }

    /**
     * Polls the socket for response bytes until some arrive or 170,000,000 polls have passed, then
     * dispatches on the handler's thread. Data goes to receiveStremResponse; otherwise, a timeout
     * or a command failure is reported.
     */
    void checkResponse() {
        Thread thredResponseChecker = new Thread(new Runnable() {
            long i = 0;
            byte[] bs = null;

            @Override
            public void run() {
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
                        bs = BaseActivity.mSocketThread.getResponseData();
                        if (bs != null) {
                            receiveStremResponse(bs);
                        } else if (i >= 170000000) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
                        }
                    }
                });
            }
        });

        thredResponseChecker.start();
    }

    /**
     * Sends synchronously on the calling thread. The worker thread only schedules
     * checkSpeechResponse on mHandler 1000 ms later.
     */
    void sendSpeechCmdTonetWork(String cmd) {

        BaseActivity.mSocketThread.SendDataToNetwork(cmd);

        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkSpeechResponse();
                    }
                }, 1000);
            }
        }).start();
    }

    /**
     * Same polling as checkResponse, but a reply that stores a new room list is followed by
     * syncChangeData.
     */
    void checkSpeechResponse() {
        Thread thredResponseChecker = new Thread(new Runnable() {
            long i = 0;
            byte[] bs = null;

            @Override
            public void run() {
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
                        bs = BaseActivity.mSocketThread.getResponseData();
                        if (bs != null) {
                            if (receiveSpeechStremResponse(bs)) {
                                syncChangeData();
                            }
                        } else if (i >= 170000000) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.site_heading) + getString(R.string.command_fail), false);
                        }
                    }
                });
            }
        });

        thredResponseChecker.start();
    }

    /**
     * Decodes the reply as UTF-8 JSON. Status 0 at index 1 stores the whole trimmed reply as the
     * "room" preference, the same string getRoomList reads index 2 from. It returns false on any
     * other status or a parse error.
     */
    boolean receiveSpeechStremResponse(byte[] bs) {
        boolean canCall = true;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        try {

            String Resultstring = new String(bs, "UTF-8");

            JSONArray arry = new JSONArray(Resultstring);

            int s = arry.getInt(1);
            Editor editor;
            if (s == 0) {
                editor = pref.edit();

                editor.putString("room", Resultstring.trim());
                editor.commit();

            } else {
                canCall = false;
            }


        } catch (Exception e) {
            canCall = false;
            e.printStackTrace();
        }
        return canCall;
    }


    /**
     * Closes progress and parses the reply. With addError, non-empty strings at index 2 are joined
     * with leading spaces; for example, ["CMD",0,["","Done"]] gives " Done". Such a message is
     * spoken, or the room is announced when it changed. Without one, "CMD" with status 0 speaks
     * the stored reply, and a non-zero status shows a failure.
     */
    void receiveStremResponse(byte[] bs) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            try {
                String response = new String(bs, "UTF-8");
                Log.e("DevTag", " stream recived :: "+ response.toString());
                JSONArray jsonArry = new JSONArray(response);
                if (jsonArry != null) {
                    String message = "";
                    if (addError) {
                        for (int i = 0; i < jsonArry.getJSONArray(2).length(); i++) {

                            if (jsonArry.getJSONArray(2).getString(i).length() > 0) {
                                message = message + " " + jsonArry.getJSONArray(2).getString(i);
                            }
                        }
                    }
                    if (message != null && !message.equalsIgnoreCase("")) {
                        dismissDiolog();
                        if(isChangeRoom){
                            mSpeechText  = getString(R.string.active_room_msg_main)+mSelectRoomBtn.getText().toString();
                        }else{
                            mSpeechText = message;
                        }

                        mArrayList.add(mSpeechText);
                        speakOut();
                        inflateList(mArrayList);
                        isChangeRoom = false;
                    } else if (jsonArry.getString(0).equals("CMD")) {
                        if (jsonArry.getInt(1) == 0) {
                            dismissDiolog();
                            if(isChangeRoom){
                                mSpeechText  = mSpeechText + getString(R.string.active_room_msg)+mSelectRoomBtn.getText().toString();
                            }
                            // An empty reply falls back to the command name saved by
                            // processServerResponse.
                            if(mSpeechText.equalsIgnoreCase("")){
                                mSpeechText = maincmdname;
                            }
                            mArrayList.add(mSpeechText);
                            speakOut();
                            inflateList(mArrayList);
                            isChangeRoom = false;
                        } else {
                            UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
                            isChangeRoom = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
        }
    }

    /**
     * Not cancelable: the user must choose. Yes shows a loading dialog and starts the room-list
     * request, and No only closes the dialog.
     */
    public void showSyncWarningDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getString(R.string.speech_sync_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
                        mProgressDialog.show();
                        startSyncRoomList();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Starts the socket if needed, then sends the room-list request, whose reply is handled by
     * checkSpeechResponse. On a connection timeout, progress is closed, showmsg is cleared and an
     * error is shown.
     */
    private void startSyncRoomList() {
        if (BaseActivity.mSocketThread == null || !BaseActivity.mSocketThread.isSocketConnected()) {
            initSiteSocket();
        }
        // Wait for the socket, at most its 5-second connect timeout
        if (!BaseActivity.mSocketThread.waitForConnection()) {
            dismissDiolog();
            showmsg = false;
            UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
            return;
        }
        String roomlist = "DATA;ROOMLIST\r\n";

        sendSpeechCmdTonetWork(roomlist);
    }

    /**
     * Like sendSpeechCmdTonetWork, but the delayed check goes to checkResponse, so the reply is
     * treated as a command result.
     */
    void sendCmdTonetWork(String cmd) {
        BaseActivity.mSocketThread.SendDataToNetwork(cmd);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkResponse();
                    }
                }, 1000);
            }
        }).start();

    }

    /**
     * Uploads the local room data on a worker thread. On the handler's thread, a status above zero
     * shows the failure, using the server message at index 2[0] when it is non-empty; otherwise,
     * it starts the download of fresh data, passing on the handler and the progress dialog.
     */
    private void syncChangeData() {
        JSONArray jsonArrayObject = new UtilsVoicePod().refreshVoicepodListFrom(mActivity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resultString = new WebInteractor().uploadRoomDataPlist(jsonArrayObject, mActivity);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The screen may be gone by the time the reply comes.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONArray jsArr = new JSONArray(resultString);
                            int status = jsArr.getInt(1);
                            if (status > 0) {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                showmsg = false;
                                String title = getString(R.string.sync_upload_fail);
                                String msg = getString(R.string.post_error);
                                if (jsArr.getJSONArray(2) != null && jsArr.getJSONArray(2).getString(0) != null && !jsArr.getJSONArray(2).getString(0).equalsIgnoreCase(""))
                                    msg = jsArr.getJSONArray(2).getString(0);
                                UtilsVoicePod.showMessageDialog(getActivity(), title, msg);
                            } else
                            {
                                String clientID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("uder_id_pref_key", "");
                                new WebInteractor().downloadRoomDataFromServer(clientID, mActivity, mHandler, mProgressDialog);
                            }

                        } catch (JSONException e) {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            e.printStackTrace();
                            String title = getString(R.string.sync_upload_fail);
                            String msg = getString(R.string.post_error);
                            UtilsVoicePod.showMessageDialog(getActivity(), title, msg);
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Downloads the room data on a worker thread. Each result string is parsed and its index 0
     * array collected, the set is stored under VOICEPOD_DATA, and the sync date is recorded. Any
     * exception only closes the progress dialog.
     */
    public void downloadRoomDataFromServer() {
        new Thread(new Runnable() {
            ArrayList<String> resultList;

            @Override
            public void run() {
                String clientID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("uder_id_pref_key", "");

                resultList = new WebInteractor().downLoadData(clientID, mActivity, mHandler);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        JSONArray voicePodeDatajsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < resultList.size(); i++) {
                                JSONArray roomDatajsonArray = new JSONArray(resultList.get(i)).getJSONArray(0);
                                voicePodeDatajsonArray.put(roomDatajsonArray);
                            }
                            // An empty result keeps the data stored before.
                            if (resultList.size() > 0) {
                                Editor ed = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                                ed.putString(VoicePodConstants.VOICEPOD_DATA, voicePodeDatajsonArray.toString());
                                ed.commit();
                            }
                            // The sync date is saved even when the download returned nothing.
                            UtilsVoicePod.saveLastSyncDate(mActivity);
                        } catch (Exception e) {
                            dismissDiolog();
                        }

                    }
                });
            }

        }).start();
    }

    /**
     * Only commas are removed; other punctuation stays.
     */
    String removeSpecialCharactersInPhrase(String preparePhrase) {
        String returnStr = preparePhrase;
        returnStr = returnStr.replace(",", "");
        return returnStr;
    }

    String standardWordSubstitutionsInPhrase(String preparePhrase) {

        String returnStr = preparePhrase;

        // Applied before the map, so " too " becomes " 2 " and is then open to the substitutions
        // below.
        returnStr = returnStr.replace(" too ", " 2 ");
        final HashMap<String, String> probleWords = new HashMap<String, String>() {
            {
                put("1", "one");
                put("2", "two");
                put("3", "three");
                put("4", "four");
                put("5", "five");
                put("6", "six");
                put("7", "seven");
                put("8", "eight");
                put("9", "nine");
                put("10", "ten");
                put("ESPN2", "ESPN 2");
                put("ESPN2", "ESPN to");
                put("Favorite1", "Favorite 1");
                put("Favorite2", "Favorite 2");
                put("Favorite2", "Favorite to");
                put("Favorite3", "Favorite 3");
                put("Source1", "Source 1");
                put("Source2", "Source 2");
                put("Source2", "Source to");
                put("Source3", "Source 3");
                put("Source4", "Source 4");
                put("Playlist1", "Playlist 1");
                put("Playlist2", "Playlist 2");
                put("Playlist2", "Playlist to");
                put("Playlist3", "Playlist 3");
                put("Playlist4", "Playlist 4");
                put("Playlist5", "Playlist 5");
                put("Playlist6", "Playlist 6");
                put("Preset1", "Preset 1");
                put("Preset2", "Preset 2");
                put("Preset2", "Preset to");
                put("Preset3", "Preset 3");
                put("Preset4", "Preset 4");
                put("Preset5", "Preset 5");
                put("Preset6", "Preset 6");
                put("Camera1", "Camera 1");
                put("Camera2", "Camera 2");
                put("Camera2", "Camera to");
                put("Camera3", "Camera 3");
                put("Camera4", "Camera 4");
                put("Position1", "Position 1");
                put("Position2", "Position 2");
                put("Position2", "Position to");
                put("Position3", "Position 3");
                put("Station1", "Station 1");
                put("Station2", "Station 2");
                put("Station2", "Station to");
                put("Station3", "Station 3");
                put("Station4", "Station 4");
                put("Control4", "Control 4");
                put("HBO2", "HBO 2");
                put("Sports2", "Sports 2");
                put("Sports2", "Sports to");
                put("Sports3", "Sports 3");
                put("VH1", "VH 1");
                put("Hits1", "Hits 1");
                put("announcement", "an ounce mint");
            }
        };
        // HashMap iteration does not follow the order of the put calls, so the replacements run in
        // the map's own order.
        for (String oneKey : probleWords.keySet()) {
            returnStr = returnStr.replace(oneKey, probleWords.get(oneKey));
        }


        // "set ." is turned into "setpoint " before the trailing passes.
        returnStr = returnStr.replace("set .", "setpoint ");
        returnStr = returnStr.replace(" 2 ", " to ");

        returnStr = returnStr.substring(1, returnStr.length());
        returnStr = returnStr.substring(returnStr.length() - 1);

        return returnStr;
    }

    String makePostScoringAdjustmentsAndShowUserCommandForAction(String action, String text) {
        String returnStr = text;
        if (action.equalsIgnoreCase("TP")) {
        }
        return returnStr;
    }
    
    /**
     * Enabling only registers the media-button receiver; SCO is taken later, for each recognition,
     * by getBluetoothAccess. Disabling also resets the audio mode and SCO, then unregisters the
     * receiver.
     */
    public void setBluetoothHeadset(boolean enable) {
        if (enable) {
            Log.d("TAG", "starting media bluetooth");
            am.registerMediaButtonEventReceiver(mRemoteControlResponder);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
            am.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        }
    }

    /**
     * Starts recognition whether or not the headset started; the flag changes only the logging.
     */
    public void resultBluetoothHeadset(boolean started) {
        // Start speech recognition
        enablSpeekRecog();
        if (started) {
            Log.d("TAG", "starting bluetooth");
        }
    }

    /**
     * Undoes getBluetoothAccess. Failures are logged and swallowed, so callers can run it when SCO
     * was never started.
     */
    public void releaseBluetooth() {
        try {
            am.setMode(AudioManager.MODE_NORMAL);
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        } catch (Exception e) {
            Log.e("TAG", " exception on releasiong bluetooth :: "+ e.toString());
        }
    }

    /**
     * Switches to in-call mode and starts SCO so that recognition audio can use a Bluetooth
     * headset's voice link. Failures are logged, and recognition still proceeds.
     */
    public void getBluetoothAccess() {
        try {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.startBluetoothSco();
            am.setBluetoothScoOn(true);
        } catch (Exception e) {
            Log.e("TAG", " exception on getting bluetooth :: "+ e.toString());
        }

    }
     /**
      * Only logs that it was called.
      */
     public  void showFromBroadcast(){
       Log.i("VIP","Broadcast called...");
    }
}
