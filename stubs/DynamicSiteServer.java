// Stand-in for the dynamic-site server (funcNo 1108002), which can't be had here.
// Run: java stubs/DynamicSiteServer.java PORT FILE, FILE holding lines <soft_no>.<ADDRESS_KEY>=<address>|<address>
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class DynamicSiteServer {

    public static void main(String[] args) throws Exception {
        Properties sites = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            sites.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> param = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), param);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), param);
            byte[] body = answer(sites, param.get("funcNo"), param.get("soft_no")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("dynamic-site stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    private static void parse(String form, Map<String, String> param) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                param.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String answer(Properties sites, String funcNo, String softNo) {
        if (!"1108002".equals(funcNo)) return error("unknown funcNo: " + funcNo);
        StringBuilder names = new StringBuilder(), results = new StringBuilder();
        for (String name : new TreeSet<>(sites.stringPropertyNames())) {
            if (!name.startsWith(softNo + ".")) continue;
            String key = quote(name.substring(softNo.length() + 1));
            names.append(names.length() > 0 ? "," : "").append(key);
            results.append(results.length() > 0 ? "," : "").append("{\"address_key\":").append(key)
                    .append(",\"address_value\":").append(quote(sites.getProperty(name)))
                    .append(",\"communication_protocol\":\"http\"}");
        }
        if (names.length() == 0) return error("no sites for soft_no: " + softNo);
        return "{\"error_no\":\"0\",\"error_info\":\"\",\"dsName\":[" + names + "],\"results\":[" + results + "]}";
    }

    private static String error(String info) {
        return "{\"error_no\":\"-1\",\"error_info\":" + quote(info) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
