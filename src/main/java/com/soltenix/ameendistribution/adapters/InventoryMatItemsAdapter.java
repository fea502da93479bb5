/*
 * Binds a list of string maps, one map per row, to the material row layout, showing number, name,
 * unit, price and four quantity columns. getView reads each column by its map key and records the
 * row's MatGuid on the holder kept in the view's tag. It then colors the row by its Code value: an
 * empty Code gives dark green on light gray in every cell. Any other Code gives black text on
 * white, with the current-quantity cell on light cyan and the number cell on light gray. Both
 * branches set all eight cells' colors, so a recycled view never carries another row's style.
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
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.HashMap;
import java.util.List;

public class InventoryMatItemsAdapter extends BaseAdapter {
    Context context;
    int columnsCount;
    /**
     * Rows as key-to-text maps, held as passed in; getCount reads the list's size on each call.
     */
    List<HashMap<String, String>> itemsList;
    LayoutInflater inflater;
    ImageView thumb_image;

    public InventoryMatItemsAdapter(Context context, List<HashMap<String, String>> itemsList, int columns) {
        this.context = context;
        this.itemsList = itemsList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columnsCount = columns;
    }

    @Override
    public int getCount() {
        // One list row per map; an empty list shows no rows.
        return itemsList.size();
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

        View_Holder holder;

        // Inflate and cache the eight TextViews only when no view is offered for reuse; otherwise
        // reuse the holder on the tag.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.inventory_list_mat_only_row, null);
            holder = new View_Holder();
            holder.tvName = (TextView) view.findViewById(R.id.tvMatName);
            holder.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
            holder.tvInQty = (TextView) view.findViewById(R.id.tvOutQty);
            holder.tvOutQty = (TextView) view.findViewById(R.id.tvInQty);
            holder.tvCurQty = (TextView) view.findViewById(R.id.tvCurQty);
            holder.tvNumber = (TextView) view.findViewById(R.id.tvMatNo);
            view.setTag(holder);

        } else {
            holder = (View_Holder) view.getTag();
        }

        // Number, Name and Unit are set outside the try block; a key missing from the map yields
        // null, which TextView shows as empty text.
        holder.tvNumber.setText(itemsList.get(position).get("Number"));
        holder.tvName.setText(itemsList.get(position).get("Name"));
        holder.tvUnit.setText(itemsList.get(position).get("Unit"));
        // Any exception from the remaining fields is reported through
        // GlobalClass.StaticCore.SendRepotEx and shown as a short toast, and binding then
        // continues to the colors. Fields set before the failure keep their new text; later ones
        // keep what the recycled view held.
        try {
            // The GUID is kept on the public holder, so code that has the row view can read it
            // from getTag() without the list.
            holder.Guid = itemsList.get(position).get("MatGuid");
            holder.tvPrice.setText(itemsList.get(position).get("Price"));
            holder.tvQty.setText(itemsList.get(position).get("Qty"));
            holder.tvInQty.setText(itemsList.get(position).get("InQty"));
            holder.tvOutQty.setText(itemsList.get(position).get("OutQty"));
            holder.tvCurQty.setText(itemsList.get(position).get("CurQty"));
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The Code value decides the style, so every map must contain a Code key: a missing one
        // makes get return null and equals throw, outside the try block. Example: Code "" gives
        // the green-on-gray style, while Code "A1" gives the black-on-white one.
        if (itemsList.get(position).get("Code").equals("")) {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvUnit.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvUnit.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvInQty.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvInQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvOutQty.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvOutQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvCurQty.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvCurQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            holder.tvNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
        } else {
            // Data row style: black text on white cells, except current quantity on light cyan and
            // number on light gray.
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvUnit.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvUnit.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvQty.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvInQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvInQty.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvOutQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvOutQty.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            holder.tvCurQty.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvCurQty.setBackgroundColor(ContextCompat.getColor(context, R.color.LightCyan));
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.Black));
            holder.tvNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.LightGray));
        }

        return view;
    }

    int getCellRowPos(int pos, int colCount) {
        return pos / colCount;
    }

    /**
     * Public, with tvName and Guid public, so other classes can read a row's name view and GUID
     * from the tag; the other fields stay package-private.
     */
    public static class View_Holder {
        public TextView tvName;
        TextView tvUnit;
        TextView tvPrice;
        TextView tvQty;
        TextView tvInQty;
        TextView tvOutQty;
        TextView tvCurQty;
        TextView tvNumber;
        public String Guid;
    }
}
