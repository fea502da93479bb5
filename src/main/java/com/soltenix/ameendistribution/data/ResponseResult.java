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
     * Each message is followed by "\n", so any output from a non-empty list ends with a newline.
     * An empty list gives "".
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
     * Joins the non-empty names with commas. "(" is written only by the element at index 0 and ")"
     * only by the last element. For example, names A and B give "(A,B)".
     */
    public static String GetResultMsg(ArrayList<ResponseResult> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < arrayList.size()) {
            if (!arrayList.get(i).Name.isEmpty()) {
                if (i == 0) {
                    stringBuilder.append("(");
                }
                stringBuilder.append(arrayList.get(i).Name);
                if (i != arrayList.size() - 1) {
                    stringBuilder.append(",");
                }
                if (i == arrayList.size() - 1) {
                    stringBuilder.append(")");
                }
            }
            i++;
        }
        return stringBuilder.toString();
    }
}
