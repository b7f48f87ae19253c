// Replacement for the maker's ad and store server (ads.example, store.example), on 127.0.0.1 at a
// free port; runs point HttpUtils at it with the system property fenvabex.server. It knows one
// channel and a small product catalogue, numbers its orders, confirms (state 0) only orders whose
// notify URL was called with the right amount, and answers a non-zero rt (act 0) otherwise.
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MakerServer {
    private static final Map<String, Integer> PHONE_INTERVALS = Map.of("oppo", 24);
    // code, name, description, price in fen
    private static final String[][] PRODUCTS = {
            {"coins_100", "100 Coins", "A bag of 100 coins", "600"},
            {"no_ads", "No Ads", "Removes the ads", "1800"}};
    private final HttpServer server;
    private final Map<String, JSONObject> orders = new HashMap<>();

    public MakerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.equals("/ad_management/app/phone_interval")) {
                String query = exchange.getRequestURI().getRawQuery();
                Integer interval = query == null ? null
                        : PHONE_INTERVALS.get(URLDecoder.decode(query.replace("channel=", ""), "UTF-8"));
                answer = interval == null ? new JSONObject().put("act", 0).put("msg", "unknown channel")
                        : new JSONObject().put("act", 1).put("data", new JSONObject().put("phoneInterval", interval));
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = answer(path, request);
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/oppo_notify") || path.equals("/oppo_query")) {
            JSONObject order = orders.get(request.getString("order_no"));
            if (order == null) return new JSONObject().put("rt", 3).put("msg", "unknown order");
            if (path.equals("/oppo_query")) {
                return new JSONObject().put("rt", 0).put("state", order.getBoolean("paid") ? 0 : 1);
            }
            if (order.getInt("orderAmount") != request.getInt("amount")) return new JSONObject().put("rt", 4);
            order.put("paid", true);
            return new JSONObject().put("rt", 0);
        }
        if (!PHONE_INTERVALS.containsKey(request.optString("channel"))) {
            return new JSONObject().put("rt", 1).put("msg", "unknown channel");
        }
        if (path.equals("/get_product")) {
            JSONArray products = new JSONArray();
            for (String[] p : PRODUCTS) {
                products.put(new JSONObject().put("product_code", p[0]).put("product_name", p[1])
                        .put("description", p[2]).put("price", Integer.parseInt(p[3])));
            }
            return new JSONObject().put("rt", 0).put("products", products);
        }
        if (path.equals("/oppo_order")) {
            for (String[] p : PRODUCTS) {
                if (p[0].equals(request.getString("product_code"))) {
                    String orderNo = String.valueOf(1000 + orders.size() + 1);
                    JSONObject order = new JSONObject().put("productName", p[1]).put("productDesc", p[2])
                            .put("notifyUrl", url() + "/oppo_notify").put("orderAmount", Integer.parseInt(p[3]));
                    orders.put(orderNo, new JSONObject(order.toString()).put("paid", false));
                    return new JSONObject().put("rt", 0).put("order_no", orderNo).put("order", order);
                }
            }
            return new JSONObject().put("rt", 2).put("msg", "unknown product");
        }
        return null;
    }
}
