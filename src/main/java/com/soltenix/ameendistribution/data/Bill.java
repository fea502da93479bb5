/*
 * Holds one sales or purchase bill with its header, item lines, discount rows, cheques, payment
 * entry and bill type. It loads these from the database and posts or reverses their effect on
 * stock and customer balances. It computes the bill's totals, discounts, rounding and taxes, and
 * draws it as an invoice bitmap for printing. The shared array GlobalClass.CustomerDiscount is
 * rewritten by CalcDiscounts, and GetTotalDisc, GetBillAround and GetDiValue read it afterwards,
 * so CalcDiscounts must run before any net figure is taken. Drawing passes one PageSize cursor
 * through many helpers, each moving it down, and the export redraws at a larger height when the
 * first guess was too short.
 */
package com.soltenix.ameendistribution.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;
import com.soltenix.ameendistribution.enums.TaxType;
import com.soltenix.ameendistribution.enums.VATSystem;
import com.soltenix.ameendistribution.enums.ValueType;
import com.soltenix.ameendistribution.printing.Printing;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Bills sort by calendar distance between header dates, and can be serialized whole together with
 * their header, lines and discount rows.
 */
public class Bill implements Serializable,Comparable<Object> {

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Header supplies Guid and TypeGuid, which every loader keys on, and also the saved totals
     * that the footers and GetNet_forDelete read instead of recomputing.
     */
    public BillHeader Header;
    /**
     * Item lines; every total, VAT sum, discount spread and drawn row loops over this list in
     * order.
     */
    public ArrayList<BillItem> Items;
    /**
     * Per-bill discount rows, matched to customer discount definitions by DiscountGuid; their
     * CustomerChanged flag decides whether the custom or the standard figures of a definition
     * apply.
     */
    public ArrayList<BillDiscount> Discounts;
    public ArrayList<Cheque> cheques;
    /**
     * Payment entry tied to the bill; its Credit and Debit feed GetRemaining and the paid-amount
     * footer line, so a null entry is only tolerated where the code checks for it.
     */
    public Entry Entry_2;
    /**
     * Set by CalcAroundDiscount when the rounding remainder is kept as a small discount rather
     * than rounded up; it stays 0 otherwise.
     */
    public double AroundDiscountBalance;
    /**
     * Cached bill type; getBillType fills it on first use when it is null, while some methods read
     * it directly and need it already loaded.
     */
    public BillType Type;

    /**
     * An empty bill has non-null lists and entry so loops and footers can run at once, while Type
     * stays null until getBillType loads it.
     */
    public Bill() {
        Entry_2 = new Entry();
        Header = new BillHeader();
        Items = new ArrayList<>();
        Discounts = new ArrayList<>();
        cheques = new ArrayList<>();
        AroundDiscountBalance = 0;
    }

    /**
     * Stores the given objects as they are, without copies, so changes made by the caller show up
     * in this bill.
     */
    public Bill(BillHeader header, ArrayList<BillItem> items, ArrayList<BillDiscount> discounts, ArrayList<Cheque> cheques,
                Entry entry_2, BillType Type) {
        Header = header;
        Items = items;
        Discounts = discounts;
        this.cheques = cheques;
        AroundDiscountBalance = 0;
        Entry_2 = entry_2;
        this.Type = Type;
    }

