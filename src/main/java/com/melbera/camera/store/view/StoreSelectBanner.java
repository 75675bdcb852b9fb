/*
 * Bottom tab bar: addTab inflates a tab view and inserts it into the tabs list and the layout at
 * the same index, and a tap reaches onClick through the view's Integer tag holding the tab id.
 * selectTab restores the previous tab's color and icon, marks the matching tab and reports its id
 * to the OnTabSelectedListener. Colors and background are read in onFinishInflate, so tabs are
 * expected to be added after inflation.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;

import defaultpackage.FontUtils;

import java.util.ArrayList;

public class StoreSelectBanner extends LinearLayout implements View.OnClickListener {
    private int unselectedColor;
    private int selectedColor;

    private ArrayList<Tab> tabs;
    /**
     * -1 until a tab is selected, so addTab colors new tabs unselected unless their id matches a
     * selection.
     */
    private int currentTabId = -1;
    /**
     * While false taps are ignored, though selectTab can still be called directly.
     */
    private boolean clickable = true;

    private OnTabSelectedListener itemClickListener;
    private Tab selectedTab;

    public StoreSelectBanner(Context context) {
        this(context, null);
    }

    public StoreSelectBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreSelectBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Resources res = getResources();
        unselectedColor = res.getColor(R.color.store_bottom_banner_text_color);
        selectedColor = res.getColor(R.color.store_bottom_banner_checked_text_color);
        setBackgroundDrawable(res.getDrawable(R.drawable.store_bottom_banner_bg));
    }

    public void setOnItemClickListener(OnTabSelectedListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only views whose tag is an Integer, as each Tab sets, are treated as tabs.
        if (clickable) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                selectTab((Integer) tag);
            }
        }
    }

    /**
     * tabs is created by addTab, so at least one tab must be added first. An id with no tab leaves
     * the old tab unchecked while selectedTab and currentTabId still point at it; duplicate ids
     * check every match and call the listener once per match. Selecting a tab hides its new flag
     * for good.
     */
    public void selectTab(int id) {
        if (selectedTab != null) {
            selectedTab.setTextColor(unselectedColor);
            selectedTab.setChecked(false);
        }
        for (Tab tab : tabs) {
            if (tab.tabId == id) {
                selectedTab = tab;
                currentTabId = id;
                tab.setChecked(true);
                tab.newFlagView.setVisibility(GONE);
                tab.setTextColor(selectedColor);

                if (itemClickListener != null) {
                    itemClickListener.onTabSelected(currentTabId);
                }
            }
        }
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * Falls back to the first tab's title before any selection, and to an empty string when there
     * are no tabs.
     */
    public String getCurrentTabText() {
        Tab name = null;
        if (selectedTab != null) {
            name = selectedTab;
        } else {
            if (tabs != null && tabs.size() > 0) {
                name = tabs.get(0);
            }
        }
        if(name != null){
            return name.getTitle();
        }
        return "";
    }

    /**
     * Holds the views of one tab, inflated without attaching so addTab decides where it goes.
     */
    class Tab {
        public final int tabId;
        public final ImageView iconView;
        public final TextView textView;
        public final ImageView newFlagView;
        public final View tabView;
        public final boolean hasNewFlag;

        public Tab(int id, int icon, int selectedIcon, int title, boolean hasNewFlag, OnClickListener listener) {
            this.tabId = id;
            this.hasNewFlag = hasNewFlag;
            this.tabView = LayoutInflater.from(getContext()).inflate(R.layout.store_main_bottom_item, StoreSelectBanner.this, false);
            this.iconView = (ImageView) tabView.findViewById(R.id.tab_icon);
            this.textView = (TextView) tabView.findViewById(R.id.tab_text);
            FontUtils.applyFont(textView);
            this.newFlagView = (ImageView) tabView.findViewById(R.id.tab_new_flag);
            if (hasNewFlag) {
                newFlagView.setVisibility(VISIBLE);
            }
            tabView.setOnClickListener(listener);
            tabView.setTag(id);
            textView.setText(getResources().getString(title));
        }

        public void setTextColor(int color) {
            this.textView.setTextColor(color);
        }

        /**
         * INVISIBLE rather than GONE keeps the tab's layout size when it is unchecked.
         */
        public void setChecked(boolean checked) {
            if (checked)
                this.iconView.setVisibility(VISIBLE);
            else
                this.iconView.setVisibility(INVISIBLE);
        }

        public String getTitle() {
            return this.textView.getText().toString();
        }
    }

    /**
     * Appends at the end, treating a list not yet created as empty.
     */
    public void addTab(int tabId, int tabIcon, int selectedIcon, int tabText, boolean hasNewFlag) {
        addTab(tabs != null ? tabs.size() : 0, tabId, tabIcon, selectedIcon, tabText, hasNewFlag);
    }

    public void addTab(int index, int tabId, int tabIcon, int selectedIcon, int tabText, boolean hasNewFlag) {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        Tab tab = new Tab(tabId, tabIcon, selectedIcon, tabText, hasNewFlag, this);
        tabs.add(index, tab);

        if (currentTabId == tabId) {
            tab.setTextColor(selectedColor);
        } else {
            tab.setTextColor(unselectedColor);
        }
        // The view index matches the list index, so tab order on screen follows tabs.
        addView(tab.tabView, index);
        LayoutParams lp = (LayoutParams) tab.tabView.getLayoutParams();
        if (lp != null) {
            // Weight 1 gives each tab an equal share of the spare space, centered vertically.
            lp.weight = 1;
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
    }

    public void setCanClick(boolean enabled) {
        this.clickable = enabled;
    }

    public interface OnTabSelectedListener {

        void onTabSelected(int tabId);
    }
}
