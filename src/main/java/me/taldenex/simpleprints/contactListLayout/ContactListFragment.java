/*
 * Acts as the view half of the contact picker. The presenter arrives through setPresenter, and
 * onViewCreated asks it to load the contacts. It answers through drawContactList, and a tapped row
 * goes back through selectContact, which ends in finish. Both the loading dialog and the result
 * are handed to the host activity.
 */
package me.taldenex.simpleprints.contactListLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.table.Address;

/**
 * The contact list: one row per contact with its name and street, a tap picks it.
 */
public class ContactListFragment extends Fragment implements ContactListContract.View {

    /**
     * Must be set before the view is created, because onViewCreated calls it without a null check.
     */
    private ContactListContract.Presenter presenter;
    private ListView listView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        listView = view.findViewById(R.id.contact_list);
        emptyView = view.findViewById(R.id.contact_list_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is recreated, so the contacts are reloaded, for example after
        // returning from the back stack.
        presenter.checkToGetContactList(getActivity());
    }

    @Override
    public void setPresenter(ContactListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void drawContactList(final List<Address> contactList) {
        // Shown only now, so it does not flash up while the list loads.
        listView.setEmptyView(emptyView);
        // The row layout has two text views. Passing text1 as the field id tells ArrayAdapter
        // where to write each item's toString().
        listView.setAdapter(new ArrayAdapter<Address>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, contactList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView reuses convertView or inflates a new row, and fills text1 with
                // toString(). The next two lines overwrite both text views.
                View row = super.getView(position, convertView, parent);
                Address contact = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(contact.getFullName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(contact.getStreetAddress());
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was handed to the adapter, so the tapped row
                // and the selected contact always match.
                presenter.selectContact(contactList.get(position));
            }
        });
    }

    @Override
    public void finish(Address contact) {
        Intent data = new Intent();
        data.putExtra("address", contact);
        // setResult must come before finish(); otherwise the opening screen receives
        // RESULT_CANCELED instead.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Requires the host activity to be a BaseActivity; any other host throws ClassCastException
     * here and in hideLoadingDialog.
     */
    @Override
    public void showLoadingDialog() {
        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
    }

    @Override
    public void hideLoadingDialog() {
        ((BaseActivity) getActivity()).hideLoadingDialog();
    }
}
