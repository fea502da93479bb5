/*
 * Binds a list of entry records, each a string map, to rows that share the seven-field layout used
 * for cheques. The list passed to the constructor is kept as is, without sorting, so the caller's
 * order is the display order. getView reuses rows through a holder kept in the view tag. It fills
 * each row from the map at the given position, turns the currency guid into its name and colours
 * the row by sync state.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Currency;

import java.util.ArrayList;
import java.util.HashMap;

public class DistributorEntrysItemsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ImageView thumb_image;
    private ArrayList<HashMap<String, String>> OneLstForAllEntries;

    public DistributorEntrysItemsAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
        this.context = context;
        // Stores the caller's list object itself, so the adapter and the caller hold the same
        // list.
        OneLstForAllEntries = objects;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return OneLstForAllEntries.size();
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

        DistributorEntrysItemsAdapter.View_Holder_7 viewHolder = null;

        // A new row is inflated only when none is offered for reuse; its TextViews are then cached
        // in the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.distributor_entrys_list_row_7, null);

            viewHolder = new DistributorEntrysItemsAdapter.View_Holder_7();

            viewHolder.tvNumber=(TextView)view.findViewById(R.id.tvDistEntrysNumber);
            viewHolder.tvCustomer=(TextView)view.findViewById(R.id.tvEntryCustomer);
            viewHolder.tvType=(TextView)view.findViewById(R.id.tvDistEntryType);
            viewHolder.tvDate =(TextView)view.findViewById(R.id.tvEntryDate);
            viewHolder.tvValue=(TextView)view.findViewById(R.id.tvEntryValue);
            viewHolder.tvCurrency=(TextView)view.findViewById(R.id.tvEntryCurrency);
            viewHolder.tvNotes=(TextView)view.findViewById(R.id.tvEntryNote);

            view.setTag(viewHolder);

        } else {
            viewHolder=(DistributorEntrysItemsAdapter.View_Holder_7)view.getTag();
        }

        // Reads the keys Number, Name, Type, Date, Value, CurrencyGuid, Notes and IsSync. Type is
        // shown as stored, while the cheque adapter resolves a type guid.
        viewHolder.tvNumber.setText(OneLstForAllEntries.get(position).get("Number"));
        viewHolder.tvCustomer.setText(OneLstForAllEntries.get(position).get("Name"));
        viewHolder.tvType.setText(OneLstForAllEntries.get(position).get("Type"));
        // The Date string goes through StringToDate and DateToString with the same yyyy-MM-dd
        // pattern.
        viewHolder.tvDate.setText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(OneLstForAllEntries.get(position).get("Date"), "yyyy-MM-dd"),"yyyy-MM-dd"));
        viewHolder.tvValue.setText(OneLstForAllEntries.get(position).get("Value"));
        viewHolder.tvCurrency.setText(Currency.Get(context,OneLstForAllEntries.get(position).get("CurrencyGuid")).getName());
        // A note containing (Modified) shows the localized modified text instead; a missing Notes
        // or IsSync key throws NullPointerException here.
        if(OneLstForAllEntries.get(position).get("Notes").contains("(Modified)"))
            viewHolder.tvNotes.setText(context.getResources().getString(R.string.modified));
        else
            viewHolder.tvNotes.setText(OneLstForAllEntries.get(position).get("Notes"));
        // Entries with IsSync equal to true are light green, and the else branch resets reused
        // rows to white.
        if(OneLstForAllEntries.get(position).get("IsSync").equals("true"))
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGreen));
        else
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
        return view;
    }

    /**
     * Integer division, so column 7 with itemCounter 3 gives 2; an itemCounter of 0 throws
     * ArithmeticException.
     */
    int getCellRowPos(int column, int itemCounter) {
        return column / itemCounter;
    }


    /**
     * Holds the seven TextViews of one row.
     */
    private static class View_Holder_7 {
        TextView tvNumber,tvCustomer,tvType,tvDate,tvValue,tvCurrency,tvNotes;
    }

    private static class View_Holder_6 {
        TextView tvNumber,tvType,tvDate, tvCustomer,tvValue,tvNotes;
    }
}
