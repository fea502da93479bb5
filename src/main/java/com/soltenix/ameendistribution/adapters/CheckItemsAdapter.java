/*
 * Lists cheques as rows of cheque_item_row, showing each cheque's number, value, date, bank and
 * notes. Labels come from string resources and are joined to their values with ": ". Rows are
 * recycled through a View_Holder kept as the view's tag, and every field is rewritten on each
 * bind.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.Cheque;

import java.util.ArrayList;

public class CheckItemsAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is kept by reference and its size is the row count.
     */
    ArrayList<Cheque> checksList;
    LayoutInflater inflater;
    int columnsCount;

    public CheckItemsAdapter(Context context, ArrayList<Cheque> checksList) {
        this.context = context;
        this.checksList = checksList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return checksList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        View_Holder holder = null;

        // The five TextViews are looked up only when a row is first inflated; a recycled row takes
        // them from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.cheque_item_row, null);

            holder = new View_Holder();
            holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            holder.tvValue = (TextView) view.findViewById(R.id.tvValue);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvBank = (TextView) view.findViewById(R.id.tvBank);
            holder.tvNotes = (TextView) view.findViewById(R.id.tvNotes);
            view.setTag(holder);
        } else holder = (View_Holder) view.getTag();

        // Each line reads "label: value". For example, a cheque whose Number is 12 shows the
        // number label followed by ": 12".
        holder.tvNumber.setText(context.getResources().getString(R.string.number) + ": " +
                checksList.get(position).Number);
        holder.tvValue.setText(context.getResources().getString(R.string.value) + ": " +
                checksList.get(position).Value);
        // The cheque's Date is formatted with the pattern yyyy-MM-dd by
        // GlobalClass.StaticCore.DateToString before the label is prefixed.
        holder.tvDate.setText(context.getResources().getString(R.string.date) + ": " +
                GlobalClass.StaticCore.DateToString(checksList.get(position).Date,
                        "yyyy-MM-dd"));

        // The bank is looked up by its guid on every bind. When no bank is found, tvBank is
        // cleared.
        Bank _Bank = Bank.Get(context, checksList.get(position).BankGuid);
        if (_Bank != null) {
            holder.tvBank.setText(context.getResources().getString(R.string.destination) + ": " +
                    _Bank.Name);
        } else {
            holder.tvBank.setText("");
        }
        // Notes are shown as they are, with no label.
        holder.tvNotes.setText(checksList.get(position).Notes);

        return view;
    }

    /**
     * Holds the five TextViews of one inflated cheque row.
     */
    static class View_Holder {
        TextView tvNumber, tvValue, tvDate, tvBank, tvNotes;
    }
}
