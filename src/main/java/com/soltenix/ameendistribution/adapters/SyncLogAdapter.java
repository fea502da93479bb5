/*
 * Lists sync log lines as single-text rows and colours each one by which string resource it
 * contains. getView reuses rows through a tagged ViewHolder, sets the line text, then picks a
 * colour. Any exception raised while binding is passed to GlobalClass.StaticCore.SendRepotEx
 * instead of being thrown.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

public class SyncLogAdapter extends BaseAdapter {

    /**
     * Stored by reference from the constructor, so lines the caller adds show up after the list is
     * redrawn.
     */
    private ArrayList<String> logLines;
    LayoutInflater inflater;
    Context context;

    public SyncLogAdapter(Context context, ArrayList<String> syncedStringsList) {
        this.context=context;
        logLines =syncedStringsList;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return logLines.size();
    }

    @Override
    public Object getItem(int position) {
        return logLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView tvText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_log_list_row, null);
            holder = new ViewHolder();
            holder.tvText =(TextView) convertView.findViewById(R.id.tvText);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder) convertView.getTag();
        }
        // If binding fails, the row is still returned in whatever state it reached.
        try {
            if (logLines.size()>0) {
                holder.tvText.setText(logLines.get(position));
                // The log_failed check comes first, so a line containing both strings is shown in
                // Red. Every branch sets a text colour, which clears the colour left on a recycled
                // row.
                if (logLines.get(position).contains(context.getResources().getString(R.string.log_failed)))
                    holder.tvText.setTextColor(ContextCompat.getColor(context,R.color.Red));


            else
                if (logLines.get(position).contains(context.getResources().getString(R.string.not_exists)))
                  holder.tvText.setTextColor(ContextCompat.getColor(context,R.color.SlateBlue));

                else
                    holder.tvText.setTextColor(ContextCompat.getColor(context,R.color.DarkSlateGray));
            }
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
        }

        return convertView;
    }

}
