/*
 * Turns one bill into a single JSON document on a background thread and POSTs it to the URL passed
 * as the first execute argument. The document holds the header, its item lines, discounts and
 * cheques, and the server's reply body is parsed and returned as JSON. Callers must set the public
 * bill field before executing. Most money amounts are multiplied by the header's CurrencyValue
 * before sending, but cheque values go out as stored. Any exception while building, sending or
 * parsing makes the task return null.
 */
package com.soltenix.ameendistribution.service;

import android.os.AsyncTask;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Cheque;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class BillPoster extends AsyncTask<String, Void, JSONObject> {
    /**
     * Content type for the request body, which is the whole bill document as JSON text.
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check; a
     * null bill throws, which is caught and returns null.
     */
    public Bill bill;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try
        {

            JSONObject Header = new JSONObject();
            JSONObject bHead = new JSONObject();
            bHead.put("Guid",bill.Header.Guid);
            bHead.put("TypeGuid",bill.Header.TypeGuid);
            bHead.put("Number",bill.Header.Number);
            bHead.put("CustomerGuid",bill.Header.CustomerGuid);
            bHead.put("Date",GlobalClass.StaticCore.DateToString(bill.Header.Date,"yyyy-MM-dd"));
            bHead.put("Notes",bill.Header.Notes);
            // Header money is converted by CurrencyValue, e.g. Total 100 with CurrencyValue 1.5 is
            // sent as 150.
            bHead.put("Total",bill.Header.Total*bill.Header.CurrencyValue);
            bHead.put("Net",bill.GetNet(GlobalClass.APP_CTX)*bill.Header.CurrencyValue);

            // The header discount, the item discounts summed by GetTotalItemDisc and AroundDisc
            // are added, then converted, e.g. (10 + 5 + 0.5) × 2 sends 31; TotalItemDisc below is
            // sent separately from the stored header field.
            bHead.put("TotalDisc",  (bill.Header.TotalDisc + bill.GetTotalItemDisc() +bill.Header.AroundDisc )*bill.Header.CurrencyValue);
            bHead.put("TotalItemDisc",bill.Header.TotalItemDisc*bill.Header.CurrencyValue);
            bHead.put("TotalExtra",bill.Header.TotalExtra*bill.Header.CurrencyValue);
            // Sent as the enum ordinal, so reordering the PayType constants changes the number the
            // server receives.
            bHead.put("PayType",bill.Header.PayType.ordinal());
            bHead.put("FirstPay",bill.Header.FirstPay*bill.Header.CurrencyValue);
            bHead.put("Deleted",bill.Header.Deleted);
            bHead.put("Posted",bill.Header.Posted);
            bHead.put("VisitGuid",bill.Header.VisitGuid);
            bHead.put("StoreGuid",bill.Header.StoreGuid);
            bHead.put("IsSync",bill.Header.IsSync);
            bHead.put("IsOrder",bill.Header.IsOrder);
            bHead.put("VAT",bill.GetTotalItemsVAT()*bill.Header.CurrencyValue);
            bHead.put("CurNumber",bill.Header.CurNumber);
            bHead.put("CurVal",bill.Header.CurVal);
            bHead.put("CurrencyGUID",bill.Header.CurrencyGUID);
            bHead.put("CurrencyValue",bill.Header.CurrencyValue);
            Header.put("BillHeader",bHead);
            JSONArray Items = new JSONArray();
            // The loop writes to each item object in bill.Items, so the Unity change below stays
            // on the in-memory item after posting.
            for (BillItem item : bill.Items)
            {
                // bonus-only lines are sent in the bonus unit
                if (item.BonusQty>0 && item.getQty()  == 0.0)
                    item.Unity = item.BonusUnity;

                JSONObject bi = new JSONObject();
                bi.put("Guid",item.Guid);
                bi.put("ParentGuid",item.ParentGuid);
                bi.put("MatGuid",item.MatGuid);
                bi.put("Number",item.Number);
                // Quantities are converted to the first unit by the item's own helpers, while
                // Unity still carries the line's unit, which may now be the bonus unit.
                bi.put("Qty",item.getQtyByFirstUnite());
                bi.put("BonusQty",item.getBonusQtyByFirstUnite());
                bi.put("Unity",item.Unity);
                bi.put("Price",item.Price*bill.Header.CurrencyValue);
                bi.put("Discount",item.Discount*bill.Header.CurrencyValue);
                bi.put("Extra",item.Extra*bill.Header.CurrencyValue);
                bi.put("Notes",item.Notes);
                bi.put("ProNumber",item.ProNumber);
                bi.put("ProType",item.ProType);
                bi.put("VAT",item.Vat*bill.Header.CurrencyValue);
                bi.put("VATRatio",item.VatRatio);
                bi.put("TotalDiscountPercent",item.TotalDiscountPercent*bill.Header.CurrencyValue);
                bi.put("TotalExtraPercent",item.TotalExtraPercent*bill.Header.CurrencyValue);
                // Each line repeats the header currency, so item amounts and the header share one
                // CurrencyValue.
                bi.put("CurrencyGUID",bill.Header.CurrencyGUID);
                bi.put("CurrencyValue",bill.Header.CurrencyValue);
                Items.put(bi);
            }
            Header.put("BillItems",Items);
            JSONArray Discounts = new JSONArray();
            for (BillDiscount discount : bill.Discounts )
            {
                JSONObject bd = new JSONObject();
                bd.put("Guid",discount.Guid);
                bd.put("ParentGuid",discount.ParentGuid);
                bd.put("DiscountGuid",discount.DiscountGuid);
                bd.put("Number",discount.Number);
                bd.put("Value",discount.Value*bill.Header.CurrencyValue);
                bd.put("Notes",discount.Notes);
                Discounts.put(bd);
            }
            Header.put("BillDiscounts",Discounts);
            JSONArray Cheques = new JSONArray();
            // Cheque values are not multiplied by the bill's CurrencyValue; each cheque carries
            // its own CurrencyGuid and CurrencyVal instead.
            for (Cheque chq : bill.cheques )
            {
                JSONObject chd = new JSONObject();
                chd.put("Guid",chq.Guid);
                chd.put("ParentGuid",chq.ParentGuid);
                chd.put("TypeGuid",chq.TypeGuid);
                chd.put("Number",chq.Number);
                chd.put("Value",chq.Value);
                chd.put("CurrencyGuid",chq.CurrencyGuid);
                chd.put("CurrencyVal",chq.CurrencyVal);
                chd.put("Date",GlobalClass.StaticCore.DateToString(chq.Date,"yyyy-MM-dd"));
                chd.put("DueDate",GlobalClass.StaticCore.DateToString(chq.DueDate,"yyyy-MM-dd"));
                chd.put("AccountGuid",chq.AccountGuid);
                chd.put("Notes",chq.Notes);
                chd.put("BankGuid",chq.BankGuid);
                Cheques.put(chd);
            }
            Header.put("BillChecks",Cheques);

            // A new client is built per call, with 30-second connect, write and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
            // params[0] is the endpoint; calling execute with no arguments throws here and yields
            // null.
            URL url = new URL(params[0]);
            RequestBody body = RequestBody.create(JSON, Header.toString());
            Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            // The body is read before the status is checked, and both branches parse it, so a
            // server error reply is returned as JSON just like a success; a body that is not JSON
            // throws and yields null.
            String re = response.body().string();
            if (response.isSuccessful())
                return new JSONObject(re);
            else
                return new JSONObject(re);
        }
        catch (Exception e)
        {
            // Null is the only failure signal, covering bad input, network errors and unparsable
            // replies alike.
            return null;
        }
    }


}
