/*
 * Stand-in for the wallpaper server (a static file host serving wallaper.json and the wallpaper files),
 * which no registry serves. Serves the folder stubs/server (or the one the system property
 * wallpaper.server.root names, read on every request) on 127.0.0.1:8765 with GET and HEAD, answers
 * "Range: bytes=a-" / "bytes=a-b" with 206 and Content-Range, writes the header names in the exact
 * casing Aria reads and closes every connection.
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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticFileServer {
    public static final String ROOT_PROPERTY = "wallpaper.server.root";
    private static final Pattern RANGE = Pattern.compile("(?i)range: *bytes=(\\d+)-(\\d*)");
    private static boolean defaultStarted;

    /**
     * Starts the server in a daemon thread, once per JVM. A port already in use counts as a server
     * already running (started by another class loader or process); the next call tries again.
     */
    public static synchronized void startDefault() {
        if (defaultStarted) {
            return;
        }
        try {
            final ServerSocket server = bind();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    serve(server);
                }
            };
            thread.setDaemon(true);
            thread.start();
            defaultStarted = true;
        } catch (BindException e) {
            // already running
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server until killed.
     */
    public static void main(String[] args) throws IOException {
        serve(bind());
    }

    private static ServerSocket bind() throws IOException {
        return new ServerSocket(8765, 50, InetAddress.getByName("127.0.0.1"));
    }

    private static void serve(ServerSocket server) {
        while (true) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    try (Socket s = socket) {
                        handle(s);
                    } catch (IOException e) {
                        // client went away
                    }
                }
            }.start();
        }
    }

    private static void handle(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        Matcher range = null;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            Matcher matcher = RANGE.matcher(line);
            if (matcher.matches()) {
                range = matcher;
            }
        }
        if (request == null) {
            return;
        }
        // The file under the root named by the request path; missing, a folder or outside the root: 404.
        File root = new File(System.getProperty(ROOT_PROPERTY, "stubs/server")).getCanonicalFile();
        File file = new File(root, request.split("[ ?]")[1]).getCanonicalFile();
        String status = "404 Not Found\r\n";
        long start = 0;
        long end = -1;
        if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()) {
            long length = file.length();
            status = "200 OK\r\n";
            end = length - 1;
            if (range != null) {
                start = Long.parseLong(range.group(1));
                if (!range.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(range.group(2)));
                }
                status = "206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "Content-Length: " + (end - start + 1) + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        if (end >= start && !request.startsWith("HEAD")) {
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                byte[] body = new byte[(int) (end - start + 1)];
                data.seek(start);
                data.readFully(body);
                out.write(body);
            }
        }
        out.flush();
    }
}
