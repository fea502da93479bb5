/*
 * Shows BillType entries held by an ArrayAdapter as rows of bill_type_list_item, each with the
 * type's name and three images. The list passed in becomes the ArrayAdapter's data, so getItem
 * reads it by position. Clicking any of the three images shows a short toast that names that
 * image.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.BillType;

import java.util.ArrayList;

public class BillTypesListAdapter extends ArrayAdapter<BillType> {
    private Context context;

    /**
     * textViewResourceId is handed to ArrayAdapter as its layout resource, while getView below
     * inflates bill_type_list_item itself.
     */
    public BillTypesListAdapter(Context context, int textViewResourceId,
                                ArrayList<BillType> BillTypes) {
        super(context, textViewResourceId, BillTypes);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = new ViewHolder();

        // For a new row, the three images are looked up once and stored in the holder set as the
        // tag. A recycled row keeps the tag it was given when it was inflated.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.bill_type_list_item, null);
            holder.ivBill_1 = (ImageView) v.findViewById(R.id.ivBill_1);
            holder.ivBill_2 = (ImageView) v.findViewById(R.id.ivBill_2);
            holder.ivBill_3 = (ImageView) v.findViewById(R.id.ivBill_3);
            v.setTag(holder);
        }
        // Whether the row is new or recycled, the holder used from here on is the one read from
        // the tag.
        holder = (ViewHolder) v.getTag();

        holder.tvBillTypeName = (TextView) v.findViewById(R.id.tvBillTypeName);
        // The name comes from the Name field of the BillType at this position.
        holder.tvBillTypeName.setText(((BillType) getItem(position)).Name);

        // The listeners are set again on every bind, replacing the ones from the row's previous
        // position; the toasts use the context stored in the constructor.
        holder.ivBill_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "ivBill_1 Selected", Toast.LENGTH_SHORT).show();
            }
        });
        holder.ivBill_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "ivBill_2 Selected", Toast.LENGTH_SHORT).show();
            }
        });
        holder.ivBill_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "ivBill_3 Selected", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    static class ViewHolder {
        TextView tvBillTypeName;
        ImageView ivBill_1;
        ImageView ivBill_2;
        ImageView ivBill_3;
    }

}
