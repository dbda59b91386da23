package com.velreren.qyapm.collector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of the APM collector, on 127.0.0.1 only: it takes the agent's form
 * POSTs (msg=&lt;json&gt;) on any path and keeps each one (path and decoded message). Point the
 * agent at it with the system property "qyapm.collector.base" = {@link #baseUrl()}.
 */
public class CollectorServer {

    /** One received report. */
    public static class Report {
        public final String path;
        public final String msg;

        Report(String path, String msg) {
            this.path = path;
            this.msg = msg;
        }
    }

    private final HttpServer server;
    private final List<Report> reports = new ArrayList<>();

    public CollectorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            int status = 400;
            if (body.startsWith("msg=")) {
                String msg = body.substring(4);
                try {
                    msg = URLDecoder.decode(msg, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // sent as is, not form-encoded
                }
                synchronized (reports) {
                    reports.add(new Report(exchange.getRequestURI().getPath(), msg));
                    reports.notifyAll();
                }
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            OutputStream os = exchange.getResponseBody();
            os.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to timeoutMs for at least count reports; returns those received. */
    public List<Report> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (reports.size() < count && System.currentTimeMillis() < end) {
                reports.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
