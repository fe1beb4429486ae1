/*
 * Computes an HMAC: the key is folded into inner and outer 64-byte pads, message bytes feed the
 * inner hash, and doFinal wraps that result in an outer hash. Call reset after doFinal or verify
 * before the next message, because it re-primes the inner pad.
 */
package org.renlaza;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/*
 * HMAC over a named message digest with a 64-byte block size.
 */
public class Hmac {
    MessageDigest digest;
    private byte[] ipad;
    private byte[] opad;

    private void initKey(byte[] key) {

        int i;

        // Keys longer than one block are hashed down first; a 100-byte key under SHA-1 becomes 20
        // bytes.
        if (key.length > 64) {
            key = digest.digest(key);
            digest.reset();
        }

        /* pad out key to the block size of the digest.
         * we also precompute the initial padding of
         * the input.
         */
        ipad = new byte[64];
        opad = new byte[64];

        for (i = 0; i < key.length; i++) {
            ipad[i] = (byte) (key[i] ^ 0x36);
            opad[i] = (byte) (key[i] ^ 0x5C);
        }
        // Positions past the key count as zero key bytes, so they get the bare pad constants.
        for (; i < 64; i++) {
            ipad[i] = 0x36;
            opad[i] = 0x5C;
        }

        digest.update(ipad);
    }


    public Hmac(String digest, byte[] key) {

        try {
            this.digest = MessageDigest.getInstance(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("unknown digest algorithm "
                    + digest);
        }

        initKey(key);
    }


    public void update(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    public void update(byte[] input) {
        digest.update(input);
    }

    public byte[] doFinal() {
        // Finishes the inner hash, then hashes opad followed by that result; afterwards the digest
        // holds no ipad.
        byte[] d = digest.digest();
        digest.reset();
        digest.update(opad);

        return digest.digest(d);
    }

    /**
     * Consumes the pending message just as doFinal does.
     */
    public boolean verify(byte[] digest) {
        return Arrays.equals(digest, doFinal());
    }

    public void reset() {
        digest.reset();
        digest.update(ipad);
    }
}
