/*
 * Checks the X-Authentication header that NetworkService adds as an OkHttp interceptor. A second
 * interceptor captures the header and answers with an empty 200, so no request leaves the test.
 * The expected helper rebuilds the header from ip, path, language, the stored remoteUuid and the
 * random string resource. The default locale is pinned to Germany, so the language part is de-DE,
 * and it is restored after each test.
 */
package de.elnobex.receiver.network;

import static org.junit.Assert.assertEquals;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    /**
     * Read when the test object is created, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final Locale locale = Locale.getDefault();
    private final String base = ReceiverApp.getInstance().getString(R.string.directory_service_url);
    private final String random = ReceiverApp.getInstance().getString(R.string.random);

    @Before
    public void setUp() {
        Locale.setDefault(Locale.GERMANY);
        // commit writes the uuid synchronously, so NetworkService reads u1.
        ReceiverApp.getSharedPreferences().edit().putString("remoteUuid", "u1").commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The X-Authentication header the interceptor sets on a request to url. */
    private static String header(NetworkService ns, String url) throws Exception {
        String[] seen = new String[1];
        // Runs after NetworkService in the chain, so it sees the signed request; it never calls
        // proceed.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ns).addInterceptor(chain -> {
            seen[0] = chain.request().header("X-Authentication");
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build();
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return seen[0];
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** uuid:language:md5(ip:path:language:uuid:random:time), the header expected for a signed time. */
    private String expected(String ip, String path, long time) throws Exception {
        String s = ip + ":" + path + ":de-DE:u1:" + random + ":" + time;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII));
        // %032x keeps the leading zeros that BigInteger drops, giving all 32 hex digits of the
        // MD5.
        return "u1:de-DE:" + String.format("%032x", new BigInteger(1, md5));
    }

    /** The signed path drops the directory host, the query and a slash before it; other hosts keep theirs. */
    @Test
    public void signatureCoversPathWithoutHostOrQuery() throws Exception {
        NetworkService ns = new NetworkService();
        ns.setIp("10.0.0.7");
        ns.setRemoteTime(now());
        // In the second case the slash before ?q=x is removed too, so /2.0/radios/search/ is
        // signed as /2.0/radios/search.
        String[][] cases = {{base + "/2.2/search/radios?q=x", "/2.2/search/radios"},
                {base + "/2.0/radios/search/?q=x&offset=5", "/2.0/radios/search"},
                {"http://other.example/a/b?c=1", "http://other.example/a/b"}};
        for (String[] c : cases) {
            long before;
            String got;
            // The signature contains the current second, so each call is repeated until it starts
            // and ends in the same second; otherwise expected could use the wrong time.
            do {
                before = now();
                got = header(ns, c[0]);
            } while (before != now());
            assertEquals(c[0], expected("10.0.0.7", c[1], before), got);
        }
    }

    /** The signed time is local time minus one second until the server time is set, then server time; ip is "null" until set. */
    @Test
    public void signedTimeFollowsServerOffset() throws Exception {
        String url = base + "/2.2/time";
        long before;
        String fresh, shifted;
        do {
            before = now();
            // A new service on each attempt, so fresh is always taken before any remote time is
            // set.
            NetworkService ns = new NetworkService();
            fresh = header(ns, url);
            ns.setRemoteTime(before + 3600);
            shifted = header(ns, url);
        } while (before != now());
        // setIp is never called, so the ip part is the string null; before - 1 is the local time
        // minus one second.
        assertEquals(expected("null", "/2.2/time", before - 1), fresh);
        assertEquals(expected("null", "/2.2/time", before + 3600), shifted);
    }
}
