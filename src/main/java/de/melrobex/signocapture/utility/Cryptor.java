/*
 * Derives a password from the pairing code, the port and a filler string, then uses it to encrypt
 * and decrypt Base64 text in JNCryptor's AES-256 format. The password is one static field, so
 * createAESKey must run first, and later calls use the key derived most recently. For protocol
 * versions above 2 the PBKDF iterations are set to 1000, and decryption retries with 10000 if the
 * first attempt yields empty text.
 */
package de.melrobex.signocapture.utility;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cryptonode.jncryptor.AES256JNCryptor;

public class Cryptor {

    private static String password;
    private static String tag = "debugApp";
    private static final String TAG = "de.melrobex.signocapture.utility.Cryptor";

    // Builds the key material from the pairing code, the port and the filler and hashes it into the password
    static void createAESKey(String port, String pairingCode, String filler) {
        StringBuilder keyMaterial = new StringBuilder();
        StringBuilder repeatedFiller = new StringBuilder();
        String scaledPort;

        int keyLengthCoefficient = 2;

        // The decimal digit sum of the port, modulo 3, picks one of three layouts and a
        // coefficient from 2 to 4. For port 8080 the sum is 16 and 16 % 3 = 1, giving a
        // coefficient of 3 and a scaled port of 24240.
        int portNumber = Integer.parseInt(port);
        int digits = portNumber;
        int fillerCountInt = 0;
        while (digits > 0) {
            fillerCountInt += digits % 10;
            digits /= 10;
        }

        fillerCountInt %= 3;
        keyLengthCoefficient += fillerCountInt;

        scaledPort = String.valueOf(portNumber * keyLengthCoefficient);

        // The filler is appended once and then coefficient minus one more times, so it appears
        // coefficient times in total (three times for 8080).
        int a = keyLengthCoefficient - 1;
        repeatedFiller.append(filler);
        while (a != 0) {
            repeatedFiller.append(filler);
            a--;
        }

        // Each branch rotates the first six pairing code characters left by the coefficient, so
        // the code needs at least six characters. With coefficient 3, ABCDEF becomes DEFABC.
        // Layout 1, as for 8080, is scaled port, then fillers, then the rotated code.
        if(fillerCountInt == 0){
            keyMaterial.append(pairingCode.substring(keyLengthCoefficient, 6));
            keyMaterial.append(pairingCode.substring(0, keyLengthCoefficient));

            keyMaterial.append(scaledPort);
            keyMaterial.append(repeatedFiller);
        } else if (fillerCountInt == 1){
            String rotatedCode = pairingCode.substring(keyLengthCoefficient, 6) + pairingCode.substring(0, keyLengthCoefficient);
            keyMaterial.append(scaledPort);
            keyMaterial.append(repeatedFiller);
            keyMaterial.append(rotatedCode);
        } else if (fillerCountInt == 2){
            String rotatedCode = pairingCode.substring(keyLengthCoefficient, 6) + pairingCode.substring(0, keyLengthCoefficient);
            keyMaterial.append(repeatedFiller);
            keyMaterial.append(rotatedCode);
            keyMaterial.append(scaledPort);
        }
        sha256HashForPlainData(keyMaterial.toString());
    }

    private static void sha256HashForPlainData(String plainData) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(plainData.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();

            // Renders the digest as 64 lowercase hex digits, zero-padded on the left. If SHA-256
            // is unavailable, the previous password stays in place.
            password = String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            CaptureLogger.log(TAG, "No algorithm found: " + e);
        }
    }

    public static String encryptData(String data, String protocolVersion) {
        String cipher = "";
        AES256JNCryptor cryptor = new AES256JNCryptor();

        if (Integer.parseInt(protocolVersion) > 2) {
            cryptor.setPBKDFIterations(1000);
        }

        try {
            // The plaintext is encoded with the platform default charset. Any failure is logged
            // and returns an empty string.
            byte[] cipherData = cryptor.encryptData(data.getBytes(), password.toCharArray());
            cipher = Base64.encodeToString(cipherData, Base64.NO_WRAP);
        } catch (Exception e) {
           CaptureLogger.log(TAG, "Encryption fails: " + e);
        }
        return cipher;
    }

    static String decryptData(String cipherText, String protocolVersion) {
        String plain = "";
        byte[] cipherRaw;

        AES256JNCryptor cryptor = new AES256JNCryptor();

        if (Integer.parseInt(protocolVersion) > 2)
            cryptor.setPBKDFIterations(1000);

        cipherRaw = Base64.decode(cipherText, Base64.NO_WRAP);
        try {
            byte[] decrypt = cryptor.decryptData(cipherRaw, password.toCharArray());
            plain = new String(decrypt, Charset.defaultCharset());
        } catch (Exception e) {
           CaptureLogger.log(TAG, "Deccryption fails: " + e);
        }

        // An empty result after the first attempt, from a failure or from empty plaintext,
        // triggers one more attempt with 10000 iterations for versions above 2.
        if(plain.equals(""))
            if (Integer.parseInt(protocolVersion) > 2) {
                cryptor.setPBKDFIterations(10000);
                try {
                    byte[] decrypt = cryptor.decryptData(cipherRaw, password.toCharArray());
                    plain = new String(decrypt, Charset.defaultCharset());
                } catch (Exception e) {
                   CaptureLogger.log(TAG, "Deccryption fails: " + e);
                }
            }

        return plain;
    }
}
