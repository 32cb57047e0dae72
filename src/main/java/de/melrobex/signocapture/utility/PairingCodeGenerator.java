/*
 * Generates random pairing codes and checks a peer's code by deriving the AES key from it and
 * decrypting the encrypted service name.
 */
package de.melrobex.signocapture.utility;

import java.security.SecureRandom;
import java.util.Random;

public class PairingCodeGenerator {

    public static String generatePairingCode(int length) {
        StringBuilder pairingCode = new StringBuilder();
        Random random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            // The bound of 34 matches the alphabet's length, so every index is valid. A length of
            // 0 yields an empty code.
            pairingCode.append("ABCDEFGHIJKLMNPQRSTUVWXYZ123456789".charAt(random.nextInt(34)));
        }
        return pairingCode.toString();
    }

    public static boolean validatePairingCode(String pairingCode, int port, String serviceName, String encryptedServiceName, String protocolVersion) {
        // This overwrites Cryptor's static password, so later encryptData calls use the key from
        // the code checked last, whether it matched or not.
        Cryptor.createAESKey(Integer.toString(port), pairingCode, serviceName);
        String plain = Cryptor.decryptData(encryptedServiceName,protocolVersion);

        return plain.equals(serviceName);
    }
}
