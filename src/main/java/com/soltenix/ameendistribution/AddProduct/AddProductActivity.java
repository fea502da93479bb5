/*
 * An Android screen for entering one bill line: quantity, bonus, item discount and price for a
 * product passed in through the intent, typed on an on-screen keypad instead of the soft keyboard.
 * onCreate finds the views, reads the intent extras (which may point the screen at an existing
 * line of GlobalClass.CurrentBill), wires the listeners, then fills the spinners and starting
 * values. The keypad, plus, minus and clear buttons all act on whichever field checkFocus names,
 * and they keep a text copy and a double copy of each value in step. On OK the line is checked
 * against stock, minimum price and maximum discount rules and built as a BillItem. That item is
 * then either handed to OperationSerialNumber or written into the shared bill by
 * AddBillItemToList, which recalculates the bill discounts and closes the screen.
 */
package com.soltenix.ameendistribution.AddProduct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumber;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.CustomerType;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;
import com.soltenix.ameendistribution.data.Price;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.UserMaxDiscounts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AddProductActivity extends Activity implements DistActivity {

    TextView tvName;
    TextView tvPriceText;
    TextView tvDistStock;
    TextView tvCustStock;
    TextView tvCustTarget;
    TextView tvSales;
    ImageView ivImage;
    Button btnAdd;
    Button btnRemove;
    Button btnCancel;
    Button btnOK;
    /**
     * Shows the quantity. getTotal multiplies the price by this button's text, not by _Quantity,
     * so the text must stay parseable once commas are removed.
     */
    Button btnCount;
    EditText etNotes;
    EditText etBonus;
    EditText etItemDisc;
    /**
     * Read as text by getTotal and by the OK handler, in both cases after commas are stripped; the
     * keypad writes it through strPrice.
     */
    EditText etPrice;
    /**
     * Across the class, the selected position plus one is treated as the unit number 1, 2 or 3,
     * and units 2 and 3 are scaled by the product's Unit2Fact and Unit3Fact.
     */
    Spinner spUnit;
    /**
     * Shares the unit adapter with spUnit; its position plus one is the unit in which the bonus is
     * entered.
     */
    Spinner spbonus;

    Button btn_1;
    Button btn_2;
    Button btn_3;
    Button btn_4;
    Button btn_5;
    Button btn_6;
    Button btn_7;
    Button btn_8;
    Button btn_9;
    Button btn_0;
    Button btnComma;
    Button btnClear;
    /**
     * Filled by AddPricesName from the same loop that fills productPrices, so a position in this
     * spinner indexes the matching Price entry.
     */
    Spinner spPrice;

    //region call from another activity
    public static double distStock;
    /**
     * Customer stock from the intent in the first unit; the unit listener divides it by the unit
     * factor before showing it.
     */
    double custStock;
    /**
     * Note text taken from the intent and put into etNotes by SetValues.
     */
    String itemNotes;
    Product selectedProduct;
    /**
     * Its DefPrice chooses the starting price entry, and its bNoPost and bIsOutput flags decide
     * whether the negative-stock check applies on OK.
     */
    BillType selectedBillType;
    /**
     * Used only by SetPrice, which turns a stored discount amount back into a percent of this
     * total when ItemDiscType is not 1.
     */
    double itemTotal;
    /**
     * Set on each OK click to the requested quantity plus bonus plus every other line of the same
     * material, all in the first unit.
     */
    public static double total_quantity = 0;
    /**
     * The intent default is -1; any positive value makes SetPrice use this unit and price the
     * product for it.
     */
    int barcodeScanedUnit;
    //endregion call from another activity

    double _Quantity = 0;
    /**
     * Numeric copy of strPrice. Each underscore field pairs with a str field that the keypad
     * builds digit by digit, and the visible field shows that text.
     */
    double _Price = 0;
    double _Disc_item = 0;
    double _Bonus = 0;
    /**
     * Computed on each OK click as an amount for the whole line, whether the user typed an amount
     * or a percent.
     */
    double valueOfItemDisc = 0;
    /**
     * Number of zeros written into possiblePro before its final 1 on OK.
     */
    int proCount = 0;
    /**
     * -1 means a new line; any other value is the position in GlobalClass.CurrentBill.Items of the
     * line being edited, and it is what AddBillItemToList overwrites.
     */
    int itemIndex = -1;
    String guid;
    /**
     * A digit is refused once the field text is already longer than 9 characters, so typed text
     * stops growing at 10 characters.
     */
    int Max_Length = 9;
    /**
     * Built by AddPricesName; SetPrice, GetPriceType and both spinner listeners index it by
     * spPrice position.
     */
    List<Price> productPrices = new ArrayList<>();
    /**
     * Quantity of the edited line in its own unit, or 0.0 for a new line; SetPrice sets it and
     * copies it into strQty and _Quantity.
     */
    Double OldQty;

    /**
     * Starts on the count field, which matches the highlighted border SetValues gives btnCount.
     */
    CheckFocus checkFocus = CheckFocus.CountFocus;

    /**
     * Names the field that the digit, point, clear, plus and minus buttons currently edit; the
     * touch listeners and the count click switch it.
     */
    enum CheckFocus {
        CountFocus,
        BonusFocus,
        ItemDiscFocus,
        PriceFocus;
    }

    /**
     * Text form of the quantity as typed; the OK handler parses this string, not _Quantity.
     */
    String strQty = "0";

    private String strPrice = "0";
    private String strDisc_item = "0";
    private String strBonus = "0";
    /**
     * Holds the last record fetched from MaterialLastPrice; both spinner listeners, SetPrice and
     * GetLastPrice overwrite it.
     */
    MaterialLastPrice tempMaterialLastPrice;

    @Override
    protected void onResume() {
        super.onResume();
        _Price = Double.parseDouble(etPrice.getText().toString());
        strPrice = etPrice.getText().toString();
    }

    /**
     * Request code that onActivityResult matches to accept a scan result.
     */
    final static int BARCODE_RESULT = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == BARCODE_RESULT) {

            if (resultCode == RESULT_OK) {

                // The scanned text arrives in the "SCAN_RESULT" extra.
                String contents = data.getStringExtra("SCAN_RESULT");

                try {
                    // Writes the scan into the edit text at the adapter's last position in
                    // OperationSerialNumber; any exception, such as a missing adapter or index,
                    // goes to SendRepotEx instead of crashing.
                    OperationSerialNumber.adapter.editTexts.get(OperationSerialNumber.adapter.getLast_position()).setText(contents);
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SetValues runs last because it needs both the views found by InitializeView and the
        // product and index read by GetDataFromIntent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The soft keyboard is kept hidden because every value is entered with the on-screen
        // keypad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());
        InitializeView();
        GetDataFromIntent();
        SetViewAction();
        SetValues();
    }


    /**
     * Appends one digit to the focused field's text, parses it, and keeps what
     * GlobalClass.StaticCore.DecimalNumberPrint returns, so the next digit is appended to that
     * text. Example: strQty "12" plus "3" gives "123", which parses to 123.0.
     */
    private void AddNumber(String str, final View view) {
        // The click animation plays before the length check, so a refused digit still animates.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));


        switch (checkFocus) {
            case CountFocus:


                try {
                    // Checked before appending, so text of 9 characters still takes one more digit
                    // and text of 10 or more only shows the toast.
                    if (strQty.length() > Max_Length) {
                        Toast.makeText(this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                    } else {
                        strQty += str;
                        // A quantity that cannot be parsed throws here, and the catch reports it
                        // without changing the shown text.
                        _Quantity = Double.parseDouble(strQty);
                        strQty = GlobalClass.StaticCore.DecimalNumberPrint(_Quantity);
                        btnCount.setText(strQty);
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
                break;
            case BonusFocus:
                try {
                    if (strBonus.length() > Max_Length) {
                        Toast.makeText(this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                    } else {
                        strBonus += str;
                        // Unlike the zero button, this path accepts a bonus digit after a point
                        // regardless of Add_Decimal_Number_Bonus; only the point button checks
                        // that flag.
                        _Bonus = Double.parseDouble(strBonus);
                        strBonus = GlobalClass.StaticCore.DecimalNumberPrint(_Bonus);
                        etBonus.setText(strBonus);
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
                break;
            case ItemDiscFocus:
                try {
                    if (strDisc_item.length() > Max_Length) {
                        Toast.makeText(this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                    } else {
                        strDisc_item += str;
                        _Disc_item = Double.parseDouble(strDisc_item);
                        strDisc_item = GlobalClass.StaticCore.DecimalNumberPrint(_Disc_item);
                        etItemDisc.setText(strDisc_item);
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
                break;
            case PriceFocus:
                try {
                    if (strPrice.length() > Max_Length) {
                        Toast.makeText(this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                    } else {
                        strPrice += str;
                        _Price = Double.parseDouble(strPrice);
                        // The price is first rounded to GlobalClass.DeciamlFormatNumber decimals
                        // with Locale.ENGLISH, so the separator is always '.' and parseDouble
                        // accepts it. Example: with 2 decimals, 7.5 becomes "7.50" and then parses
                        // back to 7.5.
                        strPrice = GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", _Price)));
                        etPrice.setText(strPrice);
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
                break;
        }
    }


    /**
     * Shows the product picture in a dialog sized to 90% of the visible window, and does nothing
     * while Glide has not yet set an image.
     */
    protected void ShowImagePreviewDialog() {

        if (this.ivImage.getDrawable() == null) {
            return;
        }

        final Dialog dialog = new Dialog(this);

        // requestFeature has to come before the dialog's setContentView, which happens further
        // down; Android rejects a feature request made after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View director_view = inflater.inflate(R.layout.product_picture_activity, (ViewGroup) findViewById(R.id.ll));

        final ImageView picView = (ImageView) director_view.findViewById(R.id.ivPic);
        // The drawable is cast to BitmapDrawable to get its Bitmap for the larger view.
        picView.setImageBitmap(((BitmapDrawable) this.ivImage.getDrawable()).getBitmap());

        // ---------أبعاد الشاشة والنافذة---------
        Rect rectangle = new Rect();
        Window window = getWindow();
        // The visible display frame is the part of the window not covered by system bars, so the
        // dialog is sized against what the user can see.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int windowWidth = rectangle.width();
        int windowHeight = rectangle.height();
        // Example: a visible frame 1080 wide and 1920 high gives a minimum of 972 by 1728 pixels.
        int dialogWidth = (int) (windowWidth * 0.9f);
        int dialogHeight = (int) (windowHeight * 0.9f);

        // Minimums are set on both the root view and the picture so the image area fills the
        // dialog instead of wrapping the bitmap.
        director_view.setMinimumWidth(dialogWidth);
        director_view.setMinimumHeight(dialogHeight);

        picView.setMinimumWidth(dialogWidth);
        picView.setMinimumHeight(dialogHeight);

        // Tapping the picture cancels the dialog.
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        dialog.setContentView(director_view);
        dialog.show();
    }

    /**
     * Static, taking the activity only to show a toast, recalculate discounts and finish it. An
     * index of -1 appends the item; any other index copies the listed fields into the line already
     * at that position.
     */
    public static void AddBillItemToList(Activity activity, BillItem billItem, int itemIndex) {

        if (itemIndex == -1) {
            // Only the append path shows the "added" toast; editing an existing line is silent.
            GlobalClass.CurrentBill.Items.add(billItem);
            Toast.makeText(activity, R.string.add2, Toast.LENGTH_SHORT).show();
        } else {

            // Quantities are stored through the first-unit getters, so the stored line always
            // holds quantities in the product's first unit, whatever unit was chosen on screen.
            GlobalClass.CurrentBill.Items.get(itemIndex).BonusQty = billItem.getBonusQtyByFirstUnite();
            GlobalClass.CurrentBill.Items.get(itemIndex).Discount = billItem.Discount;
            GlobalClass.CurrentBill.Items.get(itemIndex).Extra = billItem.Extra;
            GlobalClass.CurrentBill.Items.get(itemIndex).Notes = billItem.Notes;
            // Fields not copied here, such as the line's own Guid and number, keep the values of
            // the existing line.
            GlobalClass.CurrentBill.Items.get(itemIndex).Price = billItem.Price;
            GlobalClass.CurrentBill.Items.get(itemIndex).ProNumber = billItem.ProNumber;
            GlobalClass.CurrentBill.Items.get(itemIndex).ProType = billItem.ProType;
            GlobalClass.CurrentBill.Items.get(itemIndex).ProId = billItem.ProId;
            GlobalClass.CurrentBill.Items.get(itemIndex).Qty = billItem.getQtyByFirstUnite();
            GlobalClass.CurrentBill.Items.get(itemIndex).Unity = billItem.Unity;
            GlobalClass.CurrentBill.Items.get(itemIndex).serialNumbers = billItem.serialNumbers;
            GlobalClass.CurrentBill.Items.get(itemIndex).BonusUnity = billItem.BonusUnity;

            GlobalClass.CurrentBill.Items.get(itemIndex);
        }
        // Runs after the item list changes because discount values depend on the bill's current
        // lines.
        CalculateDiscount(activity);

        // Marks the bill as changed so BillActivity knows the database copy is out of date.
        BillActivity.savedInDatabase = false;

        // The screen closes after both adding and editing.
        activity.finish();
    }


    /**
     * After CalcDiscounts, updates the value of each customer discount on the bill. A BillDiscount
     * whose DiscountGuid matches the customer discount's Guid gets the new value; if none matches,
     * a new one is appended. Calling this repeatedly therefore keeps one entry per customer
     * discount.
     */
    public static void CalculateDiscount(Activity activity) {

        GlobalClass.CurrentBill.CalcDiscounts(activity);

        // Reassigned only when a match is found in the same pass of the outer loop, which is the
        // only case in which it is read.
        int index = -1;

        for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
            // A fresh Guid is generated on every pass but used only when a new BillDiscount is
            // appended.
            String guid = UUID.randomUUID().toString();
            double value = GlobalClass.CurrentBill.GetDiValue(GlobalClass.CustomerDiscount[i]);
            boolean found = false;

            // Stops at the first BillDiscount with a matching DiscountGuid.
            for (int j = 0; j < GlobalClass.CurrentBill.Discounts.size(); j++) {
                if (GlobalClass.CurrentBill.Discounts.get(j).DiscountGuid.equals(GlobalClass.CustomerDiscount[i].Guid)) {
                    index = j;
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The number given is the position in GlobalClass.CustomerDiscount plus one, not
                // the current size of Discounts.
                GlobalClass.CurrentBill.Discounts.add(new BillDiscount((i + 1), guid, GlobalClass.CurrentBill.Header.Guid, GlobalClass.CustomerDiscount[i].Guid, GlobalClass.CustomerDiscount[i].Name, value, GlobalClass.CustomerDiscount[i].CustomValue, GlobalClass.CustomerDiscount[i].Percent, false));
            } else {
                GlobalClass.CurrentBill.Discounts.get(index).Value = value;
            }
        }

    }

    /**
     * Returns price times quantity read from the two field texts, with commas removed, and as a
     * side effect writes that total into tvPriceText. Example: price "1,250" and count "3" give
     * 3750. An empty price text, or any parse error, returns 0 without updating the label.
     */
    private double getTotal() {
        double total = 0;
        double TotalPrice;

        try {
            if (etPrice.getText().toString().equals("")) return total;

            TotalPrice = Double.parseDouble(etPrice.getText().toString().replace(",", "")) * Double.parseDouble(btnCount.getText().toString().replace(",", ""));
            TotalPrice = TotalPrice * GlobalClass.ZerAccuracy / GlobalClass.ZerAccuracy;

            // The text watchers on btnCount and etPrice call this method just for this label
            // update and ignore the return value.
            tvPriceText.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalPrice))));

            total = TotalPrice;
        } catch (Exception ex) {

        }

        return total;
    }

    // -------- Initialize GUI Components
    @Override
    public void InitializeView() {
        // All views are looked up here; every other method assumes these fields are already set.
        tvName = (TextView) findViewById(R.id.tvName);
        tvPriceText = (TextView) findViewById(R.id.tvPriceText);
        tvDistStock = (TextView) findViewById(R.id.tvDistStock);
        tvCustStock = (TextView) findViewById(R.id.tvCustStock);
        tvCustTarget = (TextView) findViewById(R.id.tvCustTarget);
        tvSales = (TextView) findViewById(R.id.tvSales);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        btnCount = (Button) findViewById(R.id.btnCount);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOK = (Button) findViewById(R.id.btnOK);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_7 = (Button) findViewById(R.id.btn_7);
        btn_8 = (Button) findViewById(R.id.btn_8);
        btn_9 = (Button) findViewById(R.id.btn_9);
        btn_0 = (Button) findViewById(R.id.btn_0);
        btnComma = (Button) findViewById(R.id.btn_comma);
        btnClear = (Button) findViewById(R.id.btnClear);
        spUnit = (Spinner) findViewById(R.id.spUnit);
        spbonus = (Spinner) findViewById(R.id.spbonus);
        spPrice = (Spinner) findViewById(R.id.spPrice);
        etNotes = (EditText) findViewById(R.id.etNotes);
        etBonus = (EditText) findViewById(R.id.etBonus);
        etItemDisc = (EditText) findViewById(R.id.etItemDisc);
        etPrice = (EditText) findViewById(R.id.etPrice);

        // Not focusable, so no cursor or selection appears; touches still reach the touch
        // listeners set in SetViewAction, which move checkFocus.
        etPrice.setFocusable(false);
        etBonus.setFocusable(false);
        etItemDisc.setFocusable(false);

        // TYPE_NULL stops the system keyboard from opening for these fields.
        etBonus.setInputType(InputType.TYPE_NULL);
        etPrice.setInputType(InputType.TYPE_NULL);
        etItemDisc.setInputType(InputType.TYPE_NULL);
    }

    // -------- Components Properties
    @Override
    public void SetValues() {
        try {
            // Gives the count field the highlighted border to match the starting CountFocus.
            btnCount.setBackground(getResources().getDrawable(R.drawable.border_add_product));

            // A disabled view does not call its OnTouchListener, so when a field is disabled here,
            // checkFocus can never move to it and the keypad cannot edit it.
            etItemDisc.setEnabled(CustomerType.CustomerPossibilityItemDisc(this, GlobalClass.CurrentCustomer.CustomerTypeGuid));
            etBonus.setEnabled(GlobalClass.Distributor_2.CanAddBonus);
            etPrice.setEnabled(GlobalClass.Distributor_2.CanChangePrice);

            // Glide loads the image asynchronously, so the preview dialog returns early until the
            // drawable arrives.
            Glide.with(this).asBitmap().load(selectedProduct.PicturePath).into(ivImage);


            // Both spinners and productPrices must be filled before SetPrice, which indexes
            // productPrices and selects spinner positions.
            AddUnity();
            AddPricesName();

            tvName.setText(selectedProduct.getName());
            etNotes.setText(itemNotes);
            // Shows Price1 to start; once SetPrice writes etPrice, the price text watcher calls
            // getTotal, which replaces this label with price times quantity.
            tvPriceText.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(selectedProduct.Price1))));
            SetPrice();

        } catch (Exception ex) {
            // Any failure in setup is passed to SendRepotEx, and the remaining steps of this
            // method are skipped.
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    // -------- Components Click Listener
    @Override
    public void SetViewAction() {

        // Each digit button passes its own label text to AddNumber, so the layout labels decide
        // which digits are typed.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_1.getText().toString(), v);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_2.getText().toString(), v);
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_3.getText().toString(), v);
            }
        });
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_4.getText().toString(), v);
            }
        });
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_5.getText().toString(), v);
            }
        });
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_6.getText().toString(), v);
            }
        });
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_7.getText().toString(), v);
            }
        });
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_8.getText().toString(), v);
            }
        });
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumber(btn_9.getText().toString(), v);
            }
        });
        // Zero is handled apart from the other digits. After a point it is appended as typed,
        // without DecimalNumberPrint, so "2." becomes "2.0". Without a point it is appended only
        // when the value is above zero, so "0" stays "0" while "5" becomes "50".
        btn_0.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                switch (checkFocus) {
                    case CountFocus:
                        if (strQty.length() > Max_Length) {
                            Toast.makeText(AddProductActivity.this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                        } else {
                            // Kept as raw text so that the trailing zeros the user typed stay
                            // visible.
                            if (strQty.contains(".")) {
                                strQty += "0";

                                _Quantity = Double.parseDouble(strQty);
                                btnCount.setText(strQty);
                            } else {
                                if (_Quantity > 0) {
                                    strQty += "0";

                                    _Quantity = Double.parseDouble(strQty);
                                    strQty = GlobalClass.StaticCore.DecimalNumberPrint(_Quantity);
                                    btnCount.setText(strQty);
                                }
                            }
                        }
                        break;
                    case BonusFocus:

                        // Only the bonus case plays the click animation here.
                        v.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));

                        if (strBonus.length() > Max_Length) {
                            Toast.makeText(AddProductActivity.this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                        } else {

                            // A zero after a bonus point is kept as typed only when
                            // Add_Decimal_Number_Bonus is on; otherwise the integer path below is
                            // used.
                            if (GlobalClass.Add_Decimal_Number_Bonus && strBonus.contains(".")) {
                                strBonus += "0";
                                _Bonus = Double.parseDouble(strBonus);
                                etBonus.setText(strBonus);
                            } else {
                                if (_Bonus > 0) {
                                    strBonus += "0";
                                    _Bonus = Double.parseDouble(strBonus);
                                    strBonus = GlobalClass.StaticCore.DecimalNumberPrint(_Bonus);
                                    etBonus.setText(strBonus);
                                }
                            }
                        }
                        break;
                    case ItemDiscFocus:
                        if (strDisc_item.length() > Max_Length) {
                            Toast.makeText(AddProductActivity.this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                        } else {
                            if (strDisc_item.contains(".")) {
                                strDisc_item += "0";
                                _Disc_item = Double.parseDouble(strDisc_item);

                                etItemDisc.setText(strDisc_item);
                            } else {
                                if (_Disc_item > 0) {
                                    strDisc_item += "0";
                                    _Disc_item = Double.parseDouble(strDisc_item);
                                    strDisc_item = GlobalClass.StaticCore.DecimalNumberPrint(_Disc_item);
                                    etItemDisc.setText(strDisc_item);
                                }
                            }
                        }
                        break;
                    case PriceFocus:
                        try {
                            if (strPrice.length() > Max_Length) {
                                Toast.makeText(AddProductActivity.this, R.string.Infinate, Toast.LENGTH_SHORT).show();
                            } else {
                                if (strPrice.contains(".")) {
                                    strPrice += "0";
                                    _Price = Double.parseDouble(strPrice);

                                    etPrice.setText(strPrice);
                                } else {
                                    if (_Price > 0) {
                                        strPrice += "0";
                                        _Price = Double.parseDouble(strPrice);
                                        // Same rounding as in AddNumber: DeciamlFormatNumber
                                        // decimals, formatted with an English locale before
                                        // parsing.
                                        strPrice = GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", _Price)));
                                        etPrice.setText(strPrice);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                }
            }
        });

        // Adds one decimal point to the focused text and shows it, at most once per field; the
        // double copy is left unchanged until the next digit is parsed. Example: "3" becomes "3.",
        // then a 5 gives "3.5".
        btnComma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (checkFocus) {
                    case CountFocus:

                        try {
                            if (!strQty.contains(".")) {
                                strQty += ".";
                                btnCount.setText(strQty);
                            }
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                    case BonusFocus:

                        // Bonus decimals depend on GlobalClass.Add_Decimal_Number_Bonus; when it
                        // is off, a toast is shown and the text is left unchanged.
                        if (!GlobalClass.Add_Decimal_Number_Bonus) {
                            Toast.makeText(AddProductActivity.this, R.string.comma, Toast.LENGTH_SHORT).show();
                        } else {

                            if (!strBonus.contains(".")) {
                                strBonus += ".";
                                etBonus.setText(strBonus);
                            }
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));
                        break;
                    case ItemDiscFocus:
                        try {
                            if (!strDisc_item.contains(".")) {
                                strDisc_item += ".";
                                etItemDisc.setText(strDisc_item);
                            }
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                    case PriceFocus:
                        try {
                            if (!strPrice.contains(".")) {
                                strPrice += ".";
                                etPrice.setText(strPrice);
                            }
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                }
            }
        });

        // Resets the shown text, the text copy and the double copy of the focused field together,
        // so that the next digit starts from "0".
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));
                switch (checkFocus) {
                    case CountFocus:
                        btnCount.setText("0");
                        _Quantity = 0;
                        strQty = "0";
                        break;
                    case BonusFocus:
                        etBonus.setText("0");
                        strBonus = "0";
                        _Bonus = 0;
                        break;
                    case ItemDiscFocus:
                        etItemDisc.setText("0");
                        strDisc_item = "0";
                        _Disc_item = 0;
                        break;
                    case PriceFocus:
                        etPrice.setText("0");
                        strPrice = "0";
                        _Price = 0;
                        break;
                }
            }
        });

        // Subtracts one only when the value is at least 1, so it never goes below zero. Example:
        // 2.5 becomes 1.5, while 0.5 is left unchanged.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (checkFocus) {
                    case CountFocus:
                        if (_Quantity >= 1) {
                            _Quantity--;
                            strQty = GlobalClass.StaticCore.DecimalNumberPrint(_Quantity);
                            btnCount.setText(strQty);
                        }
                        break;
                    case BonusFocus:
                        if (_Bonus >= 1) {
                            _Bonus--;
                            strBonus = GlobalClass.StaticCore.DecimalNumberPrint(_Bonus);
                            etBonus.setText(strBonus);
                        }
                        break;
                    case ItemDiscFocus:
                        if (_Disc_item >= 1) {
                            _Disc_item--;
                            strDisc_item = GlobalClass.StaticCore.DecimalNumberPrint(_Disc_item);
                            etItemDisc.setText(strDisc_item);
                        }
                        break;
                    case PriceFocus:
                        if (_Price >= 1) {
                            _Price--;
                            // Unlike the keypad paths, this does not round the price to
                            // DeciamlFormatNumber decimals first.
                            strPrice = GlobalClass.StaticCore.DecimalNumberPrint(_Price);
                            etPrice.setText(strPrice);
                        }
                        break;
                }

            }
        });

        // Closes the screen without touching the bill.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));
                finish();
            }
        });

        // Attached through post, so the listener is installed only after onCreate has returned and
        // SetPrice has already chosen the spinner positions.
        spPrice.post(new Runnable() {
            public void run() {
                spPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        try {
                            // Type 1024 is the "last customer price" entry that AddPricesName
                            // appends, so its price is fetched from MaterialLastPrice for this
                            // customer, material and selected unit.
                            if (productPrices.get(position).priceType == 1024) {
                                int unity = 1;
                                // Unit positions 0, 1 and 2 become units 1, 2 and 3; any other
                                // position stays at unit 1.
                                switch (spUnit.getSelectedItemPosition() + 1) {
                                    case 1:
                                        unity = 1;
                                        break;
                                    case 2:
                                        unity = 2;
                                        break;
                                    case 3:
                                        unity = 3;
                                        break;
                                }

                                tempMaterialLastPrice = MaterialLastPrice.GetMaterialLastPrice(AddProductActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, selectedProduct.MaterialGuid, unity);

                                _Price = tempMaterialLastPrice.Price;

                            } else {
                                // Any other entry is priced by the product for that entry's price
                                // type and the selected unit.
                                _Price = selectedProduct.GetMatPriceOfUnit(productPrices.get(position).priceType, spUnit.getSelectedItemPosition() + 1);
                            }

                            strPrice = GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", _Price)));
                            // Writing etPrice triggers its text watcher, which refreshes the total
                            // label through getTotal.
                            etPrice.setText(strPrice);
                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Attached through post like the price listener. A new unit re-prices the line for the
        // selected price entry and rescales the stock labels.
        spUnit.post(new Runnable() {
            public void run() {
                spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The stock figures are held in the first unit; dividing by fact shows
                        // them in the chosen unit. Example: distStock 48 with Unit2Fact 12 shows 4
                        // for unit 2.
                        double fact = 1;
                        int unity = position + 1;


                        switch (unity) {
                            case 1:
                                unity = 1;
                                break;
                            case 2:
                                unity = 2;
                                fact = selectedProduct.Unit2Fact;
                                break;
                            case 3:
                                unity = 3;
                                fact = selectedProduct.Unit3Fact;
                                break;
                        }


                        // This branch reads the selected price entry without a try block. An
                        // empty price list keeps the current price.
                        if (productPrices.size() > 0 && productPrices.get(spPrice.getSelectedItemPosition()).priceType == 1024) {
                            // Looks up the last price for the unit just chosen, not for the unit
                            // the line had before.
                            tempMaterialLastPrice = MaterialLastPrice.GetMaterialLastPrice(AddProductActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, selectedProduct.MaterialGuid, unity);
                            _Price = tempMaterialLastPrice.Price;
                        } else if (productPrices.size() > 0) {
                            _Price = selectedProduct.GetMatPriceOfUnit(productPrices.get(spPrice.getSelectedItemPosition()).priceType, unity);
                        }

                        strPrice = GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", _Price)));
                        etPrice.setText(strPrice);

                        // Uses the static distStock, which the OK handler may have raised, while
                        // SetPrice reads the raw intent extra.
                        tvDistStock.setText(getResources().getString(R.string.stock_quantity) + "  (" + GlobalClass.QtyDecimalFormat.format(distStock / fact) + ")");
                        tvCustStock.setText(getResources().getString(R.string.customer_stock) + "  (" + GlobalClass.QtyDecimalFormat.format(custStock / fact) + ")");
                        // Target and sales come straight from the intent and are shown unscaled in
                        // every unit.
                        tvCustTarget.setText(getResources().getString(R.string.target) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("custTarget", 0)) + ")");
                        tvSales.setText(getResources().getString(R.string.sales) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("sales", 0)) + ")");


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Checks run in this order: discount against the line total, stock, minimum price, maximum
        // discount, then a non-zero quantity or bonus. Only when all pass is a BillItem built and
        // handed on.
        btnOK.setOnClickListener(new View.OnClickListener() {
            // kept across clicks, so every successful click appends to it
            String possiblePro = "";

            @Override
            public void onClick(View view) {

                view.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));

                // Stays 0 when the price text holds nothing but commas and points.
                double itemPrice = 0;

                // An empty discount field counts as no discount and skips the discount-to-total
                // check.
                if (etItemDisc.getText().toString().replace(",", "").length() == 0) {
                    valueOfItemDisc = 0;
                } else {

                    // check the discount
                    if (GlobalClass.Distributor_2.ItemDiscType == 1) {
                        // With ItemDiscType 1 the typed figure is already an amount; otherwise it
                        // is a percent of getTotal. Example: 10 on a total of 250 gives an amount
                        // of 25.
                        valueOfItemDisc = Double.parseDouble(etItemDisc.getText().toString().replace(",", ""));
                    } else {
                        valueOfItemDisc = (getTotal() * Double.parseDouble(etItemDisc.getText().toString().replace(",", "")) / 100) * GlobalClass.ZerAccuracy / GlobalClass.ZerAccuracy;
                    }
                    // A discount larger than the line total stops the click with a toast. Example:
                    // an amount of 300 on a total of 250 is rejected.
                    if (valueOfItemDisc > getTotal()) {
                        Toast.makeText(AddProductActivity.this, getResources().getString(R.string.item_discount_bigger_than_item_total), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (etItemDisc.getText().toString().replace(",", "").length() > 0) {
                        // The discount text is redisplayed through PriceDecimalFormat after it has
                        // passed the check.
                        etItemDisc.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(etItemDisc.getText().toString().replace(",", ""))));
                    }
                }


                // Commas and points are removed only for this emptiness test; the value itself is
                // parsed with its decimal point.
                if (etPrice.getText().toString().replace(",", "").replace(".", "").length() > 0) {

                    itemPrice = Double.parseDouble(etPrice.getText().toString().replace(",", ""));
                    itemPrice = itemPrice * GlobalClass.ZerAccuracy / GlobalClass.ZerAccuracy;
                }

                // getSelectedItemPosition returns -1 when nothing is selected, which turns into 0
                // here and is then treated as unit 1.
                int selectedItemPosition = spUnit.getSelectedItemPosition() + 1;

                if (selectedItemPosition == 0) {
                    selectedItemPosition = 1;
                }

                int selectedBonusItemPosition = spbonus.getSelectedItemPosition() + 1;
                if (selectedBonusItemPosition == 0) {
                    selectedBonusItemPosition = 1;
                }

                // The quantity is converted to the first unit. Example: 2 in unit 2 with Unit2Fact
                // 12 gives 24.
                double itemQty = Double.parseDouble(strQty);

                try {

                    switch (selectedItemPosition) {
                        case 1:
                            break;
                        case 2:
                            itemQty = itemQty * selectedProduct.Unit2Fact;
                            break;
                        case 3:
                            itemQty = itemQty * selectedProduct.Unit3Fact;
                            break;
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }

                // The bonus is parsed from the bonus field's text rather than from strBonus, and
                // is then converted with the bonus unit's factor.
                Double itemBonus = Double.parseDouble(etBonus.getText().toString());

                try {

                    switch (selectedBonusItemPosition) {
                        case 1:
                            break;
                        case 2:
                            itemBonus = itemBonus * selectedProduct.Unit2Fact;
                            break;
                        case 3:
                            itemBonus = itemBonus * selectedProduct.Unit3Fact;
                            break;
                    }

                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }


                // Counts quantity and bonus of every other line of the same material, skipping the
                // line being edited so its old amount is not counted twice. Example: another line
                // of 10 plus 2 bonus, and 24 here, gives total_quantity 36.
                double allMatQty = 0;
                for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {

                    if (selectedProduct.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid) && itemIndex != i) {
                        allMatQty += GlobalClass.CurrentBill.Items.get(i).getQtyByFirstUnite();
                        allMatQty += GlobalClass.CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                    }
                }


                total_quantity = itemQty + itemBonus + allMatQty;

                boolean CanEditPriceOnMin = false;
                boolean CanEditPriceOnMax = false;

                // Limits are looked up by the bill type's Guid, with a second lookup under a fixed
                // key when none is found; if both return null, the price and discount checks are
                // skipped.
                UserMaxDiscounts tempUsersMaxDiscount = UserMaxDiscounts.GetByBillTypeGuid(AddProductActivity.this, selectedBillType.btGuid);
                if (tempUsersMaxDiscount == null) {
                    tempUsersMaxDiscount = UserMaxDiscounts.GetByBillTypeGuid(AddProductActivity.this, "00000000-0000-0000-0000-000000000000");
                }

                if (tempUsersMaxDiscount != null) {
                    // MinPrice values 4 to 128 compare the entered price with Price1 to Price6 in
                    // that order; 1, 2, 2048 and any other value set no minimum.
                    switch (tempUsersMaxDiscount.MinPrice) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 4:
                            if (itemPrice < selectedProduct.Price1) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 8:
                            if (itemPrice < selectedProduct.Price2) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 16:
                            if (itemPrice < selectedProduct.Price3) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 32:
                            if (itemPrice < selectedProduct.Price4) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 64:
                            if (itemPrice < selectedProduct.Price5) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 128:
                            if (itemPrice < selectedProduct.Price6) {
                                CanEditPriceOnMin = true;
                            }
                            break;
                        case 2048:
                            break;
                    }

                    // With type 0, the discount amount is compared as a percent of the total; for
                    // example, 15 on 300 is 5. Otherwise the amount, which is also for the whole
                    // line, is compared as a percent of the total too; for example, 3 on 60 is 5.
                    // Either result is then checked against MaxDiscount.
                    if (GlobalClass.Distributor_2.ItemDiscType == 0) {

                        double tmpDesc = ((valueOfItemDisc / getTotal()) * 100);

                        // Only a positive discount can fail this check.
                        if (tmpDesc > tempUsersMaxDiscount.MaxDiscount && valueOfItemDisc > 0) {
                            CanEditPriceOnMax = true;
                        }

                    } else {

                        double tt = (valueOfItemDisc * 100) / getTotal();

                        if (tt > tempUsersMaxDiscount.MaxDiscount) {
                            CanEditPriceOnMax = true;
                        }
                    }
                }


                // Only when editing: the number stored in preferences under the material's Guid is
                // added to the stock allowed.
                double otherQty = 0;
                if(itemIndex != -1){
                    otherQty = GlobalClass.getFloatFromPreferences(AddProductActivity.this, selectedProduct.MaterialGuid);
                }

                // The raise applies only when the stock allowed covers the total and OutNegative
                // is on.
                if(distStock+otherQty >= total_quantity) {
                    if (GlobalClass.Distributor_2.OutNegative) {
                        // The increase is made on the stock the screen was opened with, so later
                        // clicks on the same screen do not add it again.
                        distStock = getIntent().getDoubleExtra("distStock", 0) + otherQty;
                    }
                }

                // The stock check applies only to bill types that post and are outputs, and only
                // when OutNegative is on. Example: distStock 30 against total_quantity 36 leaves
                // -6, so the click is rejected.
                if (!selectedBillType.bNoPost && selectedBillType.bIsOutput && distStock - total_quantity < 0 && GlobalClass.Distributor_2.OutNegative) {
                    Toast.makeText(AddProductActivity.this, getResources().getString(R.string.neg_no_permissions), Toast.LENGTH_SHORT).show();
                } else {

                    // Price too low is reported before a discount that is too high; only one toast
                    // is shown per click.
                    if (CanEditPriceOnMin) {
                        Toast.makeText(AddProductActivity.this, R.string.price_is_lower_than_allowed_level, Toast.LENGTH_SHORT).show();
                    } else if (CanEditPriceOnMax) {
                        Toast.makeText(AddProductActivity.this, R.string.discount_is_greater_than_allowed_level, Toast.LENGTH_SHORT).show();
                    } else if (Double.valueOf(strQty) + itemBonus > 0) {

                        // A new line gets the next number, size plus one; for an edit,
                        // AddBillItemToList keeps the existing line's number.
                        int itemNumber = GlobalClass.CurrentBill.Items.size();

                        double qty = 0;

                        // Same first-unit conversion as itemQty, with unit 1 as the default.
                        switch (selectedItemPosition) {
                            case 1:
                                qty = Double.parseDouble(strQty);
                                break;
                            case 2:
                                qty = Double.parseDouble(strQty) * selectedProduct.Unit2Fact;
                                break;
                            case 3:
                                qty = Double.parseDouble(strQty) * selectedProduct.Unit3Fact;
                                break;
                            default:
                                qty = Double.parseDouble(strQty);
                                break;
                        }


                        // Example: proCount 2 appends "001" to whatever possiblePro already holds.
                        for (int i = 0; i < proCount; i++) {
                            possiblePro = possiblePro + "0";
                        }

                        possiblePro = possiblePro + "1";

                        // PrintPrice values 4 to 128 pick the columns Price1 to Price6 for the
                        // chosen unit, as in the minimum price check; any other value leaves
                        // printPrice at 0.
                        double printPrice = 0;
                        switch (GlobalClass.Distributor_2.PrintPrice) {
                            case 4:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price1;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price1Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price1Unit3;
                                        break;
                                }
                                break;
                            case 8:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price2;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price2Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price2Unit3;
                                        break;
                                }
                                break;
                            case 16:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price3;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price3Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price3Unit3;
                                        break;
                                }
                                break;
                            case 32:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price4;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price4Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price4Unit3;
                                        break;
                                }
                                break;
                            case 64:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price5;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price5Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price5Unit3;
                                        break;
                                }
                                break;
                            case 128:
                                switch (selectedItemPosition) {
                                    case 1:
                                        printPrice = selectedProduct.Price6;
                                        break;
                                    case 2:
                                        printPrice = selectedProduct.Price6Unit2;
                                        break;
                                    case 3:
                                        printPrice = selectedProduct.Price6Unit3;
                                        break;
                                }
                                break;
                        }

                        // A new Guid is made even for edits, but AddBillItemToList copies only
                        // listed fields into an existing line. The spPrice position passed here is
                        // the PriceIndex that SetPrice reads back to reselect the price entry.
                        BillItem billItem = new BillItem(UUID.randomUUID().toString(), GlobalClass.CurrentBill.Header.Guid,
                                selectedProduct, itemNumber + 1, qty, itemBonus, selectedItemPosition, selectedBonusItemPosition,
                                itemPrice, spPrice.getSelectedItemPosition(), valueOfItemDisc, 0.0, etNotes.getText().toString(), 0.0, 0.0, 0.0,
                                0, 0, GlobalClass.promotionId, possiblePro, printPrice, 0.0, 0.0, new ArrayList<SerialNumber>());


                        // With flag 1 the item goes to OperationSerialNumber.UsingSerialNumber;
                        // otherwise it is added or written back straight away.
                        if (GlobalClass.Distributor_2.ExportSerialNumFlag == 1) {
                            OperationSerialNumber.UsingSerialNumber(AddProductActivity.this, itemIndex, selectedBillType, billItem, itemIndex, 200, 0, false);
                        }
                        else {
                            AddBillItemToList(AddProductActivity.this, billItem, itemIndex);
                        }

                    } else {
                        Toast.makeText(AddProductActivity.this, getResources().getString(R.string.set_quantity_or_bonus), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Adds exactly one to the focused value and reformats it; unlike the keypad, there is no
        // length limit here.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(AddProductActivity.this, R.anim.image_click));
                switch (checkFocus) {
                    case CountFocus:

                        try {
                            _Quantity = _Quantity + 1;
                            strQty = GlobalClass.StaticCore.DecimalNumberPrint(_Quantity);
                            btnCount.setText(strQty);

                        } catch (Exception x) {
                            // A failure is both shown to the user and reported.
                            Toast.makeText(AddProductActivity.this, x.getMessage(), Toast.LENGTH_SHORT).show();
                            GlobalClass.StaticCore.SendRepotEx(x);
                        }
                        break;
                    case BonusFocus:
                        try {
                            _Bonus = _Bonus + 1;
                            strBonus = GlobalClass.StaticCore.DecimalNumberPrint(_Bonus);
                            etBonus.setText(strBonus);
                        } catch (Exception x) {
                            Toast.makeText(AddProductActivity.this, x.getMessage(), Toast.LENGTH_SHORT).show();
                            GlobalClass.StaticCore.SendRepotEx(x);
                        }
                        break;
                    case ItemDiscFocus:
                        try {
                            _Disc_item = _Disc_item + 1;
                            strDisc_item = GlobalClass.StaticCore.DecimalNumberPrint(_Disc_item);
                            etItemDisc.setText(strDisc_item);
                        } catch (Exception x) {
                            Toast.makeText(AddProductActivity.this, x.getMessage(), Toast.LENGTH_SHORT).show();
                            GlobalClass.StaticCore.SendRepotEx(x);
                        }
                        break;
                    case PriceFocus:
                        try {
                            _Price = _Price + 1;
                            strPrice = GlobalClass.StaticCore.DecimalNumberPrint(_Price);
                            etPrice.setText(strPrice);
                        } catch (Exception x) {
                            Toast.makeText(AddProductActivity.this, x.getMessage(), Toast.LENGTH_SHORT).show();
                            GlobalClass.StaticCore.SendRepotEx(x);
                        }
                        break;
                }
            }
        });

        // Fires on every text change, including setText from code, so the total label follows each
        // change of the count.
        btnCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same refresh for price changes, which also covers prices set by the spinners and by
        // SetPrice.
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false lets the touch continue to the view. Each touch listener moves
        // checkFocus and highlights only the chosen field, resetting the other three.
        etPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkFocus = CheckFocus.PriceFocus;
                etPrice.setBackground(getResources().getDrawable(R.drawable.border_add_product));
                etItemDisc.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                etBonus.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                btnCount.setBackground(getResources().getDrawable(R.drawable.blank));

                return false;
            }
        });
        etBonus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkFocus = CheckFocus.BonusFocus;
                etPrice.setBackgroundColor(getResources().getColor(R.color.Lavender));
                etItemDisc.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                etBonus.setBackground(getResources().getDrawable(R.drawable.border_add_product));
                btnCount.setBackground(getResources().getDrawable(R.drawable.blank));

                return false;
            }
        });
        etItemDisc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                checkFocus = CheckFocus.ItemDiscFocus;
                etPrice.setBackgroundColor(getResources().getColor(R.color.Lavender));
                etItemDisc.setBackground(getResources().getDrawable(R.drawable.border_add_product));
                etBonus.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                btnCount.setBackground(getResources().getDrawable(R.drawable.blank));

                return false;
            }
        });
        // The count is a Button, so it uses a click listener instead of a touch listener to take
        // the focus.
        btnCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPrice.setBackgroundColor(getResources().getColor(R.color.Lavender));
                etItemDisc.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                etBonus.setBackgroundColor(getResources().getColor(R.color.BlanchedAlmond));
                btnCount.setBackground(getResources().getDrawable(R.drawable.border_add_product));

                checkFocus = CheckFocus.CountFocus;
            }
        });
        // A tap on the thumbnail opens the larger preview.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowImagePreviewDialog();
            }
        });
    }

    // -------- Get Values From Another Activity
    @Override
    public void GetDataFromIntent() {

        // Missing extras fall back to 0, -1 or null; selectedProduct and selectedBillType are used
        // later without null checks.
        distStock = getIntent().getDoubleExtra("distStock", 0);
        custStock = getIntent().getDoubleExtra("custStock", 0);
        selectedProduct = (Product) getIntent().getSerializableExtra("selectedProduct");
        barcodeScanedUnit = getIntent().getIntExtra("barcodeScanedUnit", -1);
        selectedBillType = (BillType) getIntent().getSerializableExtra("selectedBillType");
        proCount = getIntent().getIntExtra("proCount", 0);
        itemTotal = getIntent().getDoubleExtra("itemTotal", 0);
        itemNotes = getIntent().getStringExtra("itemNotes");
        // Read before the repeat check below, which may replace it.
        itemIndex = getIntent().getIntExtra("index", -1);


        // When repeated products are not allowed, the screen edits an existing line with the same
        // material and ProId 0 instead of adding a new one; if several lines match, the last one
        // is used.
        if (!GlobalClass.AllowRepeatProduct && GlobalClass.CurrentBill.Items.size() > 0) {
            for (int x = 0; x < GlobalClass.CurrentBill.Items.size(); x++) {

                if (selectedProduct.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(x).ItemProduct.MaterialGuid) && GlobalClass.CurrentBill.Items.get(x).ProId == 0) {
                    itemIndex = x;
                }
            }
        }
    }

    /**
     * Chooses the starting unit, price entry, price, quantity, bonus and discount. Edits take them
     * from the stored line, and new lines from the product's defaults. The last-customer-price
     * override is then applied, and finally the views and stock labels are filled.
     */
    private void SetPrice() {

        // Stays 0.0 for new lines and for scanned units, so those start with an empty quantity.
        OldQty = 0.0;

        // Index of the entry matching the default price type, or 0 when none matches.
        int tmpPriceIndex = GetPriceType();
        double price = 0;
        double discount_percentage = 0;
        double bonus = 0;
        int unity = 0;
        int bonusUnity = 0;

        int priceIndex = tmpPriceIndex;

        try {
            if (itemIndex > -1) {
                // For an edit opened with a scanned unit, only the price is recomputed for that
                // unit; quantity, bonus and discount start at zero.
                if (barcodeScanedUnit > 0) {
                    unity = barcodeScanedUnit;
                    price = selectedProduct.GetMatPriceOfUnit(productPrices.get(tmpPriceIndex).priceType, unity);
                    bonusUnity = GlobalClass.CurrentBill.Items.get(itemIndex).BonusUnity;
                } else {
                    unity = GlobalClass.CurrentBill.Items.get(itemIndex).Unity;
                    bonusUnity = GlobalClass.CurrentBill.Items.get(itemIndex).BonusUnity;
                    priceIndex = GlobalClass.CurrentBill.Items.get(itemIndex).PriceIndex;
                    price = GlobalClass.CurrentBill.Items.get(itemIndex).Price;
                    bonus = GlobalClass.CurrentBill.Items.get(itemIndex).getBonusQtyByFirstUnite();

                    // With ItemDiscType 1 the stored amount is shown as it is; otherwise it is
                    // turned back into a percent. Example: Discount 25 with itemTotal 250 gives
                    // 10.
                    if (GlobalClass.Distributor_2.ItemDiscType == 1) {
                        discount_percentage = GlobalClass.CurrentBill.Items.get(itemIndex).Discount;
                    } else {
                        if (itemTotal > 0) {
                            discount_percentage = ((GlobalClass.CurrentBill.Items.get(itemIndex).Discount * 100 / itemTotal) * GlobalClass.ZerAccuracy) / GlobalClass.ZerAccuracy;
                        }
                    }

                    // The stored first-unit quantity is divided back into the line's unit.
                    // Example: 24 with Unit2Fact 12 shows 2 for unit 2.
                    switch (unity) {
                        case 1:
                            OldQty = (GlobalClass.CurrentBill.Items.get(itemIndex).getQtyByFirstUnite());
                            break;
                        case 2:
                            OldQty = (GlobalClass.CurrentBill.Items.get(itemIndex).getQtyByFirstUnite() / selectedProduct.Unit2Fact);
                            break;
                        case 3:
                            OldQty = (GlobalClass.CurrentBill.Items.get(itemIndex).getQtyByFirstUnite() / selectedProduct.Unit3Fact);
                            break;
                        default:
                            OldQty = (GlobalClass.CurrentBill.Items.get(itemIndex).getQtyByFirstUnite());
                            break;
                    }

                    // The bonus is converted back the same way, using the bonus unit.
                    switch (bonusUnity) {
                        case 1:
                            bonus = GlobalClass.CurrentBill.Items.get(itemIndex).getBonusQtyByFirstUnite();
                            break;
                        case 2:
                            bonus = (GlobalClass.CurrentBill.Items.get(itemIndex).getBonusQtyByFirstUnite() / selectedProduct.Unit2Fact);
                            break;
                        case 3:
                            bonus = (GlobalClass.CurrentBill.Items.get(itemIndex).getBonusQtyByFirstUnite() / selectedProduct.Unit3Fact);
                            break;
                        default:
                            bonus = (GlobalClass.CurrentBill.Items.get(itemIndex).getBonusQtyByFirstUnite());
                            break;
                    }
                }
            } else {

                // A new line uses the scanned unit when there is one and price entries exist,
                // otherwise DefaultUnit; with no price entries the price stays 0.
                if (barcodeScanedUnit > 0 && productPrices.size() > 0) {
                    unity = barcodeScanedUnit;
                    price = selectedProduct.GetMatPriceOfUnit(productPrices.get(tmpPriceIndex).priceType, unity);
                } else {
                    unity = selectedProduct.DefaultUnit;
                    if (productPrices.size() > 0) {
                        price = selectedProduct.GetMatPriceOfUnit(productPrices.get(tmpPriceIndex).priceType, unity);
                    }
                }

                // The bonus unit of a new line always starts at DefaultUnit.
                bonusUnity = selectedProduct.DefaultUnit;
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            // On failure the views are left as SetValues set them, and nothing below runs.
            return;
        }

        try {
            // For new lines with last-price use on, the last price record decides the unit and the
            // price, and spPrice moves to the final entry. That final entry is the 1024 entry
            // AddPricesName appends under the same condition.
            if (GlobalClass.Distributor_2.UseCustLastPrice && selectedBillType.DefPrice == 1024 && itemIndex == -1) {
                tempMaterialLastPrice = MaterialLastPrice.GetMaterialLastPrice(AddProductActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, selectedProduct.MaterialGuid, unity);
                unity = tempMaterialLastPrice.Unity;
                bonusUnity = selectedProduct.DefaultUnit;
                price = tempMaterialLastPrice.Price;
                priceIndex = productPrices.size() - 1;
                // GetLastPrice repeats the lookup for the final unit and stores the result in the
                // entry's value.
                productPrices.get(productPrices.size() - 1).value = GetLastPrice(unity);
            }

            strQty = GlobalClass.StaticCore.DecimalNumberPrint(OldQty);
            _Quantity = OldQty;

            double fact = 1;
            // fact scales the stock labels below to the chosen unit.
            switch (unity) {
                case 1:
                    unity = 1;
                    break;
                case 2:
                    unity = 2;
                    fact = selectedProduct.Unit2Fact;
                    break;
                case 3:
                    unity = 3;
                    fact = selectedProduct.Unit3Fact;
                    break;
            }

            btnCount.setText(GlobalClass.StaticCore.DecimalNumberPrint(OldQty));
            _Bonus = bonus;
            strBonus = GlobalClass.StaticCore.DecimalNumberPrint(bonus);
            etBonus.setText(strBonus);

            // Unit numbers 1 to 3 map back to spinner positions 0 to 2.
            spUnit.setSelection(unity - 1);
            spbonus.setSelection(bonusUnity - 1);
            spPrice.setSelection(priceIndex);

            // Written in the same rounded format the keypad uses; the watcher then refreshes the
            // total label.
            etPrice.setText(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", price))));
            _Disc_item = discount_percentage;
            strDisc_item = GlobalClass.StaticCore.DecimalNumberPrint(discount_percentage);
            etItemDisc.setText(strDisc_item);

            // Read from the intent extras, so these labels show the stock the screen was opened
            // with, not any raised distStock.
            tvDistStock.setText(getResources().getString(R.string.stock_quantity) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("distStock", 0) / fact) + ")");
            tvCustStock.setText(getResources().getString(R.string.customer_stock) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("custStock", 0) / fact) + ")");
            tvCustTarget.setText(getResources().getString(R.string.target) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("custTarget", 0)) + ")");
            tvSales.setText(getResources().getString(R.string.sales) + "  (" + GlobalClass.QtyDecimalFormat.format(getIntent().getDoubleExtra("sales", 0)) + ")");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Returns the customer's last price for the unit when last-price use is on and the bill type's
     * default price is 1024; otherwise returns 0.
     */
    public double GetLastPrice(int unity) {

        if (GlobalClass.Distributor_2.UseCustLastPrice && selectedBillType.DefPrice == 1024) {
            tempMaterialLastPrice = MaterialLastPrice.GetMaterialLastPrice(AddProductActivity.this, GlobalClass.CurrentCustomer.CustomerGuid, selectedProduct.MaterialGuid, unity);
            return tempMaterialLastPrice.Price;
        }

        return 0;
    }

    /**
     * Lists only the non-empty unit names, in the order Unity, Unit2, Unit3. The same adapter
     * feeds both the unit and the bonus spinners.
     */
    public void AddUnity() {

        List<String> units = new ArrayList<String>();
        if (!selectedProduct.Unity.equals("")) {
            units.add(selectedProduct.Unity);
        }
        if (!selectedProduct.Unit2.equals("")) {
            units.add(selectedProduct.Unit2);
        }
        if (!selectedProduct.Unit3.equals("")) {
            units.add(selectedProduct.Unit3);
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, units);
        spUnit.setAdapter(arrayAdapter);
        spbonus.setAdapter(arrayAdapter);
    }

    public void AddPricesName() {
        // The string from DecimalToBinary is reversed so that character i is the flag for price
        // i+1. Example: a string "110" reverses to "011", which adds entries for Price2 and
        // Price3.
        String binary = GlobalClass.StaticCore.DecimalToBinary(GlobalClass.Distributor_2.LstPrices);
        String reverse = new StringBuilder(binary).reverse().toString();

        List<String> prices = new ArrayList<String>();

        for (int i = 0; i < reverse.length(); i++) {
            if (reverse.charAt(i) == '1') {

                // Only positions 0 to 5 add entries; a '1' at any later position is ignored.
                switch (i) {
                    case 0:
                        // A price name left empty in the distributor settings falls back to a
                        // built-in string resource. The entry stores type i+1 and the product's
                        // matching price.
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price1Name.equals("") ? getResources().getString(R.string.price_whole) : GlobalClass.Distributor_2.Price1Name), selectedProduct.Price1));
                        prices.add((GlobalClass.Distributor_2.Price1Name.equals("") ? getResources().getString(R.string.price_whole) : GlobalClass.Distributor_2.Price1Name));
                        break;
                    case 1:
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price2Name.equals("") ? getResources().getString(R.string.price_half) : GlobalClass.Distributor_2.Price2Name), selectedProduct.Price2));
                        prices.add((GlobalClass.Distributor_2.Price2Name.equals("") ? getResources().getString(R.string.price_half) : GlobalClass.Distributor_2.Price2Name));
                        break;
                    case 2:
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price3Name.equals("") ? getResources().getString(R.string.price_vendor) : GlobalClass.Distributor_2.Price3Name), selectedProduct.Price3));
                        prices.add((GlobalClass.Distributor_2.Price3Name.equals("") ? getResources().getString(R.string.price_vendor) : GlobalClass.Distributor_2.Price3Name));
                        break;
                    case 3:
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price4Name.equals("") ? getResources().getString(R.string.price_export) : GlobalClass.Distributor_2.Price4Name), selectedProduct.Price4));
                        prices.add((GlobalClass.Distributor_2.Price4Name.equals("") ? getResources().getString(R.string.price_export) : GlobalClass.Distributor_2.Price4Name));
                        break;
                    case 4:
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price5Name.equals("") ? getResources().getString(R.string.price_retail) : GlobalClass.Distributor_2.Price5Name), selectedProduct.Price5));
                        prices.add((GlobalClass.Distributor_2.Price5Name.equals("") ? getResources().getString(R.string.price_retail) : GlobalClass.Distributor_2.Price5Name));
                        break;
                    case 5:
                        productPrices.add(new Price(i + 1, (GlobalClass.Distributor_2.Price6Name.equals("") ? getResources().getString(R.string.price_end_user) : GlobalClass.Distributor_2.Price6Name), selectedProduct.Price6));
                        prices.add((GlobalClass.Distributor_2.Price6Name.equals("") ? getResources().getString(R.string.price_end_user) : GlobalClass.Distributor_2.Price6Name));
                        break;
                }
            }
        }

        // The last-customer-price entry is always added after the regular entries, which is why
        // SetPrice can reach it at size minus one.
        if (GlobalClass.Distributor_2.UseCustLastPrice && selectedBillType.DefPrice == 1024) {
            prices.add(getResources().getString(R.string.last_customer_price));
            productPrices.add(new Price(1024, getResources().getString(R.string.last_customer_price), 0.0));
        }


        // The names are added in the same order as productPrices, so spinner positions and list
        // indexes stay aligned.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, prices);
        spPrice.setAdapter(arrayAdapter);
    }

    public int GetPriceType() {
        // The customer's default price is used when UseCustomerPrice is on or the bill type's
        // DefPrice is 2048; otherwise the bill type's DefPrice is used.
        int priceType = GlobalClass.Distributor_2.UseCustomerPrice  ? GlobalClass.CurrentCustomer.DefaultPrice : (selectedBillType.DefPrice == 2048 ? GlobalClass.CurrentCustomer.DefaultPrice : selectedBillType.DefPrice);
        int index = 0;
        // Returns the first entry with that type; when none matches, the result stays 0, which is
        // the first entry.
        for (int x = 0; x < productPrices.size(); x++) {
            if (productPrices.get(x).priceType == priceType) {
                index = x;
                break;
            }
        }

        return index;
    }

}
