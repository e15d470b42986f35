package logo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reversible, deterministic encoding of the stored strings under a key: the UTF-8 bytes are XORed
 * with a SHA-256 stream of the key and written as Base64. The same text always gives the same
 * encoding under the same key, which lets encoded values be matched in SQL.
 */
public class ValueCodec {

    private final byte[] pad;

    public ValueCodec(String key) {
        try {
            pad = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encode(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(xor(bytes), Base64.NO_WRAP);
    }

    public String decode(String value) {
        return new String(xor(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= pad[i % pad.length];
        }
        return bytes;
    }
}
