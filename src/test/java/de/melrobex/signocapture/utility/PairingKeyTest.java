package de.melrobex.signocapture.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the pairing check rests on: the key comes from port, pairing code and service name,
 * and protocol version 3 takes 1000 PBKDF2 iterations or, failing that, the older 10000.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingKeyTest {
    private static final String CODE = "AB12CD";
    private static final String NAME = "robolectric";

    private static String pairingData(int port, String code, String protocolVersion) {
        // createAESKey sets the key that the next encryptData uses, so these two calls must stay
        // in this order.
        Cryptor.createAESKey(String.valueOf(port), code, NAME);
        return Cryptor.encryptData(NAME, protocolVersion);
    }

    @Test
    public void keyTakesPortCodeAndNameInEachOfItsThreeLayouts() {
        // Digit sums 3, 1 and 2 pick the three orders of the key material.
        for (int port : new int[]{30000, 10000, 20000}) {
            String data = pairingData(port, CODE, "3");
            assertTrue(PairingCodeGenerator.validatePairingCode(CODE, port, NAME, data, "3"));
            // Changing the port, the code or the name alone must make the check fail.
            assertFalse(PairingCodeGenerator.validatePairingCode(CODE, port + 1, NAME, data, "3"));
            assertFalse(PairingCodeGenerator.validatePairingCode("AB12CE", port, NAME, data, "3"));
            assertFalse(PairingCodeGenerator.validatePairingCode(CODE, port, "other", data, "3"));
        }
    }

    @Test
    public void versionThreeFallsBackToTheOlderIterationCountAndVersionTwoKeepsIt() {
        // Data made with version 2's 10000 iterations passes a version 3 check through the
        // fallback. Version 2 has no fallback, so data made with 1000 iterations fails it.
        assertTrue(PairingCodeGenerator.validatePairingCode(CODE, 40000, NAME, pairingData(40000, CODE, "2"), "3"));
        assertFalse(PairingCodeGenerator.validatePairingCode(CODE, 40000, NAME, pairingData(40000, CODE, "3"), "2"));
    }
}
