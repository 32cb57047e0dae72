/*
 * Shared constants: the command names that the message tasks send through
 * ConnectionHelper.sendMsgData, protocol and pairing values, and the int codes for fragment
 * loading and handler messages. The private constructor throws, so the class cannot be
 * instantiated, even by reflection.
 */
package de.melrobex.signocapture.utility;

public final class Constants {

    public static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";
    public static final String STOPPFOREGROUND_ACTION = "STOPPFOREGROUND_ACTION";

    public static final String PAIRING_CODE_CHECK = "PAIRING_CODE_CHECK";
    public static final String PAIRING_CODE_FAIL = "0";

    public static final int MIN_NEEDED_PROTOCOL_VERSION = 0;
    public static final int NEED_NEWER_PROTOCOL_VERSION = 8;
    public static final String ACCESS_NOT_AVAILABLE = "-1";

    public static final String RETRY_SIGNATURE = "RETRY_SIGNATURE";
    public static final String CANCEL_SIGNATURE = "CANCEL_SIGNATURE";
    public static final String CONFIRM_SIGNATURE = "CONFIRM_SIGNATURE";
    public static final String SIGNATURE_STARTED = "SIGNATURE_STARTED";
    public static final String SIGN_DATA = "SIGN_DATA";
    public static final String GET_DEVICE_INFOS = "GET_DEVICE_INFOS";

    public static final int CONFIRM_SIGNING = 4;
    public static final int CANCEL_SIGNING = 5;
    public static final int REFRESH_SIGNING = 6;
    public static final int CANCEL_SIGNATURE_FINISH = 7;
    public static final String START_SIGNATURE = "START_SIGNATURE";
    /**
     * Cryptor parses protocol versions and sets 1000 PBKDF iterations for values above 2. As a
     * number, 3 falls into that branch.
     */
    public static final String PROTOCOL_VERSION = "3";

    public static final int START_NSD_SERVICE = -1;
    public static final int LOAD_CONNECTIONWAIT_FRAGMENT = 0;
    public static final int LOAD_CAPTURE_FRAGMENT = 1;
    public static final int LOAD_DISCLAIMER_FRAGMENT = 2;
    public static final int LOAD_PAIRING_FRAGMENT = 3;
    /**
     * Used as arg1 of the message that DisclaimerMessageTask sends to the command handler once the
     * capture screen is shown.
     */
    public static final int START_SIGNATURE_PROCESS = 11;

    private Constants() {
        throw new AssertionError();
    }
}
