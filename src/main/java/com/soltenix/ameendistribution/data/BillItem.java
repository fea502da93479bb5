/*
 * Represents one line of a bill and keeps its rows in a local SQLite table, using DBAdapter's
 * shared database handle to load, insert, update and delete them. Quantities are held in the
 * product's first unit and converted to unit 2 or 3 through the product's unit factors. The
 * pricing methods give each item a share of bill-level discount and extra amounts in proportion to
 * its value, and derive VAT under the bill type's VAT or TTC system. Prices are written without
 * TTC and can have it added back when read. A barcode path checks stock, picks a price and handles
 * serial numbers, then builds a line in GlobalClass.CurrentBill or reuses one.
 */
package com.soltenix.ameendistribution.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumber;
import com.soltenix.ameendistribution.core.OperationSerialNumberController;
import com.soltenix.ameendistribution.enums.VATSystem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serializable, so an item can travel whole, including its serialNumbers list and ItemProduct
 * reference, as long as those types are serializable as well.
 */
public class BillItem implements Serializable {

    /**
     * Column names shared by the SQL queries, the ContentValues writers and the cursor readers
     * below, so a renamed column has to change here only.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_MAT_GUID = "MatGuid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_QTY = "Qty";
    public static final String KEY_BONUS_QTY = "BonusQty";
    public static final String KEY_UNITY = "Unity";
    public static final String KEY_BONUS_UNITY = "BonusUnity";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_DISCOUNT = "Discount";
    public static final String KEY_EXTRA = "Extra";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_PRO_NUMBER = "ProNumber";
    public static final String KEY_PRO_TYPE = "ProType";
    public static final String KEY_PRINT_PRICE = "PrintPrice";
    public static final String KEY_ITEM_PRICE_TOTAL = "Total";
    public static final String KEY_VAT = "VAT";
    public static final String KEY_VATRATIO = "VATRatio";
    public static final String KEY_CURRENCY_GUID = "CurrencyGUID";
    public static final String KEY_CURRENCY_VALUE = "CurrencyValue";

    public static final String KEY_TOTAL_DISCOUNT_PERCENT = "TotalDiscountPercent";
    public static final String KEY_TOTAL_EXTRA_PERCENT = "TotalExtraPercent";

    /**
     * Not final, so any code can point every method of this class at a different table name.
     */
    public static String DATABASE_TABLE = "DistDeviceBi000";

    /**
     * Guid and ParentGuid start as the all-zero GUID text until a real key is assigned by the
     * constructor or a database read.
     */
    public String Guid = "00000000-0000-0000-0000-000000000000";
    public String ParentGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Set from ItemProduct.MaterialGuid in the full constructor, and used to match items of the
     * same product in the bill and to look the product up again on load.
     */
    public String MatGuid;
    public int Number = 0;
    /**
     * Always held in the product's first unit; getQty/setQty convert to and from the unit chosen
     * in Unity.
     */
    public double Qty = 0;
    public double BonusQty = 0;
    /**
     * Unit selector: 1 is the base unit, 2 and 3 use the product's Unit2Fact and Unit3Fact, and
     * any other value is treated like 1.
     */
    public int Unity = 1;
    public int BonusUnity = 1;
    public double Price = 0;
    /**
     * Position of the chosen price in the enabled price list built by GetProductPricesList. It is
     * compared when reusing a barcode item but is not written to the table.
     */
    public int PriceIndex = 0;
    public double Discount = 0;
    public double Extra = 0;
    public String Notes = "" ;
    public double Vat = 0;
    public double VatRatio = 0 ;
    public double Total = 0 ;
    public int ProNumber = 0;
    public int ProType = 0;
    /**
     * ProId and PossiblePro take part in building an item and matching it in memory, but
     * SaveInDatabase and Update do not write them.
     */
    public int ProId = 0;
    public String PossiblePro = "";
    public double PrintPrice = 0;
    /**
     * Hold this item's share of the bill-level discount and extra, filled by
     * CalculateTotalDiscountExtraPercent and persisted with the row.
     */
    public double TotalDiscountPercent = 0;
    public double TotalExtraPercent = 0;

    public ArrayList<SerialNumber> serialNumbers = new ArrayList<SerialNumber>();

    /**
     * Needed by every unit conversion and by the VAT methods; a null product makes getQty throw
     * for units 2 and 3 and makes the VAT methods throw.
     */
    public Product ItemProduct ;

    public BillItem() {

    }

    /**
     * product must be non-null because MatGuid is copied from it. The list passed in is stored as
     * it is rather than copied. totalDiscountPercent and totalExtraPercent are accepted but the
     * fields keep their defaults.
     */
    public BillItem(String guid, String parentGuid, Product product, int number,
                    double qty, double bonusQty, int unity, int bonusUnity, double price,int priceIndex,
                    double discount, double extra, String notes, double vat, double vatRatio, double total ,
                    int proNumber, int proType,  int proId, String possiblePro, double printPrice, double totalDiscountPercent, double totalExtraPercent,
                    ArrayList<SerialNumber> serialNumbers) {

        Guid = guid;
        ParentGuid = parentGuid;
        MatGuid = product.MaterialGuid ;
        this.ItemProduct = product;
        Number = number;
        Qty = qty;
        BonusQty = bonusQty;
        Unity = unity;
        BonusUnity = bonusUnity;
        Price = price;
        PriceIndex = priceIndex ;
        Discount = discount;
        Extra = extra;
        Notes = notes;
        Total = total;
        ProNumber = proNumber ;
        ProType = proType;
        ProId = proId;
        PossiblePro = possiblePro;
        Vat = vat ;
        VatRatio = vatRatio;
        PrintPrice = printPrice;
        this.serialNumbers = serialNumbers ;
    }

