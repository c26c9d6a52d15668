/*
 * Builds a bottom tab bar with a FragmentTabHost and registers five tabs: Rooms, Speech,
 * Favorites, History and More. Each tab gets a label, a selector drawable and a fragment class.
 * The fragment also receives a Bundle whose "key" string equals the tab's tag.
 */
package com.ta.voicepod;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Menu;

public class MainTabFragmentActivity extends FragmentActivity {
 
    private FragmentTabHost mTabHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
         setContentView(R.layout.bottom_tabs);
         mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
          // setup must run before any addTab. It binds the host to the fragment manager and to the
          // R.id.realtabcontent container in which the tab fragments are swapped.
          mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
          
          Bundle bundle = new Bundle();
          // This Bundle becomes the Rooms fragment's arguments when the tab host creates it.
          bundle.putString("key","Rooms");
          
          
          // Tabs appear in the order they are added, and the first one added is selected at start.
          mTabHost.addTab(mTabHost.newTabSpec("Rooms").setIndicator(
        		  getString(R.string.Rooms),getResources().getDrawable(R.drawable.roomtab_selector)),
        		  RoomTabFragment.class,bundle
        		  );
          
          
          Bundle bundle1 = new Bundle();
          bundle1.putString("key","Speech");
          mTabHost.addTab(mTabHost.newTabSpec("Speech").setIndicator(
        		  getString(R.string.Speech),getResources().getDrawable(R.drawable.speechtab_selector)),
        		  SpeechTabFragment.class,bundle1
        		  );
          
          Bundle bundle2 = new Bundle();
          bundle2.putString("key","Favorites");
          mTabHost.addTab(mTabHost.newTabSpec("Favorites").setIndicator(
        		  getString(R.string.Favorites),getResources().getDrawable(R.drawable.favorit_tab_selector)),
        		  FavoritesTabFragment.class,bundle2
        		  );
          
          Bundle bundle3 = new Bundle();
          bundle3.putString("key","History");
          mTabHost.addTab(mTabHost.newTabSpec("History").setIndicator(
        		  getString(R.string.History),getResources().getDrawable(R.drawable.history_tab_selector)),
        		  HistoryTabFragment.class,bundle3
        		  );
          
          Bundle bundle4 = new Bundle();
          bundle4.putString("key","More");
          mTabHost.addTab(mTabHost.newTabSpec("More").setIndicator(
        		  getString(R.string.More),getResources().getDrawable(R.drawable.more_tab_selector)),
        		  MoreTabFragment.class,bundle4
        		  );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
