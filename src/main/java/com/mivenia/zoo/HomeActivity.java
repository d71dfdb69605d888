/*
 * Builds the home screen: six tab fragments, each created with its own index, sit in a pager whose
 * page is set only from a row of tab labels. Clicking the label at position i shows page i and
 * recolors every label, so the tab bar's children must be in the same order as the pages array.
 */
package com.mivenia.zoo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivenia.zoo.home.ArticleListFragment;
import com.mivenia.zoo.home.MarketFragment;
import com.mivenia.zoo.home.RenMaiFragment;
import com.mivenia.zoo.home.TodayFragment;
import com.mivenia.zoo.my.MyInfoFragment;
import com.mivenia.zoo.my.TaskFragment;
import com.mivenia.zoo.widget.BaseViewPager;

/**
 * The native home: a pager of the six tab fragments, switched only by the bottom bar.
 */
public class HomeActivity extends FragmentActivity {
    private BaseViewPager pager;
    private ViewGroup tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tabs draw under a transparent status bar and pad for it themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_home);

        final Fragment[] pages = {
                TodayFragment.newInstance(0),
                RenMaiFragment.newInstance(1),
                MarketFragment.newInstance(2),
                ArticleListFragment.newInstance(3),
                TaskFragment.newInstance(4),
                MyInfoFragment.newInstance(5),
        };
        pager = findViewById(R.id.home_pager);
        pager.setScrollable(false);
        // A limit as large as the page count keeps every tab's fragment and view alive while the
        // user switches tabs, instead of rebuilding them.
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance, so the fragments above are the ones the pager
                // adds.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        tabBar = findViewById(R.id.home_tabs);
        // Every child of the tab bar gets a listener; index is copied into a final local so each
        // listener keeps its own position.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int index = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Shows the first page and paints the labels before any click.
        selectTab(0);
    }

    private void selectTab(int index) {
        // Passing false jumps straight to the page with no sliding animation.
        pager.setCurrentItem(index, false);
        // Each child is cast to TextView, so the tab bar must hold only TextViews; the chosen one
        // gets tab_selected and the rest tab_normal.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.tab_selected : R.color.tab_normal, getTheme()));
        }
    }
}
