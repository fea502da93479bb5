/*
 * Contract for issuing a GET to a URL or a POST carrying a JSON body.
 */
package com.soltenix.ameendistribution.service;

import org.json.JSONObject;

public interface IVolleyService {
    void getDataVolley(String url);
    void postDataVolley(String url, JSONObject data);
}
