/*
 * Stand-in for the app's servers (update info, channel list, province lookup, EPG pages, replay
 * lists, recommended apps, video-site parse service, bind service, soft-decoder download...).
 * The app keeps every address its code names; its JVM runs with http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>, so each http:// request reaches this server as a proxy request
 * ("GET http://host/path?query HTTP/1.1"). Plain requests ("GET /path", host from the Host header)
 * are answered the same way.
 *
 * A request for http://<host>[:port]/<path>[?<query>] is answered, for GET and POST alike, with the
 * file <dataDir>/<host>/<path>[?<query>] (raw path and query as sent), 404 where there is no such
 * file. A POST body is read and discarded. Every answer carries Content-Length and closes the
 * connection. One line per request is printed: method, URL, status.
 *
 * Run on its own:  java stubs/server/StubServer.java <dataDir> <port>
 * In-process:      StubServer s = StubServer.start(new File("stubs/data"), 18089); ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool;

    private StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts serving dataDir on 127.0.0.1:port; returns at once (the port is bound on return). */
    public static StubServer start(File dataDir, int port) {
        try {
            StubServer s = new StubServer(dataDir, port);
            // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s.server::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot listen on port " + port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        String url = String.valueOf(ex.getRequestURI());
        try (InputStream body = ex.getRequestBody()) {
            body.readAllBytes(); // discard a POST body
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                url = "http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
            String name = host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            File file = new File(dataDir, name).getCanonicalFile();
            byte[] answer;
            if (!host.isEmpty() && file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                status = 200;
                answer = Files.readAllBytes(file.toPath());
                ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            } else {
                status = 404;
                answer = ("404 no file for " + url + "\n").getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            }
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            ex.getResponseBody().write(answer);
        } finally {
            ex.close();
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + url + " " + status);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".apk") || n.endsWith(".jar") || n.endsWith(".so")) return "application/octet-stream";
        return "text/plain; charset=utf-8";
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/StubServer.java <dataDir> <port>");
            System.exit(2);
        }
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("[stub-server] serving " + args[0] + " on 127.0.0.1:" + args[1]);
        Thread.currentThread().join(); // the server threads are daemons: keep this JVM alive
    }
}