    /**
     * Builds full bills for every header: one header query plus five lookups per header, so N
     * headers cost 1 + 5N reads. An exception stops the loop, and the bills already built are
     * still returned, so the result can be a partial list.
     */
    public static ArrayList<Bill> GetBillsList(Context context, boolean bIncludeEntry) {
        ArrayList<Bill> bills = new ArrayList<>();

        try {
            ArrayList<BillHeader> headers = BillHeader.GetBillHeaderList(context, bIncludeEntry);
            for (BillHeader bh : headers) {
                // Items are always loaded with the date filter on here, unlike Get, where the
                // caller chooses.
                ArrayList<BillItem> items = BillItem.GetBillItemsList(context, bh, true);
                ArrayList<BillDiscount> discounts = BillDiscount.GetBillDiscountsList(context, bh.Guid);
                ArrayList<Cheque> checks = Cheque.GetChecksList(context, bh.Guid);
                Entry entry = Entry.Get_EntryByBill(context, bh.Guid);
                // The type is loaded eagerly so getBillType will not query again for these bills.
                BillType billType = BillType.Get(context, bh.TypeGuid);

                bills.add(new Bill(bh, items, discounts, checks, entry, billType));
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return bills;
    }

    /**
     * Same assembly as GetBillsList but starting from headers of one bill type; a failure mid-way
     * likewise returns the bills built so far.
     */
    public static ArrayList<Bill> GetBillsListByBillType(Context context, String billTypeGuid) {
        ArrayList<Bill> bills = new ArrayList<>();

        try {
            ArrayList<BillHeader> headers = BillHeader.GetBillHeaderListByBillType(context, billTypeGuid);
            for (BillHeader bh : headers) {
                ArrayList<BillItem> items = BillItem.GetBillItemsList(context, bh, true);
                ArrayList<BillDiscount> discounts = BillDiscount.GetBillDiscountsList(context, bh.Guid);
                ArrayList<Cheque> checks = Cheque.GetChecksList(context, bh.Guid);
                Entry entry = Entry.Get_EntryByBill(context, bh.Guid);
                BillType billType = BillType.Get(context, bh.TypeGuid);

                bills.add(new Bill(bh, items, discounts, checks, entry, billType));
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return bills;
    }


    /**
     * Loads one bill by Guid; the header comes first because every later lookup keys on its Guid
     * or TypeGuid. Unlike the list loaders, any failure returns null instead of a partly filled
     * bill.
     */
    public static Bill Get(Context context, String billGuid, boolean filterByDate) {
        Bill bill = new Bill();
        try {
            bill.Header = BillHeader.GetBillHeader(context, billGuid);
            bill.Items = BillItem.GetBillItemsList(context, bill.Header, filterByDate);
            bill.Discounts = BillDiscount.GetBillDiscountsList(context, bill.Header.Guid);
            bill.cheques = Cheque.GetChecksList(context, bill.Header.Guid);
            bill.Entry_2 = Entry.Get_EntryByBill(context, bill.Header.Guid);
            bill.Type = BillType.Get(context, bill.Header.TypeGuid);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
        return bill;
    }

    /**
     * Applies a bill to stock and customer balances when add is true and reverses the same amounts
     * when add is false, so a post followed by an unpost leaves the figures unchanged. The bill
     * type row decides which of the two effects run.
     */
    public static boolean Post(Context context, Bill bill, boolean add) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            String sql = "SELECT bIsOutput,bNoPost,bNoEntry,Type FROM " + BillType.DATABASE_TABLE + " WHERE btGuid = ?";

            // These defaults hold when the bill type row is missing: nothing is posted and no
            // balance moves, yet the method still returns true.
            boolean isOutput = false;
            boolean allowPost = false;
            boolean allowAddingEntry = false;
            int billType = 0;
            try {
                Cursor c = DBAdapter.database.rawQuery(sql, new String[]{String.valueOf(bill.Header.TypeGuid)});
                if (c.moveToFirst()) {
                    // The database stores the negative flags bNoPost and bNoEntry, so 0 there
                    // means the step is allowed.
                    isOutput = c.getInt(0) == 1;
                    allowPost = c.getInt(1) == 0;
                    allowAddingEntry = c.getInt(2) == 0;
                    billType = c.getInt(3);
                }
                c.close();
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                // Returning here leaves stock and balances untouched, because the flags are read
                // before any write.
                return false;
            }
            if (allowPost) {
                // Posted is set to 1 when applying and back to 0 when reversing.
                int posted = add ? 1 : 0;
                for (BillItem bi : bill.Items) {
                    // Stock moves by the paid quantity plus the bonus, both in the first unit; for
                    // example 10 sold and 2 free move 12 units, with the direction taken from
                    // isOutput and add.
                    double qty = bi.getQtyByFirstUnite();
                    qty += bi.getBonusQtyByFirstUnite();
                    String itmGuid = bi.ItemProduct.MaterialGuid;
                    Product.UpdateMatQty(context, bill.Header.StoreGuid, itmGuid, qty, isOutput, add);
                }
                // Header Guid is concatenated into the statement here, while the type lookup above
                // binds its value as a parameter.
                String sql2 = "UPDATE " + BillHeader.DATABASE_TABLE + " SET Posted = " + posted + " WHERE Guid = '" + bill.Header.Guid + "'";
                DBAdapter dbAdapter2 = new DBAdapter(context);
                dbAdapter2.Open();
                dbAdapter2.ExecuteSQL(sql2);
            }
            if (allowAddingEntry) {
                // Customer balances change only for Cash and Debt bills and only when the type
                // column equals 1; other pay types such as cheques leave balances to other code.
                if (bill.Header.PayType.equals(BillHeader.PayTypes.Cash.name()) || bill.Header.PayType.equals(BillHeader.PayTypes.Debt.name())) {
                    if (billType == 1) {
                        double credit = 0, debit = 0;
                        // For an output bill the customer owes the net and has paid the first
                        // payment; for example Total 100, TotalExtra 5, TotalDisc 10 and FirstPay
                        // 20 give debit 95 and credit 20. An input bill swaps the two.
                        if (isOutput) {
                            debit = bill.Header.Total + bill.Header.TotalExtra - bill.Header.TotalDisc;
                            credit = bill.Header.FirstPay;
                        } else {
                            credit = bill.Header.Total + bill.Header.TotalExtra - bill.Header.TotalDisc;
                            debit = bill.Header.FirstPay;
                        }
                        String sqlAfterPosting;
                        // Reversal subtracts the same debit and credit that posting added, so both
                        // directions must see identical header totals.
                        if (add) {
                            sqlAfterPosting = "UPDATE " + Customer.DATABASE_TABLE + " SET InBalance = InBalance+" + debit;
                            sqlAfterPosting += " , OutBalance = OutBalance+" + credit;
                        } else {
                            sqlAfterPosting = "UPDATE " + Customer.DATABASE_TABLE + " SET InBalance = InBalance-" + debit;
                            sqlAfterPosting += " , OutBalance = OutBalance-" + credit;
                        }
                        sqlAfterPosting += " WHERE CustomerGuid = ?";
                        DBAdapter.database.execSQL(sqlAfterPosting, new Object[]{String.valueOf(bill.Header.CustomerGuid)});
                    }
                }
            }

            dbAdapter.Close();
            return true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }

    /**
     * Sums the sales taxes attached to the bill type. Percentage taxes apply to the total, less
     * the discount unless CalcTaxBeforeDiscount is set, plus the extra unless CalcTaxBeforeExtra
     * is set. Fixed taxes add their value as is, and any tax type other than Addition is
     * subtracted. For example total 1000, discount 100, extra 50 and a 5% addition tax give (1000
     * - 100 + 50) * 5 / 100 = 47.5.
     */
    public static double GetSalesTaxes(Context context, BillType BillType, double total, double discount, double extra) {
        // An all-zero bill and a bill type without sales tax both yield 0 before any database
        // read.
        if (total == 0 && discount == 0 && extra == 0)
            return 0;
        if (BillType == null) return 0;
        if (!BillType.UseSalesTax)
            return 0;
        ArrayList<SalesTax> SalesTaxes = SalesTax.GetBillTypeSalesTaxesList(context, BillType.btGuid);
        double taxes = 0;
        for (int i = 0; i < SalesTaxes.size(); i++) {
            double tax;
            if (SalesTaxes.get(i).ValueType == ValueType.Percent.getValue()) {
                tax = (total - (BillType.CalcTaxBeforeDiscount ? 0 : discount) + (BillType.CalcTaxBeforeExtra ? 0 : extra)) * SalesTaxes.get(i).Value / 100;
            } else {
                tax = SalesTaxes.get(i).Value;
            }
            // Tax types other than Addition reduce the sum, so a 5% deduction type on the same 950
            // base gives -47.5.
            if (SalesTaxes.get(i).TaxType != TaxType.Addition.getValue()) {
                tax *= -1;
            }
            taxes += tax;
        }
        return taxes;
    }

    /**
     * Removes a bill and undoes its effects: it reverses the customer balance, reverses posting,
     * deletes discount rows, item rows and the header, then drops serial numbers of items that had
     * any. Only the three delete results decide the return value; the posting and serial results
     * are ignored.
     */
    public static boolean Delete(Context context, String billGuid) {
        try {
            // The bill is loaded with the date filter on, so Items holds what that filter returns;
            // serial deletion below walks this same list.
            Bill bill = Bill.Get(context, billGuid, true);
            Customer.updateBalance(context, false, bill);
            boolean isDeleted = false;
            if (bill != null) {
                Post(context, bill, false);
                boolean isBillDiscountDeleted = BillDiscount.DeleteByParentGuid(context, billGuid);
                boolean isBillItemsDeleted = BillItem.DeleteByParentGuid(context, billGuid);
                boolean isBillHeaderDeleted = BillHeader.Delete(context, billGuid);
                for (BillItem billItem : bill.Items) {
                    if (billItem.serialNumbers.size() > 0) {
                        SN_serialNumber.DeleteSerial(context, billItem.Guid, bill.getBillType(context));
                    }
                }
                return isBillDiscountDeleted && isBillItemsDeleted && isBillHeaderDeleted;
            } else {
                // A Guid that loads no bill counts as already deleted, so the caller gets true.
                isDeleted = true;
            }
            return isDeleted;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        return false;
    }

    /**
     * Writes the header first, then every item, then discount rows and cheques not yet stored,
     * then last prices, and finally the customer balance. The existence checks stop a second save
     * from inserting duplicate discount or cheque rows. The method returns false on any exception,
     * and rows written before the failure stay in the database.
     */
    public boolean SaveInDatabase(Context context) {
        try {
            Header.SaveInDatabase(context);

            for (int i = 0; i < Items.size(); i++) {
                // Each item receives the bill-level totals so it can work out its own share of
                // discounts and extras; these totals are recomputed over all items for every item,
                // so cost grows with the square of the line count.
                Items.get(i).SaveInDatabase(context, getBillType(context), GetTotal(context) , GetTotalDisc(), GetTotalItemDisc(), GetTotalExtra(), GetTotalItemExtra());
            }
            for (int i = 0; i < Discounts.size(); i++) {
                // A discount row counts as stored when a row with the same parent and discount
                // Guid exists, so edited values on an existing row are not written here.
                if (BillDiscount.Get(context, Discounts.get(i).ParentGuid, Discounts.get(i).DiscountGuid) == null)
                    Discounts.get(i).SaveInDatabase(context);
            }
            for (int i = 0; i < cheques.size(); i++) {
                if (Cheque.Get(context, cheques.get(i).Guid) == null)
                    cheques.get(i).SaveInDatabase(context);
            }
            for (int i = 0; i < Items.size(); i++) {
                // Records each item's price for this customer in the header's currency rate, to be
                // offered on later bills.
                MaterialLastPrice.SaveInDatabase(context, Header.CustomerGuid,
                        Items.get(i), Header.CurVal);
            }
            // The balance update is given GlobalClass.CurrentBill rather than this instance, so it
            // follows whichever bill is current at save time.
            Customer.updateBalance(context, true,GlobalClass.CurrentBill);

            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return false;
    }

    /**
     * Unlike the static Delete, this touches only serial numbers and the header row and does not
     * reverse posting or balances.
     */
    public boolean Delete(Context context) {
        try {
            BillType billType = getBillType(context);
            // Serials are removed for every item, whether or not it holds any, and before the
            // header so the item Guids are still known.
            for (BillItem billItem : Items) {
                SN_serialNumber.DeleteSerial(context, billItem.Guid, billType);
            }

            return BillHeader.Delete(context, Header.Guid);
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return false;
    }

    /**
     * Loads the type once and keeps it; a later change of Header.TypeGuid is not seen unless Type
     * is set back to null.
     */
    private BillType getBillType(Context context) {
        if (Type == null) {
            Type = BillType.Get(context, Header.TypeGuid);
        }
        return Type;
    }

    /**
     * Net payable from the live item lines: visible total minus bill and item discounts, plus
     * extras, item VAT and sales taxes, minus rounding. For example 1000 - 50 - 20 + 10 + 140 + 0
     * - 3 = 1077.
     */
    public double GetNet(Context context) {
        double total = GetVisibleTotal(context);
        double discount = GetTotalDisc();
        double itemsDisc = GetTotalItemDisc();
        double extra = GetTotalExtra();

        double taxes = GetTotalItemsVAT();
        // Bill and item discounts are passed as one figure, so the sales-tax base subtracts both
        // when tax is computed after discount.
        taxes += GetSalesTaxes(context, getBillType(context), total, discount + itemsDisc, extra);

        return total - discount - itemsDisc + extra + taxes - GetBillAround(context);
    }

    /**
     * Uses the saved header figures for total, discounts, extra and VAT instead of the current
     * lines, so the result matches what was stored; the rounding term still comes from this
     * instance's GetBillAround.
     */
    private double GetNet_forDelete(Context context, Bill bill) {
        if (bill != null && context != null) {
            double total = bill.Header.Total;
            double discount = bill.Header.TotalDisc;
            double itemsDisc = bill.Header.TotalItemDisc;
            double extra = bill.Header.TotalExtra;
            double taxes = bill.Header.Vat;

            taxes += GetSalesTaxes(context, bill.getBillType(context), total, discount + itemsDisc, extra);
            return total - discount - itemsDisc + extra + taxes - GetBillAround(context);
        }
        return 0;
    }


    /**
     * Sums price times quantity in the selling unit; quantities are kept in the first unit and
     * divided by the unit factor. For example 24 pieces with Unit2Fact 12 at price 30 give 2 * 30
     * = 60. Under TTC the item VAT is taken out either by subtracting the stored Vat, when
     * IncludeTTCDiffOnSales is set, or by dividing by 1 + ratio, so 115 at 15% becomes 100.
     */
    public double GetVisibleTotal(Context context) {
        BillType billType = getBillType(context);
        double total = 0;
        try {
            for (int i = 0; i < Items.size(); i++) {
                BillItem bi = Items.get(i);
                double itemTotal;
                switch (bi.Unity) {
                    case 2: {
                        double d = bi.ItemProduct.Unit2Fact;
                        // A factor of 0 is treated as 1 so a unit without a factor does not divide
                        // by zero.
                        if (d == 0) d = 1;
                        itemTotal = (bi.getQtyByFirstUnite() / d) * bi.Price;
                        break;
                    }
                    case 3: {
                        double d = bi.ItemProduct.Unit3Fact;
                        if (d == 0) d = 1;
                        itemTotal = (bi.getQtyByFirstUnite() / d) * bi.Price;
                        break;
                    }
                    default:
                        itemTotal = bi.getQtyByFirstUnite() * bi.Price;
                }
                // Under TTC the item price includes VAT.
                if (billType != null && billType.VatSystem == VATSystem.TTC.getValue()) {
                    boolean includeVatDifferenceInBalance = billType.IncludeTTCDiffOnSales;
                    if (includeVatDifferenceInBalance) {
                        itemTotal -= bi.Vat;
                    } else {
                        double vatRatio = 1 + (bi.VatRatio / 100);
                        itemTotal /= vatRatio;
                    }
                }
                total += itemTotal;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            // Any failure makes the whole total 0, not a partial sum.
            return 0;
        }
        return total;
    }

    /**
     * Same per-line sum as GetVisibleTotal, but under TTC it always divides by 1 + VatRatio, so
     * the two can differ when IncludeTTCDiffOnSales is set. This version feeds discount
     * calculation and saving; GetVisibleTotal feeds the net.
     */
    public double GetTotal(Context context) {
        BillType billType = getBillType(context);
        double total = 0;
        try {
            for (int i = 0; i < Items.size(); i++) {
                BillItem bi = Items.get(i);
                double itemTotal;
                switch (bi.Unity) {
                    case 2: {
                        double d = bi.ItemProduct.Unit2Fact;
                        if (d == 0) d = 1;
                        itemTotal = (bi.getQtyByFirstUnite() / d) * bi.Price;
                        break;
                    }
                    case 3: {
                        double d = bi.ItemProduct.Unit3Fact;
                        if (d == 0) d = 1;
                        itemTotal = (bi.getQtyByFirstUnite() / d) * bi.Price;
                        break;
                    }
                    default:
                        itemTotal = bi.getQtyByFirstUnite() * bi.Price;
                }
                // Under TTC the item price includes VAT.
                if (billType != null && billType.VatSystem == VATSystem.TTC.getValue()) {
                    double vatRatio = 1 + (bi.VatRatio / 100);
                    itemTotal /= vatRatio;
                }
                total += itemTotal;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
        return total;
    }

    /**
     * Sums the active value of each customer discount, using GetDiValue to pick standard or
     * custom, from the values CalcDiscounts last stored. Without loaded customer discounts or
     * without items it returns 0.
     */
    public double GetTotalDisc() {
        try {
            double total = 0;
            if (GlobalClass.CustomerDiscount == null || Items.size() <= 0)
                return 0;
            for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
                // Item-level MAT discounts are skipped because their amount already sits in each
                // line's Discount and is counted by GetTotalItemDisc; adding it here would count
                // it twice.
                if (GlobalClass.CustomerDiscount[i].CalcType == 2 && GlobalClass.CustomerDiscount[i].DiscForItems)
                    continue;
                // Rounding discounts are left to GetBillAround, which subtracts them separately in
                // GetNet.
                if (GlobalClass.CustomerDiscount[i].CalcType == 5)
                    continue;
                total += GetDiValue(GlobalClass.CustomerDiscount[i]);
            }
            return total;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
    }

    /**
     * Sums the Discount stored on each line, including the shares that GetMatsDiscount writes for
     * item-level MAT discounts.
     */
    public double GetTotalItemDisc() {
        try {
            double total = 0;
            for (int i = 0; i < Items.size(); i++) {
                total += Items.get(i).Discount;
            }
            return total;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
    }

    /**
     * Same sum of line extras as GetTotalExtra; it is passed as its own argument to the item
     * calculations.
     */
    private double GetTotalItemExtra() {
        try {
            double total = 0;
            for (int i = 0; i < Items.size(); i++) {
                total += Items.get(i).Extra;
            }
            return total;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
    }

    /**
     * Sum of line Extra values; an exception makes it 0.
     */
    public double GetTotalExtra() {
        try {
            double total = 0;
            for (int i = 0; i < Items.size(); i++) {
                total += Items.get(i).Extra;
            }
            return total;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
    }

    /**
     * Rebuilds the net before rounding and, only when that net is not a multiple of 5, returns the
     * sum of the stored rounding discounts (CalcType 5). For example a net of 1077 leaves 2 and
     * the stored rounding is returned, while 1075 returns 0. A negative net gives a negative Java
     * remainder, which also returns 0.
     */
    public double GetBillAround(Context context) {
        double total = GetVisibleTotal(context);
        double discount = GetTotalDisc();
        double itemsDisc = GetTotalItemDisc();
        double extra = GetTotalExtra();
        double taxes = GetTotalItemsVAT();
        taxes += GetSalesTaxes(context, getBillType(context), total, discount + itemsDisc, extra);
        double netWithOutAroundDiscount = total - discount - itemsDisc + extra + taxes;
        double aroundValue = netWithOutAroundDiscount % 5;
        double aroundDiscount = 0;
        if (aroundValue > 0) {
            try {
                if (GlobalClass.CustomerDiscount == null) {
                    return aroundDiscount;
                }
                for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
                    if (GlobalClass.CustomerDiscount[i].CalcType == 5) {
                        aroundDiscount += GetDiValue(GlobalClass.CustomerDiscount[i]);
                    }
                }
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return 0;
            }
        }
        return aroundDiscount;
    }

    /**
     * Sum of the VAT amounts held on the lines; they are as current as the last CalculateVAT run.
     */
    public double GetTotalItemsVAT() {
        try {
            double total = 0;
            for (int i = 0; i < Items.size(); i++) {
                total += Items.get(i).Vat;
            }
            return total;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return 0;
        }
    }

    /**
     * Remaining debt, only for Debt bills; other pay types give 0. A first payment takes priority,
     * so net 500 with FirstPay 200 leaves 300. Otherwise the entry adjusts the net by its credit
     * or debit, in a direction set by bIsInput. Type is read directly, so it must be loaded before
     * an entry branch is reached.
     */
    public double GetRemaining(Context context) {
        if (Header.PayType == BillHeader.PayTypes.Debt) {
            if (Header.FirstPay > 0) {
                return GetNet(context) - Header.FirstPay;
            } else if (Entry_2 != null && Entry_2.Credit > 0) {
                if (Type.bIsInput)
                    return GetNet(context) + Entry_2.Credit;
                else
                    return GetNet(context) - Entry_2.Credit;
            } else if (Entry_2 != null && Entry_2.Debit > 0) {
                if (Type.bIsInput)
                    return GetNet(context) - Entry_2.Debit;
                else
                    return GetNet(context) + Entry_2.Debit;
            } else
                return GetNet(context);
        } else {
            return 0;
        }
    }

    /**
     * Remaining amount from the saved header figures, with no pay-type check: FirstPay is
     * subtracted when positive, and a null bill or context gives 0.
     */
    public double GetRemaining_forDelete(Context context, Bill bill) {
        if (bill != null && context != null) {
            if (bill.Header.FirstPay > 0) {
                return GetNet_forDelete(context, bill) - bill.Header.FirstPay;
            } else {
                return GetNet_forDelete(context, bill);
            }
        } else {
            return 0;
        }
    }

    /**
     * Orders by whole days between header dates; TimeUnit.convert truncates toward zero, so dates
     * 36 hours apart give 1 and dates less than a day apart compare as equal. Passing something
     * other than a Bill throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        long a = this.Header.Date.getTime() - ((Bill) o).Header.Date.getTime();
        return (int) TimeUnit.DAYS.convert(a, TimeUnit.MILLISECONDS);
    }


    /**
     * Renders the invoice and sends it as one copy named after the bill number; when rendering
     * returns null, for example after running out of memory, nothing is printed.
     */
    public void Print(Context context) {
        Printing printing = new Printing();
        Bitmap bitmap = ExportToBitmap(context);
        if (bitmap == null) return;
        printing.PrintBitmap(context, GlobalClass.printerModel, bitmap, "Invoice#" + Header.Number,
                1, new Handler());
    }

    /**
     * Works out every customer discount for the bill, in a fixed order. First come the MAT
     * discounts (CalcType 2). Next is the bill-value discount (CalcType 4), computed on its own
     * template's total (the whole bill for the all-zero template) minus the MAT value. Then comes
     * rounding (CalcType 5), based on the sum of both. Item VAT is refreshed last with the
     * rounding value. Each step reads the previous step's results, so the order must stay. Only
     * the bill-value sum is returned. Only the null check reads GlobalClass.CurrentBill.Items;
     * everything else works on this instance.
     */
    public double CalcDiscounts(Context context){
        // The whole-bill total is taken once, before any discount runs, so later changes to line
        // discounts do not move it.
        double  WholeBillTotal = GetTotal(context);
        double  WholeBill = 0;
        double BillVal =0,MATVal;

        // Only this null check reads the current global bill; the calculations below use this
        // instance's Items.
        ArrayList<BillItem> items=GlobalClass.CurrentBill.Items;
        if(items == null){
            return 0;
        }

        try{
            String templGuid = "";
            // Holds, per customer discount, the total its bill-value discount is measured on, in
            // the same index order as GlobalClass.CustomerDiscount.
            double[] WholeBills = new double[GlobalClass.CustomerDiscount.length];
            // picks for each discount the total that its bill value discount is based on
            for(int i =0;i<GlobalClass.CustomerDiscount.length;i++){
                String TemplateGuid = GlobalClass.CustomerDiscount[i].MatTemplateGuid;
                // The template total is cached by the last Guid seen, so a run of discounts with
                // the same template reuses it; for templates A, A, then whole-bill, then A again,
                // A is computed twice.
                if(TemplateGuid.equals("00000000-0000-0000-0000-000000000000")){
                    templGuid = TemplateGuid;
                    WholeBill= WholeBillTotal;
                }else if(!TemplateGuid.equals(templGuid)){
                    double templateTotal = GetTotalItemsForTemplate(context, TemplateGuid);
                    templGuid = TemplateGuid;
                    WholeBill = templateTotal;
                }
                WholeBills[i] = WholeBill;
            }

            // Fills the MAT values first and writes item-level shares onto the lines, because the
            // bill-value step subtracts MATVal and the rounding step needs both.
            GlobalClass.CustomerDiscount = CalculateMAT(context, GlobalClass.CustomerDiscount);
            BillVal = 0;
            MATVal = GetMATDiscountValue(GlobalClass.CustomerDiscount);
            GlobalClass.CustomerDiscount = CalculateTotalBillValue(context, GlobalClass.CustomerDiscount, MATVal, WholeBills);
            BillVal = GetTotalBillValue(GlobalClass.CustomerDiscount);

            BillType billType = getBillType(context);
            // Rounding works on BillVal + MATVal and may recompute line VAT, so it must follow
            // both earlier steps.
            GlobalClass.CustomerDiscount = CalculateAroundBill(context, GlobalClass.CustomerDiscount, MATVal, BillVal, billType);
            double AroundVal = GetAroundBillValue(GlobalClass.CustomerDiscount);
            // this function sets the TotalDiscountExtraPercent
            UpdateTotalDiscountExtraPercent(context);
            // Line VAT is refreshed only for VAT or TTC bill types that tax after discount or
            // after extra, since only then does the tax base depend on the discounts just
            // computed; AroundVal is passed so each line can take its rounding share.
            if(billType != null &&( billType.VatSystem == VATSystem.VAT.getValue() || billType.VatSystem == VATSystem.TTC.getValue())) {
                if ( !billType.CalcTaxBeforeDiscount || !billType.CalcTaxBeforeExtra) {
                    for (int i = 0; i < Items.size(); i++) {
                        Items.get(i).CalculateVAT(billType,GetTotal(context),GetTotalDisc(),GetTotalItemDisc(),GetTotalExtra(),GetTotalItemExtra(),AroundVal);
                        Items.get(i).CalculateVATRatio(billType,GetTotal(context),GetTotalDisc(),GetTotalItemDisc(),GetTotalExtra(),GetTotalItemExtra());
                    }
                }
            }

        }catch (Exception ex){

            // A failure returns whatever BillVal held, which is 0 when it happens before the
            // bill-value sum.
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return BillVal;
    }

    /**
     * For each MAT discount (CalcType 2) it finds the linked bill discount row, the last match
     * winning, and computes the value. An item-level discount stores 0, since its amount now lives
     * on the lines; otherwise the full value goes into the custom or the standard slot, as
     * CustomerChanged decides. The same array is modified and returned.
     */
    public Discounts[] CalculateMAT(Context context,Discounts[] CustomerDiscount) {
        for (int i = 0; i < CustomerDiscount.length; i++) {
            if (CustomerDiscount[i].CalcType == 2) {
                BillDiscount billDiscount = null;
                for (BillDiscount b:Discounts) {
                    if(CustomerDiscount[i].Guid.equals(b.DiscountGuid)){
                        billDiscount = b;
                    }
                }
                double MATDiscountValue = GetMatsDiscount(context,CustomerDiscount[i],billDiscount);
                if (CustomerDiscount[i].DiscForItems) {
                    if(billDiscount != null && billDiscount.CustomerChanged){
                        CustomerDiscount[i].CalcedCustomValue = 0;
                    }else{
                        CustomerDiscount[i].CalcedValue = 0;
                    }
                } else {
                    if(billDiscount != null && billDiscount.CustomerChanged){
                        CustomerDiscount[i].CalcedCustomValue = MATDiscountValue;
                    }else{
                        CustomerDiscount[i].CalcedValue = MATDiscountValue;
                    }
                }
            }
        }
        return CustomerDiscount;
    }

    /**
     * Computes each bill-value discount (CalcType 4) twice, once from the standard figures and
     * once from the custom figures. Both use the discount's own entry of WholeBill minus the MAT
     * value. For example, 1000 - 100 = 900 at 5% plus a fixed 10 gives 55.
     */
    public Discounts[] CalculateTotalBillValue(Context context,Discounts[] Detail, double MATVal, double[] WholeBill) {

        for (int i = 0; i < Detail.length; i++) {
            if (Detail[i].CalcType == 4) {

                // Both the standard and the custom figure are always stored, so GetDiValue can
                // switch between them without recomputing.
                Detail[i].CalcedValue = GetBillDiscount(Detail[i], WholeBill[i] - MATVal,0);
                Detail[i].CalcedCustomValue = GetBillDiscount(Detail[i], WholeBill[i] - MATVal,1);
            }
        }
        return Detail;
    }

    /**
     * Computes the rounding for each rounding discount (CalcType 5) from BillVal + MATVal and
     * stores it in both slots, so it does not depend on CustomerChanged. It also copies the value
     * into matching bill discount rows, so a saved row carries the rounding actually applied.
     */
    public Discounts[] CalculateAroundBill(Context context,Discounts[] Detail, double MATVal, double BillVal, BillType billType) {
        for (int i = 0; i < Detail.length; i++) {
            if (Detail[i].CalcType == 5) {
                double Around = CalcAroundDiscount(context, BillVal + MATVal, Detail[i].AroundType, billType);
                Detail[i].CalcedValue = Around;
                Detail[i].CalcedCustomValue = Around;
                for(int j=0;j<Discounts.size();j++){
                    if(Discounts.get(j).DiscountGuid.equals(Detail[i].Guid)){
                        Discounts.get(j).Value = Around;
                    }
                }
            }
        }
        return Detail;
    }

    /**
     * Sums MAT discount values, taking the custom slot when the linked row has CustomerChanged
     * set. It uses the same last-match lookup as CalculateMAT, so item-level MAT discounts read
     * the slot that was set to 0 and add nothing.
     */
    public double GetMATDiscountValue(Discounts[] CustomerDiscount) {
        double result = 0 ;
        for (Discounts dis:CustomerDiscount) {
            if(dis.CalcType == 2){
                BillDiscount billDiscount = null;
                for (BillDiscount b:Discounts) {
                    if(dis.Guid.equals(b.DiscountGuid)){
                        billDiscount = b;
                    }
                }
                if(billDiscount != null && billDiscount.CustomerChanged){
                    result += dis.CalcedCustomValue;
                }else{
                    result += dis.CalcedValue;
                }
            }
        }
        return result;
    }

    /**
     * Sums the bill-value discounts through GetDiValue, which chooses standard or custom per
     * discount.
     */
    public double GetTotalBillValue(Discounts[] CustomerDiscount) {
        double totalBillValue = 0;
        for (Discounts dis:CustomerDiscount) {
            if(dis.CalcType == 4){
                totalBillValue += GetDiValue(dis);
            }
        }
        return totalBillValue;
    }

    /**
     * Returns the stored value of the last rounding discount in array order rather than a sum, and
     * 0 when there is none.
     */
    public double GetAroundBillValue(Discounts[] CustomerDiscount) {
        double result = 0;
        for (Discounts dis:CustomerDiscount) {
            if(dis.CalcType == 5){
                result = dis.CalcedValue;
            }
        }
        return result;
    }


    /**
     * The custom value applies only when a bill discount row for this Guid exists and is marked
     * CustomerChanged.
     */
    public double GetDiValue(Discounts _dis) {
        if (GetResultIsChange(_dis.Guid)) {
            return _dis.CalcedCustomValue;
        } else
            return _dis.CalcedValue;
    }

    /**
     * Looks at the first row with a matching DiscountGuid; without such a row the standard value
     * applies.
     */
    private boolean GetResultIsChange(String DiscountGuid) {
        for(BillDiscount b:Discounts){
            if(b.DiscountGuid.equals(DiscountGuid)){
                return b.CustomerChanged;
            }
        }
        return false;
    }

    /**
     * Percent of value plus a fixed amount, applied only when the bill has lines and value lies
     * within CondValue..CondValueTo inclusive. For example 900 within 500..1000 at 5% plus 10
     * gives 55, while 1001 gives 0. Type 0 uses the standard figures and also records
     * CalcedPercent; any other type uses the custom figures.
     */
    private double GetBillDiscount(Discounts disRow, double value, int type) {
        double discount=0;
        if (type == 0) {//CalculateTotalBillDiscount
            if (Items.size() > 0 && value >= disRow.CondValue && value <= disRow.CondValueTo) {
                disRow.CalcedPercent = disRow.Percent;
                discount += value * disRow.Percent / 100 + disRow.Value;
            }
        } else {//CalculateTotalBillDiscountCustom
            if (Items.size() > 0 && value >= disRow.CondValue && value <= disRow.CondValueTo) {
                discount+=value * disRow.CustomPercent / 100 + disRow.CustomValue;
            }
        }
        return discount;
    }

    /**
     * Sums the gross value of lines whose material belongs to the given template; this costs one
     * product lookup per line.
     */
    private double GetTotalItemsForTemplate(Context context,String TemplateGuid) {
        double total = 0;
        for (int i = 0; i < Items.size(); i++) {
            String templGuid = Product.GetMatTemplateGuid(context,Items.get(i).ItemProduct.MaterialGuid);
            if (templGuid.equals(TemplateGuid)) {
                total += GetTotalWithoutDiscounts(Items.get(i));
            }
        }
        return total;
    }

    /**
     * Gross line value in the selling unit, price times quantity divided by the unit factor.
     * Unlike GetTotal it applies no TTC adjustment and no fallback for a zero factor.
     */
    private double GetTotalWithoutDiscounts(BillItem billItem) {
        double total = 0;
        switch (billItem.Unity) {
            case 2:
                total += (billItem.getQtyByFirstUnite() / billItem.ItemProduct.Unit2Fact) * billItem.Price;
                break;
            case 3:
                total += (billItem.getQtyByFirstUnite() / billItem.ItemProduct.Unit3Fact) * billItem.Price;
                break;
            default:
                total += billItem.getQtyByFirstUnite() * billItem.Price;
        }

        return total;
    }

    /**
     * Returns the rounding amount: a positive value keeps the remainder to 5 as a discount, and a
     * negative value rounds up. Schema 1 always keeps the remainder and schema 2 always rounds up.
     * Any other schema keeps it only while it stays below 2.5; on VAT or TTC bills the customer's
     * AroundBalance is added to it before that check. When the remainder is kept under such a
     * schema, AroundDiscountBalance records it.
     */
    private double CalcAroundDiscount(Context context, double total, int roundSchemaType, BillType billType) {
        double AroundVal = 0;

        // With VAT or TTC the VAT changes affect the total,
        // so the around value is calculated again.
        if(billType != null && (billType.VatSystem == VATSystem.VAT.getValue() || billType.VatSystem == VATSystem.TTC.getValue()) && (!billType.CalcTaxBeforeDiscount || !billType.CalcTaxBeforeExtra)) {
            // Line VAT is recomputed with a rounding of 0 first, so the net below does not yet
            // include any rounding.
            for (int i = 0; i < Items.size(); i++) {
                Items.get(i).CalculateVAT(billType, GetTotal(context), GetTotalDisc(), GetTotalItemDisc(), GetTotalExtra(), GetTotalItemExtra(),0);
                Items.get(i).CalculateVATRatio(billType, GetTotal(context), GetTotalDisc(), GetTotalItemDisc(), GetTotalExtra(), GetTotalItemExtra());
            }
            // Adding GetBillAround back cancels the rounding that GetNet subtracts, leaving the
            // net before rounding; the total passed in is replaced in this branch.
            total = GetNet(context ) + GetBillAround(context);
            // For a net of 1077 the remainder is 2 and the round-up amount is 3: schema 1 gives 2,
            // schema 2 gives -3, and another schema gives 2 when AroundBalance is 0 but -3 when it
            // is 1, since 1 + 2 reaches 2.5.
            AroundVal =  total % 5;
            double resultMade;
            resultMade = 5- AroundVal;
            if ( AroundVal > 0 && roundSchemaType != 1) {
                if (roundSchemaType == 2) {
                    AroundVal = -1 * resultMade ;
                } else if ((GlobalClass.CurrentCustomer.AroundBalance + AroundVal) < 2.5) {
                    AroundDiscountBalance = AroundVal;//to calcuate the balance after Auto or save>>
                } else {
                    AroundVal = -1 * resultMade ;
                }
            }
            // only the share of the total without VAT
            if (total != 0)
                AroundVal = (AroundVal * (total - GetTotalItemsVAT())) /total;

        }else {
            // Without VAT rounding the base is the gross total minus the discounts passed in and
            // the line discounts; for example 1000 - 50 - 23 = 927 leaves 2, which is kept, while
            // a remainder of 3 becomes -2 because it is not below 2.5.
            total = (GetTotal(context) - total - GetTotalItemDisc() );
            AroundVal =  total % 5;
            double resultMade;
            resultMade = 5- AroundVal;
            if ( AroundVal > 0 && roundSchemaType != 1) {
                if (roundSchemaType == 2) {
                    AroundVal = -1 * resultMade ;
                } else if (AroundVal < 2.5) {
                    AroundDiscountBalance = AroundVal;//to calcuate the balance after Auto or save>>
                } else {
                    AroundVal = -1 * resultMade ;
                }
            }
        }

        return AroundVal;
    }


    /**
     * Counts the first-unit quantity and gross value of lines whose material is listed in the
     * discount's details, taking details from the discount's template or from any template when
     * the discount's template Guid is the all-zero constant. When the count lies within
     * CondValue..CondValueTo it returns value * percent / 100 + count * fixed value. For example
     * counts 6 + 4 = 10 within 10..20, with a value of 500, 2% and 1 per unit, give 10 + 10 = 20.
     */
    private double GetMatsDiscount(Context context,Discounts discount, BillDiscount billDiscount) {
        double matsValue = 0;
        double totalItemValue = 0;

        ArrayList<DiscountDetails> details = DiscountDetails.GetMatListOfDisc(context,discount.Guid);
        if (details.size() > 0) {

            double matCounts = 0;
            // A material listed in several matching detail rows is counted once per row.
            for (int i = 0; i < details.size(); i++) {
                if (details.get(i).MatTemplateGuid.equals(discount.MatTemplateGuid) || discount.MatTemplateGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    for (int j = 0; j < Items.size(); j++) {
                        if (details.get(i).MatGUID.equals(Items.get(j).ItemProduct.MaterialGuid)) {
                            matCounts += Items.get(j).getQtyByFirstUnite();
                            totalItemValue += GetTotalWithoutDiscounts(Items.get(j));
                        }
                    }
                }
            }
            // The condition tests the quantity, not the value, and a count of 0 never qualifies,
            // even when the range starts at 0.
            if (matCounts != 0 && matCounts >= discount.CondValue && matCounts <= discount.CondValueTo) {
                if (discount.DiscForItems) {
                    for (int x = 0; x < details.size(); x++) {
                        if (details.get(x).MatTemplateGuid.equals(discount.MatTemplateGuid) || discount.MatTemplateGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            for (int q = 0; q < Items.size(); q++) {
                                if (details.get(x).MatGUID.equals(Items.get(q).ItemProduct.MaterialGuid)) {
                                    double v = GetTotalWithoutDiscounts(Items.get(q));
                                    // The line's Discount is replaced, not added to, using the
                                    // standard percent and value even when the customer changed
                                    // the figures.
                                    Items.get(q).Discount = (v * discount.Percent / 100) + (Items.get(q).getQtyByFirstUnite() * discount.Value);
                                }
                            }
                        }
                    }
                    // The header's item-discount total is rebuilt from every line, not only from
                    // the lines just changed.
                    Header.TotalItemDisc = 0;
                    for(int k=0;k<Items.size();k++){
                        Header.TotalItemDisc += Items.get(k).Discount;
                    }
                }
                double dValue = 0;
                double dPercent = 0;
                if (billDiscount != null && billDiscount.CustomerChanged) {
                    dValue = discount.CustomValue;
                    dPercent = discount.CustomPercent;
                } else {
                    dValue = discount.Value;
                    dPercent = discount.Percent;
                }
                // The returned amount uses custom or standard figures as CustomerChanged decides,
                // while the line shares above always use the standard ones.
                matsValue += (totalItemValue * dPercent / 100) + (matCounts * dValue);

            }
        }
        return matsValue;
    }

    /**
     * Gives every line the same bill-level totals so each can store its share of discounts and
     * extras; the totals are recomputed for each line.
     */
    private void UpdateTotalDiscountExtraPercent(Context context) {
        for (int i = 0; i < Items.size(); i++) {
            Items.get(i).CalculateTotalDiscountExtraPercent(GetTotal(context), GetTotalDisc(), GetTotalItemDisc(), GetTotalExtra(), GetTotalItemExtra());
        }
    }

    /**
     * Returns the saved logo only when the "logo" entry in the default preferences is not empty;
     * the image itself is decoded from base64 under "logo_bitmap" in
     * GlobalClass.SharedPreferences. It returns null when no logo is set or decoding fails.
     */
    private Bitmap GetBitmapLogo(Context context) {
        Bitmap bitmap = null;
        try {
            String endValue = PreferenceManager.getDefaultSharedPreferences(context).getString("logo", "");
            if (endValue.length() > 0) {
                bitmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            Toast.makeText(context, "Failure in Add LogoToInvoice Fn", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    /**
     * Decodes the stored signature bytes and scales the image to the page width minus 50; it
     * returns null when there is no signature or decoding fails.
     */
    private Bitmap GetBitmapSignature() {
        Bitmap bitmap = null;
        try {
            if ( Header != null && Header.Signature != null && Header.Signature.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(Header.Signature, 0, Header.Signature.length);
                bitmap = Printing.resizeImage2(bitmap, Printing.A4Paper.get_pageWidth() - 50);
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return bitmap;
    }

    /**
     * Draws layout 1 onto a bitmap of the guessed height, moving a PageSize cursor down section by
     * section: company name, tax number, bill type, header fields, column titles, rows, totals
     * footer, custom footer and watermark. When the content ends below the guess it redraws
     * everything at the measured height. Otherwise it crops to the used height and stacks the logo
     * above and the signature below.
     */
    private Bitmap ExportToBitmap1(Context context, int pageHeight) {
        Bitmap bitmap = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), pageHeight, Bitmap.Config.ARGB_8888);
        Bitmap logo = GetBitmapLogo(context);
        Bitmap signature = GetBitmapSignature();
        String language = Locale.getDefault().getLanguage();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Besides loading the font, this call fills the canvas with white, so it must run before
        // anything is drawn.
        Typeface tfNormal = IniliazeFontInvoice(context, canvas);
        Typeface tfBold = Typeface.create(tfNormal, Typeface.NORMAL);
        PageSize pageSize = new PageSize(0, 0);
        try {
            paint.setTypeface(tfBold);
            AddCustomCompanyName(context, paint, pageSize, canvas);
            AddEmptyLineToInvoice(paint, canvas, pageSize);
            AddEmptyLineToInvoice(paint, canvas, pageSize);
            Add_Tax_NumberFromSetting(context, pageSize, paint, canvas);
            AddEmptyLineToInvoice(paint, canvas, pageSize);
            // The type is fetched again here instead of using the cached Type.
            BillType billType = BillType.Get(context, Header.TypeGuid);
            AddInvoiceType(context, pageSize, paint, canvas, billType);
            SetAlign(language, paint, pageSize);
            Add_Header_InfoBill_1(context, paint, pageSize, canvas, language);
            AddLineToInvoice(paint, canvas, pageSize);
            // Spare width and name length both depend only on which columns are shown, so the
            // title row and body rows share the same layout.
            int spaceSize = GetFreeSpaceBill_model_1();
            int nameLength = GetLengthBill_model_1();
            Typeface.create(tfNormal, Typeface.BOLD);
            DrawHeaderMaterialInvoice(context, spaceSize, paint, canvas, pageSize, language);
            AddLineToInvoice(paint, canvas, pageSize);
            DrawBodyMaterialInvoice(context, spaceSize, paint, canvas, pageSize, nameLength, language);
            AddInvoiceFooter(context, paint, canvas, pageSize, language);
            Typeface.create(tfNormal, Typeface.NORMAL);
            AddCustumerFooter(context, paint, canvas, pageSize);
            AddWaterMark(context, paint, canvas, pageSize);
            // Adds a bottom margin equal to one printed-price column width before the height is
            // checked.
            pageSize.height += Printing.A4Paper.get_en_printedPriceFieldStart();
            if (pageSize.height > pageHeight) {
                // The second pass starts with a height at least as large as the measured one, so
                // the redraw is not cropped short.
                return ExportToBitmap1(context, pageSize.height);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pageSize.height);
            if (logo != null) {
                bitmap = GlobalClass.mergeBitmaps(logo, bitmap);
            }
            if (signature != null) {
                bitmap = GlobalClass.mergeBitmaps(bitmap, signature);
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            // After a failure the image is cut just below the last drawn position plus one large
            // line, so whatever was drawn is still returned.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pageSize.height + Printing.A4Paper.get_textSizeLarge());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Centres the watermark string one small line below the cursor, in very small type.
     */
    private void AddWaterMark(Context context, Paint paint, Canvas canvas, PageSize pageSize) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Printing.A4Paper.get_textSizeVerySmall());
        pageSize.height += Printing.A4Paper.get_textSizeSmall();
        canvas.drawText(context.getResources().getString(R.string.watermark), Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint);
    }

    /**
     * Draws the totals block in layout 1. Total, discounts and rounding come from the saved
     * header, while extra and VAT are summed from the lines. Balances are divided by the currency
     * rate and shown with the currency name; the other amounts are shown as stored. Each row is
     * printed only when its footer flag is set.
     */
    private void AddInvoiceFooter(Context context, Paint paint, Canvas canvas, PageSize pageSize, String language) {
        if (language.equals("ar")) {
            pageSize.width = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
        } else {
            pageSize.width = Printing.A4Paper.get_horizontalPadding();
        }
        paint.setTextSize(Printing.A4Paper.get_textSizeMidume());

        double total = Header.Total;
        double discount = Header.TotalDisc;
        double itemsDisc = Header.TotalItemDisc;
        double aroundDisc = Header.AroundDisc;
        double extra = GetTotalExtra();
        double vat = GetTotalItemsVAT();
        double allDiscounts = discount + itemsDisc;
        // Sales taxes use the cached Type, so an unloaded type adds no sales tax here.
        double salesTaxes = GetSalesTaxes(context, Type, total, allDiscounts, extra);
        double totalTax = extra + vat + salesTaxes;
        // For example total 1000, discounts 70, extra 10, VAT 140, sales tax 0 and rounding 3
        // print a net of 1077.
        double net = total - discount - itemsDisc + extra + vat + salesTaxes - aroundDisc;
        Currency currency = Currency.Get(context, Header.CurrencyGUID);

        double amountPaid = 0;
        // The paid amount is signed by direction: debit minus credit for an input bill, credit
        // minus debit for an output bill.
        if (Entry_2.Credit > 0 || Entry_2.Debit > 0) {
            if (Type.bIsInput) {
                amountPaid = Entry_2.Debit - Entry_2.Credit;
            } else {
                amountPaid = Entry_2.Credit - Entry_2.Debit;
            }
        }

        if (GlobalClass.FooterShowPrevBalanceField) {
            // Formatting with Locale.ENGLISH keeps '.' as the decimal mark so parseDouble can read
            // the rounded text back before the number is converted for printing.
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.prev_balance),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Header.PreviousBalance / currency.CurrencyVal)))) + " " + currency.getName());
        }
        if (GlobalClass.FooterShowTotalField) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.total1),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", total)))));
        }
        // With positive discounts, two rows appear: the discount and the total after discounts.
        if (GlobalClass.FooterShowDiscountField && allDiscounts > 0) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.discount),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", allDiscounts)))));
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.totalafterDisc),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", total - allDiscounts)))));
        }
        if (GlobalClass.FooterShowTotalTaxField && totalTax > 0) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.totalTax),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", totalTax)))));
        }
        if (GlobalClass.FooterShowNetField) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.net),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", net)))));
        }
        if (GlobalClass.FooterShowFirstPayField) {
            // An entry with a credit or debit takes priority over the header's first payment, and
            // its type name is printed after the amount.
            if (Entry_2.Credit > 0 || Entry_2.Debit > 0) {
                String entryTypeName = EntryType.GetByTypeGuid(context, Entry_2.TypeGuid);
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.payment),
                        GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", amountPaid)))) + "   (" + entryTypeName + ")");
            } else if (Header.FirstPay > 0) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.first_payment),
                        GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Header.FirstPay)))));
            }
        }
        // Remaining is printed only for Debt bills with a positive remainder; it is computed
        // twice, once for the test and once for the text.
        if (GlobalClass.FooterShowRemainingField && GetRemaining(context) > 0 && Header.PayType == BillHeader.PayTypes.Debt) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.remain_bill),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", GetRemaining(context))))));
        }
        if (GlobalClass.FooterShowBalanceField && GlobalClass.CurrentCustomer != null) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.current_balance),
                    GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Header.CurrentBalance / currency.CurrencyVal)))) + " " + currency.getName());
        }
    }

    /**
     * Draws one row per line, or per product group when PrintGroupProduct is set. In Arabic the
     * cursor starts at the right margin and steps left; otherwise it starts at the left margin and
     * steps right. Each column advances by its own width plus a share of the spare width of the
     * hidden columns. All columns of a row are drawn on the row's first text line, and the row
     * height grows to its tallest wrapped cell.
     */
    private void DrawBodyMaterialInvoice(Context context, int spaceSize, Paint paint, Canvas canvas, PageSize pageSize, int nameLength, String language) {
        ArrayList<BillItem> items = new ArrayList<>();
        if (GlobalClass.PrintGroupProduct) {
            items = BillItemsToGroups(context, Items);
        } else {
            items.addAll(Items);
        }
        if (language.equals("ar")) {
            for (int i = 0; i < items.size(); i++) {
                BillItem bi = items.get(i);
                pageSize.height += Printing.A4Paper.get_Space_Item();
                pageSize.width = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                String itemName;
                if (GlobalClass.PrintLatinName && bi.ItemProduct.LatinName != null && !bi.ItemProduct.LatinName.equals("null")
                        && !bi.ItemProduct.LatinName.equalsIgnoreCase("")) {
                    itemName = bi.ItemProduct.getName() + " " + bi.ItemProduct.LatinName;
                } else {
                    itemName = bi.ItemProduct.getName();
                }
                String[] nameWords = itemName.split(" ");
                int lineHeight;
                // Otherwise the name wraps within the name column; lineHeight keeps the row's
                // first line so the numeric columns line up with the first word.
                if (GlobalClass.ShowItemNameH && itemName.length() > nameLength) {
                    // a long name takes its own line
                    canvas.drawText(itemName, pageSize.width, pageSize.height, paint);
                    pageSize.height += Printing.A4Paper.get_Space_Item();
                    pageSize.width = pageSize.width - Printing.A4Paper.get_en_classFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                    lineHeight = pageSize.height;
                } else {
                    lineHeight = pageSize.height;
                    pageSize.height = GlobalClass.Methodsub(nameLength, pageSize.width, pageSize.height, canvas, nameWords, paint, Printing.A4Paper.get_Space_Item());
                    pageSize.width = pageSize.width - Printing.A4Paper.get_en_classFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                String unitName = GetUnitNameForItem(bi);
                double qty = GetQtyForItem(bi);
                double qtyBonus = GetQtyForItemBonus(bi);
                String unitNameBonus = GetUnitNameForItemBonus(bi);

                // Commas are removed before parsing so grouped digits cannot break parseDouble.
                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", qty).replace(",", "")))), pageSize.width, lineHeight, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_qtyFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());

                if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    // Unit names shorter than nameLength - 4 characters are drawn as one piece;
                    // longer ones wrap, and the row grows if the wrap goes lower than the name
                    // did.
                    int unitLength = nameLength - 4;
                    if (unitName.length() < unitLength) {
                        canvas.drawText("" + unitName, pageSize.width, lineHeight, paint);
                        pageSize.width = pageSize.width - Printing.A4Paper.get_ar_unitFieldStart() - (int) (Printing.A4Paper.get_FieldPercentageInDetailWay() * spaceSize);
                    } else {
                        int unitHeight = GlobalClass.Methodsub(unitLength, pageSize.width, lineHeight, canvas, unitName.split(" "), paint, Printing.A4Paper.get_Space_Item());
                        if (unitHeight > pageSize.height) {
                            pageSize.height = unitHeight;
                        }
                        pageSize.width = pageSize.width - Printing.A4Paper.get_ar_unitFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay()) - 20;
                    }
                }
                if (GlobalClass.ShowSinglePriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Price)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_ar_priceFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                if (GlobalClass.ShowPrintedPriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.PrintPrice)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_ar_printedPriceFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                if (GlobalClass.ShowTotalFieldInPrint) {
                    // The row total is price times quantity in the selling unit, before line
                    // discount and VAT; in grouped mode the price is the group's average.
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Price * qty)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_ar_totalFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                if (GlobalClass.ShowItemDiscFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Discount)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_ar_itemDisc() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                if (GlobalClass.ShowVatValueInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Vat)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_VatFieldForDetailWay() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay()) - 30;
                }
                if (GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText("%" + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.VatRatio)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_VatFieldForDetailWay() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                // The bonus column uses the bonus quantity in its own bonus unit, followed by that
                // unit's name when units are shown.
                if (GlobalClass.ShowBonusFieldInPrint) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", qtyBonus)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width - Printing.A4Paper.get_ar_bonusFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                    if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                        int unitLength = nameLength - 4;
                        if (unitNameBonus.length() < unitLength) {
                            canvas.drawText("" + unitNameBonus, pageSize.width, lineHeight, paint);
                        } else {
                            int unitHeight = GlobalClass.Methodsub(unitLength, pageSize.width, lineHeight, canvas, unitNameBonus.split(" "), paint, Printing.A4Paper.get_Space_Item());
                            if (unitHeight > pageSize.height) {
                                pageSize.height = unitHeight;
                            }
                        }
                    }
                }
                // Each row ends with a 3-pixel rule under its lowest text.
                pageSize.height += Printing.A4Paper.get_underLine();
                paint.setStrokeWidth(3);
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), pageSize.height, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), pageSize.height, paint);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                BillItem bi = items.get(i);
                pageSize.width = Printing.A4Paper.get_horizontalPadding();
                pageSize.height += Printing.A4Paper.get_Space_Item();
                String itemName;
                if (GlobalClass.PrintLatinName && bi.ItemProduct.LatinName != null && !bi.ItemProduct.LatinName.equals("null")
                        && !bi.ItemProduct.LatinName.equalsIgnoreCase("")) {
                    itemName = bi.ItemProduct.Name + " " + bi.ItemProduct.LatinName;
                } else {
                    itemName = bi.ItemProduct.getName();
                }
                String[] nameWords = itemName.split(" ");
                int lineHeight;
                if (GlobalClass.ShowItemNameH && itemName.length() > nameLength) {
                    // a long name takes its own line
                    canvas.drawText(itemName, pageSize.width, pageSize.height, paint);
                    pageSize.height += Printing.A4Paper.get_newLineForTitle();
                    pageSize.width += Printing.A4Paper.get_en_classFieldStart() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                    lineHeight = pageSize.height;
                } else {
                    lineHeight = pageSize.height;
                    pageSize.height = GlobalClass.Methodsub(nameLength, pageSize.width, pageSize.height, canvas, nameWords, paint, Printing.A4Paper.get_Space_Item());
                    pageSize.width += Printing.A4Paper.get_en_classFieldStart() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                }
                String unitName = GetUnitNameForItem(bi);
                double qty = GetQtyForItem(bi);
                // Here the bonus is printed in first-unit terms, although the bonus unit name is
                // still taken from BonusUnity.
                double qtyBonus = bi.getBonusQtyByFirstUnite();
                String unitNameBonus = GetUnitNameForItemBonus(bi);

                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", qty)))), pageSize.width, lineHeight, paint);
                pageSize.width += Printing.A4Paper.get_en_qtyFieldStart() + (int) (spaceSize * Printing.A4Paper.get_otherFildPercentage());

                if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    int unitLength = nameLength - 4;
                    if (unitName.length() < unitLength) {
                        canvas.drawText("" + unitName, pageSize.width, lineHeight, paint);
                    } else {
                        int unitHeight = GlobalClass.Methodsub(unitLength, pageSize.width, lineHeight, canvas, unitName.split(" "), paint, Printing.A4Paper.get_Space_Item());
                        if (unitHeight > pageSize.height) {
                            pageSize.height = unitHeight;
                        }
                    }
                    pageSize.width += Printing.A4Paper.get_en_unitFieldStart() + (int) (Printing.A4Paper.get_otherFildPercentage() * spaceSize);
                }
                if (GlobalClass.ShowSinglePriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText("" + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Price)))), pageSize.width, lineHeight, paint);
                    pageSize.width += Printing.A4Paper.get_en_priceFieldStart() + (int) (Printing.A4Paper.get_otherFildPercentage() * spaceSize);
                }
                if (GlobalClass.ShowPrintedPriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.PrintPrice)))), pageSize.width, lineHeight, paint);
                    pageSize.width += Printing.A4Paper.get_en_printedPriceFieldStart() + (int) (Printing.A4Paper.get_otherFildPercentage() * spaceSize);
                }
                if (GlobalClass.ShowTotalFieldInPrint) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Price * qty)))), pageSize.width, lineHeight, paint);
                    pageSize.width += Printing.A4Paper.get_en_totalFieldStart() + (int) (Printing.A4Paper.get_otherFildPercentage() * spaceSize);
                }
                if (GlobalClass.ShowItemDiscFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Discount)))), pageSize.width, lineHeight, paint);
                    pageSize.width += Printing.A4Paper.get_ItemDiscFieldForDetailWay() + (int) (Printing.A4Paper.get_otherFildPercentage() * spaceSize);
                }
                if (GlobalClass.ShowVatValueInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.Vat)))), pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width + Printing.A4Paper.get_VatFieldForDetailWay() + (int) (Printing.A4Paper.get_FieldPercentageInDetailWay() * spaceSize) + 30;
                }
                if (GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", bi.VatRatio)))) + " %", pageSize.width, lineHeight, paint);
                    pageSize.width = pageSize.width + Printing.A4Paper.get_VatFieldForDetailWay() + (int) (Printing.A4Paper.get_FieldPercentageInDetailWay() * spaceSize);
                }
                if (GlobalClass.ShowBonusFieldInPrint) {
                    canvas.drawText("" + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", qtyBonus)))), pageSize.width, lineHeight, paint);
                    pageSize.width += Printing.A4Paper.get_en_bonusFieldStart() + (int) (spaceSize * Printing.A4Paper.get_otherFildPercentage());
                    if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                        int unitLength = nameLength - 4;
                        if (unitNameBonus.length() < unitLength) {
                            canvas.drawText("" + unitNameBonus, pageSize.width, lineHeight, paint);
                        } else {
                            int unitHeight = GlobalClass.Methodsub(unitLength, pageSize.width, lineHeight, canvas, unitNameBonus.split(" "), paint, Printing.A4Paper.get_Space_Item());
                            if (unitHeight > pageSize.height) {
                                pageSize.height = unitHeight;
                            }
                        }
                    }
                }
                pageSize.height += Printing.A4Paper.get_underLine();
                paint.setStrokeWidth(3);
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), pageSize.height, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), pageSize.height, paint);
            }
        }
    }

    /**
     * Draws the column titles in the same order and direction as the body rows, so title and value
     * positions match. The VAT titles take two lines, and the cursor is moved back up after each
     * one so the following titles stay on the first line.
     */
    private void DrawHeaderMaterialInvoice(Context context, int spaceSize, Paint paint, Canvas canvas, PageSize pageSize, String language) {
        pageSize.height += Printing.A4Paper.get_Space_Item();
        paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
        if (language.equals("ar")) {
            pageSize.width = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
            canvas.drawText(context.getResources().getString(R.string._class), pageSize.width, pageSize.height, paint);
            pageSize.width = pageSize.width - Printing.A4Paper.get_ar_classFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            canvas.drawText(context.getResources().getString(R.string.qty), pageSize.width, pageSize.height, paint);
            pageSize.width = pageSize.width - Printing.A4Paper.get_ar_qtyFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.unit), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_unitFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowSinglePriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.single_price), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_priceFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowPrintedPriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                String printedPrice = context.getString(R.string.price);
                // The printed-price title follows the distributor's PrintPrice selector: 4, 8, 16,
                // 32, 64 and 128 map to Price1Name through Price6Name, a blank name falls back to
                // a resource string, and any other value keeps the default title.
                switch (GlobalClass.Distributor_2.PrintPrice) {
                    case 4:
                        printedPrice = GlobalClass.Distributor_2.Price1Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_whole_print);
                        break;
                    case 8:
                        printedPrice = GlobalClass.Distributor_2.Price2Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_half_print);
                        break;
                    case 16:
                        printedPrice = GlobalClass.Distributor_2.Price3Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_vendor_print);
                        break;
                    case 32:
                        printedPrice = GlobalClass.Distributor_2.Price4Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_export_print);
                        break;
                    case 64:
                        printedPrice = GlobalClass.Distributor_2.Price5Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_retail_print);
                        break;
                    case 128:
                        printedPrice = GlobalClass.Distributor_2.Price6Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_end_user_print);
                        break;
                }
                canvas.drawText(printedPrice, pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_printedPriceFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowTotalFieldInPrint) {
                canvas.drawText(context.getResources().getString(R.string.total1), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_totalFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowItemDiscFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.discount), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_itemDisc() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowVatValueInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.value_tax), pageSize.width, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_textSizeSmall();
                canvas.drawText(context.getResources().getString(R.string.vat), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_VatFieldForDetailWay() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                pageSize.height -= Printing.A4Paper.get_textSizeSmall();
            }
            if (GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.ratio_print), pageSize.width, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_textSizeSmall();
                canvas.drawText(context.getResources().getString(R.string.vat), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_VatFieldForDetailWay() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                pageSize.height -= Printing.A4Paper.get_textSizeSmall();
            }
            if (GlobalClass.ShowBonusFieldInPrint) {
                canvas.drawText(context.getResources().getString(R.string.bonus), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width - Printing.A4Paper.get_ar_bonusFieldStart() - (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
                if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(context.getResources().getString(R.string.unit), pageSize.width, pageSize.height, paint);
                }
            }
        } else {
            pageSize.width = Printing.A4Paper.get_horizontalPadding();
            canvas.drawText(context.getResources().getString(R.string._class), pageSize.width, pageSize.height, paint);
            pageSize.width += Printing.A4Paper.get_class_FieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            canvas.drawText(context.getResources().getString(R.string.qty), pageSize.width, pageSize.height, paint);
            pageSize.width += Printing.A4Paper.get_qtyFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.unit), pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_unitFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowSinglePriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.single_price), pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_priceFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowPrintedPriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                String printedPrice = "PrintPrice";
                switch (GlobalClass.Distributor_2.PrintPrice) {
                    case 4:
                        printedPrice = GlobalClass.Distributor_2.Price1Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_whole_print);
                        break;
                    case 8:
                        printedPrice = GlobalClass.Distributor_2.Price2Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_half_print);
                        break;
                    case 16:
                        printedPrice = GlobalClass.Distributor_2.Price3Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_vendor_print);
                        break;
                    case 32:
                        printedPrice = GlobalClass.Distributor_2.Price4Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_export_print);
                        break;
                    case 64:
                        printedPrice = GlobalClass.Distributor_2.Price5Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_retail_print);
                        break;
                    case 128:
                        printedPrice = GlobalClass.Distributor_2.Price6Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_end_user_print);
                        break;
                }
                canvas.drawText(printedPrice, pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_printedPriceFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowTotalFieldInPrint) {
                canvas.drawText(context.getResources().getString(R.string.total1), pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_totalFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowItemDiscFieldInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.discount), pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_ItemDiscFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay());
            }
            if (GlobalClass.ShowVatValueInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.value_tax), pageSize.width, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_textSizeSmall();
                canvas.drawText(context.getResources().getString(R.string.vat), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width + Printing.A4Paper.get_VatFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay()) + 20;
                pageSize.height -= Printing.A4Paper.get_textSizeSmall();
            }
            if (GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
                canvas.drawText(context.getResources().getString(R.string.ratio_print), pageSize.width, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_textSizeSmall();
                canvas.drawText(context.getResources().getString(R.string.vat), pageSize.width, pageSize.height, paint);
                pageSize.width = pageSize.width + Printing.A4Paper.get_VatFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_FieldPercentageInDetailWay()) - 10;
                pageSize.height -= Printing.A4Paper.get_textSizeSmall();
            }
            if (GlobalClass.ShowBonusFieldInPrint) {
                canvas.drawText(context.getResources().getString(R.string.bonus), pageSize.width, pageSize.height, paint);
                pageSize.width += Printing.A4Paper.get_bonusFieldForDetailWay() + (int) (spaceSize * Printing.A4Paper.get_otherFildPercentage()) - 10;
                if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(context.getResources().getString(R.string.unit), pageSize.width, pageSize.height, paint);
                }
            }
        }
        // the VAT titles take two lines
        if (GlobalClass.ShowVatValueInPrint && !GlobalClass.PrintGroupProduct
                || GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
            pageSize.height += Printing.A4Paper.get_textSizeSmall();
        }
    }

    // Width of the hidden columns, shared among the shown ones.
    private int GetFreeSpaceBill_model_1() {
        // Sums the Arabic column widths of the hidden columns; for example with unit and bonus
        // hidden it is ar_unitFieldStart + ar_bonusFieldStart. Columns that grouped mode hides
        // count as hidden there too, and both VAT columns use the same width.
        int spaceSize = 0;
        if (!GlobalClass.ShowUnitFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_ar_unitFieldStart();
        }
        if (!GlobalClass.ShowBonusFieldInPrint) {
            spaceSize += Printing.A4Paper.get_ar_bonusFieldStart();
        }
        if (!GlobalClass.ShowSinglePriceFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_ar_priceFieldStart();
        }
        if (!GlobalClass.ShowPrintedPriceFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_ar_printedPriceFieldStart();
        }
        if (!GlobalClass.ShowTotalFieldInPrint) {
            spaceSize += Printing.A4Paper.get_ar_totalFieldStart();
        }
        if (!GlobalClass.ShowItemDiscFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_ar_itemDisc();
        }
        if (!GlobalClass.ShowVatRatioInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_VatFieldForDetailWay();
        }
        if (!GlobalClass.ShowVatValueInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize += Printing.A4Paper.get_VatFieldForDetailWay();
        }
        return spaceSize;
    }

    // Characters of an item name that fit on one line; grows with each hidden column.
    private int GetLengthBill_model_1() {
        // Starts at 5 characters for the PT_380 printer model and 8 for others, adding 1 per
        // hidden column, so it reaches at most 13 or 16.
        int nameLength;
        if (GlobalClass.printerModel.equals(Printing.PrinterModel.G_PRINTER_PT_380)) {
            nameLength = 5;
        } else {
            nameLength = 8;
        }
        if (!GlobalClass.ShowUnitFieldInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        if (!GlobalClass.ShowBonusFieldInPrint) {
            nameLength++;
        }
        if (!GlobalClass.ShowSinglePriceFieldInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        if (!GlobalClass.ShowPrintedPriceFieldInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        if (!GlobalClass.ShowTotalFieldInPrint) {
            nameLength++;
        }
        if (!GlobalClass.ShowItemDiscFieldInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        if (!GlobalClass.ShowVatRatioInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        if (!GlobalClass.ShowVatValueInPrint || GlobalClass.PrintGroupProduct) {
            nameLength++;
        }
        return nameLength;
    }

    /**
     * Writes the header lines of layout 1, each on its own line at the aligned x position.
     * Distributor name and code share one line when both are enabled. The customer's name, tax
     * number and address appear only when the customer is found, and notes are cut to 30
     * characters.
     */
    private void Add_Header_InfoBill_1(Context context, Paint paint, PageSize pageSize, Canvas canvas, String language) {
        if (GlobalClass.Distributor_2 != null) {
            if (GlobalClass.HeaderShowDistributorField && GlobalClass.HeaderShowDistributorCodeField) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.distributor),
                        GlobalClass.convertToHindi(GlobalClass.Distributor_2.Code) + " - " + GlobalClass.Distributor_2.getName());
            } else {
                if (GlobalClass.HeaderShowDistributorField) {
                    add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.distributor),
                            GlobalClass.Distributor_2.getName());
                }
                if (GlobalClass.HeaderShowDistributorCodeField) {
                    add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.distributor_Code),
                            GlobalClass.convertToHindi(GlobalClass.Distributor_2.Code));
                }
            }
        }
        if (GlobalClass.HeaderShowBillNumberField) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.billnumber),
                    GlobalClass.convertToHindi(Header.Number));
        }
        if (GlobalClass.HeaderShowPayTypeField) {
            add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.pay_type),
                    GetPayTypeOfBill(context));
        }
        if (GlobalClass.HeaderShowDateField) {
            // Western dd-MM-yyyy digits are used only for English without Indian numerals;
            // otherwise convertToHindi formats the date in mode 1.
            if (language.equals("en") && !GlobalClass.Show_Indian_Numbers) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.date),
                        GlobalClass.StaticCore.DateToString(Header.Date, "dd-MM-yyyy"));
            } else {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.date),
                        GlobalClass.convertToHindi(Header.Date, 1));
            }
        }
        Customer customer = Customer.Get(context, Header.CustomerGuid);
        if (customer != null) {
            if (GlobalClass.HeaderShowCustomerField) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.customer),
                        customer.getName());
            }
            if (GlobalClass.ShowCustomerTaxNumber && !customer.TaxNumber.equals("")) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.vat_tax),
                        customer.TaxNumber);
            }
            if (GlobalClass.HeaderShowAddressField && (!customer.Area.equals("") || !customer.Street.equals(""))) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.address),
                        customer.Area + "-" + customer.Street);
            }
        }
        if (GlobalClass.HeaderShowNoteField && Header.Notes != null && !Header.Notes.equals("")) {
            if (Header.Notes.length() > 30) {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.note),
                        Header.Notes.substring(0, 30));
            } else {
                add_header_info_details(paint, canvas, pageSize, context.getResources().getString(R.string.note),
                        Header.Notes);
            }
        }
    }

    /**
     * Maps the pay type to its printed word; pay types without a case print an empty string.
     */
    private String GetPayTypeOfBill(Context context) {
        switch (Header.PayType) {
            case Debt:
                return context.getResources().getString(R.string.debit1);
            case Cash:
                return context.getResources().getString(R.string.cash);
            case Check:
                return context.getResources().getString(R.string.cheque);
            default:
                return "";
        }
    }

    /**
     * Moves the cursor down one header line and draws "title : value" at the current x, using
     * whatever alignment was set last.
     */
    private void add_header_info_details(Paint paint, Canvas canvas, PageSize pageSize, String title, String value) {
        try {
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            pageSize.height += Printing.A4Paper.get_newLineForHeader();
            canvas.drawText(title + " : " + value, pageSize.width, pageSize.height, paint);
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Right alignment at the right margin for Arabic, left alignment at the left margin otherwise;
     * later header lines depend on both being set together.
     */
    private void SetAlign(String language, Paint paint, PageSize pageSize) {
        if (language.equals("ar")) {
            paint.setTextAlign(Paint.Align.RIGHT);
            pageSize.width = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            pageSize.width = Printing.A4Paper.get_horizontalPadding();
        }
    }

    /**
     * Centres the bill type's own name when that flag is set, otherwise a sales or returns title
     * chosen by bIsOutput; nothing is drawn when the type is missing.
     */
    private void AddInvoiceType(Context context, PageSize pageSize, Paint paint, Canvas canvas, BillType billType) {
        if (billType != null) {
            try {
                if (GlobalClass.HeaderShowBillTypeTitleField) {
                    SetTextCenter(context, Printing.A4Paper.get_textSizeMidume(), Printing.A4Paper.get_textSizeSmall(), billType.getName(), canvas, paint, pageSize);
                } else if (billType.bIsOutput) {
                    SetTextCenter(context, Printing.A4Paper.get_textSizeMidume(), Printing.A4Paper.get_textSizeSmall(), context.getResources().getString(R.string.sales), canvas, paint, pageSize);
                } else {
                    SetTextCenter(context, Printing.A4Paper.get_textSizeMidume(), Printing.A4Paper.get_textSizeSmall(), context.getResources().getString(R.string.returns), canvas, paint, pageSize);
                }
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                Toast.makeText(context, "Failure In AddInvoiceType", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first height guess is the line count times the per-line space plus a fixed header and
     * footer space, and the layout may enlarge it. Running out of memory shows a message and
     * returns null, which makes Print do nothing.
     */
    public Bitmap ExportToBitmap( Context context ) {

        int pageHeight = (Items.size() * Printing.A4Paper.get_Size_BillItemSpace()) + Printing.A4Paper.get_billHeader_Footer_Space();
        Bitmap bitmap = null;
        try {
            if(GlobalClass.ShowUsingPrintModel2){
                bitmap = ExportToBitmap2(context,pageHeight);
            }else{
                bitmap = ExportToBitmap1(context, pageHeight);
            }

        }catch (OutOfMemoryError e) {
            Toast.makeText(context, context.getString(R.string.memoryerror), Toast.LENGTH_LONG).show();
        }
        return bitmap;

    }
    /**
     * Draws layout 2 with paired bilingual labels: company lines, tax number, customer header
     * text, distributor, invoice number and date, customer details, notes, column titles, rows and
     * footers. Logo and signature are loaded on each pass. An overflow redraws at the measured
     * height and returns that result, which is already cropped and merged.
     */
    public Bitmap ExportToBitmap2(Context context,int pageHeight) {
        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Typeface tfNormal = IniliazeFontInvoice(context, canvas);

        Typeface tfBold = Typeface.create(tfNormal, Typeface.NORMAL);

        PageSize pageSize = new PageSize(0, 0);
        try {

            Bitmap logo = GetBitmapLogo(context);
            Bitmap signature = GetBitmapSignature();

            paint.setTypeface(tfBold);
            AddCustomCompanyName(context,paint,pageSize,canvas);
            AddEmptyLineToInvoice(paint,canvas,pageSize);
            AddEmptyLineToInvoice(paint, canvas,pageSize);
            Add_Tax_NumberFromSetting(context , pageSize, paint, canvas);
            AddEmptyLineToInvoice(paint, canvas,pageSize);
            Add_Customer_Header(context, paint, canvas,pageSize);
            AddEmptyLineToInvoice(paint,canvas,pageSize);
            Add_DistributorName(context, paint, canvas,pageSize);
            AddEmptyLineToInvoice(paint,canvas,pageSize);
            AddInvoNo_Date(context,Printing.A4Paper.get_textSizeMidume(),Printing.A4Paper.get_textSizeMidume(),paint,canvas,pageSize);
            AddLineToInvoice(paint,canvas,pageSize);
            AddCustomerInfo( context, Printing.A4Paper.get_textSizeMidume(), paint, canvas,pageSize);
            AddEmptyLineToInvoice(paint,canvas,pageSize);
            AddLineToInvoice(paint,canvas,pageSize);
            AddBillNote(context, Printing.A4Paper.get_textSizeMidume(), paint, canvas,pageSize);


            // Spare width is computed from the layout 2 column widths, which differ from those of
            // layout 1.
            int spaceSize2 = GetFreeSpaceBill2();

            Typeface.create(tfNormal, Typeface.BOLD);
            DrawHeaderMaterialInvoice_model_UAE(context,spaceSize2,paint,canvas,pageSize);
            AddLineToInvoice(paint,canvas,pageSize);
            DrawBodyMaterialInvoice_model_UAE(context, spaceSize2, paint, canvas,pageSize);
            AddLineToInvoice(paint,canvas,pageSize);
            Typeface.create(tfNormal, Typeface.NORMAL);
            AddInvoiceFooter_UAE(context,paint,canvas,pageSize);
            AddLineToInvoice(paint,canvas,pageSize);
            AddCustumerFooter(context, paint, canvas,pageSize);
            pageSize.height += Printing.A4Paper.get_en_printedPriceFieldStart();
            if (pageSize.height > pageHeight) {
                bitmap = ExportToBitmap2(context, pageSize.height);
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pageSize.height);
                if (logo != null) {
                    bitmap = GlobalClass.mergeBitmaps(logo, bitmap);
                }
                if (signature != null ) {
                    bitmap = GlobalClass.mergeBitmaps(bitmap, signature);
                }
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            // After a failure the image is cut one large line below the last drawn position.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pageSize.height + Printing.A4Paper.get_textSizeLarge());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Appends the decoded signature, scaled to page width minus 50, below the given bitmap and
     * moves the cursor one large line; on failure the bitmap is returned unchanged.
     */
    private Bitmap AddSignature(Context context, Bitmap bitmap, PageSize pageSize) {
        try {
            if (  Header.Signature != null && Header.Signature.length > 0) {
                Bitmap signature = BitmapFactory.decodeByteArray(Header.Signature, 0, Header.Signature.length);

                signature = Printing.resizeImage2(signature, Printing.A4Paper.get_pageWidth() - 50);

                bitmap = GlobalClass.mergeBitmaps(bitmap, signature);
                pageSize.height += Printing.A4Paper.get_textSizeLarge();
            }
        } catch (Exception ex) {
            Toast.makeText(context, "\n AddSignature \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return bitmap;
    }


    /**
     * Centres each line of the custom footer text, stored under "custon_footer" with a thanks
     * string as the default, then the current print time; this time is the moment of printing, not
     * the bill date.
     */
    private void AddCustumerFooter(Context context,Paint paint,Canvas canvas,PageSize pageSize){
        try{
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            pageSize.height += Printing.A4Paper.get_textSizeLarge();
            String customFooter = GlobalClass.SharedPreferences.getString("custon_footer", context.getResources().getString(R.string.thanks));
            String[] lines = customFooter.split("\\r?\\n");
            for (String line : lines) {
                canvas.drawText(line, Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_textSizeSmall();
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            pageSize.height += Printing.A4Paper.get_textSizeSmall();
            // The Western date format applies without Indian numerals; otherwise convertToHindi
            // formats the time in mode 2.
            if(!GlobalClass.Show_Indian_Numbers){
                canvas.drawText(GlobalClass.StaticCore.DateToString(new Date(), "dd-MM-yyyy   HH:mm"), Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint);

            }else{
                canvas.drawText(GlobalClass.convertToHindi(new Date(),2), Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint);
            }
        }catch (Exception ex){
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n AddCustumerFooter \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }
    /**
     * Draws the totals block of layout 2 with the same figures as layout 1. Here the paid amount
     * is the plain sum of entry credit and debit. The tax row appears whenever its flag is set,
     * even at zero, and the balance is printed without dividing by the currency rate.
     */
    private void AddInvoiceFooter_UAE(Context context,Paint paint,Canvas canvas,PageSize pageSize){

        try{

            double total = Header.Total;
            double discount = Header.TotalDisc;
            double itemsDisc = Header.TotalItemDisc;
            double aroundDisc = Header.AroundDisc;
            double extra = GetTotalExtra();
            double taxes = GetTotalItemsVAT();
            taxes += GetSalesTaxes(context, Type, total, discount + itemsDisc, extra);

            double net = total - discount - itemsDisc + extra + taxes - aroundDisc;

            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());

            if (GlobalClass.FooterShowTotalField) {
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.total2),context.getResources().getString(R.string.total3),total);
            }
            if (GlobalClass.FooterShowDiscountField && (discount + itemsDisc) > 0) {
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.discount2),context.getResources().getString(R.string.discount3),(discount+itemsDisc));
            }
            if (GlobalClass.FooterShowTotalTaxField) {
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.totalTax2),context.getResources().getString(R.string.totalTax3),(extra+taxes));
            }

            if (GlobalClass.FooterShowFirstPayField){
                if (Entry_2.Credit > 0 || Entry_2.Debit > 0) {
                    double amountPaid = Entry_2.Credit + Entry_2.Debit;
                    InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.payment2),context.getResources().getString(R.string.payment3),amountPaid);

                } else if (Header.FirstPay > 0 ) {
                    InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.first_payment2),context.getResources().getString(R.string.first_payment),Header.FirstPay);
                }
            }
            if (GlobalClass.FooterShowRemainingField &&GetRemaining(context) > 0 &&   Header.PayType == BillHeader.PayTypes.Debt) {
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.remaining2),context.getResources().getString(R.string.remaining3),GetRemaining(context));
            }
            if (GlobalClass.FooterShowNetField) {
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.net2),context.getResources().getString(R.string.net3),net);
            }
            if(GlobalClass.FooterShowBalanceField  &&  GlobalClass.CurrentCustomer!= null){
                InvoiceFooter(context, paint,pageSize,canvas,context.getResources().getString(R.string.balance2),context.getResources().getString(R.string.balance3),Header.CurrentBalance);

            }
        }catch (Exception ex){
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n AddInvoiceFooter \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }

    }
    /**
     * Each footer row puts the two labels at the left cursor and the amount right-aligned at the
     * mirrored position; the currency code comes from the default currency, not from the bill's
     * currency, and alignment is left as LEFT for the next row.
     */
    private void InvoiceFooter(Context context,Paint paint,PageSize pageSize,Canvas canvas,String footerArabic,String footerEnglish,double amount){
        try{
            Currency currency=Currency.GetDefaultCurrency(context);
            paint.setTextAlign(Paint.Align.LEFT);
            pageSize.height += Printing.A4Paper.get_textSizeLarge();
            canvas.drawText(footerArabic + " " + footerEnglish,pageSize.width,pageSize.height,paint );
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(currency.Code+"  "+ GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , amount))))  , Printing.A4Paper.get_pageWidth()- pageSize.width,pageSize.height,paint );
            paint.setTextAlign(Paint.Align.LEFT);

        }catch (Exception ex){
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n InvoiceFooter \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }
    /**
     * Each row puts the numeric columns on one line starting at the left margin, then the product
     * name wrapped at 45 characters below it, then the Latin name when enabled. Text size is
     * switched to medium for the names and back to small for the next row.
     */
    private void DrawBodyMaterialInvoice_model_UAE(Context context, int spaceSize2, Paint paint, Canvas canvas,PageSize pageSize) {
        try {
            ArrayList<BillItem> items = new ArrayList<>();
            if (GlobalClass.PrintGroupProduct) {
                items = BillItemsToGroups(context,Items);
            }else{
                items.addAll(Items);
            }

            for (int i = 0; i < items.size(); i++) {
                BillItem bi = items.get(i);
                pageSize.width = Printing.A4Paper.get_horizontalPadding();
                pageSize.height += Printing.A4Paper.get_Space_Item();

                String unitName = GetUnitNameForItem(bi);
                double qty = GetQtyForItem(bi);
                double qtyBonus = GetQtyForItemBonus(bi);
                String unitNameBonus = GetUnitNameForItemBonus(bi);

                canvas.drawText("" + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", qty))))  , pageSize.width,pageSize.height,paint);
                // Each column advances by its layout 2 width plus its share of the spare width.
                pageSize.width += Printing.A4Paper.get_en_qtyFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());

                if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct ) {
                    if(!unitName.equals("")){
                        canvas.drawText(""+unitName,pageSize.width,pageSize.height, paint);
                    }
                    pageSize.width += Printing.A4Paper.get_en_unitFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());

                }

                if (GlobalClass.ShowSinglePriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(""+GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.Price))))  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_en_priceFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }
                if (GlobalClass.ShowPrintedPriceFieldInPrint && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.PrintPrice))))  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_en_printedPriceFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }

                if (GlobalClass.ShowVatValueInPrint  && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.Vat))))  , pageSize.width,pageSize.height,paint);
                    // Both VAT columns advance by the layout 2 unit column width.
                    pageSize.width += Printing.A4Paper.get_en_unitFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }

                if (GlobalClass.ShowVatRatioInPrint  && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.VatRatio))))+" %"  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_en_unitFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }

                if (GlobalClass.ShowTotalFieldInPrint ) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.Price * qty))))  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_en_totalFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }

                if (GlobalClass.ShowItemDiscFieldInPrint  && !GlobalClass.PrintGroupProduct) {
                    canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatNumber + "f" , bi.Discount))))  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_ItemDiscFieldForDetailWay_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                }

                if (GlobalClass.ShowBonusFieldInPrint ) {
                    canvas.drawText(""+GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH , "%." + GlobalClass.DeciamlFormatQty + "f" , qtyBonus))))  , pageSize.width,pageSize.height,paint);
                    pageSize.width += Printing.A4Paper.get_en_bonusFieldStart_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
                    if (GlobalClass.ShowUnitFieldInPrint ) {
                        if(!GlobalClass.PrintGroupProduct){
                            canvas.drawText(""+unitNameBonus,pageSize.width,pageSize.height, paint);
                        }
                    }
                }

                if (!bi.ItemProduct.Name.equals("")) {
                    AddEmptyLineToInvoice(paint, canvas,pageSize);
                    pageSize.height += Printing.A4Paper.get_Space_Item();
                    paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
                    pageSize.height = GlobalClass.Methodsub(45, pageSize.width, pageSize.height, canvas, bi.ItemProduct.Name.split(" "), paint, Printing.A4Paper.get_newLineForHeader());
                }
                if (GlobalClass.PrintLatinName && !bi.ItemProduct.LatinName.equals("")) {
                    AddEmptyLineToInvoice(paint, canvas,pageSize);
                    paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
                    pageSize.height = GlobalClass.Methodsub(45, pageSize.width, pageSize.height, canvas, bi.ItemProduct.LatinName.split(" "), paint, Printing.A4Paper.get_newLineForHeader());
                }
                // Moves the cursor back up one header line after the name block, before the gap to
                // the next row.
                pageSize.height -= Printing.A4Paper.get_newLineForHeader();
                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());

                AddEmptyLineToInvoice(paint, canvas,pageSize);
            }
        } catch (Exception ex) {
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n DrawBodyMaterialInvoice \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * BonusUnity 2 and 3 select the second and third unit names; 1 and any other value give the
     * first unit.
     */
    private String GetUnitNameForItemBonus(BillItem bi) {
        String unitName = "";
        switch (bi.BonusUnity) {
            case 1:
                unitName = bi.ItemProduct.Unity;
                break;
            case 2:
                unitName = bi.ItemProduct.Unit2;
                break;
            case 3:
                unitName = bi.ItemProduct.Unit3;

                break;
            default:
                unitName = bi.ItemProduct.Unity;
        }
        return unitName;
    }

    /**
     * Units 2 and 3 are converted by the line itself; 1 and any other value return the first-unit
     * bonus.
     */
    private double GetQtyForItemBonus(BillItem bi) {
        double qty = 0;
        switch (bi.BonusUnity) {
            case 1:
                qty = bi.getBonusQtyByFirstUnite();
                break;
            case 2:
                qty = bi.getBonusQtyByUnite(bi.BonusUnity);
                break;
            case 3:
                qty = bi.getBonusQtyByUnite(bi.BonusUnity);
                break;
            default:
                qty = bi.getBonusQtyByFirstUnite();
        }
        return qty;
    }

    /**
     * Unity 2 and 3 select the second and third unit names; 1 and any other value give the first
     * unit.
     */
    private String GetUnitNameForItem(BillItem bi) {
        String unitName = "";
        switch (bi.Unity) {
            case 1:
                unitName = bi.ItemProduct.Unity;
                break;
            case 2:
                unitName = bi.ItemProduct.Unit2;
                break;
            case 3:
                unitName = bi.ItemProduct.Unit3;

                break;
            default:
                unitName = bi.ItemProduct.Unity;
        }
        return unitName;
    }

    /**
     * Converts the stored first-unit quantity into the selling unit, so 24 pieces at factor 12
     * give 2; there is no fallback for a zero factor.
     */
    private double GetQtyForItem(BillItem bi) {
        double qty = 0;
        switch (bi.Unity) {
            case 1:
                qty = bi.getQtyByFirstUnite();
                break;
            case 2:
                qty = bi.getQtyByFirstUnite() / bi.ItemProduct.Unit2Fact;
                break;
            case 3:
                qty = bi.getQtyByFirstUnite() / bi.ItemProduct.Unit3Fact;
                break;
            default:
                qty = bi.getQtyByFirstUnite();
        }
        return qty;
    }


    /**
     * Each column title takes two lines, since SetMaterialInvoice moves down one item space.
     * Before each following title the cursor is moved back up, so all titles share the same two
     * lines; for example a title at y with its second line at y + s brings the next title back to
     * y.
     */
    private void DrawHeaderMaterialInvoice_model_UAE(Context context, int spaceSize2, Paint paint, Canvas canvas,PageSize pageSize) {
        try {
            pageSize.width = Printing.A4Paper.get_horizontalPadding();
            pageSize.height += Printing.A4Paper.get_Space_Item();
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            paint.setTextAlign(Paint.Align.LEFT);

            SetMaterialInvoice(context,context.getResources().getString(R.string.qty_3),context.getResources().getString(R.string.qty_2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_qtyFieldForDetailWay_UAE());

            if (GlobalClass.ShowUnitFieldInPrint && !GlobalClass.PrintGroupProduct) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.unit_3),context.getResources().getString(R.string.unit_2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_unitFieldForDetailWay_UAE());
            }
            if (GlobalClass.ShowSinglePriceFieldInPrint  && !GlobalClass.PrintGroupProduct) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.single_price_3),context.getResources().getString(R.string.single_price_2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_priceFieldForDetailWay_UAE());
            }
            if (GlobalClass.ShowPrintedPriceFieldInPrint  && !GlobalClass.PrintGroupProduct) {
                String printedPrice = "PrintPrice";
                switch (GlobalClass.Distributor_2.PrintPrice) {
                    case 4:
                        printedPrice = GlobalClass.Distributor_2.Price1Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_whole_print);
                        break;
                    case 8:
                        printedPrice = GlobalClass.Distributor_2.Price2Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_half_print);
                        break;
                    case 16:
                        printedPrice = GlobalClass.Distributor_2.Price3Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_vendor_print);
                        break;
                    case 32:
                        printedPrice = GlobalClass.Distributor_2.Price4Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_export_print);
                        break;
                    case 64:
                        printedPrice = GlobalClass.Distributor_2.Price5Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_retail_print);
                        break;
                    case 128:
                        printedPrice = GlobalClass.Distributor_2.Price6Name;
                        if(printedPrice.equals(""))
                            printedPrice = context.getResources().getString(R.string.price_end_user_print);
                        break;
                }

                // The printed-price title fills only the first of the two title lines; the cursor
                // goes up and then back down so the next column starts level.
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                canvas.drawText(printedPrice, pageSize.width, pageSize.height, paint);
                pageSize.height += Printing.A4Paper.get_Space_Item();

                pageSize.width += Printing.A4Paper.get_printedPriceFieldForDetailWay_UAE() + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
            }

            if (GlobalClass.ShowVatValueInPrint  && !GlobalClass.PrintGroupProduct) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.tax_value1),context.getResources().getString(R.string.tax_value2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_en_unitFieldStart_UAE());
            }

            if (GlobalClass.ShowVatRatioInPrint && !GlobalClass.PrintGroupProduct) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.tax_value1),context.getResources().getString(R.string.tax_value3),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_en_unitFieldStart_UAE());
            }

            if (GlobalClass.ShowTotalFieldInPrint  ) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.total3),context.getResources().getString(R.string.total2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_totalFieldForDetailWay_UAE());

            }
            if (GlobalClass.ShowItemDiscFieldInPrint && !GlobalClass.PrintGroupProduct ) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.discount3),context.getResources().getString(R.string.discount2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_ItemDiscFieldForDetailWay_UAE());
            }

            if (GlobalClass.ShowBonusFieldInPrint ) {
                pageSize.height -= Printing.A4Paper.get_Space_Item();
                SetMaterialInvoice(context,context.getResources().getString(R.string.bonus3),context.getResources().getString(R.string.bonus2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_bonusFieldForDetailWay_UAE());
                if (GlobalClass.ShowUnitFieldInPrint  && !GlobalClass.PrintGroupProduct) {
                    pageSize.height -= Printing.A4Paper.get_Space_Item();
                    SetMaterialInvoice(context,context.getResources().getString(R.string.unit_3),context.getResources().getString(R.string.unit_2),pageSize,paint,canvas,spaceSize2,Printing.A4Paper.get_Space_Item());
                }
            }
        } catch (Exception ex) {
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n DrawHeaderMaterialInvoice \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Draws field1, steps down one item space, draws field2 under it and moves x right by the
     * offset plus the spare-width share; the cursor stays on the second line.
     */
    private void SetMaterialInvoice(Context context, String field1,String field2, PageSize pageSize, Paint paint, Canvas canvas, int spaceSize2,int offSet) {
        try {
            canvas.drawText(field1,pageSize.width,pageSize.height, paint);
            pageSize.height += Printing.A4Paper.get_Space_Item();

            canvas.drawText(field2,pageSize.width,pageSize.height, paint);

            pageSize.width += offSet + (int)(spaceSize2 * Printing.A4Paper.get_FieldPercentageInDetailWay_UAE());
        } catch (Exception ex) {
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n SetMaterialInvoice \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Sums the layout 2 widths of the hidden columns; a hidden unit column counts twice, and each
     * hidden VAT column adds the item-discount width.
     */
    private int GetFreeSpaceBill2() {
        int spaceSize2 = 0;
        if (!GlobalClass.ShowUnitFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_unitFieldForDetailWay_UAE()* 2;
        }
        if (!GlobalClass.ShowBonusFieldInPrint) {
            spaceSize2 += Printing.A4Paper.get_bonusFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowSinglePriceFieldInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_priceFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowPrintedPriceFieldInPrint  || GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_printedPriceFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowTotalFieldInPrint ) {
            spaceSize2 += Printing.A4Paper.get_totalFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowItemDiscFieldInPrint ||  GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_ItemDiscFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowVatRatioInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_ItemDiscFieldForDetailWay_UAE();
        }
        if (!GlobalClass.ShowVatValueInPrint || GlobalClass.PrintGroupProduct) {
            spaceSize2 += Printing.A4Paper.get_ItemDiscFieldForDetailWay_UAE();
        }
        return spaceSize2;
    }

    /**
     * For a known customer, each detail gets a line with the two labels at the edges and the value
     * centred below or between them. The name wraps at 45 characters. Phone and location print
     * whenever they are not empty, while tax number and address also need their flags. The text
     * alignment is reset to LEFT at the end.
     */
    private void AddCustomerInfo(Context context,int textSize, Paint paint, Canvas canvas,PageSize pageSize) {

        Customer customer = Customer.Get(context,Header.CustomerGuid);
        if (customer != null) {
            try {
                if (!customer.getName().isEmpty() && GlobalClass.HeaderShowCustomerField) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(textSize);
                    pageSize.height += Printing.A4Paper.get_newLineForHeader();
                    canvas.drawText(context.getResources().getString(R.string.customer2), pageSize.width, pageSize.height, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(context.getResources().getString(R.string.customer3), Printing.A4Paper.get_pageWidth() - pageSize.width, pageSize.height,paint);
                    pageSize.height += Printing.A4Paper.get_newLineForHeader();

                    paint.setTextAlign(Paint.Align.CENTER);
                    String[] name = customer.getName().split(" ");
                    pageSize.height = GlobalClass.Methodsub(45, Printing.A4Paper.get_pageWidth() / 2, pageSize.height, canvas, name, paint, Printing.A4Paper.get_newLineForHeader());
                    paint.setTextAlign(Paint.Align.LEFT);
                }
                if (!customer.TaxNumber.isEmpty() && GlobalClass.ShowCustomerTaxNumber) {
                    SetCustomerInfo(paint, textSize, pageSize, canvas, context.getResources().getString(R.string.tax_invoice2), customer.TaxNumber, context.getResources().getString(R.string.num_invoice),false);
                }
                if (!customer.getPhone().equals("")) {
                    SetCustomerInfo(paint, textSize, pageSize, canvas, context.getResources().getString(R.string.phone3), customer.getPhone(), context.getResources().getString(R.string.phone4),false);

                }
                if (!customer.getLocation().equals("") ) {
                    SetCustomerInfo(paint, textSize, pageSize, canvas, context.getResources().getString(R.string.Location), customer.getLocation(), context.getResources().getString(R.string.Location_ar),false);
                }
                if (GlobalClass.HeaderShowAddressField && !customer.getAddress().equals("")) {
                    SetCustomerInfo(paint, textSize, pageSize, canvas, context.getResources().getString(R.string.address_en), customer.getAddress(), context.getResources().getString(R.string.address_ar),true);
                }
            } catch (Exception ex) {
                Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n Customer Info \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                GlobalClass.StaticCore.SendRepotEx(ex);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Prints the notes heading with both labels, then the notes centred and cut to 30 characters,
     * followed by a rule; empty notes or the flag off draw nothing.
     */
    private void AddBillNote(Context context,int textSize, Paint paint, Canvas canvas,PageSize pageSize) {
        try{
            if (Header != null && !Header.Notes.isEmpty()&& GlobalClass.HeaderShowNoteField) {
                paint.setTextAlign( Paint.Align.LEFT );
                paint.setTextSize( textSize );
                pageSize.height += Printing.A4Paper.get_newLineForHeader();
                canvas.drawText(context.getResources().getString(R.string.BillUAENoteEN), pageSize.width, pageSize.height, paint );
                paint.setTextAlign( Paint.Align.RIGHT );
                canvas.drawText(context.getResources().getString(R.string.BillUAENoteAR), Printing.A4Paper.get_pageWidth() - pageSize.width, pageSize.height, paint );
                pageSize.height += Printing.A4Paper.get_newLineForHeader();

                paint.setTextAlign( Paint.Align.CENTER );
                if (Header.Notes.length() > 30)
                    canvas.drawText( Header.Notes.substring( 0, 30 ), Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint );
                else
                    canvas.drawText( Header.Notes, Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint );
                AddLineToInvoice(paint,canvas,pageSize);
            }

        }catch (Exception ex){
            Toast.makeText( context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n Notes  \n" + ex.getMessage(), Toast.LENGTH_LONG ).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws the label passed as ar at the left and the one passed as en at the right on one line,
     * then the value centred. With lineSpace the value wraps at 32 characters and the cursor moves
     * back up one line; otherwise the value shares the label line.
     */
    private void SetCustomerInfo(Paint paint, int textSize, PageSize pageSize, Canvas canvas, String ar, String validValue, String en,boolean lineSpace) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        pageSize.height += Printing.A4Paper.get_newLineForHeader();
        canvas.drawText(ar, pageSize.width, pageSize.height, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(en, Printing.A4Paper.get_pageWidth() - pageSize.width, pageSize.height,paint);

        paint.setTextAlign(Paint.Align.CENTER);
        if (lineSpace) {

            String[] name = validValue.split(" ");
            pageSize.height = GlobalClass.Methodsub(32, Printing.A4Paper.get_pageWidth() / 2, pageSize.height, canvas, name, paint, Printing.A4Paper.get_newLineForHeader());
            pageSize.height -= Printing.A4Paper.get_newLineForHeader();
        } else {
            canvas.drawText(validValue, Printing.A4Paper.get_pageWidth() / 2, pageSize.height, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Resets x to the left margin as well as drawing the rule, so the next section starts from the
     * left even after right-aligned text.
     */
    private void AddLineToInvoice(Paint paint, Canvas canvas,PageSize pageSize) {
        pageSize.width = Printing.A4Paper.get_horizontalPadding();
        pageSize.height += Printing.A4Paper.get_underLine();
        paint.setStrokeWidth(5);
        canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), pageSize.height, (Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding()), pageSize.height, paint);
    }
    /**
     * Drawing an empty string shows nothing; the call only moves the cursor down and resets x.
     */
    private void AddEmptyLineToInvoice(Paint paint, Canvas canvas,PageSize pageSize) {
        pageSize.width = Printing.A4Paper.get_horizontalPadding();
        pageSize.height += Printing.A4Paper.get_underLine();
        canvas.drawText("", pageSize.width, pageSize.height,paint);
    }
    /**
     * Bill number on the left and date in yyyy-MM-dd on the right, on one line that sits one
     * date-size step below the cursor.
     */
    private void AddInvoNo_Date(Context context,int fontSizeNo, int fontSizeDate,Paint paint, Canvas canvas,PageSize pageSize) {
        try {
            pageSize.height += fontSizeDate;
            if (GlobalClass.HeaderShowBillNumberField) {
                paint.setTextSize(fontSizeNo);
                paint.setTextAlign(Paint.Align.LEFT);
                pageSize.width = Printing.A4Paper.get_horizontalPadding();
                canvas.drawText(context.getResources().getString(R.string.invoicenum)+" " + Header.Number, pageSize.width, pageSize.height,paint);
            }

            if (GlobalClass.HeaderShowDateField) {
                paint.setTextSize(fontSizeNo);
                paint.setTextAlign(Paint.Align.RIGHT);
                pageSize.width = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                canvas.drawText((context.getResources().getString(R.string.date2)+"    " + GlobalClass.StaticCore.DateToString(Header.Date, "yyyy-MM-dd")), pageSize.width, pageSize.height, paint);
            }

        } catch (Exception ex) {
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n Date_Invo_No \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }



    /**
     * Moves down by spaceSize and draws the text centred; the paint stays CENTER-aligned, so
     * callers must reset alignment afterwards.
     */
    private void SetTextCenter(Context context,int textsize, int spaceSize,String field,Canvas canvas, Paint paint,PageSize pageSize) {
        try {
            paint.setTextAlign(Paint.Align.CENTER);
            pageSize.width = Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize(textsize);
            pageSize.height += spaceSize;
            canvas.drawText(field, pageSize.width, pageSize.height, paint);
        } catch (Exception ex) {
            Toast.makeText(context, "w:" + pageSize.width + "  h:" + pageSize.height + "\n" + textsize + "\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Prints one centred line with both distributor labels and the name, only when the flag is set
     * and a distributor is loaded.
     */
    private void Add_DistributorName(Context context,Paint paint,Canvas canvas,PageSize pageSize){
        if(GlobalClass.HeaderShowDistributorField && GlobalClass.Distributor_2 != null){
            SetTextCenter(context , Printing.A4Paper.get_textSizeMidume(),Printing.A4Paper.get_textSizeMidume(),context.getResources().getString(R.string.distributor2)+": " + context.getResources().getString(R.string.distributor3) + " : "+GlobalClass.Distributor_2.getName(),canvas,paint,pageSize);
        }
    }

    /**
     * Adds a small gap, then centres each line of the customer header text.
     */
    private void Add_Customer_Header(Context context,Paint paint,Canvas canvas,PageSize pageSize){
        if (!GlobalClass.Customer_Header.equals("")) {
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            pageSize.height += Printing.A4Paper.get_textSizeSmall();
            String[] lines = GlobalClass.Customer_Header.split("\\r?\\n");
            for (String line : lines) {
                SetTextCenter(context, Printing.A4Paper.get_textSizeSmall(),Printing.A4Paper.get_textSizeSmall(), line, canvas, paint,pageSize);
            }
        }
    }
    /**
     * Centres the configured tax number when one is set.
     */
    private void Add_Tax_NumberFromSetting(Context context,PageSize pageSize,Paint paint,Canvas canvas){
        if (!GlobalClass.TAX_NUMBER.isEmpty()) {
            SetTextCenter(context, Printing.A4Paper.get_textSizeMidume(),Printing.A4Paper.get_textSizeSmall(), context.getResources().getString(R.string.tax_number) + "  " +GlobalClass.TAX_NUMBER, canvas, paint,pageSize);
        }
    }

    /**
     * Each line of the configured company name is centred in large type, with a medium-plus-10 gap
     * above it.
     */
    private void AddCustomCompanyName(Context context,Paint paint,PageSize pageSize,Canvas canvas){
        if (!GlobalClass.CustomCompanyName.isEmpty()) {
            String[] lines = GlobalClass.CustomCompanyName.split("\\r?\\n");
            for (String line : lines) {
                SetTextCenter(context, Printing.A4Paper.get_textSizeLarge(),Printing.A4Paper.get_textSizeMidume()+10,line, canvas, paint,pageSize);
            }
        }
    }


    /**
     * Draws the logo centred at the top padding directly on the canvas and moves the cursor below
     * it by its height plus one item space.
     */
    private void Add_LogoToInvoice(Context context,PageSize pageSize,Paint paint,Canvas canvas) {
        try {
            String endValue = PreferenceManager.getDefaultSharedPreferences(context).getString("logo", "");
            if (endValue.length() > 0) {
                Bitmap logo = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                int logoHeight = logo.getHeight();
                int logoWidth = logo.getWidth();
                canvas.drawBitmap(logo,(Printing.A4Paper.get_pageWidth()- logoWidth)/2,Printing.A4Paper.get_horizontalPadding(), paint);
                pageSize.height += logoHeight + Printing.A4Paper.get_Space_Item();
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            Toast.makeText(context, "Failure in Add LogoToInvoice Fn", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the invoice font by PrintStringType: 0 tahoma, 1 arial, 2 times new roman, and any
     * other value keeps tahoma. It returns null when the asset cannot be loaded.
     */
    private Typeface IniliazeFontInvoice(Context context, Canvas canvas) {
        Typeface TfNormal = null;
        try {

            canvas.drawColor(Color.WHITE);
            String str = "tahoma.ttf";
            switch (GlobalClass.PrintStringType) {
                case 0:
                    str = "tahoma.ttf";
                    break;
                case 1:
                    str = "arial.ttf";
                    break;
                case 2:
                    str = "timesnewroman.ttf";
                    break;
            }
            TfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/" + str);

        } catch (Exception e) {
            Toast.makeText(context, "Failure in IniliazeFontInvoice Fn", Toast.LENGTH_SHORT).show();
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        return TfNormal;
    }
    /**
     * Merges lines by product group in first-seen order into one synthetic line per group, named
     * after the parent group. The quantities and bonuses are summed in first units, and the price
     * is the average per first unit. For example 24 pieces at factor 12 and price 30 (value 60)
     * plus 6 pieces at 5 (value 30) give quantity 30 and price 90 / 30 = 3.
     */
    public ArrayList<BillItem> BillItemsToGroups(Context context, ArrayList<BillItem> items) {
        ArrayList<String> filteredGroups = new ArrayList<>();
        ArrayList<BillItem> filteredItems = new ArrayList<>();

        try {
            // to get filtered groups.
            for (BillItem bi : items) {
                if (!filteredGroups.contains(bi.ItemProduct.GroupGuid)) {
                    filteredGroups.add(bi.ItemProduct.GroupGuid);
                }
            }
            // one item per group with the summed quantities and the average price
            for (String groupGuid : filteredGroups) {
                BillItem billItem = new BillItem();
                double total = 0;
                double bonus = 0;
                double qty = 0;
                for (BillItem bi : items) {
                    if (bi.ItemProduct.GroupGuid.equals(groupGuid)) {
                        billItem.ItemProduct = new Product();
                        // The names are set again for each member line, but they depend only on
                        // the group, so they stay the same.
                        billItem.ItemProduct.Name = ProductGroup.GetParentGroupName(context, bi.ItemProduct.GroupGuid, false);
                        billItem.ItemProduct.LatinName = ProductGroup.GetParentGroupName(context, bi.ItemProduct.GroupGuid, true);

                        switch (bi.Unity) {
                            case 2:
                                total += bi.Price * (bi.getQtyByFirstUnite()/bi.ItemProduct.Unit2Fact);
                                break;
                            case 3:
                               total += bi.Price * (bi.getQtyByFirstUnite()/bi.ItemProduct.Unit3Fact);
                                break;
                            default:
                                total += bi.Price * bi.getQtyByFirstUnite();
                        }
                        qty += bi.getQtyByFirstUnite();
                        bonus += bi.getBonusQtyByFirstUnite();
                    }
                }

                billItem.setQty(qty);
                // A group whose quantities sum to zero gives 0 / 0, which is NaN in double
                // arithmetic.
                billItem.Price = total / billItem.getQtyByFirstUnite();
                billItem.setBonusQty(bonus);
                billItem.Unity = 1; // to make the calc using the first unity
                filteredItems.add(billItem);
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }

        return filteredItems;
    }
    /**
     * Mutable drawing cursor shared by all drawing helpers: width is the current x and height the
     * current baseline y. The final height is what the export compares with the bitmap height.
     */
    class PageSize {
        int width;
        int height;

        public PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