    // DELETE ALL Bill Items
    public static boolean DeleteAll(Context c) {
        // Each static helper opens its own adapter and closes it in finally, so no connection
        // outlives the call.
        DBAdapter db = new DBAdapter(c);
        boolean ok = false;
        try {
            db.Open();

            // The call succeeds only when at least one row was removed, so deleting from an empty
            // table reports false.
            ok = DBAdapter.database.delete(DATABASE_TABLE, null, null) > 0;

            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            ok = false;
        } finally {

            db.Close();
        }
        return ok;
    }

    public static boolean DeleteByParentGuid(Context c, String parentGuid) {
        DBAdapter db = new DBAdapter(c);

        try {
            db.Open();

            // Removes every line of one bill. The result is true whenever no exception occurs,
            // even if no row matched.
            DBAdapter.database.delete(DATABASE_TABLE, KEY_PARENT_GUID + "=?",
                    new String[]{String.valueOf(parentGuid)});

            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return true;
    }

    public static boolean Delete(Context c, String billItemId) {
        DBAdapter db = new DBAdapter(c);

        try {
            db.Open();

            // Deletes a single line by its Guid. As with DeleteByParentGuid, a missing row still
            // returns true.
            DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{billItemId});

            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return true;
    }

    /**
     * Gives the next line number within one bill as the largest stored Number plus one; for
     * example, stored numbers 1, 2 and 5 yield 6. Any exception falls back to 1.
     */
    public static int GetNewNumber(Context c, String parentGuid) {
        int result = 1;

        DBAdapter db = new DBAdapter(c);

        try {

            // The aggregate query returns one row even when the bill has no lines, so moveToFirst
            // succeeds and only the column value changes.
            String selectQuery = "SELECT max(" + KEY_NUMBER
                    + ") Number FROM " + DATABASE_TABLE + " WHERE "
                    + KEY_PARENT_GUID + " = ?";

            db.Open();

            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(parentGuid)});

            int maxNumber = 0;

            if (cursor.moveToFirst()) {
                maxNumber = cursor.getInt(0);
            }

            cursor.close();

            db.Close();

            return maxNumber + 1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            result = 1;
        } finally {
            db.Close();
        }

