/*
 * Tests the pairing server's request handling without a socket. RequestHandler gets a fixed
 * 26-letter path token, a random 32-byte AES key, a list that collects delivered messages, and a
 * PartialDownload in a temporary folder. post() passes it a VerifiedLicense with method, path and
 * body and reads back the HTTP status. seal reproduces the client's encryption, so the chunk
 * uploads and the final "invia" message can be traced by status code and by the files they leave
 * behind. Head parsing, the Host check and decrypt are also tested as direct calls.
 */
package app.licence2;

import static org.junit.Assert.*;

import app.server.VerifiedLicense;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* The pairing server's rules below the socket: request head, Host check, chunk order and limits, decrypt. */
public class PairingRulesTest {
    static final String TOKEN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final byte[] key = new byte[32];
    final List<byte[]> delivered = new ArrayList<>();
    RequestHandler handler;

    /* What app.js sends: base64url(IV || AES-256-GCM(plain, AAD = token + pos)). */
    static String seal(byte[] key, String token, byte[] plain, String pos) throws Exception {
        // A 12-byte random IV and a 128-bit tag are used; because the AAD holds the token and
        // position, a blob opens only with the same token and position string.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        c.updateAAD((token + pos).getBytes(StandardCharsets.UTF_8));
        byte[] ct = c.doFinal(plain);
        byte[] blob = new byte[12 + ct.length];
        System.arraycopy(iv, 0, blob, 0, 12);
        System.arraycopy(ct, 0, blob, 12, ct.length);
        // The IV comes first and then the ciphertext with its tag, base64url-encoded without
        // padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(blob);
    }

    @Before
    public void setUp() {
        new SecureRandom().nextBytes(key);
        // delivered::add receives the plaintext of each completed message, which the chunk test
        // reads back.
        handler = new RequestHandler(TOKEN, key, new TimeSource(7), null, null, null, delivered::add, new PartialDownload(tmp.getRoot()));
    }

    int post(String route, String body) {
        VerifiedLicense r = new VerifiedLicense();
        r.method = "POST";
        r.path = "/p/" + TOKEN + "/" + route;
        r.body = body.getBytes(StandardCharsets.US_ASCII);
        return handler.handleRequest(r).status;
    }

    int chunk(int i, int n, String pos) throws Exception {
        // Each chunk's body is "part" followed by i, sealed with the position string the caller
        // passes, normally "|i|n".
        return post("file/" + i + "/" + n, seal(key, TOKEN, ("part" + i).getBytes(), pos));
    }

    @Test
    public void requestHeadAndHost() {
        // Header names match whatever their case: HOST and content-length are both read.
        m1.h0_2 r = NetworkUtils.parseRequestHead("POST /p/T/invia HTTP/1.1\r\nHOST: 10.77.0.1:4000\r\ncontent-length: 12");
        assertEquals(12, r.a);
        assertEquals("POST", r.b);
        assertEquals("/p/T/invia", r.c);
        assertEquals("10.77.0.1:4000", r.d);
        // Without a Content-Length header, the field that held 12 above is 0.
        assertEquals(0, NetworkUtils.parseRequestHead("GET / HTTP/1.1\r\nHost: a").a);
        // A negative or non-numeric length, a request line with no HTTP version, or a header line
        // without a colon all return null.
        assertNull(NetworkUtils.parseRequestHead("GET / HTTP/1.1\r\nContent-Length: -1"));
        assertNull(NetworkUtils.parseRequestHead("GET / HTTP/1.1\r\nContent-Length: x"));
        assertNull(NetworkUtils.parseRequestHead("GET /\r\nHost: a"));
        assertNull(NetworkUtils.parseRequestHead("GET / HTTP/1.1\r\nno colon"));
        // The Host value must be exactly the address and port; a name, a missing port or null is
        // refused.
        assertTrue(NetworkUtils.matchesHost(4000, "10.77.0.1:4000", "10.77.0.1"));
        assertFalse(NetworkUtils.matchesHost(4000, "tv.example:4000", "10.77.0.1"));
        assertFalse(NetworkUtils.matchesHost(4000, "10.77.0.1", "10.77.0.1"));
        assertFalse(NetworkUtils.matchesHost(4000, null, "10.77.0.1"));
    }

