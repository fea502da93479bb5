/*
 * Lets the user override one customer discount at a time on the current bill, and lists every
 * discount with its calculated and custom amounts. ReLoadList recalculates the bill's discounts,
 * builds one row per entry of GlobalClass.CustomerDiscount and sets totalBill. Tapping a row calls
 * EditDiscount, which selects that entry, caps its amount at the bill total minus the other
 * discounts, and opens the edit panel. Two text watchers recompute the discount on each keystroke.
 * The save button writes the result to both the customer discount entry and the matching bill
 * discounts.
 */
package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.IBillDiscountsFragment;
import com.soltenix.ameendistribution.adapters.DiscountItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.DiscountDetails;
import com.soltenix.ameendistribution.data.Discounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDiscountsFragment extends Fragment implements IBillDiscountsFragment {

    EditText etpercentDiscount ;
    EditText etValueDiscount ;
    TextView tvTotalDisc;
    Button btnChangVale ;
    Button btnCancel;
    LinearLayout linearLayout;
    /**
     * Header and footer views are attached to the list once, in IniliazationUI, and the footer
     * holds the two total text views.
     */
    View Header;
    View Footer;
    TextView tvTotal_Calced , tvTotal_custom;
    // Initializing
    double TotalChangeDics = 0.0 ;
    /**
     * Base for percent discounts, set at the end of each ReLoadList from getTotal.
     */
    double totalBill = 0.0 ;
    /**
     * Upper limit for the selected discount, which is totalBill less every other bill discount,
     * set in EditDiscount; both watchers reject any combined amount above it.
     */
    double TotalValue = 0.0;
    /**
     * Index into GlobalClass.CustomerDiscount of the discount being edited, or -1 when none is
     * selected; it is static, so all instances of this fragment share it.
     */
    private static  int  SelectPosition = -1;
    View billDiscountsFragment;
    ListView lvDiscList;
    List<HashMap<String, String>> discountItemsList;
    DiscountItemsAdapter discItemsAdapter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view also supplies the context for toasts and for inflating the list header and
        // footer.
        billDiscountsFragment= inflater.inflate(R.layout.bill_discounts_frag,
                container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Keeps this fragment instance when the hosting activity is recreated.
        setRetainInstance(true);

        IniliazationUI();



        // Fires on every edit of the fixed value field and combines it with the percent field. The
        // result reaches TotalChangeDics and the total view only if it passes both caps.
        etValueDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    double T2 = 0.0 ;
                    double T3 = 0.0 ;

                    // The percent comes from the other field; with totalBill 1000 and "10", T2 =
                    // 100.
                    if(!etpercentDiscount.getText().toString().isEmpty()) {
                        double Disc2 = Double.valueOf(etpercentDiscount.getText().toString()) / 100.0;
                        T2 = totalBill * Disc2;
                    }


                    if(s.length() > 0) {
                        // A value above TotalValue is rejected on its own; setting the field to
                        // "0" fires this watcher again, which then recomputes with zero.
                        if (Double.valueOf(s.toString()) <= TotalValue)
                            T3 = Double.valueOf(s.toString());
                        else {
                            Toast.makeText(billDiscountsFragment.getContext(), getResources().getString(R.string.new_value_bigger_than_total), Toast.LENGTH_LONG).show();
                            etValueDiscount.setText("0");
                            return;
                        }
                    }//End If
                    double TotalChange = 0;

                    // For CalcType 2, the value field is an amount per first-unit quantity and the
                    // percent is a share of the matched items' price. Any other type adds the
                    // percent of totalBill to the fixed value, for example 100 + 50 = 150.
                    if(GlobalClass.CustomerDiscount[SelectPosition].CalcType == 2)
                        TotalChange = CalculateDiscountReduceMatPrice(GlobalClass.CustomerDiscount[SelectPosition], GlobalClass.CurrentBill.Items, T3,
                                etpercentDiscount.getText().toString().isEmpty() ? 0.0 : Double.valueOf(etpercentDiscount.getText().toString()));
                    else
                        TotalChange = T2 + T3 ;


                    // With totalBill 1000 and other discounts totalling 200, TotalValue is 800, so
                    // 150 is accepted and 900 is rejected.
                    if (!(TotalChange <= TotalValue)) {
                        Toast.makeText(billDiscountsFragment.getContext(), getResources().getString(R.string.new_value_bigger_than_total), Toast.LENGTH_LONG).show();
                        etValueDiscount.setText("0");
                        return;
                    }
                    TotalChangeDics = TotalChange ;
                    tvTotalDisc.setText(GlobalClass.PriceDecimalFormat.format(TotalChangeDics));

                }
                catch(Exception ex)
                {
                    // Text that Double.valueOf cannot parse, such as a lone ".", throws here and
                    // is reported, and TotalChangeDics keeps its last accepted value.
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Same calculation as the value watcher, with the roles swapped: the value field is read
        // as T1 and this field is the percent.
        etpercentDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    double T1 = 0.0 ;

                    if(!etValueDiscount.getText().toString().isEmpty()) {
                         T1 =  Double.valueOf(etValueDiscount.getText().toString());
                    }



                    double T2 = 0.0 ;

                    if(s.length() > 0) {
                        // Percentages above 100 are rejected with the same message as an
                        // over-total amount, and the field is reset to "0".
                        if (Double.valueOf(s.toString()) <= 100) {
                            double Disc2 = Double.valueOf(s.toString()) / 100.0;
                             T2 = totalBill * Disc2;
                        }
                        else {
                            Toast.makeText(billDiscountsFragment.getContext(), getResources().getString(R.string.new_value_bigger_than_total), Toast.LENGTH_LONG).show();
                            etpercentDiscount.setText("0");
                            return;
                        }
                    }//End If

                    double TotalChange = 0.0 ;

                    if(GlobalClass.CustomerDiscount[SelectPosition].CalcType == 2)
                        TotalChange = CalculateDiscountReduceMatPrice(GlobalClass.CustomerDiscount[SelectPosition], GlobalClass.CurrentBill.Items, T1,
                                s.length() > 0 ? Double.valueOf(s.toString()) : 0.0);
                    else
                        TotalChange = T2 + T1 ;

                        // On an over-cap total, only the percent field is reset here.
                        if (!(TotalChange <= TotalValue)) {
                            Toast.makeText(billDiscountsFragment.getContext(), getResources().getString(R.string.new_value_bigger_than_total), Toast.LENGTH_LONG).show();
                            etpercentDiscount.setText("0");
                            return;
                        }
                        TotalChangeDics = TotalChange ;
                        tvTotalDisc.setText(GlobalClass.PriceDecimalFormat.format(TotalChangeDics));

                }
                catch(Exception ex)
                {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        return billDiscountsFragment;
    }

    /**
     * Uses the stored header total when the activity loaded a bill that is saved in the database;
     * otherwise it uses the current bill's visible total.
     */
    private double getTotal() {
        double total;
        if(((BillActivity)getActivity()).BillToLoad != null && BillActivity.savedInDatabase) {
              total =((BillActivity)getActivity()).BillToLoad.Header.Total ;

        }
        else{
            total = GlobalClass.CurrentBill.GetVisibleTotal(getContext());

        }

        return total;

    }

    /**
     * The header and footer are added before ReLoadList first sets an adapter on the list.
     */
    private void IniliazationUI() {
        etpercentDiscount  = (EditText) billDiscountsFragment.findViewById(R.id.etPercentDiscount);
        etValueDiscount  = (EditText) billDiscountsFragment.findViewById(R.id.etConstDiscount);
        tvTotalDisc  = (TextView) billDiscountsFragment.findViewById(R.id.tvTotalDiscount);
        lvDiscList =(ListView) billDiscountsFragment.findViewById(R.id.lvDiscount);
        btnChangVale =(Button)  billDiscountsFragment.findViewById(R.id.btnChangValue);
        btnCancel =(Button)  billDiscountsFragment.findViewById(R.id.btnCancel);
        linearLayout = (LinearLayout) billDiscountsFragment.findViewById(R.id.linear_layout);
        Header = View.inflate(billDiscountsFragment.getContext(), R.layout.discount_header, null);
        Footer = View.inflate(billDiscountsFragment.getContext(), R.layout.discount_footer, null);
        tvTotal_Calced = (TextView) Footer.findViewById(R.id.total_calced);
        tvTotal_custom = (TextView) Footer.findViewById(R.id.total_custom);
        lvDiscList.addHeaderView(Header);
        lvDiscList.addFooterView(Footer);
        // Discards the typed values and the selection, hides the panel, and redraws the list from
        // the bill.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearValues();
                ReLoadList();
            }
        });
        btnChangVale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // An empty field is saved as 0.
                    if (!etpercentDiscount.getText().toString().isEmpty())
                        GlobalClass.CustomerDiscount[SelectPosition].CustomPercent = Double.parseDouble(etpercentDiscount.getText().toString());
                    else
                        GlobalClass.CustomerDiscount[SelectPosition].CustomPercent = 0.0;

                    if (!etValueDiscount.getText().toString().isEmpty())
                        GlobalClass.CustomerDiscount[SelectPosition].CustomValue = Double.parseDouble(etValueDiscount.getText().toString());
                    else
                        GlobalClass.CustomerDiscount[SelectPosition].CustomValue = 0.0;

                    // TotalChangeDics is the last total a watcher accepted; it is not recomputed
                    // here.
                    GlobalClass.CustomerDiscount[SelectPosition].CalcedCustomValue = TotalChangeDics ;
                    // Every bill discount whose DiscountGuid matches the selected entry's Guid is
                    // marked as changed by the customer and takes the new value, percent and
                    // custom value.
                    for (int i = 0; i < GlobalClass.CurrentBill.Discounts.size(); i++) {
                        if (GlobalClass.CurrentBill.Discounts.get(i).DiscountGuid.equals(GlobalClass.CustomerDiscount[SelectPosition].Guid)) {
                            GlobalClass.CurrentBill.Discounts.get(i).CustomerChanged = true;
                            GlobalClass.CurrentBill.Discounts.get(i).Value = TotalChangeDics ;
                            GlobalClass.CurrentBill.Discounts.get(i).percent = GlobalClass.CustomerDiscount[SelectPosition].CustomPercent;
                            GlobalClass.CurrentBill.Discounts.get(i).CustomValue = GlobalClass.CustomerDiscount[SelectPosition].CustomValue;
                        }
                    }
                    ReLoadList();
                    // Hiding the panel lets EditDiscount open another discount.
                    linearLayout.setVisibility(View.GONE);
                }
                catch (Exception ex)
                {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
            }
        });

    }

    /**
     * The setText calls fire both text watchers before the selected index is reset to -1.
     */
    private void ClearValues() {
        etpercentDiscount.setText("0");
        etValueDiscount.setText("0");
        TotalChangeDics = 0.0 ;
        SelectPosition = -1 ;
        tvTotalDisc.setText("0");
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Builds one map per customer discount with the keys Name, CalcedValue, CustomValue and
     * isChange, and fills the footer totals as a side effect.
     */
    private List<HashMap<String, String>> GetDisCountItems() {

        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String isChange = "0";
        double total = 0.0 ,TotalCustom = 0.0;
        try {
            // With no customer discounts, the method returns an empty list and leaves the footer
            // text unchanged.
            if (GlobalClass.CustomerDiscount == null)
                return list;

            for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
                // Discounts the customer changed are left out of the calculated total, but the
                // custom total sums CalcedCustomValue over every entry. For example, calculated
                // values 40 and 60, with the second one changed, give 40.
                isChange = isChange(GlobalClass.CustomerDiscount[i].Guid);
                if(!isChange.equals("1"))
                    total += GlobalClass.CustomerDiscount[i].CalcedValue;
                TotalCustom += GlobalClass.CustomerDiscount[i].CalcedCustomValue ;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name", GlobalClass.CustomerDiscount[i].Name);
                map.put("CalcedValue", GlobalClass.PriceDecimalFormat.format(GlobalClass.CustomerDiscount[i].CalcedValue));
                map.put("CustomValue", GlobalClass.PriceDecimalFormat.format(GlobalClass.CustomerDiscount[i].CalcedCustomValue));
                map.put("isChange", isChange);
                list.add(map);
            }
                setFooterinfo(GlobalClass.PriceDecimalFormat.format(total),GlobalClass.PriceDecimalFormat.format(TotalCustom));

        }
        catch(Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return list;
    }

    /**
     * The first bill discount with a matching DiscountGuid decides: "1" if the customer changed
     * it, "0" otherwise or when nothing matches.
     */
    private String isChange(String guid) {

        for(BillDiscount dis : GlobalClass.CurrentBill.Discounts){
            if(dis.DiscountGuid.equals(guid))
                if(dis.CustomerChanged)
                    return "1";
                else
                    return "0";
        }
        return "0";
    }

    private void setFooterinfo(String total, String custom ) {
        tvTotal_Calced.setText(total);
        tvTotal_custom.setText(custom);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((BillActivity) getActivity()).billDiscountsFragment = this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only when restoring from saved state is the root view taken from the instance stored on
        // the activity.
        if(savedInstanceState != null) {
            billDiscountsFragment = ((BillActivity) getActivity()).billDiscountsFragment.getView();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false until the fragment's view is shown. Becoming visible reloads the
        // list; becoming hidden drops any pending edit.
        if (isVisible()) {

            if (isVisibleToUser) {
                ReLoadList();

            } else {
                ClearValues();
            }
        }
    }

    private void ReLoadList() {

        // The discounts are recalculated first so that the CalcedValue figures read by
        // GetDisCountItems are current. A new adapter is built on every call.
        GlobalClass.CurrentBill.CalcDiscounts(billDiscountsFragment.getContext());

        discountItemsList = GetDisCountItems();
        discItemsAdapter = new DiscountItemsAdapter(this, getActivity(), discountItemsList);
        lvDiscList.setAdapter(discItemsAdapter);
        discItemsAdapter.notifyDataSetChanged();
        // totalBill is refreshed last, and EditDiscount and the watchers read it.
        totalBill = getTotal();
    }


    /**
     * Sums the Value of every bill discount except the one whose Guid equals the given discount's
     * Guid.
     */
    private double GetTotalDiscountWithoutIndexDiscount(BillDiscount Disc) {
        double Total = 0 ;
        for(BillDiscount DiscItem : GlobalClass.CurrentBill.Discounts)
        {
            if(Disc.Guid.equals(DiscItem.Guid))
                continue;
            Total += DiscItem.Value ;

        }
        return Total ;
    }

    /**
     * Receives the tapped row's index and view holder. Only a discount with ChangeValue set and
     * CondValueTo above 0 opens for editing. While the panel is already open, the method only asks
     * the user to save. Otherwise it shows one of two warnings, chosen by whether CondValueTo is
     * above 0.
     */
    @Override
    public void EditDiscount(int Index ,DiscountItemsAdapter.View_Holder holder) {
       try {

            if(GlobalClass.CustomerDiscount[Index].ChangeValue && GlobalClass.CustomerDiscount[Index].CondValueTo > 0) {
                if (linearLayout.getVisibility() == View.GONE) {
                    ClearValues();
                    SelectPosition = Index;

                    for (int i = 0; i < GlobalClass.CurrentBill.Discounts.size(); i++) {
                        if (GlobalClass.CurrentBill.Discounts.get(i).DiscountGuid.equals(GlobalClass.CustomerDiscount[SelectPosition].Guid)) {
                            BillDiscount BillDisc = GlobalClass.CurrentBill.Discounts.get(i);
                            TotalValue =  totalBill - GetTotalDiscountWithoutIndexDiscount(BillDisc) ;
                            if (GlobalClass.CurrentBill.Discounts.get(i).CustomerChanged) {
                                // Prefilling fires both watchers, which recompute TotalChangeDics
                                // from the values saved earlier.
                                etpercentDiscount.setText(String.valueOf(GlobalClass.CurrentBill.Discounts.get(i).percent));
                                etValueDiscount.setText(String.valueOf(GlobalClass.CurrentBill.Discounts.get(i).CustomValue));
                            }
                        }
                    }
                    // Marks the chosen row as pressed.
                    holder.Layout.setBackground(getResources().getDrawable(R.drawable.pressed));
                    linearLayout.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_save), Toast.LENGTH_SHORT).show();
            }else if(GlobalClass.CustomerDiscount[Index].CondValueTo > 0)
            ShowMessage(getResources().getString(R.string.error_discount));
            else
                ShowMessage(getResources().getString(R.string.error_discount_Condition));

        }catch(Exception ex){
           GlobalClass.StaticCore.SendRepotEx(ex);
       }

    }

    private void ShowMessage( String msg) {

        new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_warning).setMessage(msg).show();
    }


    // Discount = percent of the matched items' price plus a per-unit value on their quantity
    public double CalculateDiscountReduceMatPrice(Discounts OneDis, ArrayList<BillItem> BillItems, double valueMat, double valuePrice) {

        // Loads the detail rows stored for this discount's Guid.
        ArrayList<DiscountDetails> discountDetailses = DiscountDetails.GetMatListOfDisc(getActivity(), OneDis.Guid);
        double mat = 0, price = 0, TotalDisc = 0;

        if (discountDetailses.size() > 0) {
            for (int i = 0; i < discountDetailses.size(); i++) {
                // Only detail rows that pass this template check contribute. Each bill item whose
                // MaterialGuid matches adds its first-unit quantity to mat and its undiscounted
                // total to price. An item matched by several detail rows is added once per match.
                if (discountDetailses.get(i).MatTemplateGuid.equals(OneDis.MatTemplateGuid) || OneDis.MatTemplateGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    for (int j = 0; j < BillItems.size(); j++) {

                        if (discountDetailses.get(i).MatGUID.equals(BillItems.get(j).ItemProduct.MaterialGuid)) {

                            mat = mat + BillItems.get(j).getQtyByFirstUnite();
                            price = price + (GetTotalWithoutDiscounts(BillItems.get(j)));

                        }
                    }//End For BillItems
                }

            }

            // With price 500 at valuePrice 10 and mat 20 at valueMat 2, the result is 50 + 40 =
            // 90. With no detail rows, the method returns 0.
            TotalDisc = price * valuePrice / 100 + mat * valueMat;
        }

        return TotalDisc;

    }

    /**
     * Price is per the item's chosen unit, so the first-unit quantity is divided by that unit's
     * factor. For example, unit 2 with factor 12, 24 pieces and price 30 gives 30 × 2 = 60. Any
     * other Unity multiplies the price by the quantity directly.
     */
    public double GetTotalWithoutDiscounts(BillItem Items) {
        double Total = 0.0;
        switch (Items.Unity) {
            default:
                Total += (Items.Price * Items.getQtyByFirstUnite());
                break;
            case 2:
                Total += (Items.Price * (Items.getQtyByFirstUnite() / Items.ItemProduct.Unit2Fact));
                break;
            case 3:
                Total += (Items.Price * (Items.getQtyByFirstUnite() / Items.ItemProduct.Unit3Fact));
                break;
        }
        return Total;
    }


}
