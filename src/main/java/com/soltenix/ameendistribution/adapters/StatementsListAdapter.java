/*
 * Renders statement lines, each a string map, into a nine-column row, and colours the cells by the
 * row's "LineType". getView reuses rows through a tagged ViewHolder and sets every column's text
 * from fixed keys. It then parses "LineType" as an integer: 100, 200 and 300 share one background
 * scheme. Every other value gets white backgrounds, or black text on a single background when the
 * adapter was built with isFooter set.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

import java.util.HashMap;
import java.util.List;

public class StatementsListAdapter extends BaseAdapter {


    /**
     * One map per statement line, keyed by the exact strings read in getView. The caller's list is
     * kept by reference.
     */
    private List<HashMap<String, String>> StatementsList;
    LayoutInflater inflater;
    Context context;
    /**
     * Set once per adapter. It affects every row whose LineType is not 100, 200 or 300.
     */
    private boolean isFooter;

    public StatementsListAdapter(Context context, List<HashMap<String, String>> allSpinWheels,boolean isFooter) {
        this.context=context;
        StatementsList =allSpinWheels;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.isFooter=isFooter;
    }

    @Override
    public int getCount() {
        return StatementsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds all nine column views, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvStatementDate;
        TextView tvStatementDebit;
        TextView tvStatementCredit;
        TextView tvStatementNote;
        TextView tvStatementBalance;
        TextView tvStatementQuantity;
        TextView tvStatementUnit;
        TextView tvStatementPrice;
        TextView tvStatementTotal;
    }

    ImageView thumb_image;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder=null;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.statement_list_row, null);
            holder= new ViewHolder();
            holder.tvStatementDate =(TextView) convertView.findViewById(R.id.tvStatementDate);
            holder.tvStatementDebit =(TextView) convertView.findViewById(R.id.tvStatementDebit);
            holder.tvStatementCredit=(TextView) convertView.findViewById(R.id.tvStatementCredit);
            holder.tvStatementNote =(TextView) convertView.findViewById(R.id.tvStatementNote);
            holder.tvStatementBalance =(TextView) convertView.findViewById(R.id.tvStatementBalance);
            holder.tvStatementQuantity =(TextView) convertView.findViewById(R.id.tvStatementQuantity);
            holder.tvStatementUnit =(TextView) convertView.findViewById(R.id.tvStatementUnit);
            holder.tvStatementPrice =(TextView) convertView.findViewById(R.id.tvStatementPrice);
            holder.tvStatementTotal =(TextView) convertView.findViewById(R.id.tvStatementTotal);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Keys are case-sensitive and mixed: "date" is lowercase, "TOTAL" is uppercase, and the
        // rest start with a capital.
        holder.tvStatementDate.setText(StatementsList.get(position).get("date"));
        holder.tvStatementDebit.setText(StatementsList.get(position).get("Debit"));
        holder.tvStatementCredit.setText(StatementsList.get(position).get("Credit"));
        holder.tvStatementNote.setText(StatementsList.get(position).get("Note"));
        holder.tvStatementBalance.setText(StatementsList.get(position).get("Balance"));

        holder.tvStatementQuantity.setText(StatementsList.get(position).get("Qty"));
        holder.tvStatementUnit.setText(StatementsList.get(position).get("Unit"));
        holder.tvStatementPrice.setText(StatementsList.get(position).get("Price"));
        holder.tvStatementTotal.setText(StatementsList.get(position).get("TOTAL"));

        // "LineType" must be present and numeric. Integer.parseInt throws NumberFormatException on
        // null or non-numeric text, and getView does not catch it.
        int lineType= Integer.parseInt(StatementsList.get(position).get("LineType"));
        // Each branch sets the background of all nine cells, so a recycled row never keeps the
        // previous row's backgrounds.
        switch (lineType){
            case 200:
            case 300:
            case 100:
                // setBackgroundColor takes an ARGB int. The decimal value has no alpha bits, so
                // OR-ing with 0xFF000000 makes it fully opaque. In these line types the date cell
                // gets a different value from the other eight.
                holder.tvStatementDate.setBackgroundColor(0xFF000000 | 6591981);
                holder.tvStatementDebit.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementCredit.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementNote.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementBalance.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementQuantity.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementUnit.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementPrice.setBackgroundColor(0xFF000000 | 6073582);
                holder.tvStatementTotal.setBackgroundColor(0xFF000000 | 6073582);
                break;
            default:
                // Footer adapters switch every cell to black text on the same background that the
                // date cell uses in type 100/200/300 rows.
                if (isFooter){
                    holder.tvStatementDate.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementDate.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementDebit.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementDebit.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementCredit.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementCredit.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementNote.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementNote.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementBalance.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementBalance.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementQuantity.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementQuantity.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementUnit.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementUnit.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementPrice.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementPrice.setBackgroundColor(0xFF000000 | 6591981);
                    holder.tvStatementTotal.setTextColor(ContextCompat.getColor(context,R.color.Black));
                    holder.tvStatementTotal.setBackgroundColor(0xFF000000 | 6591981);
                }
                else {
                    // Ordinary lines in a non-footer adapter use the White colour resource for
                    // every cell.
                    holder.tvStatementDate.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementDebit.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementCredit.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementNote.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementBalance.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementQuantity.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementUnit.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementPrice.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                    holder.tvStatementTotal.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
                }

                break;
        }
        return convertView;
    }

}
