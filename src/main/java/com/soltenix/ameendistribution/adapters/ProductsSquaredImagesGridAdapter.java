/*
 * Backs a grid of square product tiles. The constructor sorts the given product list in place by
 * barcode, code or name, as chosen by GlobalClass.Distributor_2.MatSortFld, using the three inner
 * comparators. getView then binds each tile's title and loads its picture with Glide. The title
 * stays visible whenever no picture is shown, and it is hidden after a successful load unless
 * GlobalClass.ShowProductNameOnImage is set.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.views.SquareImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductsSquaredImagesGridAdapter extends ArrayAdapter<Product> {


    /**
     * Kept for inflating rows and for starting Glide requests in getView.
     */
    private Context context;

    static class ViewHolder {
        TextView tvItemTitle;
        SquareImageView ivItemImage;
    }

    public ProductsSquaredImagesGridAdapter(Context context, int resource, ArrayList<Product> objects) {

        super(context, resource, objects);
        // A null list skips sorting; otherwise the caller's list object itself is reordered. The
        // setting is compared ignoring case, and any value other than barcode or code falls back
        // to name order.
        if (objects != null) {
            if (GlobalClass.Distributor_2.MatSortFld.equalsIgnoreCase("Barcode")) {
                Collections.sort(objects, new ProductsBarcodeComparator());

            } else if (GlobalClass.Distributor_2.MatSortFld.equalsIgnoreCase("Code")) {

                Collections.sort(objects, new ProductsCodeComparator());
            } else {
                Collections.sort(objects, new ProductsNameComparator());
            }
        }

        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // This new holder is only kept when the row is inflated; for a recycled row the holder
        // stored in the tag is used and this one is dropped.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.product_square_image_grid_row, null);
            view.setTag(holder);
        }
        final ViewHolder finalViewHolder = (ViewHolder) view.getTag();
        // Child views are looked up again on every call, so the holder's fields are refreshed even
        // for recycled rows.
        finalViewHolder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
        finalViewHolder.ivItemImage = (SquareImageView) view.findViewById(R.id.ivItemImage);
        String imageUrl = getItem(position).PicturePath;

        // An error below is only printed, and the row is returned with whatever was set before
        // the throw.
        try {
            finalViewHolder.tvItemTitle.setText(getItem(position).getName());
            // Only URLs containing "GetImage?" are loaded; a null or any other URL takes the else
            // branch.
            if (imageUrl != null && imageUrl.contains("GetImage?")) {
                Glide.with(context).asBitmap().load(imageUrl).listener(new RequestListener<Bitmap>() {
                    // Returning false leaves Glide's own failure handling on the target in place;
                    // showing the title keeps the tile from being blank.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        finalViewHolder.tvItemTitle.setVisibility(View.VISIBLE);
                        return false;
                    }

                    // The bitmap is set here directly, and returning false also lets Glide deliver
                    // it into the target.
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        finalViewHolder.ivItemImage.setImageBitmap(bitmap);

                        if (!GlobalClass.ShowProductNameOnImage) {
                            finalViewHolder.tvItemTitle.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).into(finalViewHolder.ivItemImage);
            } else {
                // Clearing cancels any load still pending from the row's earlier use, so a
                // recycled tile cannot later receive another product's picture.
                Glide.with(context).clear(finalViewHolder.ivItemImage);
                finalViewHolder.ivItemImage.setImageDrawable(null);
                finalViewHolder.tvItemTitle.setVisibility(View.VISIBLE);
            }


        } catch (Exception ex) {


            ex.printStackTrace();
        }


        return view;
    }

    public class ProductsCodeComparator implements Comparator<Product> {

        @Override
        public int compare(Product lhs, Product rhs) {
            // Compares codes ignoring case; any exception, such as a null code, is reported
            // through SendRepotEx and the pair counts as equal, so the sort carries on.
            try {
                return lhs.Code.compareToIgnoreCase(rhs.Code);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return 0;
            }
        }
    }

    public class ProductsBarcodeComparator implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            // Same handling as the code comparator, applied to Barcode.
            try {
                return lhs.Barcode.compareToIgnoreCase(rhs.Barcode);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return 0;
            }
        }
    }

    public class ProductsNameComparator implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            // Same handling again, applied to Name; this is the default order.
            try {
                return lhs.Name.compareToIgnoreCase(rhs.Name);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return 0;
            }
        }
    }

}
