/*
 * Binds a list of string maps to list rows, using one of four row layouts picked by the column
 * count given to the constructor. getView inflates that layout only when no recycled view is
 * passed in. It stores the matching holder as the view's tag and later casts the tag back through
 * the same columnsCount test. It then fills the holder's fields from the "Name", "Type", "Unity"
 * and "Quantity" keys of that row's map. Because both the create and recycle paths pick the holder
 * type from columnsCount, the value must not change while the list still holds rows inflated under
 * another value, or the tag cast fails.
 */
package com.soltenix.ameendistribution.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

import java.util.HashMap;
import java.util.List;

public class PromotionsProductsAdapter extends BaseAdapter {

	/**
	 * Taken from the Activity's layout-inflater service in the constructor and used by getView for
	 * every new row.
	 */
	LayoutInflater inflater;
    /**
     * Only 1 to 4 match a case. With any other value nothing is inflated or bound, and getView
     * returns the view it was given, which is null on first use.
     */
    public int columnsCount;
    /**
     * One map per row. The constructor stores the caller's list reference, so getCount follows
     * later changes made to that same list.
     */
    List<HashMap<String, String>> itemsList;


        /**
         * Leaves inflater and itemsList null, so getCount and getView work only after the
         * three-argument constructor.
         */
        public PromotionsProductsAdapter() {
        }

        public PromotionsProductsAdapter(Activity a,
                                         List<HashMap<String, String>> d,int columns)
            {
            itemsList = d;
                inflater = (LayoutInflater) a
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                columnsCount=columns;
            }

        @Override
        public int getCount() {
            // One row per map, with no header or footer rows added.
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

    ImageView thumb_image;

    /**
     * Holder for layout 2: type and name.
     */
    static class View_Holder_un_Mat {
        TextView tvType,tvProducts;
    }

    /**
     * Holder for layout 4: type, unit, name and quantity.
     */
    static class View_Holder_Mat {
        TextView tvType,tvUnit,tvProducts,tvQty;
    }

    /**
     * Holder for layout 1: name only.
     */
    static class View_Holder_un_Bonus {
        TextView tvProducts;
    }

    /**
     * Holder for layout 3: name, unit and quantity.
     */
    static class View_Holder_Bonus {
        TextView tvProducts,tvUnit,tvQty;
    }


    // columnsCount selects the row layout: 1/2 without quantity and unit, 3/4 with them; 2/4 also show the type
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Only the holder that matches columnsCount gets assigned, and the binding switch below
        // reads only that one, so the other three stay null.
        PromotionsProductsAdapter.View_Holder_un_Mat holder_un_mat=null;
        PromotionsProductsAdapter.View_Holder_Mat holder_mat=null;
        PromotionsProductsAdapter.View_Holder_un_Bonus holder_un_Bonus=null;
        PromotionsProductsAdapter.View_Holder_Bonus holder_Bonus=null;
        if (view == null) {

            switch (columnsCount){
                case 1:
                    view = inflater.inflate(
                            R.layout.promotions_products_list_row_bonus_unspecific, null);
                    holder_un_Bonus = new PromotionsProductsAdapter.View_Holder_un_Bonus();
                    holder_un_Bonus.tvProducts = (TextView) view.findViewById(R.id.tvMatName);
                    // Gravity and padding are set once, when the row is created. Recycled rows
                    // keep them, so the binding step does not repeat them.
                    holder_un_Bonus.tvProducts.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_un_Bonus.tvProducts.setPadding(5,0,5,0);
                    view.setTag(holder_un_Bonus);
                    break;
                case 2:
                    view = inflater.inflate(
                            R.layout.promotions_products_list_row_unspecific, null);
                    holder_un_mat = new PromotionsProductsAdapter.View_Holder_un_Mat();
                    holder_un_mat.tvType = (TextView) view.findViewById(R.id.tvMatType);
                    holder_un_mat.tvProducts = (TextView) view.findViewById(R.id.tvMatName);
                    holder_un_mat.tvProducts.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_un_mat.tvType.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_un_mat.tvProducts.setPadding(5,0,5,0);
                    view.setTag(holder_un_mat);
                    break;
                case 3:
                    view = inflater.inflate(
                            R.layout.promotions_products_list_bonus_row, null);
                    holder_Bonus = new PromotionsProductsAdapter.View_Holder_Bonus();
                    holder_Bonus.tvProducts = (TextView) view.findViewById(R.id.tvMatName);
                    holder_Bonus.tvQty = (TextView) view.findViewById(R.id.tvQty);
                    holder_Bonus.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
                    holder_Bonus.tvQty.setGravity(Gravity.CENTER);
                    holder_Bonus.tvProducts.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_Bonus.tvUnit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_Bonus.tvProducts.setPadding(5,0,5,0);
                    view.setTag(holder_Bonus);
                    break;
                case 4:
                    view = inflater.inflate(
                            R.layout.promotions_products_list_row, null);
                    holder_mat = new PromotionsProductsAdapter.View_Holder_Mat();
                    holder_mat.tvType = (TextView) view.findViewById(R.id.tvMatType);
                    holder_mat.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
                    holder_mat.tvProducts = (TextView) view.findViewById(R.id.tvMatName);
                    holder_mat.tvQty = (TextView) view.findViewById(R.id.tvQty);
                    holder_mat.tvQty.setGravity(Gravity.CENTER);
                    holder_mat.tvProducts.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_mat.tvProducts.setPadding(5,0,5,0);
                    holder_mat.tvType.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder_mat.tvUnit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    view.setTag(holder_mat);
                    break;
            }
        } else {
            // Recycled row: the tag holds the holder type made for the same columnsCount, so the
            // cast follows the same mapping as the creation switch.
            if (columnsCount==4)
            holder_mat= (PromotionsProductsAdapter.View_Holder_Mat) view.getTag();
            else if (columnsCount==3)
                holder_Bonus= (PromotionsProductsAdapter.View_Holder_Bonus) view.getTag();
            else if (columnsCount==2)
                holder_un_mat= (PromotionsProductsAdapter.View_Holder_un_Mat)view.getTag();
            else if (columnsCount==1)
                holder_un_Bonus= (PromotionsProductsAdapter.View_Holder_un_Bonus)view.getTag();

        }

        // Runs for both new and recycled rows, so each recycled row is overwritten with the
        // current position's values. HashMap.get returns null for a missing key.
        switch (columnsCount){

            case 1:
                holder_un_Bonus.tvProducts.setText(itemsList.get(position).get("Name"));
                break;
            case 2:
                holder_un_mat.tvType.setText(itemsList.get(position).get("Type"));
                holder_un_mat.tvProducts.setText(itemsList.get(position).get("Name"));
                break;
            case 3:
                holder_Bonus.tvProducts.setText(itemsList.get(position).get("Name"));
                // The unit text is read from the key "Unity", not "Unit".
                holder_Bonus.tvUnit.setText(itemsList.get(position).get("Unity"));
                holder_Bonus.tvQty.setText(itemsList.get(position).get("Quantity"));
                break;
            case 4:
                holder_mat.tvType.setText(itemsList.get(position).get("Type"));
                holder_mat.tvProducts.setText(itemsList.get(position).get("Name"));
                holder_mat.tvUnit.setText(itemsList.get(position).get("Unity"));
                holder_mat.tvQty.setText(itemsList.get(position).get("Quantity"));
                break;
        }

return view;
        }



    /**
     * Integer division gives the grid row of a cell. For example, position 7 with 3 columns gives
     * row 2. A columns value of 0 throws ArithmeticException.
     */
    int getCellRowPos(int position, int columns) {
        return (position) / columns;
    }





}
