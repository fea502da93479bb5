/*
 * Shows a list of row maps, one row per map with its "Name" value, reusing recycled row views.
 * getItem hands back the map itself, and the item id is just the position.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists products by the "Name" of each row map. The fragments handle clicks through their own
 * list, so positions must match it.
 */
public class ProductsListAdapter extends BaseAdapter {
    List<HashMap<String, String>> productsList;
    LayoutInflater inflater;

    public ProductsListAdapter(Context context, List<HashMap<String, String>> productsList) {
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.productsList = productsList;
    }

    @Override
    public int getCount() {
        return productsList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return productsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is replaced.
        if (view == null) {
            view = inflater.inflate(R.layout.product_list_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvProductName)).setText(productsList.get(position).get("Name"));
        return view;
    }
}