        return result;
    }

    /**
     * Loads every line of billHeader, attaches its serial numbers and product, and when
     * addTaxToPrice is true turns the stored tax-free price back into a TTC price. An exception is
     * reported and whatever was collected so far is returned.
     */
    public static ArrayList<BillItem> GetBillItemsList(Context c,
                                                       BillHeader billHeader, boolean addTaxToPrice) {
        ArrayList<BillItem> dataList = new ArrayList<BillItem>();

        DBAdapter db = new DBAdapter(c);

        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE "
                    + KEY_PARENT_GUID + "= ?";

            // The bill type is read before opening the database because CalcPriceIncludeTTC needs
            // it in the second loop.
            BillType billType = BillType.Get(c , billHeader.TypeGuid);

            // Open Database
            db.Open();

            // Execute Select Query
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(billHeader.Guid)});

            if (cursor.moveToFirst()) {
                do {
                    BillItem data = new BillItem();
                    data.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
                    data.ParentGuid = cursor.getString(cursor
                            .getColumnIndex(KEY_PARENT_GUID));
                    data.MatGuid = cursor.getString(cursor.getColumnIndex(KEY_MAT_GUID));
                    data.Number = cursor.getInt(cursor.getColumnIndex(KEY_NUMBER));
                    // Unity still holds its default of 1 at this point, so setQty stores the
                    // column value unchanged as a first-unit quantity.
                    data.setQty(cursor.getDouble(cursor.getColumnIndex(KEY_QTY)));
                    data.BonusQty = cursor.getDouble(cursor
                            .getColumnIndex(KEY_BONUS_QTY));
                    data.Unity = cursor.getInt(cursor.getColumnIndex(KEY_UNITY));
                    data.BonusUnity = cursor.getInt(cursor
                            .getColumnIndex(KEY_BONUS_UNITY));
                    data.Discount = cursor.getDouble(cursor.getColumnIndex(KEY_DISCOUNT));
                    data.Extra = cursor.getDouble(cursor.getColumnIndex(KEY_EXTRA));
                    data.Notes = cursor.getString(cursor.getColumnIndex(KEY_NOTES));
                    data.ProNumber = cursor.getInt(cursor
                            .getColumnIndex(KEY_PRO_NUMBER));
                    data.ProType = cursor.getInt(cursor.getColumnIndex(KEY_PRO_TYPE));
                    data.Vat = cursor.getDouble(cursor
                            .getColumnIndex(KEY_VAT));
                    data.VatRatio = cursor.getDouble(cursor
                            .getColumnIndex(KEY_VATRATIO));
                    data.Price = cursor.getDouble(cursor
                            .getColumnIndex(KEY_PRICE));
                    data.PrintPrice = cursor.getDouble(cursor
                            .getColumnIndex(KEY_PRINT_PRICE));
                    data.TotalDiscountPercent = cursor.getDouble(cursor
                            .getColumnIndex(KEY_TOTAL_DISCOUNT_PERCENT));
                    data.TotalExtraPercent = cursor.getDouble(cursor
                            .getColumnIndex(KEY_TOTAL_EXTRA_PERCENT));

                        // Serial numbers are fetched per row while the cursor is still open, one
                        // extra lookup per line.
                        data.serialNumbers = SerialNumber.GetListSerialNumberForBillItem(c, data.Guid);

                    dataList.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // The product lookup and the price adjustment run after the cursor is closed.
            // CalcPriceIncludeTTC needs ItemProduct through getQty, and Unity has been loaded by
            // now, so the conversion uses the real unit.
            for (BillItem data : dataList) {
                data.ItemProduct = Product.Get(c, data.MatGuid);
                // SaveInDatabase writes getPriceWithoutTTC, so this reverses it for display. For
                // example, a stored 100 with VatRatio 15 becomes 115 when IncludeTTCDiffOnSales is
                // off.
                data.Price = addTaxToPrice ? data.CalcPriceIncludeTTC(data.Price,billType, billHeader.CurVal) : data.Price;
            }

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            db.Close();
        }
        return dataList;
    }

    /**
     * Returns the existing CurrentBill line to add to, or a fresh one. An existing line is reused
     * only when repeats are disallowed and the material, unit, bonus unit, price, price index and
     * PossiblePro string all match.
     */
    public static BillItem GetItemBillBarCode(int priceIndex, Product product,
                                              double inputQty, double bonusQty, int inputUnit, int bonusUnit, double price,
                                              String possibleProValue, double printPriceAtSale) {

        // Search for a matching item when repeated products are not allowed
        for (BillItem data : GlobalClass.CurrentBill.Items) {
            if (GlobalClass.AllowRepeatProduct == false)
                if (data.MatGuid.equals(product.MaterialGuid))
                {
                    // Price is compared with exact double equality, so a line priced 9.999999 does
                    // not merge with one priced 10.
                    if (data.Unity == inputUnit && data.BonusUnity == bonusUnit
                            && data.Price == price
                            && data.PriceIndex == priceIndex) {

                        if (data.PossiblePro.equals(possibleProValue)) {
                            return data;
                        }
                    }
                }
        }

        // A new line gets a random Guid, is tied to the current bill header, and is numbered one
        // past the current item count. Discount, extra, VAT and totals start at zero, and ProId
        // comes from GlobalClass.promotionId.
        return new BillItem(
                UUID.randomUUID().toString(),
                GlobalClass.CurrentBill.Header.Guid,
                product,
                GlobalClass.CurrentBill.Items.size() + 1,
                inputQty,
                bonusQty,
                inputUnit,
                bonusUnit,
                price,
                priceIndex,
                0,
                0,
                "",
                0,  // default vat = 0
                0 ,
                0 ,
                0,
                0,
                GlobalClass.promotionId,
                possibleProValue,
                printPriceAtSale,
                0,
                0,
                new ArrayList<SerialNumber>());
    }

    /**
     * Converts the stored first-unit Qty into the item's own unit. For example, with Unity 2 and
     * Unit2Fact 12, a stored 24 reads as 2.
     */
    public double getQty(){
        switch (this.Unity){
            case 1:
                return this.Qty ;
            case 2:
                return this.Qty/this.ItemProduct.Unit2Fact;
            case 3:
                return this.Qty/this.ItemProduct.Unit3Fact ;
            default:
                return this.Qty ;
        }
    }

    /**
     * Inverse of getQty: with Unity 2 and Unit2Fact 12, setQty(2) stores 24. Unity and ItemProduct
     * must be set first, otherwise the factor is wrong or null.
     */
    public void setQty(double qty){
        switch (this.Unity){
            case 1:
                this.Qty = qty ;
                break;
            case 2:
                this.Qty = qty*this.ItemProduct.Unit2Fact;
                break;
            case 3:
                this.Qty = qty*this.ItemProduct.Unit3Fact ;
                break;
            default:
                this.Qty = qty;
                break;
        }
    }

    /**
     * Raw access to the stored first-unit amount, used for persistence and stock checks where no
     * conversion is wanted.
     */
    public double getQtyByFirstUnite(){
        return this.Qty ;
    }

    public void setQtyByFirstUnite(double qty){
        this.Qty=qty;
    }

    /**
     * Same conversion as getQty, but for an explicit unit instead of the item's Unity. Unknown
     * units return the raw value.
     */
    public double getQtyByUnite(int unite){
        switch (unite){
            case 1:
                return this.Qty ;
            case 2:
                return this.Qty/this.ItemProduct.Unit2Fact;
            case 3:
                return this.Qty/this.ItemProduct.Unit3Fact ;
            default:
                return this.Qty ;
        }
    }

    /**
     * Converts BonusQty into the given unit by dividing by that unit's factor.
     */
    public double getBonusQtyByUnite(int unite){
        switch (unite){
            case 1:
                return this.BonusQty ;
            case 2:
                return this.BonusQty/this.ItemProduct.Unit2Fact;
            case 3:
                return this.BonusQty/this.ItemProduct.Unit3Fact ;
            default:
                return this.BonusQty ;
        }
    }

    /**
     * Converts with the item's Unity; BonusUnity is not consulted here or in setBonusQty.
     */
    public double getBonusQty(){
        switch (this.Unity){
            case 1:
                return this.BonusQty ;
            case 2:
                return this.BonusQty/this.ItemProduct.Unit2Fact;
            case 3:
                return this.BonusQty/this.ItemProduct.Unit3Fact ;
            default:
                return this.BonusQty ;
        }
    }

    public void setBonusQty(double bonusQty){
        switch (this.Unity){
            case 1:
                this.BonusQty = bonusQty ;
                break;
            case 2:
                this.BonusQty = bonusQty*this.ItemProduct.Unit2Fact ;
                break;
            case 3:
                this.BonusQty = bonusQty*this.ItemProduct.Unit3Fact ;
                break;
            default:
                this.BonusQty = bonusQty ;
                break;
        }
    }

    /**
     * getBonusQtyByFirstUnite and setBonusQtyByFirstUnite read and write the raw first-unit bonus
     * with no conversion.
     */
    public double getBonusQtyByFirstUnite(){
        return this.BonusQty ;
    }

    public void setBonusQtyByFirstUnite(double bonusQty){
        this.BonusQty = bonusQty ;
    }

    /**
     * Inserts this line as a new row. The quantity goes in first units and the price has TTC
     * removed through getPriceWithoutTTC with the same discount and extra parameters used in the
     * VAT calculation. ItemProduct must be set.
     */
    public boolean SaveInDatabase(Context c , BillType billType , double tax , double discountToAdd , double discountToDiv , double extraToAdd , double extraToDiv) {
        DBAdapter db = new DBAdapter(c);
        try {
            db.Open();

            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, Guid);
            initialValues.put(KEY_PARENT_GUID, ParentGuid);
            initialValues.put(KEY_MAT_GUID, ItemProduct.MaterialGuid);
            initialValues.put(KEY_NUMBER, Number);
            initialValues.put(KEY_QTY, getQtyByFirstUnite());
            initialValues.put(KEY_BONUS_QTY, BonusQty);
            initialValues.put(KEY_UNITY, Unity);
            initialValues.put(KEY_BONUS_UNITY, BonusUnity);
            initialValues.put(KEY_PRICE, getPriceWithoutTTC(billType , tax , discountToAdd , discountToDiv , extraToAdd , extraToDiv));
            initialValues.put(KEY_DISCOUNT, Discount);
            initialValues.put(KEY_EXTRA, Extra);
            initialValues.put(KEY_NOTES, Notes);
            initialValues.put(KEY_PRO_NUMBER, ProNumber);
            initialValues.put(KEY_PRO_TYPE, ProType);
            initialValues.put(KEY_VAT, Vat);
            initialValues.put(KEY_VATRATIO, VatRatio);
            initialValues.put(KEY_PRINT_PRICE, PrintPrice);
            initialValues.put(KEY_TOTAL_DISCOUNT_PERCENT, TotalDiscountPercent);
            initialValues.put(KEY_TOTAL_EXTRA_PERCENT, TotalExtraPercent);


            // SQLiteDatabase.insert returns -1 on failure, so any row id counts as success. A
            // duplicate Guid is not checked here.
            return DBAdapter.database.insert(DATABASE_TABLE, null, initialValues) > -1;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
    }

    /**
     * Rewrites every stored column of the row whose Guid matches this item, and returns true only
     * if a row was changed. The serialNumbers argument is not written by this method.
     */
    public boolean Update(Context c , BillType billType , double tax, double discountToAdd , double discountToDiv,
                          double extraToAdd , double extraToDiv, ArrayList<SerialNumber> serialNumbers) {
        DBAdapter db = new DBAdapter(c);
        boolean updated = false;
        try {
            db.Open();

            ContentValues updateValues = new ContentValues();
            updateValues.put(KEY_GUID, Guid);
            updateValues.put(KEY_PARENT_GUID, ParentGuid);
            updateValues.put(KEY_MAT_GUID, ItemProduct.MaterialGuid);
            updateValues.put(KEY_NUMBER, Number);
            updateValues.put(KEY_QTY, getQtyByFirstUnite());
            updateValues.put(KEY_BONUS_QTY, BonusQty);
            updateValues.put(KEY_UNITY, Unity);
            updateValues.put(KEY_BONUS_UNITY, BonusUnity);
            updateValues.put(KEY_PRICE, getPriceWithoutTTC(billType,tax , discountToAdd , discountToDiv,extraToAdd , extraToDiv));
            updateValues.put(KEY_DISCOUNT, Discount);
            updateValues.put(KEY_EXTRA, Extra);
            updateValues.put(KEY_NOTES, Notes);
            updateValues.put(KEY_PRO_NUMBER, ProNumber);
            updateValues.put(KEY_PRO_TYPE, ProType);
            updateValues.put(KEY_PRINT_PRICE, PrintPrice);
            updateValues.put(KEY_VAT, Vat);
            updateValues.put(KEY_VATRATIO, VatRatio);
            updateValues.put(KEY_TOTAL_DISCOUNT_PERCENT, TotalDiscountPercent);
            updateValues.put(KEY_TOTAL_EXTRA_PERCENT, TotalExtraPercent);

            updated = DBAdapter.database.update(DATABASE_TABLE, updateValues, KEY_GUID + "=?",
                    new String[]{String.valueOf(this.Guid)}) > 0;

            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            updated = false;
        } finally {
            db.Close();
        }
        return updated;
    }


    /**
     * Stores this item's shares of the bill-level discount and extra, both computed on the current
     * Price. Call it after Price and quantity are final.
     */
    public void CalculateTotalDiscountExtraPercent(double tax , double discountToAdd , double discountToDiv ,double extraToAdd , double extraToDiv) {

        this.TotalDiscountPercent = this.GetTotalDiscountPercent(this.Price , tax , discountToAdd , discountToDiv);
        this.TotalExtraPercent = this.GetTotalExtraPercent(this.Price , tax , extraToAdd , extraToDiv);
    }

    /**
     * Sets Vat to zero for customers with tax code 3 or 4, and for bill types whose VatSystem is
     * neither VAT nor TTC. Otherwise it uses getVATVAlue or getTTCVAlue. factor only reaches the
     * VAT branch.
     */
    public void CalculateVAT(BillType billType , double tax , double discountToAdd , double discountToDiv,
                             double extraToAdd , double extraToDiv,double factor) {

        double vat = 0 ;

        if(GlobalClass.CurrentCustomer.TaxCode != 3 && GlobalClass.CurrentCustomer.TaxCode != 4) {
            if (billType.VatSystem == VATSystem.VAT.getValue()) {
                vat = this.getVATVAlue(billType, tax , discountToAdd , discountToDiv,
                        extraToAdd , extraToDiv , factor);
            } else if (billType.VatSystem == VATSystem.TTC.getValue()) {
                vat = this.getTTCVAlue(billType,tax , discountToAdd , discountToDiv,
                        extraToAdd , extraToDiv);
            }
        }

        this.Vat = vat ;
    }

    // return Tax For Item By tax System
    public double getVATVAlue(BillType billType , double tax , double discountToAdd , double discountToDiv,
                              double extraToAdd , double extraToDiv, double factor) {
        // Builds the taxable amount from Price times the quantity in the item's unit, then applies
        // the percentage VAT of the product.
        double vat = this.Price;

        // multi with qty

        vat = vat * this.getQty();

        // if discount not with vat sub discount

        // discount

        if(! billType.CalcTaxBeforeDiscount) {
            // When tax is computed after discount, both the line's own Discount and its share of
            // the bill discount lower the taxable base.
            vat -= this.Discount ;

            // A positive factor is added to the discount being shared out; a negative one goes to
            // the extra in the next block.
            vat -= this.GetTotalDiscountPercent(this.Price , tax ,discountToAdd + (factor >0 ? Math.abs(factor) : 0),discountToDiv);
        }

        if(!billType.CalcTaxBeforeExtra) {
            // extra

            vat += this.Extra ;

            // For example, Price 10, qty 2, no discount or extra, and product VAT 15 give 20 * 15
            // / 100 = 3.
            vat += this.GetTotalExtraPercent(this.Price,tax,extraToAdd + (factor <0 ? Math.abs(factor) : 0) ,extraToDiv);

        }

        // multi with item tax
        vat = vat * this.ItemProduct.VAT / 100;

        return vat;
    }

    /**
     * Returns the unit price with TTC removed, or 0 when the quantity is 0 so that nothing is
     * divided by zero. Bill types that are null or not TTC keep Price as it is.
     */
    public double getPriceWithoutTTC(BillType billType , double tax , double discountToAdd , double discountToDiv, double extraToAdd , double extraToDiv) {
        double priceWithoutTTC = this.Price;

        if(this.getQty() == 0)
            return 0 ;

        if (billType != null) {
            if (billType.VatSystem == VATSystem.TTC.getValue()) {
                if (billType.IncludeTTCDiffOnSales) {
                    // Removes the exact TTC amount spread per unit. For example, Price 115, qty 2
                    // and TTC 30 give (230 - 30) / 2 = 100.
                    priceWithoutTTC = (this.Price * this.getQty() - this.getTTCVAlue(billType,tax , discountToAdd , discountToDiv,
                            extraToAdd , extraToDiv)) / this.getQty();
                } else {
                    // Removes the product VAT rate from the price alone: 115 / 1.15 = 100 for VAT
                    // 15.
                    priceWithoutTTC = this.Price / (this.ItemProduct.VAT / 100.0 + 1);
                }
            }
        }
        return priceWithoutTTC;
    }

    /**
     * Reverse of getPriceWithoutTTC, applied when loading. It uses the stored Vat scaled by
     * currVal, or the stored VatRatio, rather than the product's current VAT rate.
     */
    public double CalcPriceIncludeTTC(double price ,BillType billType ,double currVal) {
        double priceWithTTC = price;

        if(this.getQty() == 0)
            return 0 ;

        if (billType != null) {
            if (billType.VatSystem == VATSystem.TTC.getValue()) {
                if (billType.IncludeTTCDiffOnSales) {
                    // For example, price 100, Vat 30, currVal 1 and qty 2 give 100 + 30 / 2 = 115.
                    priceWithTTC = price + this.Vat * currVal / this.getQty();
                } else {
                    priceWithTTC = price * (this.VatRatio / 100.0 + 1);
                }
            }
        }

        return priceWithTTC ;

    }

    /**
     * Computes the tax contained in a TTC price. Price is first divided back to a net unit price,
     * and the discount and extra shares are taken on that net price.
     */
    public double getTTCVAlue(BillType billType , double tax , double discountToAdd , double discountToDiv,
                              double extraToAdd , double extraToDiv) {
        // For example, Price 115 with product VAT 15 gives 100. With qty 2 and no discount or
        // extra the result is 200 * 15 / 100 = 30.
        double unitPrice = this.Price / (this.ItemProduct.VAT / 100.0 + 1);

        // multi with qty

        double price = unitPrice * this.getQty();

        // discount

        if(!billType.CalcTaxBeforeDiscount)
            price -= this.Discount + GetTotalDiscountPercent(unitPrice , tax , discountToAdd , discountToDiv);

        // extra

        if(!billType.CalcTaxBeforeExtra)
            price += this.Extra + GetTotalExtraPercent(unitPrice , tax , extraToAdd , extraToDiv);

        // multi tax

        return price * this.ItemProduct.VAT / 100 ;

    }

    // Set the VAT ratio from the product unless the customer tax code is 3 or 4
    public void CalculateVATRatio(BillType billType , double tax , double discountToAdd , double discountToDiv,
                                  double extraToAdd , double extraToDiv) {

        if(GlobalClass.CurrentCustomer.TaxCode == 3 || GlobalClass.CurrentCustomer.TaxCode == 4) {
            this.VatRatio = 0;
            return;
        }

        // This ratio is what CalcPriceIncludeTTC later uses when IncludeTTCDiffOnSales is off. The
        // discount and extra parameters play no part here.
        this.VatRatio = this.ItemProduct.VAT ;


    }

    /**
     * Gives this item its share of a bill-level discount: (price * qty - Discount) / (tax -
     * discountToDiv) * discountToAdd. The division uses BigDecimal, rounded to 5 places half-even.
     */
    private double GetTotalDiscountPercent(double price , double tax , double discountToAdd , double discountToDiv){

        double totalDiscountPercent = 0 ;

        double totalBaseDiscount = price * this.getQty();
        double totalDiscount = tax - discountToDiv;
        // A base of zero or less yields no share, which also prevents dividing by zero.
        if (totalDiscount > 0) {

            BigDecimal a = new BigDecimal((totalBaseDiscount - this.Discount), MathContext.DECIMAL64);
            BigDecimal b = new BigDecimal(totalDiscount, MathContext.DECIMAL64);

            // For example, price 10, qty 3, Discount 5, tax 100 and discountToDiv 0 give 25 / 100
            // = 0.25. With discountToAdd 20 the share is 5.
            double da = a.divide(b, 5, RoundingMode.HALF_EVEN).doubleValue();

            totalDiscountPercent = da * discountToAdd;

        } else {
            totalDiscountPercent = 0;
        }

        return totalDiscountPercent;
    }

    /**
     * Same proportional share for extras, using tax + extraToDiv as the base and adding the line's
     * Extra instead of subtracting. Plain double division is used here.
     */
    private double GetTotalExtraPercent(double price , double tax , double extraToAdd , double extraToDiv){

        double totalExtraPercent = 0 ;

        double totalBaseExtra = price * this.getQty();
        double totalExtra = tax + extraToDiv;
        // Only a zero base is excluded, so a negative base still produces a share. For example,
        // price 10, qty 3, Extra 2 and base 100 give 0.32, and with extraToAdd 50 the share is 16.
        if (totalExtra != 0) {

            totalExtraPercent = ((totalBaseExtra + this.Extra) / totalExtra)
                    * extraToAdd ;
        } else {
            totalExtraPercent = 0;
        }

        return totalExtraPercent;

    }

    /**
     * Barcode entry point. It checks stock for one unit of the scanned item, then picks a price
     * type and index, and then finds or creates the line, adding it to CurrentBill or raising its
     * quantity. Every exception is reported and swallowed, so the bill is left as it was at the
     * failing step.
     */
    public static void getBillItemByBarCode(Activity activity, Product product,
                                            int Unity, final int unityFact, BillType billType, Boolean serialMode, String sNo) {
        int priceType;
        try {
            // qty is one scanned unit expressed in first units, which is the form that
            // CanOutProduct and the Qty increment below expect.
            double qty = GetQty(Unity, product);

            if (!CanOutProduct(qty, product, billType, activity))
                return;

            List<Price> pricelist = GetProductPricesList(activity, product);

            priceType = GetPriceType(billType, pricelist);

            int priceIndex = GetIndex(priceType, pricelist);

            double price = product.GetMatPriceOfUnit(priceType, Unity);

            StringBuilder strPossibleProValue = GetPossiblePro(unityFact);

            double printPriceAtSale = GetPrintPrice(Unity, product);

            BillItem billItem = GetItemBillBarCode(priceIndex, product, qty, 0,
                    Unity, Unity, price, strPossibleProValue.toString(), printPriceAtSale);

            // Decided before any change: an item not yet in CurrentBill was just built by
            // GetItemBillBarCode and has to be appended rather than incremented.
            boolean billItemIsNewBill = billItemIsNewBill(billItem.Guid);

            // When serial export is on and a serial number came with the scan, that number must
            // not already be on a line of the same material; otherwise an error is shown and
            // nothing changes.
            if (GlobalClass.Distributor_2.ExportSerialNumFlag == 1) {
                if (serialMode) {
                    ArrayList<String> sNoList = new ArrayList<String>();
                    sNoList.add(sNo);
                    if (SerialISNotExistInCurrentBill(sNo, billItem.MatGuid)) {
                        SerialNumber tmpSerialNumber = SerialNumber.GetSerialNumber(activity, sNo);

                        billItem.serialNumbers.add(tmpSerialNumber);

                        if (billItemIsNewBill) {
                            GlobalClass.CurrentBill.Items.add(billItem);
                        } else {
                            // Qty is in first units, so adding qty (for example Unit2Fact 12 for a
                            // unit-2 scan) raises the line by exactly one scanned unit.
                            billItem.Qty = billItem.Qty + qty;
                        }
                        OperationSerialNumber.AddSerialToHashMap(sNoList, billItem.ItemProduct.MaterialGuid, 1);

                        Toast.makeText(activity, R.string.add2, Toast.LENGTH_SHORT).show();

                    } else {
                        OperationSerialNumberController.ShowErrorMessage(activity, activity.getResources().getString(R.string.serial_number_duplicate), sNoList);
                    }
                } else {
                    // Without a scanned serial number, the serial-number flow takes over adding
                    // the item, and it is told whether the line is new.
                    OperationSerialNumber.UsingSerialNumber(activity, -1, billType, billItem, -1, 100, 0, billItemIsNewBill);
                }
            } else {
                if (billItemIsNewBill) {
                    GlobalClass.CurrentBill.Items.add(billItem);
                } else {
                    billItem.Qty = billItem.Qty + qty;
                }
                Toast.makeText(activity, R.string.add2, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * True when no line in CurrentBill carries this Guid, meaning the item was created rather than
     * reused.
     */
    private static boolean billItemIsNewBill(String billGuid) {
        for (BillItem billItem1 : GlobalClass.CurrentBill.Items) {
            if (billItem1.Guid.equals(billGuid))
                return false;
        }
        return true;
    }

    /**
     * Adds this material's quantity and bonus already in the bill, both in first units, to the new
     * amount and compares the total with unit-1 stock. A sale is refused only for bill types that
     * post and are output, when the OutNegative setting is on and stock would go negative.
     */
    private static boolean CanOutProduct(double SelectedQty, Product product, BillType billType, Activity activity) {
        double BeforeSelectedQty = 0;
        String StoreGuidUse;
        double mQty;
        for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
            if (GlobalClass.CurrentBill.Items.get(i).ItemProduct != null && product.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
                BeforeSelectedQty = BeforeSelectedQty + GlobalClass.CurrentBill.Items.get(i).getQtyByFirstUnite() + GlobalClass.CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
            }
        }
        BeforeSelectedQty = BeforeSelectedQty + SelectedQty;
        // The stock source depends on CanUseGPRS: VerificationStore when it is set, otherwise
        // StoreGuid.
        if (GlobalClass.Distributor_2.CanUseGPRS)
            StoreGuidUse = GlobalClass.Distributor_2.VerificationStore;
        else
            StoreGuidUse = GlobalClass.Distributor_2.StoreGuid;

        mQty = Product.GetStockDouble(activity, product.MaterialGuid, StoreGuidUse, 1);

        if (!billType.bNoPost && billType.bIsOutput) {
            if (mQty - BeforeSelectedQty < 0 && GlobalClass.Distributor_2.OutNegative) {
                Toast.makeText(activity, activity.getResources().getString(R.string.neg_no_permissions), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the price printed on the bill from the PrintPrice setting: 4, 8, 16, 32, 64 and 128
     * map to price columns 1 to 6. Within each, unit 2 or 3 takes that unit's column and any other
     * unit the base column. Any other setting yields 0.
     */
    private static double GetPrintPrice(int Unity, Product product) {
        double printPriceAtSale = 0;
        switch (GlobalClass.Distributor_2.PrintPrice) {
            case 4:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price1Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price1Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price1;
                        break;
                }
                break;
            case 8:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price2Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price2Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price2;
                        break;
                }
                break;
            case 16:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price3Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price3Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price3;
                        break;
                }
                break;
            case 32:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price4Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price4Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price4;
                        break;
                }
                break;
            case 64:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price5Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price5Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price5;
                        break;
                }
                break;
            case 128:
                switch (Unity) {
                    case 2:
                        printPriceAtSale = product.Price6Unit2;
                        break;
                    case 3:
                        printPriceAtSale = product.Price6Unit3;
                        break;
                    default:
                        printPriceAtSale = product.Price6;
                        break;
                }
                break;
        }
        return printPriceAtSale;
    }

    /**
     * Builds unitFact zeros followed by a single "1"; for example, unitFact 2 gives "001". Scanned
     * items are matched on this exact string.
     */
    private static StringBuilder GetPossiblePro(int unitFact) {
        StringBuilder strPossibleProValue = new StringBuilder();
        for (int i = 0; i < unitFact; i++) {
            strPossibleProValue.append("0");
        }
        strPossibleProValue.append("1");
        return strPossibleProValue;
    }

    /**
     * One scanned unit in first units: Unit2Fact or Unit3Fact for units 2 and 3, otherwise 1.
     */
    private static double GetQty(int Unity, Product product) {
        double Qty = 1;
        switch (Unity) {
            case 2:
                Qty = product.Unit2Fact;
                break;
            case 3:
                Qty = product.Unit3Fact;
                break;
        }
        return Qty;
    }

    private static List<Price> GetProductPricesList(Activity activity, Product product) {
        List<Price> pricelist = new ArrayList<Price>();
        // The setting is turned into a binary string and reversed, so character 0 is the last
        // character of the original. For example, "110" becomes "011", which enables the second
        // and third prices.
        String strLstPrice = new StringBuilder(GlobalClass.StaticCore.DecimalToBinary(GlobalClass.Distributor_2.LstPrices)).reverse().toString();


        // *** price_names
        String price1 = GlobalClass.Distributor_2.Price1Name;
        // Empty configured names fall back to resource strings, so the later empty-name checks
        // only drop a price whose fallback resource is also empty.
        if (price1.equals(""))
            price1 = activity.getResources().getString(R.string.price_whole);

        String price2 = GlobalClass.Distributor_2.Price2Name;
        if (price2.equals(""))
            price2 = activity.getResources().getString(R.string.price_half);

        String price3 = GlobalClass.Distributor_2.Price3Name;
        if (price3.equals(""))
            price3 = activity.getResources().getString(R.string.price_vendor);

        String price4 = GlobalClass.Distributor_2.Price4Name;
        if (price4.equals(""))
            price4 = activity.getResources().getString(R.string.price_export);

        String price5 = GlobalClass.Distributor_2.Price5Name;
        if (price5.equals(""))
            price5 = activity.getResources().getString(R.string.price_retail);

        String price6 = GlobalClass.Distributor_2.Price6Name;
        if (price6.equals(""))
            price6 = activity.getResources().getString(R.string.price_end_user);

        // ** create prices list
        if (strLstPrice.length() > 0 && strLstPrice.charAt(0) == '1') {
            if (!price1.equals(""))
                pricelist.add(new Price(1, price1, product.Price1));
        }
        if (strLstPrice.length() > 1 && strLstPrice.charAt(1) == '1') {
            if (!price2.equals(""))
                pricelist.add(new Price(2, price2, product.Price2));
        }
        if (strLstPrice.length() > 2 && strLstPrice.charAt(2) == '1') {
            if (!price3.equals(""))
                pricelist.add(new Price(3, price3, product.Price3));
        }
        if (strLstPrice.length() > 3 && strLstPrice.charAt(3) == '1') {
            if (!price4.equals(""))
                pricelist.add(new Price(4, price4, product.Price4));
        }
        if (strLstPrice.length() > 4 && strLstPrice.charAt(4) == '1') {
            if (!price5.equals(""))
                pricelist.add(new Price(5, price5, product.Price5));
        }
        if (strLstPrice.length() > 5 && strLstPrice.charAt(5) == '1') {
            if (!price6.equals(""))
                pricelist.add(new Price(6, price6, product.Price6));
        }
        return pricelist;
    }

    /**
     * Takes the customer's default price when UseCustomerPrice is set, otherwise the bill type's
     * default. A value of 2048 also redirects to the customer default, and 0 falls back to the
     * first enabled price.
     */
    private static int GetPriceType(BillType billType, List<Price> pricelist) {
        int priceType = 0;
        if (GlobalClass.Distributor_2.UseCustomerPrice) {
            priceType = GlobalClass.CurrentCustomer.DefaultPrice;
        } else {
            priceType = billType.DefPrice;
        }

        if (priceType == 2048) {
            priceType = GlobalClass.CurrentCustomer.DefaultPrice;
        }
        if (priceType == 0 && pricelist.size() > 0) {
            priceType = pricelist.get(0).priceType;
        }
        return priceType;
    }

    /**
     * Returns the list position of priceType, or 0 when it is not enabled, so an unknown type
     * silently maps to the first entry.
     */
    private static int GetIndex(int priceType, List<Price> pricelist) {
        int priceIndex = 0;
        for (int i = 0; i < pricelist.size(); i++) {
            if (pricelist.get(i).priceType == priceType) {
                priceIndex = i;
                break;
            }
        }
        return priceIndex;
    }

    /**
     * Checks only lines of the same material, so the same serial text on a different product
     * counts as absent.
     */
    private static boolean SerialISNotExistInCurrentBill(String serialNumber, String matGuid) {
        for (BillItem billItem : GlobalClass.CurrentBill.Items) {
            if (billItem.MatGuid.equals(matGuid)) {
                for (SerialNumber tmp : billItem.serialNumbers) {
                    if (tmp.serialNo.equals(serialNumber)) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Builds only a partial item: ParentGuid from the row, with Notes holding the product's
     * material name instead of the stored notes. Every other field keeps its default, and an
     * unknown guid returns an item with default values.
     */
    public static BillItem GetBillItemByGuid(Context c, String guid) {
        BillItem billItem = new BillItem();
        DBAdapter db = new DBAdapter(c);
        try {
            // Select Query
            String selectQuery = "SELECT "
                    + KEY_PARENT_GUID + "," + KEY_MAT_GUID
                    + " FROM " + DATABASE_TABLE
                    + " WHERE " + KEY_GUID + "= ?";


            // Open Database
            db.Open();

            // Execute Select Query
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(guid)});
            if (cursor.moveToFirst()) {
                billItem.ParentGuid = cursor.getString(cursor.getColumnIndex(KEY_PARENT_GUID));
                String matGuid =  cursor.getString(cursor.getColumnIndex(KEY_MAT_GUID));
                billItem.Notes = Product.GetMaterialName(c,matGuid);
            }
            cursor.close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            db.Close();
        }

        return billItem;
    }

}
