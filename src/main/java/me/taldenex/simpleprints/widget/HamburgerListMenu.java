/*
 * Fills the drawer ListView with a fixed list of menu rows. setUpHamburgerMenu wires the adapter
 * and click listener to the shared items list, then fills it. updateHamburgerListMenu clears and
 * refills that same list and tells the adapter. Because it needs the adapter, it must only run
 * after setup.
 */
package me.taldenex.simpleprints.widget;

import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.adapter.HamburgerMenuAdapter;
import me.taldenex.simpleprints.database.table.HamburgerMenuItem;
import me.taldenex.simpleprints.listener.HamburgerDrawerItemClickListener;

/**
 * The drawer menu of the book screens. Item names come from the same string resources that
 * HamburgerDrawerItemClickListener compares the tapped item with.
 */
public class HamburgerListMenu {

    private final BaseActivity activity;
    private final ListView listView;
    private final DrawerLayout drawerLayout;
    /**
     * The adapter holds this very list, so changes to it reach the rows after
     * notifyDataSetChanged.
     */
    private final List<HamburgerMenuItem> items = new ArrayList<>();
    private HamburgerMenuAdapter adapter;

    public HamburgerListMenu(BaseActivity activity, ListView listView, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.listView = listView;
        this.drawerLayout = drawerLayout;
    }

    public void setUpHamburgerMenu() {
        // The adapter is built around the still-empty list, which updateHamburgerListMenu fills
        // below.
        adapter = new HamburgerMenuAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HamburgerDrawerItemClickListener(activity, drawerLayout));
        updateHamburgerListMenu();
    }

    /**
     * Rebuilds the rows, so they follow the current language when the screen comes back.
     */
    public void updateHamburgerListMenu() {
        items.clear();
        addItem(R.string.create_a_new_book);
        addItem(R.string.all_my_photobooks);
        // A row with a null name and the flag true goes between the groups. There are two of them,
        // giving nine rows, seven of them named.
        items.add(new HamburgerMenuItem(null, true));
        addItem(R.string.faq);
        addItem(R.string.legal_and_privacy);
        items.add(new HamburgerMenuItem(null, true));
        addItem(R.string.account_details);
        addItem(R.string.request_account_deletion);
        addItem(R.string.logout);
        adapter.notifyDataSetChanged();
    }

    private void addItem(int nameResId) {
        items.add(new HamburgerMenuItem(activity.getString(nameResId), false));
    }
}
