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

    // Builds the key material from the pairing code, its length and the filler and hashes it into the password
    static void createAESKey(String pairingCodeLength, String pairingCode, String filler) {
        StringBuilder temp = new StringBuilder();
        StringBuilder TempFiller = new StringBuilder();
        String temp2;

        int keyLenghtCoefficient = 2;

        int pairingCodeLenghtInt = Integer.parseInt(pairingCodeLength);
        int digits = pairingCodeLenghtInt;
        int fillerCountInt = 0;
        while (digits > 0) {
            fillerCountInt += digits % 10;
            digits /= 10;
        }

        fillerCountInt %= 3;
        keyLenghtCoefficient += fillerCountInt;

        temp2 = String.valueOf(pairingCodeLenghtInt * keyLenghtCoefficient);

        int a = keyLenghtCoefficient - 1;
        TempFiller.append(filler);
        while (a != 0) {
            TempFiller.append(filler);
            a--;
        }

        if(fillerCountInt == 0){
            temp.append(pairingCode.substring(keyLenghtCoefficient, 6));
            temp.append(pairingCode.substring(0, keyLenghtCoefficient));

            temp.append(temp2);
            temp.append(TempFiller);
        } else if (fillerCountInt == 1){
            String rotatedCode = pairingCode.substring(keyLenghtCoefficient, 6) + pairingCode.substring(0, keyLenghtCoefficient);
            temp.append(temp2);
            temp.append(TempFiller);
            temp.append(rotatedCode);
        } else if (fillerCountInt == 2){
            String rotatedCode = pairingCode.substring(keyLenghtCoefficient, 6) + pairingCode.substring(0, keyLenghtCoefficient);
            temp.append(TempFiller);
            temp.append(rotatedCode);
            temp.append(temp2);
        }
        sha256HashForPlainData(temp.toString());
    }

    private static void sha256HashForPlainData(String paringCode) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(paringCode.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();

            password = String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            CaptureLogger.log(TAG, "No algorithm found: " + e);
        }
    }

    public static String encryptData(String Data, String ProtocolVersion) {
        String cipher = "";
        AES256JNCryptor cryptor = new AES256JNCryptor();

        if (Integer.parseInt(ProtocolVersion) > 2) {
            cryptor.setPBKDFIterations(1000);
        }

        try {
            byte[] cipherData = cryptor.encryptData(Data.getBytes(), password.toCharArray());
            cipher = Base64.encodeToString(cipherData, Base64.NO_WRAP);
        } catch (Exception e) {
           CaptureLogger.log(TAG, "Encryption fails: " + e);
        }
        return cipher;
    }

    static String decryptData(String pairingCode, String protocolVersion) {
        String plain = "";
        byte[] cipherRaw;

        AES256JNCryptor cryptor = new AES256JNCryptor();

        if (Integer.parseInt(protocolVersion) > 2)
            cryptor.setPBKDFIterations(1000);

        cipherRaw = Base64.decode(pairingCode, Base64.NO_WRAP);
        try {
            byte[] decrypt = cryptor.decryptData(cipherRaw, password.toCharArray());
            plain = new String(decrypt, Charset.defaultCharset());
        } catch (Exception e) {
           CaptureLogger.log(TAG, "Deccryption fails: " + e);
        }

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
