/*
 * Lets the user pick one of two device rows and one of seven levels, storing the row as the
 * boolean "hft_voicepod_selected" and the level as the int "lavel" in the default shared
 * preferences. onCreateView sets up the header and calls initView, which makes this fragment the
 * click listener of every row and level view and restores only the check mark from the stored row
 * flag. onClick maps each tapped view to a row switch or to a level from 1 to 7. The two selection
 * methods reset every level background, store the choice at once and highlight one button. Both
 * rows share the single level key, so a level picked in one row replaces the other's.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HFTModelSettingFragment extends BaseFragment implements View.OnClickListener {


    SharedPreferences myPrefs;
    /**
     * One editor is reused for every write. Each change is committed as soon as it is made, since
     * this screen has no save step.
     */
    SharedPreferences.Editor myEdit;
    TextView mModelTextView;
    TextView mLastSelectedTextView;
    TextView mLooseVoicePodTextView;
    TextView mTwoVoicePodTextView;
    TextView mThreeVoicePodTextView;
    TextView mFourVoicePodTextView;
    TextView mFiveVoicePodTextView;
    TextView mStrictVoicePodTe;
    /**
     * Check marks show which row is active. After initView, and after any tap onClick handles,
     * exactly one of the two is visible.
     */
    TextView mCheckMarkVoicePodTextView;
    TextView mSixVoicePodTextView;

    LinearLayout mParentLinearLayout;
    LinearLayout mVoicePodLinearLayout;
    LinearLayout mBlueGenieLinearLayout;


    TextView mLooseBlueGenieTextView;
    TextView mTwoBlueGenieTextView;
    TextView mThreeBlueGenieTextView;
    TextView mFourBlueGenieTextView;
    TextView mFiveBlueGenieTextView;
    TextView mStrictBlueGenieTextView;
    TextView mCheckMarkBlueGenieTextView;
    TextView mSixBlueGenieTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater minflater = LayoutInflater.from(getActivity());
        View v = minflater.inflate(R.layout.hft_setting_layout, null);
        // Preferences must be loaded before initView, which reads the row flag from them.
        myPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        myEdit = myPrefs.edit();
        setActivityHeader(getActivity(), v);
        initView(v);
        return v;
    }

    private void setActivityHeader(Activity activity, View v) {

        // To set the Main Header Text on Activity
        TextView headerMain = (TextView) v.findViewById(R.id.header_textViewHeading);
        headerMain.setText(getString(R.string.hft));

        // To set the Right Button on Header
        Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
        // There is no Done button, because every choice is already committed when it is tapped.
        buttonRight.setVisibility(View.INVISIBLE);
        // To set the left Button on Header
        Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setText(getString(R.string.more_settings));
        buttonLeft.setTextColor(Color.WHITE);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only pops this fragment. Nothing needs saving here, and unlike the general
                // settings screen, no onResume call follows.
                mActivity.popFragments();
            }
        });
        mParentLinearLayout = (LinearLayout) v.findViewById(R.id.hft_setting_parent_linearLyt);
    }

    void initView(View v) {
        mVoicePodLinearLayout = (LinearLayout) v.findViewById(R.id.hft_setting_voicepod_linearLyt);
        // This fragment is the listener for every view bound below, and onClick tells the views
        // apart by reference comparison against these fields.
        mVoicePodLinearLayout.setOnClickListener(this);
        mBlueGenieLinearLayout = (LinearLayout) v.findViewById(R.id.hft_setting_blue_genie_linearLyt);
        mBlueGenieLinearLayout.setOnClickListener(this);

        mLooseVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_loose);
        mLooseVoicePodTextView.setOnClickListener(this);
        mTwoVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_2);
        mTwoVoicePodTextView.setOnClickListener(this);
        mThreeVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_3);
        mThreeVoicePodTextView.setOnClickListener(this);
        mFourVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_4);
        mFourVoicePodTextView.setOnClickListener(this);
        mFiveVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_5);
        mFiveVoicePodTextView.setOnClickListener(this);
        mSixVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_6);
        mSixVoicePodTextView.setOnClickListener(this);
        mStrictVoicePodTe = (TextView) v.findViewById(R.id.HF_voicepod_Strict);
        mStrictVoicePodTe.setOnClickListener(this);
        mCheckMarkVoicePodTextView = (TextView) v.findViewById(R.id.HF_voicepod_CheckMark);
        // The check marks are given this listener too, but no onClick branch matches them, so a
        // tap on one changes nothing.
        mCheckMarkVoicePodTextView.setOnClickListener(this);


        mLooseBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_Loose);
        mLooseBlueGenieTextView.setOnClickListener(this);
        mTwoBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_2);
        mTwoBlueGenieTextView.setOnClickListener(this);
        mThreeBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_3);
        mThreeBlueGenieTextView.setOnClickListener(this);
        mFourBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_4);
        mFourBlueGenieTextView.setOnClickListener(this);
        mFiveBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_5);
        mFiveBlueGenieTextView.setOnClickListener(this);
        mSixBlueGenieTextView  = (TextView) v.findViewById(R.id.HF_Blue_Genie_6);
        mSixBlueGenieTextView.setOnClickListener(this);
        mStrictBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_Strict);
        mStrictBlueGenieTextView.setOnClickListener(this);
        mCheckMarkBlueGenieTextView = (TextView) v.findViewById(R.id.HF_Blue_Genie_CheckMark);
        mCheckMarkBlueGenieTextView.setOnClickListener(this);

        // A missing flag defaults to true, so the first row's check mark shows until the second
        // row is chosen. No level highlight is set here; one appears only after a level is tapped.
        if(myPrefs.getBoolean("hft_voicepod_selected",true))
        {
                mCheckMarkVoicePodTextView.setVisibility(View.VISIBLE);

            mCheckMarkBlueGenieTextView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mCheckMarkVoicePodTextView.setVisibility(View.INVISIBLE);

            mCheckMarkBlueGenieTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A row tap changes only the row flag and the check marks. The stored "lavel" value and
        // any level highlight stay as they were.
        if (v == mVoicePodLinearLayout) {
            mCheckMarkVoicePodTextView.setVisibility(View.VISIBLE);

            mCheckMarkBlueGenieTextView.setVisibility(View.INVISIBLE);

            // Committed at once so the choice is kept even when the screen is left with the back
            // button.
            myEdit.putBoolean("hft_voicepod_selected", true);
            myEdit.commit();
        } else if (v == mBlueGenieLinearLayout) {
            mCheckMarkVoicePodTextView.setVisibility(View.INVISIBLE);

            mCheckMarkBlueGenieTextView.setVisibility(View.VISIBLE);
            myEdit.putBoolean("hft_voicepod_selected", false);
            myEdit.commit();
        } else if (v == mLooseVoicePodTextView) {
            // Level views map to 1 for loose, 2 to 6 by their number, and 7 for strict. The same
            // numbers are used for both rows.
            changeVoicePodSelection(1);
        } else if (v == mTwoVoicePodTextView) {

            changeVoicePodSelection(2);
        } else if (v == mThreeVoicePodTextView) {
            changeVoicePodSelection(3);
        } else if (v == mFourVoicePodTextView) {
            changeVoicePodSelection(4);
        } else if (v == mFiveVoicePodTextView) {
            changeVoicePodSelection(5);
        } else if (v == mSixVoicePodTextView) {
            changeVoicePodSelection(6);
        } else if (v == mStrictVoicePodTe) {
            changeVoicePodSelection(7);
        } else if (v == mLooseBlueGenieTextView) {
            changeBlueGenieSelection(1);
        } else if (v == mTwoBlueGenieTextView) {
            changeBlueGenieSelection(2);
        } else if (v == mThreeBlueGenieTextView) {
            changeBlueGenieSelection(3);
        } else if (v == mFourBlueGenieTextView) {
            changeBlueGenieSelection(4);
        } else if (v == mFiveBlueGenieTextView) {
            changeBlueGenieSelection(5);
        } else if (v == mSixBlueGenieTextView) {
            changeBlueGenieSelection(6);
        } else if (v == mStrictBlueGenieTextView) {
            changeBlueGenieSelection(7);
        }
    }

    private void changeBlueGenieSelection(int i) {

        // All buttons of both rows are reset to the off background first, so exactly one button,
        // the stored level's, ends up highlighted.
        setVoicePodDefault();
        // This must run after setVoicePodDefault: each reset method also sets the check marks, so
        // the last call decides which row is marked. In this order, the second row's mark ends up
        // visible.
        setBlueGenieDefault();

        // Row and level are committed together. For example, tapping the second row's 3 stores
        // false and 3, overwriting any level stored from the first row.
        myEdit.putBoolean("hft_voicepod_selected", false);
        myEdit.putInt("lavel", i);
        myEdit.commit();


        // onClick passes only values 1 to 7. Any other value would still be stored but would
        // highlight Loose through the default branch.
        switch (i) {
            case 1:
                mLooseBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 2:
                mTwoBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 3:
                mThreeBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 4:
                mFourBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 5:
                mFiveBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 6:
                mSixBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            case 7:
                mStrictBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
            default:
                mLooseBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

                break;
        }


    }

    /**
     * Clears every second-row highlight and also shows the second row's check mark while hiding
     * the first's. Callers rely on this to set the marks, so their call order decides which row is
     * marked.
     */
    private void setBlueGenieDefault() {
        mLooseBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mTwoBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mThreeBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mFourBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mFiveBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mSixBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mStrictBlueGenieTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);


        mCheckMarkVoicePodTextView.setVisibility(View.INVISIBLE);

        mCheckMarkBlueGenieTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Mirror of changeBlueGenieSelection, with setVoicePodDefault called last so the first row's
     * check mark ends up visible. For example, tapping the first row's 5 stores true and 5 and
     * highlights only that row's 5 button.
     */
    private void changeVoicePodSelection(int i) {
        setBlueGenieDefault();
        setVoicePodDefault();

        // Overwrites the shared "lavel" key, so any level picked earlier in the second row is
        // replaced.
        myEdit.putBoolean("hft_voicepod_selected", true);
        myEdit.putInt("lavel", i);
        myEdit.commit();
        switch (i) {
            case 1:
                mLooseVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 2:
                mTwoVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 3:
                mThreeVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 4:
                mFourVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 5:
                mFiveVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 6:
                mSixVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            case 7:
                mStrictVoicePodTe.setBackgroundResource(R.drawable.gen_orange_short_on_btn);
                break;
            // Not reached from onClick; any value outside 1 to 7 falls back to highlighting Loose.
            default:
                mLooseVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_on_btn);

        }
    }

    /**
     * Resets all first-row backgrounds to the off drawable and shows the first row's check mark
     * while hiding the second's.
     */
    private void setVoicePodDefault() {
        mLooseVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mTwoVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mThreeVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mFourVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mFiveVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mSixVoicePodTextView.setBackgroundResource(R.drawable.gen_orange_short_btn);
        mStrictVoicePodTe.setBackgroundResource(R.drawable.gen_orange_short_btn);

        mCheckMarkVoicePodTextView.setVisibility(View.VISIBLE);
        mCheckMarkBlueGenieTextView.setVisibility(View.INVISIBLE);
    }


}
