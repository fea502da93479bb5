/*
 * Callback pair reporting either a JSON success result or a VolleyError.
 */
package com.soltenix.ameendistribution.service;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IResult {
    void notifySuccess(JSONObject Success);
    void notifyError(VolleyError Error);
}
