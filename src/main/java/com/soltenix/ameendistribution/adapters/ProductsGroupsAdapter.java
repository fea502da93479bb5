/*
 * Lists ProductGroup names in CheckedTextView rows, optionally sorting the groups by name first.
 * The sort runs once in the constructor on the list passed in, so the caller's list is reordered
 * too; later changes to that list are not re-sorted.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.ProductGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductsGroupsAdapter extends BaseAdapter {

    Context context;
    ArrayList<ProductGroup> productGroupsList;
    LayoutInflater inflater;

    /**
     * Leaves all fields null; getCount and getView need the three-argument constructor.
     */
    public ProductsGroupsAdapter() {
    }

    public ProductsGroupsAdapter(Context context, ArrayList<ProductGroup> productGroupsList, boolean sorted1) {
        this.context = context;
        if (sorted1) {
            // Sorts in place, case-insensitively, by the Name field; for example "beta", "Alpha"
            // become "Alpha", "beta".
            Collections.sort(productGroupsList, new ProductGroupNameComparator());
        }
        this.productGroupsList = productGroupsList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return productGroupsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ProductGroup itself, unlike getItemId, which gives 0 for every row.
        return productGroupsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.product_group_item, null);
            holder = new ViewHolder();
            holder.ctvName = (CheckedTextView) view.findViewById(R.id.ctvName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Display uses getName(), while sorting reads the Name field directly.
        holder.ctvName.setText(productGroupsList.get(position).getName());

        return view;
    }

    public class ProductGroupNameComparator implements Comparator<ProductGroup> {
        @Override
        public int compare(ProductGroup c1, ProductGroup c2) {
            // Any exception, such as from a null Name, is reported through SendRepotEx, and the
            // pair is counted as equal so the sort can go on.
            try {
                return c1.Name.compareToIgnoreCase(c2.Name);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return 0;
            }
        }
    }

    static class ViewHolder {
        CheckedTextView ctvName;
    }
}
