/*
 * Shows the details of one promotion, which is picked by the "ProGuid" intent extra. onCreate
 * loads the Promotion and fills the summary text views from its fields and from the string extras
 * (Name, CondQty, ProBudget, ProQty, StartDate, EndDate). It then builds two lists from
 * PromotionsDetails rows: the condition products and the bonus products. Each list gets its header
 * layout and adapter mode from CondType or FreeType. The fill methods read selectedpromotion, so
 * it must be loaded before they run. Tapping the icon opens a dialog that shows the loaded image
 * at 90% of the visible window.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.PromotionsProductsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.CustomerType;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PromotionsDetailsActivity extends Activity {
    ListView lvProducts, lvBonus;
    /**
     * Backing lists handed to the two adapters, one string map per row with the keys "Name",
     * "Type", "Unity" and "Quantity". Each fill method clears its list before refilling it.
     */
    ArrayList<HashMap<String, String>> PromotionMat, PromotionBonus;
    PromotionsProductsAdapter matAdapter, bonusAdapter;
    TextView tvProQtyMat, tvProQtyBonus, tvProUnitMat, tvProUnitBonus, tvPro_CustomerType, tvProAvailable, tvProRemaind, tvProEndDate, tvProStartDate;
    ImageButton imageButton;
    /**
     * Each fill call inflates one of these headers and appends it to headerMat or headerBonus,
     * which are layout containers and not ListView headers, so every further call would add
     * another header view.
     */
    View matHeader, matHeader_un, bonusHeader, bonusHeader_un;
    LinearLayout LinearMat, LinearBonus, headerMat, headerBonus;
    Promotion selectedpromotion;
    ImageView imIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotions_details_activity);
        Intent data = getIntent();
        // The fields read below (CondType, FreeType, CondUnity, FreeUnity, ImagePath, ProNumber)
        // all come from this object.
        selectedpromotion = Promotion.GetPromotion(this, data.getStringExtra("ProGuid"));
        lvProducts = (ListView) findViewById(R.id.lvPromotionsProducts);
        lvBonus = (ListView) findViewById(R.id.lvPromotionsBonus);
        imIcon = (ImageView) findViewById(R.id.imageIcon);
        imageButton = (ImageButton) findViewById(R.id.Imgbtn);
        tvProQtyMat = (TextView) findViewById(R.id.tvQty_Mat);
        tvProQtyBonus = (TextView) findViewById(R.id.tvQty_Bonus);
        tvProUnitMat = (TextView) findViewById(R.id.tvUnit_Mat);
        tvProUnitBonus = (TextView) findViewById(R.id.tvUnit_Bonus);
        tvPro_CustomerType = (TextView) findViewById(R.id.tvPro_CustomerType);
        tvProAvailable = (TextView) findViewById(R.id.tvProAvailable);
        tvProRemaind = (TextView) findViewById(R.id.tvProRemaind);
        tvProEndDate = (TextView) findViewById(R.id.tvProEndDate);
        tvProStartDate = (TextView) findViewById(R.id.tvProStartDate);
        headerMat = (LinearLayout) findViewById(R.id.ViewpromotionProduction);
        headerBonus = (LinearLayout) findViewById(R.id.ViewpromotionBonus);
        LinearMat = (LinearLayout) findViewById(R.id.linearMat);
        LinearBonus = (LinearLayout) findViewById(R.id.linearBonus);
        PromotionMat = new ArrayList<>();
        PromotionBonus = new ArrayList<>();
        lvProducts.setItemsCanFocus(false);
        registerForContextMenu(lvProducts);
        lvBonus.setItemsCanFocus(false);
        registerForContextMenu(lvBonus);
        getActionBar().setTitle(data.getStringExtra("Name"));

        // All customer types linked to the same promotion GUID, displayed as a single string.
        String custTypes = CustomerType.GetProCustsTypes(this,data.getStringExtra("ProGuid"));
        tvPro_CustomerType.setText(custTypes);


        // With CondType 0 each listed product carries its own quantity and unit (see
        // FillPromotionMatList), so the shared quantity/unit summary is disabled and hidden.
        // INVISIBLE keeps its layout space, whereas GONE would not.
        if (selectedpromotion.CondType == 0) {
            tvProQtyMat.setEnabled(false);
            tvProUnitMat.setEnabled(false);
            LinearMat.setVisibility(View.INVISIBLE);
        } else {
            // The condition quantity is taken from the intent extra, while the unit comes from the
            // loaded promotion.
            tvProQtyMat.setText(getResources().getString(R.string.quantity) + ": " + data.getStringExtra("CondQty"));
            tvProUnitMat.setText(getResources().getString(R.string.unit) + ": " + getUnitName(selectedpromotion.CondUnity));

        }
        if (selectedpromotion.FreeType == 0) {
            tvProQtyBonus.setEnabled(false);
            tvProUnitBonus.setEnabled(false);
            LinearBonus.setVisibility(View.INVISIBLE);
        } else {

            // Unlike the condition quantity, the bonus quantity is read from the Promotion object
            // rather than from an extra.
            tvProQtyBonus.setText(getResources().getString(R.string.quantity) + ": " + selectedpromotion.getFreeQty());
            tvProUnitBonus.setText(getResources().getString(R.string.unit) + ": " + getUnitName(selectedpromotion.FreeUnity));
        }



            tvProAvailable.setText(getResources().getString(R.string.available) + ": " + data.getStringExtra("ProBudget"));
            tvProStartDate.setText(getResources().getString(R.string.start_date) + ": " + data.getStringExtra("StartDate"));
            // Remaining budget is ProBudget minus ProQty, both parsed from string extras: "100"
            // and "35.5" give 64.5. A missing extra makes Float.valueOf throw
            // NullPointerException, and a non-numeric one makes it throw NumberFormatException.
            float remaind = Float.valueOf(data.getStringExtra("ProBudget")) - Float.valueOf(data.getStringExtra("ProQty"));
            tvProRemaind.setText(getResources().getString(R.string.remaind) + ": " + GlobalClass.StaticCore.DecimalNumberPrint(remaind));
            tvProEndDate.setText(getResources().getString(R.string.end_date) + ": " + data.getStringExtra("EndDate"));



        lvProducts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the list asks its parent not to intercept, so a drag scrolls this
                // list instead of the enclosing layout. On touch up the parent may intercept
                // again.
                switch (event.getAction()) {
                    // disallow parent to intercept touch events
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    // allow parent to intercept touch events
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is passed to the list's own handler and then reported as consumed, so
                // the list still scrolls and handles clicks itself.
                v.onTouchEvent(event);
                return true;
            }
        });

        // Same parent-intercept handling as the condition list, applied to the bonus list.
        lvBonus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // disallow parent to intercept touch events
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    // allow parent to intercept touch events
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        imIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowImagePreviewDialog();
            }


        });


       // Any default language other than English switches the button to the forward_promotion_ar
       // background.
       if(!Locale.getDefault().getLanguage().equals("en")){

            imageButton.setBackground(getResources().getDrawable(R.drawable.forward_promotion_ar));
        }
        // When the path is empty the icon keeps whatever the layout gives it.
        // ShowImagePreviewDialog then finds no drawable and returns, unless the layout sets one.
        if (!selectedpromotion.ImagePath.equals("")) {

            Glide.with(this)
                    .asBitmap()
                    .load(selectedpromotion.ImagePath)
                    .into(imIcon);
        }

        FillPromotionMatList(PromotionsDetailsActivity.this);
        FillPromotionBonusList(PromotionsDetailsActivity.this);


    }


    /**
     * Loads the condition-side rows (kind 0) for this promotion's GUID and number. CondType 0
     * produces rows with their own quantity and unit and uses adapter mode 4. CondType 1 produces
     * rows with only a name and a type, uses adapter mode 2, and relies on the summary set in
     * onCreate.
     */
    private void FillPromotionMatList(Context context) {
        PromotionMat.clear();
        ArrayList<PromotionsDetails> details = PromotionsDetails.GetList(context, selectedpromotion.ProGuid, 0, selectedpromotion.ProNumber);
        if (selectedpromotion.CondType == 0) {
            matHeader = View.inflate(context, R.layout.promotions_products_header, null);


            PromotionMat.addAll(PromotionMatListDirect(context, details));

            matAdapter = new PromotionsProductsAdapter(PromotionsDetailsActivity.this, PromotionMat, 4);
            headerMat.addView(matHeader);


        } else if (selectedpromotion.CondType == 1) {
            matHeader_un = View.inflate(context, R.layout.promotions_products_header_unspecific, null);
            for (int i = 0; i < details.size(); i++) {

                HashMap<String, String> item = new HashMap<>();
                // A row refers either to a product group or to a single product, and isGroup
                // decides which table the name is looked up in.
                if (details.get(i).isGroup(context)) {

                    ProductGroup group = ProductGroup.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
                    item.put("Type", getResources().getString(R.string.group));
                    item.put("Name", group.Name);
                } else {
                    Product product = Product.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
                    item.put("Name", product.Name);
                    item.put("Type", getResources().getString(R.string.product));
                }
                PromotionMat.add(item);
            }
            matAdapter = new PromotionsProductsAdapter(PromotionsDetailsActivity.this, PromotionMat, 2);
            headerMat.addView(matHeader_un);
        }
        lvProducts.setAdapter(matAdapter);
        matAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the bonus-side rows (kind 1). FreeType 0 gives rows with a name, unit and quantity in
     * adapter mode 3. FreeType 1 gives rows with a name only in adapter mode 1. Bonus rows are
     * always looked up as products, with no group check.
     */
    private void FillPromotionBonusList(Context context) {
        PromotionBonus.clear();
        ArrayList<PromotionsDetails> details = PromotionsDetails.GetList(context, selectedpromotion.ProGuid, 1, selectedpromotion.ProNumber);
        if (selectedpromotion.FreeType == 0) {
            bonusHeader = View.inflate(context, R.layout.promotions_products_bonus_header, null);
            PromotionBonus.addAll(PromotionBonusListDirect(details));
            bonusAdapter = new PromotionsProductsAdapter(PromotionsDetailsActivity.this, PromotionBonus, 3);

            headerBonus.addView(bonusHeader);

        } else if (selectedpromotion.FreeType == 1) {
            bonusHeader_un = View.inflate(context, R.layout.promotions_products_header_bonus_unspecific, null);
            for (int i = 0; i < details.size(); i++) {
                Product product = Product.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
                HashMap<String, String> item = new HashMap<>();
                item.put("Name", product.Name);
                PromotionBonus.add(item);
            }
            bonusAdapter = new PromotionsProductsAdapter(PromotionsDetailsActivity.this, PromotionBonus, 1);

            headerBonus.addView(bonusHeader_un);
        }
        lvBonus.setAdapter(bonusAdapter);
        bonusAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one map per condition row. A group row gets its quantity from getQty and no "Unity"
     * key. A product row takes its unit name and quantity from the row's Unity value: 2 or 3
     * select Unit2 or Unit3 with that unit's factor, and any other value falls back to the base
     * unit with factor 1.
     */
    private ArrayList<HashMap<String, String>> PromotionMatListDirect(Context context, ArrayList<PromotionsDetails> details) {
        ArrayList<HashMap<String, String>> output = new ArrayList<>();
        for (int i = 0; i < details.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            if (details.get(i).isGroup(context)) {
                ProductGroup group = ProductGroup.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
                item.put("Type", getResources().getString(R.string.group));
                item.put("Name", group.Name);
                item.put("Quantity", String.valueOf(details.get(i).getQty()));

            } else {
                Product product = Product.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
                item.put("Name", product.Name);
                item.put("Type", getResources().getString(R.string.product));
                switch (details.get(i).Unity) {
                    case 2:
                        item.put("Unity", product.Unit2);
                        // A positive Unit2Fact converts through getQtyByUnite. Zero or a negative
                        // factor goes to getByFirstUnite with that same factor.
                        item.put("Quantity", String.valueOf(product.Unit2Fact > 0 ? details.get(i).getQtyByUnite(product.Unit2Fact) : details.get(i).getByFirstUnite(product.Unit2Fact)));
                        break;

                    case 3:
                        item.put("Unity", product.Unit3);
                        item.put("Quantity", String.valueOf(product.Unit3Fact > 0 ? details.get(i).getQtyByUnite(product.Unit3Fact) : details.get(i).getByFirstUnite(product.Unit3Fact)));

                        break;

                    default:
                        item.put("Unity", product.Unity);
                        item.put("Quantity", String.valueOf(details.get(i).getByFirstUnite(1D)));

                        break;
                }


            }

            output.add(item);
        }

        return output;
    }

    /**
     * Same unit and quantity rules as PromotionMatListDirect, except that every bonus row is
     * resolved as a product.
     */
    private ArrayList<HashMap<String, String>> PromotionBonusListDirect(ArrayList<PromotionsDetails> details) {
        ArrayList<HashMap<String, String>> output = new ArrayList<>();
        for (int i = 0; i < details.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            Product product = Product.Get(PromotionsDetailsActivity.this, details.get(i).ProductOrGroupGuid);
            item.put("Name", product.Name);

            switch (details.get(i).Unity) {
                case 2:
                    item.put("Unity", product.Unit2);
                    item.put("Quantity", String.valueOf(product.Unit2Fact > 0 ? details.get(i).getQtyByUnite(product.Unit2Fact) : details.get(i).getByFirstUnite(product.Unit2Fact)));
                    break;


                case 3:
                    item.put("Unity", product.Unit3);
                    item.put("Quantity", String.valueOf(product.Unit3Fact > 0 ? details.get(i).getQtyByUnite(product.Unit3Fact) : details.get(i).getByFirstUnite(product.Unit3Fact)));
                    break;

                default:
                    item.put("Unity", product.Unity);
                    item.put("Quantity", String.valueOf(details.get(i).getByFirstUnite(1D)));
                    break;
            }


            output.add(item);
        }

        return output;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the only menu item, a close action that is shown in the action bar when there is
        // room.
        MenuItem menuItem = menu.add(0, 0, 0, getResources().getString(R.string.close));
        menuItem.setIcon(R.drawable.cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Because close is the only item, any selection simply acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Maps a promotion unit number to its label: 1, 2 and 3 give the first, second and third unit
     * strings, and any other value, including 0, gives the "unspecified" string.
     */
    String getUnitName(int unitNumber) {
        switch (unitNumber) {
            case 1:
                return getResources().getString(R.string.first_unit);

            case 2:
                return getResources().getString(R.string.second_unit);
            case 3:
                return getResources().getString(R.string.third_unit);

            default:
                return getResources().getString(R.string.promotion_unspecify);


        }
    }

    protected void ShowImagePreviewDialog() {
        // Returns without a dialog when the icon has nothing to show.
        if(imIcon.getDrawable()==null)return;
        final Dialog dialogImage = new Dialog(PromotionsDetailsActivity.this);
        dialogImage.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.product_picture_activity,
                (ViewGroup) findViewById(R.id.ll));
        ImageView img = (ImageView) dialogView.findViewById(R.id.ivPic);

        // The icon's drawable must be a BitmapDrawable; any other drawable type makes this cast
        // throw.
        img.setImageBitmap(((BitmapDrawable) imIcon.getDrawable()).getBitmap());

        // The dialog size is 90% of the visible area of the activity window. A 1080×1920 frame
        // gives 972×1728 after truncation to int.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int w = rectangle.width();
        int h = rectangle.height();
        int dialog_w = (int) (w * .9F);
        int dialog_h = (int) (h * .9F);

        dialogView.setMinimumWidth(dialog_w);
        dialogView.setMinimumHeight(dialog_h);
        img.setMinimumWidth(dialog_w);
        img.setMinimumHeight(dialog_h);
        // Tapping the enlarged image cancels the dialog.
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogImage.cancel();
            }
        });
        dialogImage.setContentView(dialogView);
        dialogImage.show();
    }

}
