/*
 * One handler on the loopback address answers three paths: an XML update descriptor built from the
 * constructor values, the package file's bytes, and a report path whose query values are UTF-8
 * decoded and appended to a synchronized list. Any other path gets 404 with no body, and start
 * must run before stop.
 */
package com.telvebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's site (www.vendor.example, pointed at 127.0.0.1 by stubs/hosts): serves
 * /update/update_android.xml describing the package it is given, serves that package, and records
 * each client report sent to /menu/api/ExClientInfo.aspx.
 * Start: VendorServer PORT PACKAGE VERSION BUILD [MESSAGE].
 */
public class VendorServer {

    private final File apk;
    private final String version, build, msg;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public VendorServer(File apk, String version, String build, String msg) {
        this.apk = apk;
        this.version = version;
        this.build = build;
        this.msg = msg;
    }

    public VendorServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received so far, each as its query parameters. */
    public List<Map<String, String>> getReports() {
        return reports;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/update/update_android.xml")) {
            String name = apk.getName().replaceAll("\\.apk$", "");
            body = ("<?xml version=\"1.0\"?><update><version>" + version + "</version><build>" + build + "</build><name>"
                    + name + "</name><url>http://www.vendor.example/update/" + apk.getName() + "</url><msg>"
                    + PosServer.esc(msg) + "</msg></update>").getBytes(PosServer.GB);
        } else if (path.equals("/update/" + apk.getName())) {
            body = Files.readAllBytes(apk.toPath());
        } else if (path.equals("/menu/api/ExClientInfo.aspx")) {
            Map<String, String> params = new LinkedHashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            reports.add(params);
            System.out.println("client report: " + params);
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new VendorServer(new File(args[1]), args[2], args[3], args.length > 4 ? args[4] : "").start(Integer.parseInt(args[0]));
        System.out.println("vendor stand-in listening on 127.0.0.1:" + args[0]);
    }
}
