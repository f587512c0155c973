/*
 * Stand-in for the wallpaper server (a static file host serving wallaper.json and the wallpaper files),
 * which no registry serves. Serves the folder stubs/server (relative to the working directory; the
 * system property wallpaper.server.root names another folder, read on every request) on 127.0.0.1 with
 * GET and HEAD, answers "Range: bytes=a-" / "bytes=a-b" with 206 and Content-Range (Aria's downloads
 * need them), writes the header names in the exact casing Aria reads and closes every connection.
 */
package wallpaperserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticFileServer implements Runnable {
    public static final int DEFAULT_PORT = 8765;
    public static final String ROOT_PROPERTY = "wallpaper.server.root";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static boolean defaultStarted;

    private final ServerSocket serverSocket;

    private StaticFileServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Starts the server on port 8765 in a daemon thread, once per JVM. A port already in use counts as
     * a server already running (started by another class loader or process).
     */
    public static synchronized void startDefault() {
        if (defaultStarted) {
            return;
        }
        try {
            Thread thread = new Thread(new StaticFileServer(bind(DEFAULT_PORT)), "wallpaper-server");
            thread.setDaemon(true);
            thread.start();
        } catch (BindException e) {
            // already running
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        defaultStarted = true;
    }

    /**
     * Runs the server until killed: {@code java wallpaperserver.StaticFileServer [port]}.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ServerSocket socket = bind(port);
        System.out.println("Serving " + root().getAbsolutePath() + " at http://127.0.0.1:" + port + "/");
        new StaticFileServer(socket).run();
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static File root() {
        return new File(System.getProperty(ROOT_PROPERTY, "stubs/server"));
    }

    @Override
    public void run() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handle(socket);
                    } catch (IOException e) {
                        // client went away
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }, "wallpaper-server-connection");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void handle(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        String range = null;
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                range = line.substring(colon + 1).trim();
            }
        }
        OutputStream out = socket.getOutputStream();
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
            writeHead(out, "405 Method Not Allowed", "text/plain", 0, null);
            out.flush();
            return;
        }
        boolean head = parts[0].equals("HEAD");
        File file = resolve(parts[1]);
        if (file == null) {
            byte[] body = "Not Found".getBytes(StandardCharsets.UTF_8);
            writeHead(out, "404 Not Found", "text/plain", body.length, null);
            if (!head) {
                out.write(body);
            }
            out.flush();
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        String contentRange = null;
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= length || start > end) {
                writeHead(out, "416 Range Not Satisfiable", contentType(file), 0, "bytes */" + length);
                out.flush();
                return;
            }
            status = "206 Partial Content";
            contentRange = "bytes " + start + "-" + end + "/" + length;
        }
        writeHead(out, status, contentType(file), end - start + 1, contentRange);
        if (!head) {
            copy(file, start, end - start + 1, out);
        }
        out.flush();
    }

    /**
     * The file under the root named by the request path, or null when it is missing, a folder or
     * outside the root.
     */
    private File resolve(String target) throws IOException {
        int query = target.indexOf('?');
        String path = URLDecoder.decode(query >= 0 ? target.substring(0, query) : target, "UTF-8");
        File rootDir = root().getCanonicalFile();
        File file = new File(rootDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(rootDir.getPath() + File.separator) || !file.isFile()) {
            return null;
        }
        return file;
    }

    private static void writeHead(OutputStream out, String status, String type, long length, String contentRange)
            throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(length).append("\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(File file, long start, long count, OutputStream out) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int read = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        } finally {
            raf.close();
        }
    }

    private static String contentType(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
