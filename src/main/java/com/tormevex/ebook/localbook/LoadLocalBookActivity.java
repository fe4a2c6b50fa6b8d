/*
 * Hosts two list fragments, one by letter and one by time, in a ViewPager with a tab strip, two
 * custom tab headers and a shared search box. Both fragments are built with the fromWhere extra,
 * which sets their import or share behaviour. The ScanDataMgr scan starts on the first onResume
 * and stops in onDestroy; the fragments poll its results themselves. The search button and the
 * Enter key push the typed text to whichever fragment instance is currently set.
 */
package com.tormevex.ebook.localbook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETBackActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.ebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadLocalBookActivity extends ETBackActivity {
    ViewPager contentPager;
    private List<Fragment> fragments;

    mFragmentPagerAdapter adapter;


    private PagerSlidingTabStrip tabs;

    /**
     * Static, so they hold the fragments created by the most recent onCreate.
     */
    private static LetterLocalBookFragment letterLocalBookFragment;
    private static TimeLocalBookFragment timeLocalBookFragment;
    Fragment currentTab;


    private View selectedLine, selectedLine2;

    private View autoScanLocalBookTab;
    private TextView autoScanLocalBookText;
    private View manualAddLocalBookTab;
    private TextView manualAddLocalBookTabText;
    private View queryBtn;
    EditText queryText;
    private boolean isRootDirectory = false;

    /**
     * Makes onResume start the scan only once per activity instance, however often the activity
     * resumes.
     */
    private boolean isFirst = true;
    private String from = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_activity_load_local_book);

        initView();
        initTabsValue();

    }

    private void startScan() {
        ScanDataMgr.getMan().startScan();
    }

    private void stopScan() {
        ScanDataMgr.getMan().stopScan();
    }

    @Override
    public void onDestroy() {
        // The scan is stopped before the superclass teardown.
        stopScan();
        super.onDestroy();
    }

    @Override
    public void loginBack(View v){
        finish();
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    private void initView() {
        // Passed unchanged to both fragments.
        from = getIntent().getStringExtra("fromWhere");

        contentPager = (ViewPager) findViewById(R.id.pager);

        fragments = new ArrayList<Fragment>(2);

        letterLocalBookFragment = new LetterLocalBookFragment(from);
        timeLocalBookFragment = new TimeLocalBookFragment(from);


        fragments.add(letterLocalBookFragment);
        fragments.add(timeLocalBookFragment);

        adapter = new mFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        contentPager.setAdapter(adapter);
        // A limit of 4 exceeds the two pages, so the pager never destroys either fragment's view
        // while swiping. Both static instances stay set and both timers keep running.
        contentPager.setOffscreenPageLimit(4);

        selectedLine = findViewById(R.id.selectedLine);
        selectedLine2 = findViewById(R.id.selectedLine2);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);

        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // On a page change, currentTab and the custom header highlight follow the pager.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                currentTab = adapter.getItem(position);
                selectTab(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });

        queryText = (EditText) findViewById(R.id.queryText);
        queryBtn = findViewById(R.id.queryBtn);

        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each fragment is checked separately, because a fragment without a view has a
                // null instance.
                if (LetterLocalBookFragment.instance != null) {
                    LetterLocalBookFragment.instance.setKeyWord(queryText.getText().toString());
                }
                if (TimeLocalBookFragment.instance != null) {
                    TimeLocalBookFragment.instance.setKeyWord(queryText.getText().toString());
                }
            }
        });

        // Runs on both key down and key up, so Enter can apply the keyword twice. Returning false
        // lets the EditText handle the key as well.
        queryText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (LetterLocalBookFragment.instance != null) {
                        LetterLocalBookFragment.instance.setKeyWord(queryText.getText().toString());
                    }
                    if (TimeLocalBookFragment.instance != null) {
                        TimeLocalBookFragment.instance.setKeyWord(queryText.getText().toString());
                    }
                }
                return false;
            }
        });

        // Starts on the first page, matching the setCurrentItem(0) call below.
        currentTab = adapter.getItem(0);

        autoScanLocalBookText = (TextView) findViewById(R.id.autoScanLocalBookText);

        manualAddLocalBookTabText = (TextView) findViewById(R.id.manualAddLocalBookTabText);

        autoScanLocalBookTab = findViewById(R.id.autoScanLocalBookTab);
        manualAddLocalBookTab = findViewById(R.id.manualAddLocalBookTab);

        autoScanLocalBookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });
        manualAddLocalBookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });


        TextView btn_completed = (TextView) findViewById(R.id.btn_completed);
        btn_completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // selectTab is called directly, so the headers start in the first-tab state without
        // waiting for a page-change callback.
        contentPager.setCurrentItem(0);
        selectTab(0);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            startScan();
        }
    }


    /**
     * Index 0 highlights the auto-scan header and its line; any other index highlights the
     * manual-add header and its line.
     */
    public void selectTab(int index) {
        if (index == 0) {
            autoScanLocalBookText.setTextColor(getResources().getColor(R.color.main_color));
            manualAddLocalBookTabText.setTextColor(0xff808080);

            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
        } else {
            autoScanLocalBookText.setTextColor(0xff808080);
            manualAddLocalBookTabText.setTextColor(getResources().getColor(R.color.main_color));
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(String event) {

    }

    /**
     * Runs after initView, so these settings override the colors set there. With the indicator set
     * to 0 dp high it draws nothing, and the 1 dp underline is converted to pixels for this
     * screen.
     */
    private void initTabsValue() {
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics()));

        tabs.setSelectedTextColor(0xff333333);
        tabs.setTextColor(0xffa0a0a0);

    }

    /**
     * Serves the fragments from the list it is given and returns null for a position past the end.
     * Every page gets the same title.
     */
    class mFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        Map<Integer, Fragment> cacheFragment = new HashMap<Integer, Fragment>();

        public mFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return position >= mFragments.size() ? null : mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }
    }
}
