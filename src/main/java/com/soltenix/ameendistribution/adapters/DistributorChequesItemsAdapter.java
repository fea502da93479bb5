/*
 * Shows cheques drawn from several lists as one list ordered by cheque number. The two-argument
 * constructor flattens the incoming lists with GetOneLstCheques and sorts the result with
 * SortOneLstForAllCheques. It stores that list in the static OneLstForAllCheques, which getCount
 * and getView then read. Because the field is static, every instance shares it, and each such
 * construction replaces it. Each entry is a string map; getView resolves its guids to cheque-type
 * and currency names, reformats the due date and colours the row by sync state.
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
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DistributorChequesItemsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ImageView thumb_image;
    /**
     * Shared by all instances and set only by the two-argument constructor; getCount and getView
     * need it to be set first.
     */
    public static ArrayList<HashMap<String, String>> OneLstForAllCheques;

    public DistributorChequesItemsAdapter() {
    }

    public DistributorChequesItemsAdapter(Context context, List<ArrayList<HashMap<String, String>>> objects) {
        this.context = context;
        OneLstForAllCheques = SortOneLstForAllCheques(GetOneLstCheques(objects));
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the map references of every inner list, in order, into one new list; the maps
     * themselves are the same objects, and an empty outer list gives an empty result.
     */
    public ArrayList GetOneLstCheques(List<ArrayList<HashMap<String, String>>> ChequesList) {
        ArrayList<HashMap<String, String>> lst = new ArrayList<>();
        for (ArrayList<HashMap<String, String>> cheque : ChequesList) {
            for (HashMap<String, String> s : cheque) {
                lst.add(s);
            }
        }
        return lst;
    }

    // Insertion sort by the numeric "In_Number" value
    public ArrayList<HashMap<String, String>> SortOneLstForAllCheques(ArrayList<HashMap<String, String>> lstCheques) {
        // Sorts in place and returns the same list. Each pass lifts entry i out and shifts the
        // larger earlier entries one slot right until its place is found; for example, numbers 5,
        // 2, 9 become 2, 5, 9. Equal numbers keep their order because only strictly greater ones
        // move. Every entry needs an In_Number that parses as an int, or parseInt throws
        // NumberFormatException.
        int n = lstCheques.size();
        for (int i = 1; i < n; ++i) {
            int key = Integer.parseInt(lstCheques.get(i).get("In_Number"));
            HashMap<String, String> jsonObject = lstCheques.get(i);
            int j = i - 1;
            while ((j >= 0) && (Integer.parseInt(lstCheques.get(j).get("In_Number")) > key)) {
                lstCheques.set(j + 1, lstCheques.get(j));
                j = j - 1;
            }
            // Drops the lifted entry into the gap left by the last shift.
            lstCheques.set(j + 1, jsonObject);
        }
        return lstCheques;
    }


    @Override
    public int getCount() {
        return OneLstForAllCheques.size();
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

        DistributorChequesItemsAdapter.View_Holder_7 viewHolder = null;

        if (view == null) {
            // The same seven-field row layout that the entries adapter uses.
            view = this.inflater.inflate(R.layout.distributor_entrys_list_row_7, null);

            viewHolder = new DistributorChequesItemsAdapter.View_Holder_7();

            viewHolder.tvNumber=(TextView)view.findViewById(R.id.tvDistEntrysNumber);
            viewHolder.tvCustomer=(TextView)view.findViewById(R.id.tvEntryCustomer);
            viewHolder.tvType=(TextView)view.findViewById(R.id.tvDistEntryType);
            viewHolder.tvDate =(TextView)view.findViewById(R.id.tvEntryDate);
            viewHolder.tvValue=(TextView)view.findViewById(R.id.tvEntryValue);
            viewHolder.tvCurrency=(TextView)view.findViewById(R.id.tvEntryCurrency);
            viewHolder.tvNotes=(TextView)view.findViewById(R.id.tvEntryNote);

            view.setTag(viewHolder);

        } else {
            viewHolder=(DistributorChequesItemsAdapter.View_Holder_7)view.getTag();
        }

        // Every field is rewritten because reused rows keep the previous cheque's text and colour.
        viewHolder.tvNumber.setText(OneLstForAllCheques.get(position).get("In_Number"));
        viewHolder.tvCustomer.setText(OneLstForAllCheques.get(position).get("Name"));
        // TypeGuid and CurrencyGuid are turned into display names through lookups that take the
        // context.
        viewHolder.tvType.setText(ChequeType.Get(context,OneLstForAllCheques.get(position).get("TypeGuid")).getName());
        // DueDate is parsed and written back with the same yyyy-MM-dd pattern before it is shown.
        viewHolder.tvDate.setText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(OneLstForAllCheques.get(position).get("DueDate"), "yyyy-MM-dd"),"yyyy-MM-dd"));
        viewHolder.tvValue.setText(OneLstForAllCheques.get(position).get("Value"));
        viewHolder.tvCurrency.setText(Currency.Get(context,OneLstForAllCheques.get(position).get("CurrencyGuid")).getName());
        // A note containing the marker (Modified) is replaced by the localized modified string.
        // The map must hold Notes and IsSync keys, since calling contains or equals on a missing
        // value throws NullPointerException.
        if(OneLstForAllCheques.get(position).get("Notes").contains("(Modified)"))
            viewHolder.tvNotes.setText(context.getResources().getString(R.string.modified));
        else
            viewHolder.tvNotes.setText(OneLstForAllCheques.get(position).get("Notes"));
        // Rows whose IsSync is exactly the string true get a light green background, and all
        // others white.
        if(OneLstForAllCheques.get(position).get("IsSync").equals("true"))
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGreen));
        else
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.White));

        return view;
    }

    /**
     * Integer division of column by itemCounter; for example, 7 and 3 give 2.
     */
    int getCellRowPos(int column, int itemCounter) {
        return column / itemCounter;
    }


    /**
     * Caches the seven TextViews of one inflated row.
     */
    private static class View_Holder_7 {
        TextView tvNumber,tvCustomer,tvType,tvDate,tvValue,tvCurrency,tvNotes;
    }
}
