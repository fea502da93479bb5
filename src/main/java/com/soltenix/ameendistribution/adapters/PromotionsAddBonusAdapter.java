/*
 * Lists the products a promotion can give as bonus, with an editable quantity on each row, and
 * keeps the global bonus selection in step as the user types. Each row's text watcher parses the
 * entry. It rejects the entry when it exceeds the promotion's free quantity, fails the
 * negative-stock check, or exceeds the available serial numbers; otherwise it records the entry in
 * qtyTotal and GlobalClass.SelectedBonus. After each edit the running total is shown on the
 * hosting PromotionsAddBonusActivity, whose OK menu item is enabled only when that total equals
 * the free quantity.
 */
package com.soltenix.ameendistribution.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumberController;
import com.soltenix.ameendistribution.data.ProItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.SerialNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionsAddBonusAdapter extends BaseAdapter {
    List<HashMap<String, String>> ProductList;
    Activity mActivity;
    /**
     * Free quantity the promotion grants, in the promotion unit; no single row may exceed it, and
     * the OK item needs the total to equal it.
     */
    double ProFreeQty;
    /**
     * Unit of the free quantity: 2 and 3 select the second and third units, and any other value
     * selects the first.
     */
    int ProFreeUnity;
    /**
     * Latest accepted quantity for each row position, in the promotion unit; summed into
     * totalSelectedFreeQty.
     */
    double[] qtyTotal;
    int columnsCount;
    /**
     * Sum of qtyTotal, recomputed in AddBonusItemToBounsList and read by EnableDisableOKButton.
     */
    public double totalSelectedFreeQty = 0;
    int totalRemainingQty = 0;

    LayoutInflater inflater;
    /**
     * Shared field: getView reassigns it for the row being bound, and the watchers pass it on to
     * AddBonusItemToBounsList.
     */
    ViewHolder holder = null;
    ImageView thumb_image;

    static class ViewHolder {
        TextView tvProduct;
        TextView tvProMatQty;
        TextView tvUnit;
    }

    public PromotionsAddBonusAdapter() {
    }

    public PromotionsAddBonusAdapter(Context context, List<HashMap<String, String>> products, double QTY, int proFreeUnity, int colsCount) {

        // The context must be an Activity, and the later casts require a
        // PromotionsAddBonusActivity specifically.
        mActivity = (Activity) context;
        ProductList = products;
        columnsCount = colsCount;
        ProFreeQty = QTY;
        ProFreeUnity = proFreeUnity;

        // One slot per product, indexed directly by row position, so the list must not be null.
        qtyTotal = new double[products.size()];
        for (int i = 0; i < products.size(); i++) {
            qtyTotal[i] = 0;
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ProductList.size();
    }

    /**
     * Returns null; rows are read from ProductList by position instead.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        if (view == null) {
            view = inflater.inflate(R.layout.promotions_addbonus_list_row, null);
            holder = new ViewHolder();
            holder.tvProduct = (TextView) view.findViewById(R.id.tvProMatName);
            holder.tvProMatQty = (EditText) view.findViewById(R.id.tvProMatQty);
            holder.tvUnit = (TextView) view.findViewById(R.id.tvProMatUnit);
            // The watcher is attached once, when the row is inflated, and keeps the position of
            // that first bind.
            holder.tvProMatQty.addTextChangedListener(new TextWatcher() {
                String qty;
                double newQty;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Empty text becomes "0.0", so deleting the entry counts as zero; the text
                        // is parsed later in afterTextChanged.
                        if (!charSequence.toString().isEmpty()) {
                            qty = charSequence.toString();
                        } else {
                            qty = "0.0";
                        }
                    } catch (Exception e) {
                        qty = "0.0";
                    }

                }

                @Override
                public void afterTextChanged(Editable txtQty) {
                    try {
                        // Text that does not parse, such as a lone minus sign, throws into the
                        // catch and leaves qtyTotal and the selection unchanged.
                        newQty = qty.length() > 0 ? Double.parseDouble(qty) : 0;

                        Product product = Product.Get(mActivity, ProductList.get(position).get("ProductOrGroupGuid"));

                        // The checks run in order, and the first one that fails resets the row.
                        // Clearing the text fires this watcher again with empty text, which then
                        // takes the zero path below for this row.
                        if (newQty > ProFreeQty)
                        {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cannot_add_more_than_promotion_bonus_quantity), Toast.LENGTH_SHORT).show();
                            qtyTotal[position] = 0;
                            txtQty.clear();

                        } else if (checkQTYNegative(newQty, product) && newQty > 0) {
                            Toast.makeText(mActivity,  mActivity.getResources().getString(R.string.neg_no_permissions), Toast.LENGTH_SHORT).show();
                            qtyTotal[position] = 0;
                            txtQty.clear();

                        } else if (checkNotSerialNumber(newQty, product) && ProductList.size() > 1) {

                            // checkNotSerialNumber runs before the size test, so its message
                            // appears even when only one product is listed, and that entry is then
                            // accepted.
                            qtyTotal[position] = 0;
                            txtQty.clear();

                        } else {
                            // Both branches update the selection; a zero quantity removes the
                            // row's existing entry in AddBonusItemToBounsList.
                            if (newQty > 0) {

                                qtyTotal[position] = newQty;

                                AddBonusItemToBounsList(newQty, position, holder, product);
                            } else {

                                qtyTotal[position] = 0;

                                AddBonusItemToBounsList(newQty, position, holder, product);
                            }
                        }
                        // Runs after every edit, including rejected ones.
                        EnableDisableOKButton();

                    } catch (Exception e) {
                        GlobalClass.StaticCore.SendRepotEx(e);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String prod_Name = ProductList.get(position).get("ProductName");

        holder.tvProduct.setText(prod_Name);

        // The unit label follows ProFreeUnity: 2 shows Unit2, 3 shows Unit3, and 1 or any other
        // value shows Unity.
        Product product = Product.Get(mActivity, ProductList.get(position).get("ProductOrGroupGuid"));
        switch (ProFreeUnity) {
            case 1:
                holder.tvUnit.setText(product.Unity);
                break;
            case 2:
                holder.tvUnit.setText(product.Unit2);
                break;
            case 3:
                holder.tvUnit.setText(product.Unit3);
                break;
            default:
                holder.tvUnit.setText(product.Unity);
                break;

        }

        return view;
    }


    /**
     * Returns true and shows a message when the product has ForceOutSN set to 1 and fewer filtered
     * serial numbers exist than the quantity; for example, 3 serials with a quantity of 4 fails.
     * The entered quantity is compared without unit conversion.
     */
    private boolean checkNotSerialNumber(double quantity, Product product) {
        ArrayList<SerialNumber> serialNumberList = SerialNumber.GetSerialNumberByProduct(mActivity, product.MaterialGuid);
        serialNumberList = OperationSerialNumberController.FilterSerialNumber(serialNumberList, product.MaterialGuid);
        if (product.ForceOutSN == 1 && (serialNumberList.size() < quantity)) {
            String message = mActivity.getResources().getString(R.string.serial_number_error3) + " (" + product.getName() + " ) " + serialNumberList.size() + "\n " + mActivity.getResources().getString(R.string.serial_number_error2);
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;

    }

    /**
     * Row of a grid cell by integer division, e.g. cell 7 with 3 columns is row 2; colCounts must
     * not be zero.
     */
    int getCellRowPos(int cellpos, int colCounts) {
        return cellpos / colCounts;
    }

    private boolean checkQTYNegative(double quantity, Product product) {
        // convert the quantity to the first unit
        switch (ProFreeUnity) {
            case 1:
                break;
            case 2:
                // Multiplies by the unit factor when it is positive, then truncates to a whole
                // number: 1.5 at factor 12 gives 18, and with no factor 2.7 becomes 2.
                quantity = (int) (product.Unit2Fact > 0 ? product.Unit2Fact * quantity : quantity);
                break;
            case 3:
                quantity = (int) (product.Unit3Fact > 0 ? product.Unit3Fact * quantity : quantity);
                break;
            default:
                break;
        }

        // With CanUseGPRS the verification store's stock is read; otherwise the distributor's own
        // store is used.
        String storeID = GlobalClass.Distributor_2.CanUseGPRS ? GlobalClass.Distributor_2.VerificationStore : GlobalClass.Distributor_2.StoreGuid;
        double val = Product.GetStockDouble(mActivity, product.MaterialGuid, storeID, 1);

        // quantity of this product already taken by the current bill
        double BillQty = 0;
        for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
            if (product.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
                double itemQty = GlobalClass.CurrentBill.Items.get(i).getQtyByFirstUnite();
                double itemBoundQty = GlobalClass.CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                BillQty += itemQty + itemBoundQty;
            }
        }
        val = val - BillQty;
        // Blocks only when OutNegative is true and nothing remains. For example, stock of 10 with
        // 8 sold and 2 bonus in the bill leaves 0, so any quantity fails; with 6 left, even a
        // quantity of 8 passes.
        return GlobalClass.Distributor_2.OutNegative && quantity >= val && val <= 0;

    }

    private void AddBonusItemToBounsList(double qty, int pos, ViewHolder holder, Product product) {
        // The total is rebuilt from every row's slot rather than adjusted, so it stays correct
        // after resets; it counts entered quantities in the promotion unit, before conversion.
        totalSelectedFreeQty = 0;

        for (double each : qtyTotal) {
            totalSelectedFreeQty += each;
        }
        ((PromotionsAddBonusActivity) mActivity).tvProSelectedQty.setText(mActivity.getResources().getString(R.string.selected_qty) + ": " + String.valueOf(totalSelectedFreeQty));

        // convert the quantity to the first unit
        switch (ProFreeUnity) {
            case 1:
                break;
            case 2:
                qty = (int) (product.Unit2Fact > 0 ? product.Unit2Fact * qty : qty);
                break;
            case 3:
                qty = (int) (product.Unit3Fact > 0 ? product.Unit3Fact * qty : qty);
                break;
            default:
                break;
        }


        // Finds this row's product or group in the global selection by ProductOrGroupGuid. A
        // missing entry is appended whatever the quantity; an existing one is updated when the
        // converted quantity is positive and removed otherwise.
        int updateIndex = -1;
        boolean update = false;
        for (int i = 0; i < GlobalClass.SelectedBonus.size(); i++) {
            if (GlobalClass.SelectedBonus.get(i).ProductOrGroupGuid.equals(ProductList.get(pos).get("ProductOrGroupGuid"))) {
                updateIndex = i;
                update = true;
                break;
            }
        }
        if (!update) {
            ProItem bonus = new ProItem(ProductList.get(pos).get("ProductOrGroupGuid"), "", qty, ProFreeUnity, "", "", "", 0, 0);
            GlobalClass.SelectedBonus.add(bonus);
        } else if (update && qty > 0) {
            GlobalClass.SelectedBonus.get(updateIndex).Quantity = qty;
        } else {
            GlobalClass.SelectedBonus.remove(updateIndex);
        }
    }


    private void EnableDisableOKButton() {
        // Exact double comparison: with a free quantity of 5, entries of 2 and 3 enable the item,
        // while 2 and 2.5 do not.
        if (totalSelectedFreeQty == ProFreeQty) {
            ((PromotionsAddBonusActivity) mActivity).mnu0.setIcon(R.drawable.ic_menu_ok);
            ((PromotionsAddBonusActivity) mActivity).mnu0.setEnabled(true);
        } else {
            ((PromotionsAddBonusActivity) mActivity).mnu0.setIcon(R.drawable.ic_menu_ok_disabled);
            ((PromotionsAddBonusActivity) mActivity).mnu0.setEnabled(false);
        }
    }


}
