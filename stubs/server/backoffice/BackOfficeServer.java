/*
 * Stand-in for the back office's web service that the app syncs with and posts to (WCF-style JSON
 * over HTTP: GET <base>/Operation?dbName=...&... answering {"OperationResult": ...}; SaveInvoice and
 * SaveCheque are POSTs of a JSON body). That service is not rebuilt here. This is a small working
 * replacement: it holds its data per database name, loaded from a data file (data.json beside this
 * file), answers the app's lists from what it holds, filtered by the request's parameters, and
 * stores what the app saves, keyed by guid. The back office's own accounting (stock, statements
 * and balances computed from posted documents) is not done.
 * As a licence server's stand-in, the device-licence check (GetDistributorCustomers) always refuses.
 * Every operation is served under any path prefix, e.g.
 * http://127.0.0.1:PORT/DistributionService/DistributionWebHttpEndPoint/GetOptions?dbName=...
 * The data file: {"databases": {NAME: {the database's lists by operation name, RouteCycleStart and
 * RouteCycleDays, "distributors": [{"Device" (palmUserName), "Balance", "GetDistributorOptions",
 * "GetDistributorTrip", the distributor's lists by operation name}]}}, "images": {fileName: base64}}.
 * Start: java -cp <gson jar> stubs/server/backoffice/BackOfficeServer.java PORT [data file]
 * (or, after mvn test-compile: java -cp target/test-classes:<gson jar> backoffice.BackOfficeServer PORT)
 */
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackOfficeServer {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /** SaveCustomer parameter -> customer field (string values). */
    private static final String[] CUSTOMER_FIELDS = {"Guid", "Guid", "customerGuid", "CustomerGuid",
            "newBarcode", "BarCode", "newNotes", "Notes", "name", "Name", "latinName", "LatinName",
            "area", "Area", "street", "Street", "phone", "Phone", "Address", "Address", "mobile", "Mobile",
            "mobile2", "Phone2", "pager", "pager", "ZipCode", "ZipCode", "personalName", "PersonalName",
            "customerTypeGuid", "CustomerTypeGuid", "tradeChannelGuid", "TradeChannelGuid"};

    private final HttpServer http;
    private final JsonObject databases;
    private final JsonObject images;

    private BackOfficeServer(int port, JsonObject data) throws IOException {
        databases = data.getAsJsonObject("databases");
        images = data.has("images") ? data.getAsJsonObject("images") : new JsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the data of dataFile. */
    public static BackOfficeServer start(int port, File dataFile) {
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new BackOfficeServer(port, JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of what the app saved in the database under the table (SaveVisit, entries, bills, cheques, ...), by key. */
    public synchronized JsonObject saved(String dbName, String table) {
        return table(databases.getAsJsonObject(dbName), table).deepCopy();
    }

    /** Arguments: PORT [data file], the data file defaulting to stubs/server/backoffice/data.json. */
    public static void main(String[] args) {
        File data = new File(args.length > 1 ? args[1] : "stubs/server/backoffice/data.json");
        BackOfficeServer s = start(Integer.parseInt(args[0]), data);
        System.out.println("Back office stand-in on http://127.0.0.1:" + s.port()
                + "/DistributionService/DistributionWebHttpEndPoint/ with " + data);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (op.equals("GetImage")) {
                JsonElement img = images.get(String.valueOf(q.get("fileName")));
                send(ex, img == null ? 404 : 200, img == null ? new byte[0] : Base64.getDecoder().decode(img.getAsString()), "image/png");
                return;
            }
            JsonElement result;
            if (op.equals("GetDatabasesNames")) {
                result = new JsonArray();
                for (String name : databases.keySet()) result.getAsJsonArray().add(name);
            } else {
                JsonElement db = databases.get(String.valueOf(q.get("dbName")));
                if (db == null) {
                    send(ex, 404, "Unknown database".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                result = answer(op, q, body, db.getAsJsonObject());
            }
            if (result == null) {
                send(ex, 404, ("Unknown operation " + op).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            JsonElement reply = result;
            if (!op.equals("SaveInvoice")) {
                JsonObject wrapped = new JsonObject();
                wrapped.add(op + "Result", result);
                reply = wrapped;
            }
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The value of the operation's result member, or null for an unknown operation. */
    private JsonElement answer(String op, Map<String, String> q, String body, JsonObject db) {
        JsonArray distributors = db.getAsJsonArray("distributors");
        String distGuid = q.containsKey("distributorGuid") ? q.get("distributorGuid")
                : q.containsKey("DistGuid") ? q.get("DistGuid") : q.get("Distributor");
        JsonObject d = find(distributors, "GetDistributorOptions", "Guid", distGuid);
        switch (op) {
            case "GetDistributorCustomers": { // the device-licence check: as a licence server's stand-in, always refused
                JsonObject licence = new JsonObject();
                licence.addProperty("SmartDeviceCountIsValid", false);
                licence.addProperty("SmartDeviceIdIsValid", false);
                return licence;
            }
            case "GetDistributorOptions": {
                JsonObject byDevice = find(distributors, null, "Device", q.get("palmUserName"));
                return byDevice == null ? JsonNull.INSTANCE : byDevice.get("GetDistributorOptions");
            }
            case "GetDistributorTrip":
                return d == null || !d.has("GetDistributorTrip") ? JsonNull.INSTANCE : d.get("GetDistributorTrip");
            case "GetDistributorBalance":
                return d == null ? new JsonPrimitive(0) : d.get("Balance");
            case "InitDataForDistributor":
                return result(d == null ? "" : distGuid, d != null, d == null ? "" : d.getAsJsonObject("GetDistributorOptions").get("Name").getAsString(),
                        d == null ? "Unknown distributor " + distGuid : "");
            case "InitMatOfDistributor":
                return new JsonPrimitive(d != null);
            case "GetRoutDays":
                return routeDays(db);
            case "GetCheckCustomerSaved": {
                for (JsonElement e : distributors)
                    if (find(e.getAsJsonObject().getAsJsonArray("GetCustomersList"), null, "CustomerGuid", q.get("customerGuid")) != null)
                        return new JsonPrimitive(true);
                return new JsonPrimitive(false);
            }
            case "SaveCustomer":
                return new JsonPrimitive(d != null && saveCustomer(d.getAsJsonArray("GetCustomersList"), q));
            case "SavePromotionsBudgets":
                if (d == null) return new JsonPrimitive(false);
                savePromotionBudget(d, q);
                return new JsonPrimitive(true);
            case "SaveCustomerStockItem": {
                if (d == null) return new JsonPrimitive(false);
                JsonObject row = upsert(d.getAsJsonArray("GetCustomersStock"), "Guid", q.get("guid"));
                row.addProperty("CustGuid", q.get("custGuid"));
                row.addProperty("MatGuid", q.get("matGuid"));
                row.addProperty("NewDate", jsonDate(q.get("newDate")));
                row.addProperty("NewQty", num(q.get("newQty")));
                row.addProperty("VisitGuid", q.get("visitGuid"));
                row.addProperty("Unity", (int) num(q.get("unity")));
                row.addProperty("Notes", q.get("notes"));
                return new JsonPrimitive(true);
            }
            case "DeleteCustomerStock":
                for (JsonElement e : distributors)
                    removeAll(e.getAsJsonObject().getAsJsonArray("GetCustomersStock"), "VisitGuid", q.get("visitGuid"));
                return new JsonPrimitive(true);
            case "PostSN":
                return new JsonPrimitive(d == null ? 1 : postSerial(db, d.getAsJsonArray("GetDistributorMatsSerialNumbers"), q));
            case "RemoveSerialNumber":
                removeSerial(db, q.get("guid"));
                return new JsonPrimitive(true);
            case "SaveInvoice":
                return saveInvoice(db, d, distGuid, JsonParser.parseString(body).getAsJsonObject());
            case "SaveCheque": {
                JsonObject cheque = JsonParser.parseString(body).getAsJsonObject();
                cheque.addProperty("CustomerGuid", q.get("CustomerGuid"));
                cheque.addProperty("DistributorGuid", distGuid);
                table(db, "cheques").add(cheque.get("Guid").getAsString().toLowerCase(), cheque);
                return new JsonPrimitive(true);
            }
            case "DeleteBill": {
                table(db, "bills").remove(String.valueOf(q.get("guid")).toLowerCase());
                Iterator<Map.Entry<String, JsonElement>> it = table(db, "cheques").entrySet().iterator();
                while (it.hasNext())
                    if (same(it.next().getValue().getAsJsonObject().get("ParentGuid"), q.get("guid"))) it.remove();
                return new JsonPrimitive(true);
            }
            case "DeleteEntry":
                table(db, "entries").remove(String.valueOf(q.get("guid")).toLowerCase());
                return new JsonPrimitive(true);
            case "GenerateEntries":
                for (Map.Entry<String, JsonElement> e : table(db, "entries").entrySet())
                    if (same(e.getValue().getAsJsonObject().get("distributorGuid"), distGuid))
                        e.getValue().getAsJsonObject().addProperty("Generated", true);
                return new JsonPrimitive(true);
            case "SaveEntry":
            case "SaveAndGenerateEntry":
                store(db, "entries", q.get("guid"), q).addProperty("Generated", op.equals("SaveAndGenerateEntry"));
                return new JsonPrimitive(true);
            case "SaveVisit":
                store(db, op, q.get("Guid"), q);
                return new JsonPrimitive(true);
            case "SaveLocation":
                store(db, op, distGuid + " " + q.get("date"), q);
                return new JsonPrimitive(true);
            case "GetSaved": { // what the server kept: table=entries, cheques, bills, ...; or op=a save operation's name, as a list
                if (q.get("table") != null)
                    return table(db, String.valueOf(q.get("table")));
                JsonArray rows = new JsonArray();
                for (Map.Entry<String, JsonElement> e : table(db, String.valueOf(q.get("op"))).entrySet()) rows.add(e.getValue());
                return rows;
            }
            case "SaveVisitDetails":
            case "SaveShelveShare":
            case "SaveQuestionnaireQuestionAnswer":
                store(db, op, q.get("guid"), q);
                return new JsonPrimitive(true);
        }
        // The lists: the database's own, or the distributor's (filtered by period where asked).
        if (!op.startsWith("Get")) return null;
        if (db.has(op) && db.get(op).isJsonArray()) return db.get(op);
        if (d != null && d.has(op)) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : d.getAsJsonArray(op))
                if (!q.containsKey("periodGuid") || same(e.getAsJsonObject().get("PeriodGuid"), q.get("periodGuid"))) rows.add(e);
            return rows;
        }
        for (JsonElement e : distributors)
            if (e.getAsJsonObject().has(op)) return new JsonArray(); // an unknown distributor has no rows
        return null;
    }

    /** Upserts the customer by Guid; a new one gets the sent fields and empty values for the rest. */
    private static boolean saveCustomer(JsonArray customers, Map<String, String> q) {
        JsonObject c = find(customers, null, "Guid", q.get("Guid"));
        if (c == null) {
            c = new JsonObject();
            if (customers.size() > 0)
                for (Map.Entry<String, JsonElement> e : customers.get(0).getAsJsonObject().entrySet())
                    c.add(e.getKey(), empty(e.getKey(), e.getValue().getAsJsonPrimitive()));
            customers.add(c);
        }
        for (int i = 0; i < CUSTOMER_FIELDS.length; i += 2)
            c.addProperty(CUSTOMER_FIELDS[i + 1], String.valueOf(q.get(CUSTOMER_FIELDS[i])));
        c.addProperty("Contracted", "true".equals(q.get("contracted")) ? 1 : 0);
        c.addProperty("Latitude", num(q.get("latitude")));
        c.addProperty("Longtude", num(q.get("longtude")));
        // route1 is the first route-day number of the customer's Routes.
        String[] routes = (c.has("Routes") && c.get("Routes").getAsString().length() > 0 ? c.get("Routes").getAsString() : "0,0,0,0").split(",");
        routes[0] = String.valueOf((int) num(q.get("route1")));
        c.addProperty("Routes", String.join(",", routes));
        return true;
    }

    private static JsonPrimitive empty(String key, JsonPrimitive p) {
        if (p.isBoolean()) return new JsonPrimitive(false);
        if (p.isNumber()) return new JsonPrimitive(0);
        String s = p.getAsString();
        if (s.startsWith("/Date(")) return new JsonPrimitive("/Date(0+0000)/");
        if (key.endsWith("Guid")) return new JsonPrimitive(ZERO);
        return new JsonPrimitive(s.matches("[-0-9.,]+") ? "0" : "");
    }

    /** Sets the promotion's used quantity (absolute) in its budget row and in the promotion. */
    private static void savePromotionBudget(JsonObject d, Map<String, String> q) {
        int qty = (int) num(q.get("proQty"));
        JsonArray budgets = d.getAsJsonArray("GetPromotionsBudget");
        JsonObject row = find(budgets, null, "ProGuid", q.get("proGuid"));
        if (row == null) {
            row = upsert(budgets, "Guid", q.get("guid"));
            row.addProperty("ProGuid", q.get("proGuid"));
        }
        row.addProperty("ProQty", qty);
        for (JsonElement e : d.getAsJsonArray("GetPromotions"))
            if (same(e.getAsJsonObject().get("ProGuid"), q.get("proGuid"))) e.getAsJsonObject().addProperty("ProQty", qty);
    }

    /**
     * 2 when the serial movement is taken (the serial leaves or enters the distributor's stock),
     * 0 when the serial is already out (for an output) or already in stock (for an input). A resend
     * of the same movement guid is taken again without a change.
     */
    private static int postSerial(JsonObject db, JsonArray serials, Map<String, String> q) {
        JsonObject moves = table(db, "serialMoves");
        String guid = String.valueOf(q.get("guid")).toLowerCase();
        String outGuid = q.get("OutGuid");
        boolean out = outGuid != null && !outGuid.isEmpty() && !outGuid.equals("null") && !outGuid.equalsIgnoreCase(ZERO);
        JsonObject row = null;
        for (JsonElement e : serials)
            if (same(e.getAsJsonObject().get("SN"), q.get("sn")) && same(e.getAsJsonObject().get("MatGuid"), q.get("mtGuid")))
                row = e.getAsJsonObject();
        JsonObject move = moves.has(guid) ? moves.getAsJsonObject(guid) : null;
        if (move == null) {
            double qty = row == null ? -1 : row.get("Qty").getAsDouble();
            if (out ? qty == 0 : qty >= 1) return 0;
            if (row == null) {
                row = new JsonObject();
                row.addProperty("Guid", guid);
                row.addProperty("SN", q.get("sn"));
                row.addProperty("MatGuid", q.get("mtGuid"));
                serials.add(row);
            }
            row.addProperty("Qty", out ? 0 : 1);
            move = new JsonObject();
            move.addProperty("PrevQty", qty);
        }
        for (Map.Entry<String, String> p : q.entrySet()) move.addProperty(p.getKey(), p.getValue());
        moves.add(guid, move);
        return 2;
    }

    /** Undoes a PostSN movement: the serial gets back its former quantity (or leaves the list). */
    private void removeSerial(JsonObject db, String guid) {
        JsonElement m = table(db, "serialMoves").remove(String.valueOf(guid).toLowerCase());
        if (m == null) return;
        JsonObject move = m.getAsJsonObject();
        JsonObject d = find(db.getAsJsonArray("distributors"), "GetDistributorOptions", "Guid", move.get("Distributor").getAsString());
        if (d == null) return;
        Iterator<JsonElement> it = d.getAsJsonArray("GetDistributorMatsSerialNumbers").iterator();
        while (it.hasNext()) {
            JsonObject row = it.next().getAsJsonObject();
            if (same(row.get("SN"), move.get("sn").getAsString()) && same(row.get("MatGuid"), move.get("mtGuid").getAsString())) {
                double prev = move.get("PrevQty").getAsDouble();
                if (prev < 0) it.remove();
                else row.addProperty("Qty", prev);
            }
        }
    }

    /** Stores the bill (a resend keeps its number) and gives it the bill type's next number. */
    private static JsonObject saveInvoice(JsonObject db, JsonObject d, String distGuid, JsonObject bill) {
        JsonObject header = bill.getAsJsonObject("BillHeader");
        String guid = header.get("Guid").getAsString();
        if (d == null) return result(guid, false, "", "Unknown distributor " + distGuid);
        JsonObject type = find(d.getAsJsonArray("GetBillTypes"), null, "btGuid", header.get("TypeGuid").getAsString());
        if (type == null) return result(guid, false, "", "Unknown bill type " + header.get("TypeGuid").getAsString());
        // A customer with bills that must be paid gets no new bill of a type with pay terms.
        JsonObject customer = find(d.getAsJsonArray("GetCustomersList"), null, "CustomerGuid", header.get("CustomerGuid").getAsString());
        if (customer != null && customer.get("HasBillsMustBePaid").getAsBoolean() && type.get("PayTerms").getAsBoolean())
            return result(guid, false, "", "AmnE0039: the customer has late payments");
        JsonObject bills = table(db, "bills");
        JsonObject old = bills.getAsJsonObject(guid.toLowerCase());
        int number;
        if (old != null) {
            number = old.get("ServerNumber").getAsInt();
        } else {
            number = type.get("LastBuNumber").getAsInt() + 1;
            type.addProperty("LastBuNumber", number);
        }
        bill.addProperty("ServerNumber", number);
        bill.addProperty("DistributorGuid", distGuid);
        bills.add(guid.toLowerCase(), bill);
        if (bill.has("BillChecks"))
            for (JsonElement e : bill.getAsJsonArray("BillChecks")) {
                JsonObject cheque = e.getAsJsonObject().deepCopy();
                cheque.add("CustomerGuid", header.get("CustomerGuid"));
                cheque.addProperty("DistributorGuid", distGuid);
                table(db, "cheques").add(cheque.get("Guid").getAsString().toLowerCase(), cheque);
            }
        return result(guid, true, String.valueOf(number), "");
    }

    private static JsonObject result(String id, boolean success, String name, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("ID", id);
        r.addProperty("ISsuccess", success);
        r.addProperty("Name", name);
        r.addProperty("ResultMessage", message);
        return r;
    }

    /** Route days around today: day N of the route cycle (RouteCycleDays long, from RouteCycleStart). */
    private static JsonArray routeDays(JsonObject db) {
        int cycle = db.get("RouteCycleDays").getAsInt();
        LocalDate start = LocalDate.parse(db.get("RouteCycleStart").getAsString());
        JsonArray days = new JsonArray();
        for (LocalDate day = LocalDate.now().minusDays(cycle); day.isBefore(LocalDate.now().plusDays(cycle + 1)); day = day.plusDays(1)) {
            JsonObject r = new JsonObject();
            r.addProperty("Number", Math.floorMod(ChronoUnit.DAYS.between(start, day), (long) cycle) + 1);
            r.addProperty("Date", jsonDate(day.toString()));
            r.addProperty("StringDate", day.toString());
            days.add(r);
        }
        return days;
    }

    /** A yyyy-MM-dd day as a WCF JSON date of its local midnight; other text is kept. */
    static String jsonDate(String day) {
        try {
            ZonedDateTime t = LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault());
            int minutes = t.getOffset().getTotalSeconds() / 60;
            return String.format("/Date(%d%s%02d%02d)/", t.toInstant().toEpochMilli(), minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
        } catch (RuntimeException e) {
            return String.valueOf(day);
        }
    }

    private static JsonObject table(JsonObject db, String name) {
        if (!db.has("saved")) db.add("saved", new JsonObject());
        JsonObject saved = db.getAsJsonObject("saved");
        if (!saved.has(name)) saved.add(name, new JsonObject());
        return saved.getAsJsonObject(name);
    }

    /** Stores the sent parameters (less dbName) under the key; a resend overwrites. */
    private static JsonObject store(JsonObject db, String table, String key, Map<String, String> q) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> p : q.entrySet())
            if (!p.getKey().equals("dbName")) row.addProperty(p.getKey(), p.getValue());
        table(db, table).add(String.valueOf(key).toLowerCase(), row);
        return row;
    }

    /** The first object of rows (or of its member `in`) whose key equals value, ignoring case; or null. */
    private static JsonObject find(JsonArray rows, String in, String key, String value) {
        if (rows == null || value == null) return null;
        for (JsonElement e : rows) {
            JsonObject o = in == null ? e.getAsJsonObject() : e.getAsJsonObject().getAsJsonObject(in);
            if (o != null && same(o.get(key), value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject upsert(JsonArray rows, String key, String value) {
        JsonObject row = find(rows, null, key, value);
        if (row == null) {
            row = new JsonObject();
            row.addProperty(key, value);
            rows.add(row);
        }
        return row;
    }

    private static void removeAll(JsonArray rows, String key, String value) {
        if (rows == null) return;
        Iterator<JsonElement> it = rows.iterator();
        while (it.hasNext())
            if (same(it.next().getAsJsonObject().get(key), value)) it.remove();
    }

    private static boolean same(JsonElement e, String value) {
        return e != null && e.isJsonPrimitive() && value != null && e.getAsString().equalsIgnoreCase(value);
    }

    private static double num(String s) {
        try {
            double v = Double.parseDouble(s);
            return Double.isNaN(v) || Double.isInfinite(v) ? 0 : v;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Form-decodes the query ('+' is a space, %XX is UTF-8); a bad escape keeps the raw text. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq), value = eq < 0 ? "" : part.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // kept raw
            }
            if (!key.isEmpty()) q.put(key, value);
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
