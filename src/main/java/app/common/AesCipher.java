/*
 * Encrypts strings with AES in CBC mode with PKCS7 padding and returns Base64 text, and decrypts
 * Base64 text back to a string. The public string methods convert text, keys and Base64, then pass
 * raw bytes to the byte-level encrypt and decrypt. Each of those builds a fresh Cipher per call,
 * so no state is shared between calls. The string decrypt reads its key as hex digits, while the
 * string encrypt uses the key string's own bytes, so the two take the key in different forms.
 */
package app.common;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encrypt
 * 
 */
public class AesCipher {

    private static final String CIPHERMODE = "AES/CBC/PKCS7Padding";
    private static final String IV = "0102030405060708";

    /**
     * The key is hex text, so 32 hex digits yield a 16-byte key. The plaintext is built from the
     * decrypted bytes with the platform default charset.
     */
    public static String decrypt(String message, String key, String iv) 
            throws InvalidAlgorithmParameterException, InvalidKeyException, 
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        byte[] keyB = toByte(key);
        byte[] contentB = decrypt(keyB, Base64.decode(message, Base64.DEFAULT), iv);
        String content = new String(contentB);
        return content;
    }

    public static String encrypt(String content, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, 
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, 
            NoSuchPaddingException{
        // Uses the class IV constant, whose string bytes become the 16-byte IV.
        return encrypt(content, key, IV);
    }

    private static byte[] toByte(String hexString) {
        // An odd-length string drops its last digit because len rounds down. Each pair parses base
        // 16 and then narrows to a byte, so "7f" becomes 127 and "ff" becomes -1.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }


    public static String encrypt(String content, String key, String iv) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException{
        String message = Base64.encodeToString(encrypt(key.getBytes(), content.getBytes(), iv), Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks, which are removed here so the result is a single
        // line.
        message = message.replace("\n", "");
        return message;
    }

    public static byte[] decrypt(byte[] key, byte[] content, String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(CIPHERMODE);

        if(!TextUtils.isEmpty(iv)){
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        }else{
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
        }
        // doFinal also strips the PKCS7 padding, and a wrong key or IV usually surfaces here as
        // BadPaddingException.
        return cipher.doFinal(content);
    }

    private static byte[] encrypt(byte[] key, byte[] content, String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, 
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, 
            NoSuchPaddingException{
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(CIPHERMODE);

        // The IV string must give exactly 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(content);
    }
}
