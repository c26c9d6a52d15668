/*
 * Lists the user's rooms from saved preferences and opens the chosen room's menu. onCreate parses
 * the "room" preference and the VOICEPOD_DATA preference; infaltScrolList builds one row per room
 * showing item 1 of its entry. A tap saves items 0 to 4 of that room to default shared
 * preferences, then passes the VOICEPOD_DATA entry at the same index to loadRoomListData, so both
 * arrays must list rooms in the same order. loadRoomListData looks at the first key in the room's
 * M_MMAINMENU key string and pushes either RoomMenuSubList or RoomMenuListFragment onto the Rooms
 * stack.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomTabFragment extends BaseFragment{

   static final int MASTER_ROOM = 0;
   static final int KITCHEN_ROOM = 1;
   static final int FAMILY_ROOM = 2;
   public static int tabId = 0;
   public static RoomTabFragment mRoomTabFragment;
   public Context context;
   private TextView mHeaderTextView;
   private LinearLayout mScrolLinearLayout;
   JSONArray mRoomjsonArray,mVoicePodJsonData;
   private  JSONObject mRoomJsonObj;

   @Override
   public void onResume() {

      super.onResume();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keeps the most recently created instance reachable through the static field.
      mRoomTabFragment = this;
      // The application context is stored because it is not tied to this activity's lifetime.
      context = getActivity().getApplicationContext();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String roomlistString = prefs.getString("room", "");
      String voicepodData = prefs.getString(VoicePodConstants.VOICEPOD_DATA, "");
      try {
         // Element 2 of the "room" preference is the room list. If the preference is empty or
         // malformed, both arrays stay null and the list shows no rooms.
         mRoomjsonArray = new JSONArray(roomlistString).getJSONArray(2);
         // Parsed in the same try block, so if the room list fails to parse, this line never runs
         // and mVoicePodJsonData stays null.
         mVoicePodJsonData = new JSONArray(voicepodData);
      } catch (JSONException ex) {
         ex.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_rooms, null);
      setActivityHeader(getActivity(), v , this);
      // The host must be an AppMainTabActivity, since loadRoomListData calls pushFragments on it.
      mActivity =(AppMainTabActivity)getActivity();
      initUi(v);
      return v;
   }

   private void setActivityHeader(Activity activity, View v, RoomTabFragment roomTabFragment) {
      mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
      mHeaderTextView.setText(activity.getString(R.string.Rooms));
      Button buttonAdd = (Button) v.findViewById(R.id.header_buttonRight);
      Button buttonBack = (Button) v.findViewById(R.id.header_buttonLeft);
      // Both header buttons are hidden, so this screen shows only its title.
      buttonAdd.setVisibility(View.GONE);
      buttonBack.setVisibility(View.GONE);
   }

   private void initUi(View v) {
      mScrolLinearLayout = (LinearLayout) v.findViewById(R.id.activity_room_ScrolViewLayout);
      infaltScrolList();
   }

   // load listview for Rooms
   private void infaltScrolList() {
      // The null test in the loop condition turns a failed parse into an empty list instead of an
      // exception.
      for (int i = 0; mRoomjsonArray != null && i < mRoomjsonArray.length(); i++) {
         try {
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_raw, null);
            // The tag is the room's index in both mRoomjsonArray and mVoicePodJsonData.
            view.setTag((Integer) i);
            TextView textView = (TextView) view.findViewById(R.id.list_raw_textView);
            textView.setText(mRoomjsonArray.getJSONArray(i).getString(1));
            mScrolLinearLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  int pos = (Integer) v.getTag();
                  try {
                     //save the selected room's details in shared preferences
                     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                     SharedPreferences.Editor edit = prefs.edit();
                     // Five fields are saved by position. If an entry has fewer than five items,
                     // getString throws, the error dialog below is shown and no navigation
                     // happens.
                     edit.putString("room_number", mRoomjsonArray.getJSONArray(pos).getString(0));
                     edit.putString("room_name", mRoomjsonArray.getJSONArray(pos).getString(1));
                     edit.putString("room_key", mRoomjsonArray.getJSONArray(pos).getString(2));
                     edit.putString("room_pin", mRoomjsonArray.getJSONArray(pos).getString(3));
                     edit.putString("room_temp_scale", mRoomjsonArray.getJSONArray(pos).getString(4));
                     // commit writes synchronously, so the saved room details are in place before
                     // the next screen is pushed.
                     edit.commit();
                     Log.e("Selected room",  mRoomjsonArray.getJSONArray(pos).getString(0));
                     // The same index selects the room's menu data from the VOICEPOD_DATA array.
                     loadRoomListData(mVoicePodJsonData.getJSONArray(pos));
                  } catch (Exception e) {
                     e.printStackTrace();
                     // Any failure, including a null mVoicePodJsonData, ends here with the
                     // download error dialog.
                     UtilsVoicePod.showMessageDialog(getActivity(), getString(R.string.login_download_error), false);
                  }
               }
            });
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   // Retrieve JSON data according to tab position and user click on the listitem
   void loadRoomListData(JSONArray roomData) {
      try {
         // Set before either fragment is pushed; RoomMenuListFragment.onCreate parses
         // mRoomJsonMenuArray along this same M_MMAINMENU path.
         mRoomJsonMenuArray =roomData;
         mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
         String menueString = (((mRoomJsonObj.getJSONArray("M_MMAINMENU")).getJSONArray(1)).getJSONArray(0)).getString(2);
         // For example, "M_A|C1" starts with a menu key and opens RoomMenuListFragment, while
         // "C1|C2" opens RoomMenuSubList on M_MMAINMENU.
         String[] strArray = menueString.split("\\|");
         // if the first entry is not a menu, open the sub list directly
         if (!strArray[0].startsWith("M_")) {
            // Open SubMenue List
            RoomMenuSubList.mCmdKey = "M_MMAINMENU";
            RoomMenuSubList.cmdKeyStack.clear();
            // The sublist stack is reset so that it holds only the top-level key.
            RoomMenuSubList.cmdKeyStack.add(0, RoomMenuSubList.mCmdKey);
            RoomMenuSubList submenuFragment = new RoomMenuSubList();
            mActivity.pushFragments("Rooms", submenuFragment, true, true);
         } else {
            // if returns menue then open menueListFragmnet list
            RoomMenuListFragment menuFragment = new RoomMenuListFragment();
            // Only mCmdKey is set on this path; the sublist stack is left as it was.
            RoomMenuSubList.mCmdKey = "M_MMAINMENU";
            mActivity.pushFragments("Rooms", menuFragment, true, true);
         }
      } catch (Exception e) {
         // On failure nothing is pushed and the room list stays on screen.
         e.printStackTrace();
      }
   }
}
