/*
 * Shows the Name of each MatTemplate in the platform's single-choice list row, with fonts
 * overridden through GlobalClass.StaticCore on every bind.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.MatTemplate;

import java.util.ArrayList;

public class MatTemplatesAdapter extends BaseAdapter {

    Context context;
    public ArrayList<MatTemplate> MatTemplatesList;
    LayoutInflater inflater;

    /**
     * Leaves the context, list and inflater null. getCount needs MatTemplatesList, and getView
     * also needs the inflater and context, of which only the list is public, so the two-argument
     * constructor is the usable one.
     */
    public MatTemplatesAdapter() {
    }

    public MatTemplatesAdapter(Context context, ArrayList<MatTemplate> MatTemplatesList) {
        this.context = context;
        this.MatTemplatesList = MatTemplatesList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return MatTemplatesList.size();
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
    public View getView(int position, View view, ViewGroup parent) {

        TextView view1;
        // Inflates only when no view is offered for reuse; with no holder, text1 is looked up
        // again on every call.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
        }

        view1 = (TextView) view
                .findViewById(android.R.id.text1);
        GlobalClass.StaticCore.overrideAdapterFonts(context,view1);
        view1.setText(MatTemplatesList.get(position).Name);

        // Returns the text1 view found inside the row rather than the inflated root.
        return view1;
    }

}
