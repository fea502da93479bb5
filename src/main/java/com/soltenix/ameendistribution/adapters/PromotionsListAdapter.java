/*
 * Shows each promotion's name in a list, reading rows from maps keyed by field name, and opens
 * PromotionsDetailsActivity when a row's info icon is tapped. The context must be an Activity,
 * since it is cast and used to start the details screen.
 */
package com.soltenix.ameendistribution.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.PromotionsDetailsActivity;

import java.util.HashMap;
import java.util.List;

public class PromotionsListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<HashMap<String, String>> PromotionList;
    LayoutInflater inflater;
    ImageView thumb_image;
    int priceType = 0;

    public PromotionsListAdapter(Context context, List<HashMap<String, String>> list, int priceType) {
        this.priceType = priceType;
        mActivity = (Activity) context;
        PromotionList = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return PromotionList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null; rows are read from PromotionList by position instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder;

        // A row is inflated and its views looked up once; recycled rows reuse the holder stored in
        // the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.promotions_list_row, null);
            holder = new ViewHolder();
            holder.tvPromotion = (TextView) view.findViewById(R.id.tvPromotions);
            holder.ivProInfo = (ImageView) view.findViewById(R.id.ivProInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvPromotion.setText(PromotionList.get(position)
                .get("Name"));

        // The listener is replaced on every bind, so a recycled row opens the promotion it
        // currently shows rather than the one it was first inflated for.
        holder.ivProInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All nine values are passed as strings taken straight from the row's map; a key
                // missing from the map passes null.
                Intent intent = new Intent(mActivity, PromotionsDetailsActivity.class);
                intent.putExtra("Name", PromotionList.get(position).get("Name"));
                intent.putExtra("ProGuid", PromotionList.get(position).get("ProGuid"));
                intent.putExtra("ProNumber", PromotionList.get(position).get("ProNumber"));
                intent.putExtra("StartDate", PromotionList.get(position).get("StartDate"));
                intent.putExtra("EndDate", PromotionList.get(position).get("EndDate"));
                intent.putExtra("CondQty", PromotionList.get(position).get("CondQty"));
                intent.putExtra("FreeQty", PromotionList.get(position).get("FreeQty"));
                intent.putExtra("ProQty", PromotionList.get(position).get("ProQty"));
                intent.putExtra("ProBudget", PromotionList.get(position).get("ProBudget"));
                mActivity.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView tvPromotion;
        ImageView ivProInfo;
    }


}
