/*
 * Shows a list of BillType entries as single-line rows from the product_list_row layout, colouring
 * each name by the type's input and output flags. getItem returns the BillType itself and
 * getItemId its position, so a caller can fetch the chosen type straight from the adapter. Each
 * getView call inflates a new row for its position.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillType;

import java.util.ArrayList;

public class BillNameAdapter extends BaseAdapter {
    Context context;
    ArrayList<BillType> billTypesList;
    LayoutInflater inflater;

    public BillNameAdapter(Context context, ArrayList<BillType> billTypesList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.billTypesList = billTypesList;
    }

    @Override
    public int getCount() {
        return billTypesList.size();
    }

    @Override
    public BillType getItem(int position) {
        return billTypesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.product_list_row, null);
        try {
            ViewHolder holder = new ViewHolder();

            holder.tvBillname = (TextView) vi.findViewById(R.id.tvProductName);
            vi.setTag(holder);

            // This check only guards an empty list; when entries exist, the framework passes
            // positions below getCount.
            if (billTypesList.size() > 0) {
                holder.tvBillname.setText(billTypesList.get(position).getName());
                // Input-only types show in Crimson and output-only types in ForestGreen. Types
                // with both flags set, or neither, keep the layout's default text colour.
                if (billTypesList.get(position).bIsInput && !billTypesList.get(position).bIsOutput) {
                    holder.tvBillname.setTextColor(context.getResources().getColor(R.color.Crimson));
                } else if (!billTypesList.get(position).bIsInput && billTypesList.get(position).bIsOutput) {
                    holder.tvBillname.setTextColor(context.getResources().getColor(R.color.ForestGreen));
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is logged and passed to SendRepotEx, and the row is still
            // returned as far as it was filled.
            Log.v("ERROR", "" + ex.getMessage());
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return vi;
    }

    static class ViewHolder {
        TextView tvBillname;
    }
}
