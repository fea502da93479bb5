/*
 * Sends JSON requests through Volley and passes each reply or error to the IResult callback given
 * at construction. All instances share one lazily created request queue. Volley picks GET when the
 * body is null and POST otherwise, and delivers callbacks on the main thread.
 */
package com.soltenix.ameendistribution.service;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class VolleyService implements IVolleyService {

    IResult mResultCallback = null;
    private Context _context;
    /**
     * Shared by every instance and created on first use.
     */
    private static RequestQueue sQueue;

    /**
     * synchronized so two threads starting requests at once cannot create two queues; the
     * application context keeps the queue from holding an Activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) sQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sQueue;
    }

    public VolleyService(Context context, IResult resultCallback) {
        _context = context;
        this.mResultCallback = resultCallback;


    }

    @Override
    public void postDataVolley(String urlPath, JSONObject SendLocationData) {
        try {


            // One request queue is shared by every call.
            RequestQueue queue = getQueue(_context);


            JsonObjectRequest jsonObj = new JsonObjectRequest(urlPath, SendLocationData,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (mResultCallback != null) mResultCallback.notifySuccess(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mResultCallback != null) mResultCallback.notifyError(volleyError);
                }
            });
            // Each try waits up to 30 seconds, with Volley's default retry count and backoff.
            jsonObj.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObj);
        } catch (Exception e) {
        }
    }

    @Override
    public void getDataVolley(String urlPath) {
        try {


            RequestQueue queue = getQueue(_context);

            // A null body makes Volley send this as a GET.
            JsonObjectRequest jsonObj = new JsonObjectRequest(urlPath, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (mResultCallback != null) mResultCallback.notifySuccess(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mResultCallback != null) mResultCallback.notifyError(volleyError);
                }
            });
            // GET requests get a longer 40-second timeout per try.
            jsonObj.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObj);
        } catch (Exception e) {
        }
    }

}
