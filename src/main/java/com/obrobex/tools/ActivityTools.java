/*
 * Home screen with three bottom tabs. Each tab is backed by one fragment instance created in
 * initViews and placed into tools_framelayout by selectTab. onCreate builds the views first, then
 * runs device and screen setup, fills AppInfo fields from manifest meta-data, and sends a device
 * report and an event through GameReporter. The window keeps the screen on while this activity is
 * shown.
 */
package com.obrobex.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.djing.datiyouqu.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityTools extends FragmentActivity
{
    private final String tag = ActivityTools.class.getName();
    /**
     * Both icon arrays are indexed by tab position 0 to 2, in the same order as tabIcons.
     */
    private final int[] selectedIcons = {R.drawable.home_tab_1_on, R.drawable.home_tab_2_on, R.drawable.home_tab_3_on};
    private final int[] unselectedIcons = {R.drawable.home_tab_1_off, R.drawable.home_tab_2_off, R.drawable.home_tab_3_off};

    private FrameLayout container = null;

    /**
     * -1 so the first selectTab(0) is not skipped.
     */
    private int selectedTab = -1;
    /**
     * Created once and reused. Replacing brings back the same instance, whose cached root view in
     * FragmentBase avoids building the view again.
     */
    private List<FragmentBase> fragments = new ArrayList<>();
    private List<ImageView> tabIcons = new ArrayList<>();
    private List<Integer> tabIds = new ArrayList<>();

    private void initEmpty(){}

    private void initViews() {
        setContentView(R.layout.activity_tools);
        container = findViewById(R.id.tools_framelayout);

        fragments.add(new FragmentToolsMain());
        fragments.add(new FragmentToolsPhoto());
        fragments.add(new FragmentToolsSetting());

        ImageView tab1 = findViewById(R.id.tools_tab_1);
        ImageView tab2 = findViewById(R.id.tools_tab_2);
        ImageView tab3 = findViewById(R.id.tools_tab_3);
        tabIcons.add(tab1);
        tabIcons.add(tab2);
        tabIcons.add(tab3);

        FrameLayout tabFrameLayout1 = findViewById(R.id.tools_tab_bg1);
        FrameLayout tabFrameLayout2 = findViewById(R.id.tools_tab_bg2);
        FrameLayout tabFrameLayout3 = findViewById(R.id.tools_tab_bg3);

        tabFrameLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tabFrameLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        tabFrameLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        selectTab(0);
    }

    /**
     * Selecting the current tab returns early, which avoids a redundant transaction. Otherwise
     * replace swaps out whatever fragment is in the container and the icons are redrawn. For
     * example, selectTab(1) sets tab 1 to home_tab_2_on and tabs 0 and 2 to their off icons.
     */
    private void selectTab(int index) {
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment curFragment = fragments.get(index);
        // commit schedules the transaction, so the fragment is attached after this method returns,
        // not inside it.
        transaction.replace(container.getId(), curFragment).commit();
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setImageResource(i == index ? selectedIcons[i] : unselectedIcons[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(tag, "ActivityTools onCreate");
        // Runs first because selectTab(0) inside it needs the container and lists in place.
        initViews();
        SystemUtil.initDeviceInfo(this);
        AppEnv.initScreenWidth(this);
        initEmpty();

        String appVerName = AppInfo.getMetaData(this, "appVerName");
        String appVerCode = AppInfo.getMetaData(this, "appVerCode");

        // A fixed port and path are appended to the meta-data value, so "X" becomes
        // "X:8004/api/logs/put".
        AppInfo.logUrl = AppInfo.getMetaData(this, "logUrl") + ":8004/api/logs/put";
        AppInfo.userId = 0;
        // A name of "1.2" and a code of "5" give "1.2.5".
        AppInfo.appVersion = appVerName + "." + appVerCode;

        // Called after the AppInfo fields above are assigned.
        GameReporter.reportDeviceInfo();
        GameReporter.reportEvent("A");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
