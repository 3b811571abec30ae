/*
 * Tests IcyStreamMeta against a small local socket server that replays a fixed byte response, so
 * headers, the metadata interval and the block length can be set byte by byte. The bytes helper
 * joins strings and raw byte arrays into one response, and fill makes padding audio. The
 * connection counters show how often IcyStreamMeta connects and whether it closes each socket.
 */
package de.elnobex.receiver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elnobex.receiver.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcyStreamMetaTest {

    /**
     * Updated by the server threads, hence atomic: connections counts accepted sockets, and closed
     * counts handler threads that have finished.
     */
    private final AtomicInteger connections = new AtomicInteger(), closed = new AtomicInteger();

    /** Serves the same response on every connection of a local socket and counts the connections the client closed; returns its URL. */
    private URL serve(byte[] response) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    connections.incrementAndGet();
                    Thread connection = new Thread(() -> {
                        try (Socket socket = s) {
                            InputStream in = socket.getInputStream();
                            // Reads the request up to its blank line. last counts newlines in a
                            // row, keeps its value on \r and resets on any other byte, so for
                            // \r\n\r\n the loop ends at the second \n.
                            for (int last = 0, c; (c = in.read()) != -1 && !(c == '\n' && last == 1); ) {
                                last = c == '\n' ? last + 1 : c == '\r' ? last : 0;
                            }
                            OutputStream out = socket.getOutputStream();
                            out.write(response);
                            out.flush();
                            // Shutting down output ends the stream for the client, and draining
                            // input until -1 waits for the client to close its side, so closed
                            // only counts connections the client has closed.
                            socket.shutdownOutput();
                            while (in.read() != -1) {
                            }
                        } catch (Exception ignored) {
                        }
                        closed.incrementAndGet();
                    });
                    connection.setDaemon(true);
                    connection.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return new URL("http://127.0.0.1:" + server.getLocalPort() + "/s.mp3");
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof String ? ((String) p).getBytes(StandardCharsets.UTF_8) : (byte[]) p;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /**
     * A char array of n zero chars with every \0 replaced gives n copies of c as ASCII bytes.
     */
    private static byte[] fill(int n, char c) {
        return new String(new char[n]).replace('\0', c).getBytes(StandardCharsets.US_ASCII);
    }

    /** icy-metaint from the HTTP headers; a block filled to its last byte (no padding) gives the whole title, and no audio after it. */
    @Test
    public void httpHeaderOffsetAndExactlyFilledBlock() throws Exception {
        String meta = "StreamTitle='Nova Lane - Sun 12'";
        // The length byte 2 below means 2 × 16 = 32 bytes, so this title fills the block exactly,
        // with no zero padding.
        assertEquals(32, meta.length());
        // Response: headers with icy-metaint 16, then 16 audio bytes, the length byte, the 32-byte
        // block and more audio.
        IcyStreamMeta icy = new IcyStreamMeta(serve(bytes("HTTP/1.0 200 OK\r\nicy-metaint: 16\r\n\r\n",
                fill(16, 'x'), new byte[]{2}, meta, fill(64, 'x'))));
        assertEquals("Nova Lane - Sun 12", icy.getMetadata().get("StreamTitle"));
        // getTitle keeps the part after " - ", so the artist Nova Lane is dropped.
        assertEquals("Sun 12", icy.getTitle());
        // Both calls above are served by a single connection.
        assertEquals(1, connections.get());
    }

    /** Headers sent inside the stream (after plain HTTP ones) give the offset; a zero length byte gives an empty map. */
    @Test
    public void inStreamHeaders() throws Exception {
        // The offset 8 comes from ICY headers sent after an empty HTTP header block. Length byte 2
        // means 32 bytes: the 21-character text plus 11 zero bytes of padding.
        IcyStreamMeta icy = new IcyStreamMeta(serve(bytes("HTTP/1.0 200 OK\r\n\r\nICY 200 OK\r\nicy-name: X\r\nicy-metaint: 8\r\n\r\n",
                fill(8, 'x'), new byte[]{2}, "StreamTitle='Jingle';", new byte[11], fill(8, 'x'))));
        assertEquals("Jingle", icy.getTitle());
        // A length byte of 0 means no metadata block follows, so the map is empty rather than
        // null.
        icy = new IcyStreamMeta(serve(bytes("HTTP/1.0 200 OK\r\n\r\nICY 200 OK\r\nicy-metaint: 8\r\n\r\n", fill(8, 'x'), new byte[1], fill(40, 'x'))));
        assertTrue(icy.getMetadata().isEmpty());
    }

    /** No offset announced: error flag, no map, and every later call connects again; each connection is closed. */
    @Test
    public void noOffsetIsErrorAndReconnects() throws Exception {
        IcyStreamMeta icy = new IcyStreamMeta(serve(bytes("HTTP/1.0 200 OK\r\n\r\n", fill(40, 'x'))));
        assertNull(icy.getMetadata());
        assertTrue(icy.isError());
        assertEquals("", icy.getTitle());
        // getMetadata makes one connection and getTitle a second one, hence 2.
        assertEquals(2, connections.get());
        // Waits until each handler thread has seen the client close, so no connection is left
        // open.
        AppDriver.waitFor(() -> closed.get() == connections.get());
    }

    /** Only whole key='value' parts are kept; a value holding ';' is dropped. */
    @Test
    public void parseMetadataKeepsWholePairs() {
        // Three pairs go in; Odd='a;b' is split at its inner ';' into parts that are not whole
        // pairs, so two keys remain.
        Map<String, String> m = IcyStreamMeta.parseMetadata("StreamTitle='A - B';StreamUrl='http://x';Odd='a;b';");
        assertEquals(2, m.size());
        assertEquals("A - B", m.get("StreamTitle"));
        assertEquals("http://x", m.get("StreamUrl"));
        assertTrue(IcyStreamMeta.parseMetadata("").isEmpty());
    }
}
