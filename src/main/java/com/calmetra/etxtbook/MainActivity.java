/*
 * Builds the start screen: a ViewPager of eight fragment tabs under a tab strip, plus entry views
 * that open the other screens. TITLES fixes the page count and labels, getItem maps each index to
 * a fragment class, and instantiateItem records the live fragment in tabs so the page listener can
 * call toTop on whichever tab becomes selected. onEntry is the shared click handler of the entry
 * views; the storage import entries go through LocalImportActivity with a fragment class name as
 * an extra.
 */
package com.calmetra.etxtbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.ebook.BookForwardHelper;
import com.tormevex.ebook.BookMallFragment;
import com.tormevex.ebook.BookMsgTopFragment;
import com.tormevex.ebook.BookNewMallActivity;
import com.tormevex.ebook.BookNewMallFragment;
import com.tormevex.ebook.BookSelectListFragment;
import com.tormevex.ebook.MyBookFragment;
import com.tormevex.ebook.edushu.BookFavorIndexFragment;
import com.tormevex.ebook.etxtbook.ETxtMyBookFragment;
import com.tormevex.ebook.localbook.AutoScanLocalBookFragment;
import com.tormevex.ebook.localbook.ManualAddLocalBookFragment;
import com.tormevex.ebook.localbook.ManualAddLocalBookFragment2;
import com.tormevex.ebook.localbook.MyLocalBookFragment;

/**
 * The start screen: the top-level fragments as tabs, and entries to the screens that only
 * BookForwardHelper opens and to the storage import screens.
 */
public class MainActivity extends FragmentActivity {
    /**
     * A title's index is the page index that getItem maps to a fragment, so inserting or moving a
     * title needs the same change in the switch.
     */
    private static final String[] TITLES = {"书城", "书库", "精选", "我的", "书架", "收藏", "书友",
            "本地"};

    /**
     * Filled by instantiateItem, not by getItem; a slot stays null until the pager first creates
     * or restores that page.
     */
    private final Fragment[] tabs = new Fragment[TITLES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 7 and anything past it fall to the default, so a ninth title would show a
                // second local-book tab.
                switch (position) {
                    case 0: return new BookNewMallFragment();
                    case 1: return new BookMallFragment();
                    case 2: return new BookSelectListFragment();
                    case 3: return new MyBookFragment();
                    case 4: return new ETxtMyBookFragment();
                    case 5: return new BookFavorIndexFragment();
                    case 6: return new BookMsgTopFragment();
                    default: return new MyLocalBookFragment();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment the manager already holds instead of
                // calling getItem, for instance after the activity is recreated; taking the result
                // here keeps tabs pointing at the fragment actually shown in both cases.
                return tabs[position] = (Fragment) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
        // the pager keeps neighbour tabs resumed, so a tab reloads when it is selected
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A null slot, or a tab type without toTop such as BookSelectListFragment or
                // BookMsgTopFragment, falls through every branch and nothing happens.
                Fragment tab = tabs[position];
                if (tab instanceof BookNewMallFragment) {
                    ((BookNewMallFragment) tab).toTop();
                } else if (tab instanceof BookMallFragment) {
                    ((BookMallFragment) tab).toTop();
                } else if (tab instanceof MyBookFragment) {
                    ((MyBookFragment) tab).toTop();
                } else if (tab instanceof ETxtMyBookFragment) {
                    ((ETxtMyBookFragment) tab).toTop();
                } else if (tab instanceof BookFavorIndexFragment) {
                    ((BookFavorIndexFragment) tab).toTop();
                } else if (tab instanceof MyLocalBookFragment) {
                    ((MyLocalBookFragment) tab).toTop();
                }
            }
        });
    }

    public void onEntry(View v) {
        // Branches on the id of the clicked view; the first six ids each open one screen.
        int id = v.getId();
        if (id == R.id.entryTop) {
            BookForwardHelper.toBookTopActivity(this);
        } else if (id == R.id.entryCategory) {
            BookForwardHelper.toBookCategoryActivity(this);
        } else if (id == R.id.entryNewMall) {
            startActivity(new Intent(this, BookNewMallActivity.class));
        } else if (id == R.id.entryQuery) {
            BookForwardHelper.toQueryBookActivity(this);
        } else if (id == R.id.entryMyBook) {
            BookForwardHelper.toMyBookActivity(this);
        } else if (id == R.id.entryNote) {
            BookForwardHelper.toMyBookNoteActivity(this);
        } else {
            // Every id not matched above ends here: entryScan picks the auto-scan fragment,
            // entryImport the first manual browser, and any other id the second, so a new entry
            // view without its own branch opens ManualAddLocalBookFragment2.
            Class<?> fragment = id == R.id.entryScan ? AutoScanLocalBookFragment.class
                    : id == R.id.entryImport ? ManualAddLocalBookFragment.class : ManualAddLocalBookFragment2.class;
            // The class name travels as the extra that LocalImportActivity.onCreate passes to
            // Fragment.instantiate, so the class needs a public no-argument constructor.
            startActivity(new Intent(this, LocalImportActivity.class).putExtra("fragment", fragment.getName()));
        }
    }
}
