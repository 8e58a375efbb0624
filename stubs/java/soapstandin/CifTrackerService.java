// Stand-in for the CIF_Tracker.asmx SOAP service (namespace http://tempuri.org/), which can't be
// had: a JDK HttpServer on 127.0.0.1 answering the app's methods from data.json beside this file
// and the request's parameters. Accepted submissions are stored and change what later calls return.
package soapstandin;

import android.util.Xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CifTrackerService {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> stored = new HashMap<>();

    /** Starts the service on a free port of 127.0.0.1. */
    public CifTrackerService() throws IOException, JSONException {
        try (InputStream in = CifTrackerService.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pop_service/CIF_Tracker.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    /** The accepted submissions of one method, oldest first. */
    public synchronized List<JSONObject> stored(String method) {
        return new ArrayList<>(stored.getOrDefault(method, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = null;
        Map<String, String> params = new LinkedHashMap<>();
        String reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "utf-8");
            int bodyDepth = -1;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("Body")) {
                    bodyDepth = parser.getDepth();
                } else if (bodyDepth != -1 && parser.getDepth() == bodyDepth + 1) {
                    method = parser.getName();
                } else if (method != null && parser.getDepth() == bodyDepth + 2) {
                    params.put(parser.getName(), parser.nextText());
                }
            }
            reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(answer(method, params)) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "BindDistrictData":
                return rows("districts", new String[]{}, p, "District_Code", "District_Name").toString();
            case "BindMandalData":
                return rows("mandals", new String[]{"District_Code", "sDistrict_Code"}, p, "Mandal_Code", "Mandal_Name").toString();
            case "BindClusterData":
                return rows("clusters", new String[]{"District_Code", "sDistrict_Code", "Mandal_Code", "sMandal_Code"}, p,
                        "CC_CLUSTER_id", "Cluster_name", "emp_name", "MobileNo").toString();
            case "BindVOsData":
                return orNone(rows("vos", new String[]{"District_Code", "sDistrict_Code", "CC_CLUSTER_id", "sCC_CLUSTER_id"}, p,
                        "VO_ID", "vo_name", "CIF_Loan_amount", "CIF_bank_balance", "SN_Sent_amount"), "No VOs in this cluster");
            case "BindVOs_CIF":
                return rows("vos", new String[]{"VO_ID", "vo_id"}, p, "CIF_total").toString();
            case "BindSHGsData":
                return rows("shgs", new String[]{"District_Code", "sDistrict_Code", "VO_ID", "sVO_ID"}, p, "shg_ID", "shg_Name").toString();
            case "BindSHGswithloanData":
                JSONArray withLoan = new JSONArray();
                JSONArray shgs = rows("shgs", new String[]{"District_Code", "sDistrict_Code", "VO_ID", "sVO_ID"}, p, "shg_ID", "shg_Name");
                for (int i = 0; i < shgs.length(); i++) {
                    Map<String, String> shg = new HashMap<>(p);
                    shg.put("sshg_ID", shgs.getJSONObject(i).getString("shg_ID"));
                    if (membersWithLoan(shg).length() > 0) withLoan.put(shgs.getJSONObject(i));
                }
                return orNone(withLoan, "No SHGs with loans in this VO");
            case "BindMembersData":
                return orNone(rows("members", new String[]{"District_Code", "sDistrict_Code", "shg_ID", "sshg_ID"}, p, "member_ID", "member_Name"),
                        "No members in this SHG");
            case "BindMemberswithloanData":
                return membersWithLoan(p).toString();
            case "BindMembersLoansData":
                return orNone(rowsWhere("members", new String[]{"District_Code", "sDistrict_Code", "member_ID", "Member_id"}, p,
                        true, "Principle", "Interest", "OTS"), "No loan for this member");
            case "getBankMaster":
                return status(rows("banks", new String[]{"District_Code", "district_id"}, p, "bank_code", "bank_name", "SBAccount_Length"));
            case "getBranchMaster":
                return status(rows("branches", new String[]{"District_Code", "district_id", "bank_code", "bank_code"}, p,
                        "branch_code", "branch_name"));
            case "getAccount_Type":
                return status(rows("accountTypes", new String[]{}, p, "AccountType_ID", "Account_Name"));
            case "Generate_CIF_NEW_SN":
                return saveCif(p.get("finalString"));
            case "CIF_OTS_SEND":
                return saveOts(p.get("jason_string"), p.get("district_id"));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private String saveCif(String json) {
        try {
            JSONObject cif = new JSONObject(json);
            JSONObject vo = find("vos", "VO_ID", cif.getString("VO_id"));
            if (vo == null) return "$100$Unknown VO " + cif.getString("VO_id");
            vo.put("CIF_Loan_amount", cif.getString("CIF_Loan_amount"));
            vo.put("CIF_bank_balance", cif.getString("CIF_bank_balance"));
            vo.put("SN_Sent_amount", cif.getString("SN_Sent_amount"));
            store("Generate_CIF_NEW_SN", cif);
            return "$200$CIF details of " + vo.getString("vo_name") + " saved";
        } catch (JSONException e) {
            return "$100$Invalid data: " + e.getMessage();
        }
    }

    private String saveOts(String json, String districtId) {
        try {
            JSONObject ots = new JSONObject(json);
            JSONObject member = find("members", "member_ID", ots.getString("Member_Id"));
            if (member == null || !member.getString("District_Code").equals(districtId) || !member.has("Principle")) {
                return "$100$Unknown member " + ots.getString("Member_Id");
            }
            member.put("OTS_paid", ots.getString("Total_Paid_Amount"));
            store("CIF_OTS_SEND", ots);
            return "$200$OTS payment of " + member.getString("member_Name") + " saved";
        } catch (JSONException e) {
            return "$100$Invalid data: " + e.getMessage();
        }
    }

    private JSONArray membersWithLoan(Map<String, String> p) throws JSONException {
        return rowsWhere("members", new String[]{"District_Code", "sDistrict_Code", "shg_ID", "sshg_ID"}, p, true,
                "member_ID", "member_Name");
    }

    private JSONArray rows(String table, String[] filters, Map<String, String> p, String... fields) throws JSONException {
        return rowsWhere(table, filters, p, false, fields);
    }

    /**
     * The rows of a table whose fields equal the request's parameters, as pairs of field and
     * parameter name in filters; with loanOnly, only members with an unpaid loan.
     */
    private JSONArray rowsWhere(String table, String[] filters, Map<String, String> p, boolean loanOnly, String... fields)
            throws JSONException {
        JSONArray all = data.getJSONArray(table);
        JSONArray result = new JSONArray();
        next:
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            for (int f = 0; f < filters.length; f += 2) {
                if (!row.optString(filters[f]).equals(p.get(filters[f + 1]))) continue next;
            }
            if (loanOnly && (!row.has("Principle") || row.has("OTS_paid"))) continue;
            JSONObject out = new JSONObject();
            for (String field : fields) out.put(field, row.getString(field));
            result.put(out);
        }
        return result;
    }

    private JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(field).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    private void store(String method, JSONObject submission) {
        stored.computeIfAbsent(method, k -> new ArrayList<>()).add(submission);
    }

    private static String orNone(JSONArray rows, String message) {
        return rows.length() == 0 ? "$100$" + message : rows.toString();
    }

    private static String status(JSONArray rows) throws JSONException {
        return new JSONObject().put("status", "200").put("message", rows).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
