// Stand-in for the log server and its HTTP-DNS servers (test and start side only).
package com.brivovia.apmsdk.server;

import com.brivovia.payment.sdk.ShadowNativeApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the log server and the three HTTP-DNS servers the logging code posts to. It is the
 * target of the http.proxyHost/http.proxyPort setting, so requests for any of their hosts or IPs
 * arrive here (as proxy requests with absolute URIs):
 * - POST .../sdk/logv3.htm: a frame made by NativeApi.signData; its envelope is checked, kept and
 *   printed, and the answer is "OK" (or "fail" for an envelope that is not JSON) framed with the seq.
 * - POST .../httpdns/request: "...`d=host_unusedIp_600`..." answered "200`host_ip|" from the host
 *   table, with "empty" for the ip of an unknown host.
 * Start: java ... com.brivovia.apmsdk.server.LogServer PORT [host=ip ...]
 */
public class LogServer implements HttpHandler {

    /** One request received: the host:port it was meant for, and its (decoded) body. */
    public static class Request {
        public final String target;
        public final String body;

        Request(String target, String body) {
            this.target = target;
            this.body = body;
        }
    }

    /** Envelopes of accepted log posts, in arrival order. */
    public final List<Request> logs = Collections.synchronizedList(new ArrayList<Request>());
    /** HTTP-DNS queries, in arrival order. */
    public final List<Request> dnsQueries = Collections.synchronizedList(new ArrayList<Request>());

    private final Map<String, String> mHosts;
    private final HttpServer mServer;

    public LogServer(int port, Map<String, String> hosts) throws IOException {
        mHosts = new HashMap<String, String>(hosts);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String target = uri.getAuthority() != null ? uri.getAuthority()
                    : exchange.getRequestHeaders().getFirst("Host");
            byte[] body = readAll(exchange.getRequestBody());
            String path = uri.getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, new byte[0]);
            } else if (path.endsWith("/sdk/logv3.htm")) {
                handleLog(exchange, target, body);
            } else if (path.endsWith("/httpdns/request")) {
                handleDns(exchange, target, new String(body, "UTF-8"));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleLog(HttpExchange exchange, String target, byte[] frame) throws IOException {
        int seq = ShadowNativeApi.seqOf(frame);
        byte[] payload = ShadowNativeApi.vaildData(seq, frame, 1);
        if (payload == null) {
            reply(exchange, 400, "bad frame".getBytes("UTF-8"));
            return;
        }
        String envelope = new String(payload, "UTF-8");
        String answer = "OK";
        try {
            new JSONObject(envelope);
            logs.add(new Request(target, envelope));
            System.out.println("[LogServer] log for " + target + ": " + envelope);
        } catch (JSONException e) {
            answer = "fail";
        }
        reply(exchange, 200, ShadowNativeApi.signData(seq, answer.getBytes("UTF-8"), 1));
    }

    private void handleDns(HttpExchange exchange, String target, String query) throws IOException {
        dnsQueries.add(new Request(target, query));
        String answer = "";
        for (String field : query.split("`")) {
            if (field.startsWith("d=")) {
                String host = field.substring(2).split("_")[0];
                String ip = mHosts.get(host);
                answer = "200`" + host + "_" + (ip == null ? "empty" : ip) + "|";
            }
        }
        System.out.println("[LogServer] dns for " + target + ": " + query + " -> " + answer);
        reply(exchange, 200, answer.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // no keep-alive: a pooled connection can't outlive a stop of this server
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> hosts = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            hosts.put(kv[0], kv[1]);
        }
        new LogServer(Integer.parseInt(args[0]), hosts);
        System.out.println("[LogServer] listening on 127.0.0.1:" + args[0] + " hosts " + hosts);
    }
}
