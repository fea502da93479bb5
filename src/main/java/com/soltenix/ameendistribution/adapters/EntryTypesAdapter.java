/*
 * Feeds a list of EntryType objects to a spinner-style widget and shows each name in the
 * platform's simple dropdown item layout.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.EntryType;

import java.util.ArrayList;

public class EntryTypesAdapter extends BaseAdapter {


    Context context;
    ArrayList<EntryType> EntrysTypesList;
    LayoutInflater inflater;

    public  EntryTypesAdapter(){

    }

    public EntryTypesAdapter(Context context, ArrayList<EntryType> EntrysTypesList){
        this.context=context;
        this.EntrysTypesList = EntrysTypesList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return this.EntrysTypesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A row is inflated only when no view is offered for reuse.
        if (view == null) {
            view = this.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);


        }
        TextView t1 = (TextView)view.findViewById(android.R.id.text1);
        // Fonts are applied again on every call through GlobalClass, reused views included.
        GlobalClass.StaticCore.overrideAdapterFonts(context,t1);
        t1.setText(EntrysTypesList.get(position).getName());

        // Returns the TextView that was found; in the platform simple_spinner_dropdown_item layout
        // text1 is the root, so this is the inflated view itself.
        return t1;

    }

}
