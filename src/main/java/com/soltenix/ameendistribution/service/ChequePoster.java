/*
 * POSTs one cheque as a JSON object on a background thread to the URL given as the first execute
 * argument, and returns whether the response status was successful. The public cheque field must
 * be set first; if it is null the task returns false without sending anything. Malformed URL, JSON
 * and I/O errors all return false, and JSON and I/O errors are also passed to
 * GlobalClass.StaticCore.SendRepotEx. Runtime exceptions are not caught and propagate out of
 * doInBackground.
 */
package com.soltenix.ameendistribution.service;

import android.os.AsyncTask;
import android.os.Looper;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Cheque;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ChequePoster extends AsyncTask<String, Void, Boolean> {
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public Cheque cheque;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        try
        {
            if (cheque == null)
                return false;
            // Looper.prepare throws if the thread already has a Looper, so it is only called when
            // none exists yet.
            if (Looper.myLooper() == null)
                Looper.prepare();
            JSONObject chd = new JSONObject();
            chd.put("Guid",cheque.Guid);
            chd.put("ParentGuid",cheque.ParentGuid);
            chd.put("TypeGuid",cheque.TypeGuid);
            chd.put("Number",cheque.Number);
            // Value is sent as stored, without any currency conversion.
            chd.put("Value",cheque.Value);
            chd.put("CurrencyGuid",cheque.CurrencyGuid);
            chd.put("CurrencyVal",cheque.CurrencyVal);
            chd.put("Date",GlobalClass.StaticCore.DateToString(cheque.Date,"yyyy-MM-dd"));
            chd.put("DueDate",GlobalClass.StaticCore.DateToString(cheque.DueDate,"yyyy-MM-dd"));
            chd.put("AccountGuid",cheque.AccountGuid);
            chd.put("Notes",cheque.Notes);
            chd.put("BankGuid",cheque.BankGuid);
            // Default client settings are used here, with no explicit timeouts.
            OkHttpClient client = new OkHttpClient();

            URL url = new URL(params[0]);
            RequestBody body = RequestBody.create(JSON, chd.toString());
            Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            // Only the status is used and the body is never read; the finally block closes the
            // response so its connection is released even though the method returns.
            try {
                return response.isSuccessful();
            } finally {
                response.close();
            }
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only printed and is not sent to SendRepotEx.
            e.printStackTrace();
        }
        catch (JSONException e) {

            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        catch (IOException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        // Reached after any caught exception, so false means either a failed request or an error
        // before sending.
        return false;
    }


}
