/*
 * Builds the sidebar menu rows from a list of HamburgerMenuItem objects. A separator item becomes
 * a divider row, and any other item becomes a text row showing its name. getView inflates a new
 * view for each call.
 */
package me.taldenex.simpleprints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.HamburgerMenuItem;

/**
 * Adapter used to display the list hamburger menu items on the sidebar
 */

public class HamburgerMenuAdapter extends ArrayAdapter<HamburgerMenuItem> {

    private Context context;

    public HamburgerMenuAdapter(Context context,
                                List<HamburgerMenuItem> hamburgerMenuItems) {
        // Resource 0 is passed because getView builds every row itself and never uses a layout id
        // from the base class.
        super(context, 0, hamburgerMenuItems);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        HamburgerMenuItem hamburgerMenuItem = getItem(position);

        // The inflater comes from the context held by the base ArrayAdapter.
        LayoutInflater layoutInflater = (LayoutInflater) super.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        // The recycled rowView is never reused, so a divider layout is never filled in as an item
        // row, or the other way round.
        if (hamburgerMenuItem.isASeparator()) {
            view =layoutInflater.inflate(R.layout.hamburger_menu_divider,parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.hamburger_menu_item, parent, false);
            TextView itemNameTextView = view.findViewById(R.id.hamburger_menu_item_name);
            itemNameTextView.setText(hamburgerMenuItem.getItemName());
            // The name is also stored as the view's tag, so it can be read back from the view.
            itemNameTextView.setTag(hamburgerMenuItem.getItemName());
        }
        return view;
    }
}
