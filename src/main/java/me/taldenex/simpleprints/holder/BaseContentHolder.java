package me.taldenex.simpleprints.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of the ListView adapters: initHolder builds the row view, setElements binds data.
 */
public abstract class BaseContentHolder {

    private View convertView;

    public abstract void initHolder(ViewGroup parent, View convertView, int position, LayoutInflater inflater);

    public abstract void setElements(Object object);

    public View getConvertView() {
        return convertView;
    }

    protected void setConvertView(View convertView) {
        this.convertView = convertView;
    }
}
