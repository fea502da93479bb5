/*
 * Turns a two-dimensional string array into a self-contained HTML table and shows it in a WebView.
 * InventoryTable treats row 0 as the header and each later row as data, escaping every cell
 * through cellText and styling rows with an inline stylesheet. MaterialStock_adapter loads that
 * page into the given WebView and then sets its settings and client.
 */
package com.soltenix.ameendistribution.adapters;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class   MaterialStockAdapter  {
    /**
     * MIME type and encoding passed with the page to loadDataWithBaseURL; the page also declares
     * UTF-8 in its meta tag.
     */
    final static  String mimeType   = "text/html";
    final static  String encoding   = "UTF-8";

    /**
     * Loads the inventory table built from the given array into the WebView.
     */
    public static Boolean MaterialStock_adapter(WebView webView, String[][] InventoryArray) {
        // The HTML is passed as data with empty base and history URLs; the method returns true in
        // every case.
        webView.loadDataWithBaseURL("", InventoryTable(InventoryArray), mimeType, encoding, "");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        return true;
    }

    /**
     * Needs at least one row, since row 0 is read unconditionally for the header; an empty array
     * throws ArrayIndexOutOfBoundsException. Rows may differ in length, as each row loops over its
     * own length.
     */
    public static   String  InventoryTable(String[][] InventoryArray) {
        String tableContentAll="<html>" +
                "<head>" +
                "<meta charset='UTF-8'>"+
                "<style type=\"text/css\">" +
                "body {" +
                "style = background-color:#000;height: 100%; "   +
                "width: 100%; "   +
                "margin: 0; "   +
                "padding: 0;"   +
                "} " +
                ".Info { " +
                "width: 100%;  " +
                "border-collapse: collapse; " +
                "margin 0px,0px,0px,0px; " +
                "}" +
                ".Info td {" +
                "border: 1px solid black; " +
                "padding:0; " +
                "margin:0;" +
                "}" +
                ".Info tr:nth-child(even) {" +
                "text-align: center; " +
                "background-color: rgb(244, 244, 244);" +
                "}" +
                ".Info tr:nth-child(odd) {" +
                "text-align: center; " +
                "background-color: rgb(255, 255, 255);" +
                "}" +
                ".Info th {" +
                "text-align: center; " +
                "font-weight: bolder; " +
                "background:#555599; " +
                "color: rgb(255,255,255);" +
                "}" +
                " #Group {" +
                "background: #AAAAFF; " +
                "text-align: center;" +
                "}" +
                "</style>" +
                "</head>"+
                "<body>" +
                "<table class=\"Info\">"+
                "<tbody>";
        tableContentAll+=" <tr class=\"altRow\">";
        // Header cells use th, which the stylesheet draws centered in bold white on the .Info th
        // background.
        for(int j=0;j< InventoryArray[0].length ;j++) {
            tableContentAll+="<th>"+cellText(InventoryArray[0][j])+"</th>";
        }
        tableContentAll+="</tr>";
        // Starting at 1 skips the header row. Example: a 3x2 array yields one header row and two
        // data rows of two cells each.
        for(int i=1;i<InventoryArray.length ;i++) {
                // rows with an empty first cell are group rows
                if (InventoryArray[i][0].equals("")) {
                    // Group rows take the #Group background and centering. The first cell of every
                    // data row must be non-null, or the equals check above throws.
                    tableContentAll += " <tr id='Group' >";
                } else {
                    // Other rows take their background from the nth-child rules, which also count
                    // the header row. Example: the first data row is child 2, so it is even and
                    // gets rgb(244, 244, 244).
                    tableContentAll += " <tr class=\"altRow\">";
                }

            for(int j=0;j< InventoryArray[i].length ;j++) {
                tableContentAll+="<td>"+cellText(InventoryArray[i][j])+"</td>";
            }
            tableContentAll+="</tr>";
        }
        tableContentAll+="</tbody></table></body></html>";
        return tableContentAll;
    }

    /**
     * String.valueOf turns null into the text "null". htmlEncode then escapes markup characters,
     * so "A&B" is written as "A&amp;B".
     */
    private static String cellText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
