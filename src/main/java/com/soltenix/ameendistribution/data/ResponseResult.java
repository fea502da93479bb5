/*
 * Holds one result's success flag, message, id and name, and turns a list of results into text:
 * GetResult joins the messages and GetResultMsg joins the non-empty names.
 */
package com.soltenix.ameendistribution.data;

import java.util.ArrayList;
import java.util.Iterator;

public class ResponseResult {
    public String ID;
    public Boolean ISsuccess;
    public String Name;
    public String ResultMessage;

    public ResponseResult(Boolean success, String resultMessage, String id, String name) {
        this.ISsuccess = success;
        this.ResultMessage = resultMessage;
        this.ID = id;
        this.Name = name;
    }

    /**
     * Appends each ResultMessage followed by a newline, so the text ends with a newline. An empty
     * list gives an empty string, and a null message is written as "null".
     */
    public static String GetResult(ArrayList<ResponseResult> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<ResponseResult> it = arrayList.iterator();
        while (it.hasNext()) {
            ResponseResult responseResult = it.next();
            stringBuilder.append(responseResult.ResultMessage);
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the non-empty names with commas. "(" is written before the first non-empty name and ")"
     * after the last one. For example, names A and B give "(A,B)".
     */
    public static String GetResultMsg(ArrayList<ResponseResult> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        boolean first = true;
        while (i < arrayList.size()) {
            // Name must not be null, since isEmpty is called on it directly.
            if (!arrayList.get(i).Name.isEmpty()) {
                if (first) {
                    stringBuilder.append("(");
                    first = false;
                } else {
                    stringBuilder.append(",");
                }
                stringBuilder.append(arrayList.get(i).Name);
            }
            i++;
        }
        // first is still true only when every name was empty; then no brackets are written and the
        // result is empty.
        if (!first) {
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }
}