    @Test
    public void chunksComeInOrderAndCompleteOnlyWithTheFileMessage() throws Exception {
        File part = new File(tmp.getRoot(), "incoming.part");
        // An upload of 257 chunks is refused, and so is index 1 of a one-chunk upload.
        assertEquals(404, chunk(0, 257, "|0|257"));
        assertEquals(404, chunk(1, 1, "|1|1"));
        assertEquals(200, chunk(0, 3, "|0|3"));
        // Skipping from index 0 to index 2 is refused, and no incoming.part file remains
        // afterwards.
        assertEquals(404, chunk(2, 3, "|2|3"));
        assertFalse(part.exists());
        // After that refusal, index 1 is refused as well, so a new upload must start again at
        // index 0.
        assertEquals(404, chunk(1, 3, "|1|3"));
        assertEquals(200, chunk(0, 2, "|0|2"));
        // A chunk that claims a different count from its upload (3 instead of 2) is refused.
        assertEquals(404, chunk(1, 3, "|1|3"));
        assertEquals(200, chunk(0, 2, "|0|2"));
        // The body is sealed for "|0|2" but sent as index 1, so it fails to decrypt.
        assertEquals(404, chunk(1, 2, "|0|2"));
        assertEquals(200, chunk(0, 2, "|0|2"));
        String file = "{\"v\":1,\"kind\":\"file\",\"name\":\"a.txt\",\"size\":10}";
        // A file message sent before every chunk has arrived is refused.
        assertEquals(404, post("invia", seal(key, TOKEN, file.getBytes(), "")));
        assertEquals(200, chunk(0, 2, "|0|2"));
        assertEquals(200, chunk(1, 2, "|1|2"));
        // The file message must be sealed with an empty position; "|0|0" is refused.
        assertEquals(404, post("invia", seal(key, TOKEN, file.getBytes(), "|0|0")));
        assertEquals(200, post("invia", seal(key, TOKEN, file.getBytes(), "")));
        // Once accepted, the message is delivered exactly as sent, and the joined chunks are
        // stored under a name that passes isValidHash.
        assertEquals(file, new String(delivered.get(0)));
        String id = handler.storage.pendingName;
        assertTrue(FileStorage.isValidHash(id));
        assertEquals("part0part1", new String(Files.readAllBytes(new File(tmp.getRoot(), id).toPath())));
        // After completion, a further chunk is refused and nothing more is delivered.
        assertEquals(404, chunk(0, 1, "|0|1"));
        assertEquals(1, delivered.size());
    }

    @Test
    public void decryptRefusesWrongKeyPositionTamperingAndShortBlobs() throws Exception {
        byte[] blob = Base64.getUrlDecoder().decode(seal(key, TOKEN, "hi".getBytes(), "|0|1"));
        assertEquals("hi", new String(Command.decrypt(key, TOKEN, blob, "|0|1")));
        assertNull(Command.decrypt(key, TOKEN, blob, "|1|1"));
        assertNull(Command.decrypt(key, "B" + TOKEN.substring(1), blob, "|0|1"));
        assertNull(Command.decrypt(new byte[32], TOKEN, blob, "|0|1"));
        // Flips one bit of byte 14, which lies past the 12-byte IV in the ciphertext, so the tag
        // check fails.
        blob[14] ^= 1;
        assertNull(Command.decrypt(key, TOKEN, blob, "|0|1"));
        // 27 bytes is one short of a 12-byte IV plus a 16-byte tag, so the blob is refused.
        assertNull(Command.decrypt(key, TOKEN, new byte[27], ""));
    }
}
