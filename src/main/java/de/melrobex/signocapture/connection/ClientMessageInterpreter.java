/*
 * Parses each JSON line from the client into fields that persist across messages and dispatches on
 * its command: a pairing code check unlocks the session, and the other known commands act only
 * after a successful check. Replies go to the client through ConnectionHelper's outgoing queue,
 * while UI changes are posted to the helper's CommandHandler as Message objects whose arg1 is a
 * command id. Fields are only overwritten when present, so a message lacking a key reuses the
 * value from an earlier one; the pairing flag likewise lasts until a failed check.
 */
package de.melrobex.signocapture.connection;

import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;
import de.melrobex.signocapture.utility.PairingCodeGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interpret client messages.
 */
public class ClientMessageInterpreter {
    private static final String TAG = ClientMessageInterpreter.class.getName();
    private ConnectionHelper connectionHelper;
    /**
     * Set only by a successful pairing check and cleared by a failed one; checkClientCommand
     * requires it, so before pairing every command except the check falls through to
     * hasPairingCodeVerified.
     */
    private boolean pairingCodeChecked = false;
    private String clientCommand;
    private String dataFormat;
    /**
     * Holds the pairing code during a check and the disclaimer text during START_SIGNATURE, where
     * an empty string means no disclaimer.
     */
    private String clientData;
    private String protocolVersion;
    private String penColor;
    private Pair screenSize;

    private static final String COMMAND = "cmd";
    private static final String DATA = "data";
    private static final String DATAFORMAT = "dataFormat";
    private static final String PENCOLOR = "penColor";
    private static final String PROTOCOLVERSION = "protocolVersion";

    ClientMessageInterpreter(ConnectionHelper connectionHelper, Pair screenSize) {
        this.connectionHelper = connectionHelper;
        this.screenSize = screenSize;
    }

    public void processMessage(String message) {
        extractMessage(message);
        Log.d("signoCapture", "processMessage - " + message);
        if (isPairingCodeCheckMessage()) {
            // MIN_NEEDED_PROTOCOL_VERSION is 0, for which checkProtocolVersion always returns true, so
            // only the pairing code decides this branch and the version check below never sends
            // command 8.
            if (validPairingCode() && checkProtocolVersion(Constants.MIN_NEEDED_PROTOCOL_VERSION)) {
                pairingCodeChecked = true;
                try {
                    // The partner's version arrives as a string; a non-numeric value gives 0,
                    // which selects unchunked writes in ConnectionHelper.sendMessage and
                    // suppresses the confirmation echo below.
                    connectionHelper.protocolVersionPartner = Integer.parseInt(protocolVersion);
                } catch (Exception e) {
                    connectionHelper.protocolVersionPartner = 0;
                }
                // Records the paired client's IP address on the helper.
                connectionHelper.setHostName(connectionHelper.
                        getSocket().getInetAddress().getHostAddress());
                // When no send is in progress the reply is written on this thread straight away,
                // whereas the handler message is processed later on the handler's thread.
                sendMessageToClient(Constants.PAIRING_CODE_CHECK, "3");
                sendMessageToHandler(Constants.LOAD_CONNECTIONWAIT_FRAGMENT, null);
            } else {
                pairingCodeChecked = false;
                // ConnectionHelper.sendMessage recognises this fail reply after writing it and
                // posts LOAD_PAIRING_FRAGMENT on its own.
                sendMessageToClient(Constants.PAIRING_CODE_CHECK, Constants.PAIRING_CODE_FAIL);
                if (!checkProtocolVersion(Constants.MIN_NEEDED_PROTOCOL_VERSION)) {
                    sendMessageToHandler(Constants.NEED_NEWER_PROTOCOL_VERSION, null);
                }
            }
        } else if (checkClientCommand(Constants.GET_DEVICE_INFOS)) {
            sendDeviceInfoMessageToClient();
        } else if (checkClientCommand(Constants.START_SIGNATURE)) {
            // Empty data starts capture at once and is acknowledged with SIGNATURE_STARTED;
            // non-empty data is shown as a disclaimer first, and no acknowledgement is sent from
            // this branch.
            if (clientData.length() == 0) {
                sendMessageToClient(Constants.SIGNATURE_STARTED, "");

                ClientMessageInfo clientMessageInfo = new ClientMessageInfo();
                clientMessageInfo.setPenColor(penColor);
                sendMessageToHandler(Constants.LOAD_CAPTURE_FRAGMENT, clientMessageInfo);
            } else {
                ClientMessageInfo clientMessageInfo = new ClientMessageInfo();
                clientMessageInfo.setDisclaimerText(clientData);
                clientMessageInfo.setPenColor(penColor);
                sendMessageToHandler(Constants.LOAD_DISCLAIMER_FRAGMENT, clientMessageInfo);
            }
        } else if (checkClientCommand(Constants.CANCEL_SIGNATURE)) {
            // Cancel and confirm both clear waitForSigning; retry leaves it unchanged.
            connectionHelper.setWaitForSigning(false);
            sendMessageToHandler(Constants.CANCEL_SIGNING, null);
        } else if (checkClientCommand(Constants.RETRY_SIGNATURE)) {
            sendMessageToHandler(Constants.REFRESH_SIGNING, null);
        } else if (checkClientCommand(Constants.CONFIRM_SIGNATURE)) {
            connectionHelper.setWaitForSigning(false);
            sendMessageToHandler(Constants.CONFIRM_SIGNING, null);
            // Only partners reporting protocol version 2 or higher get a CONFIRM_SIGNATURE echo
            // with empty data.
            if (connectionHelper.protocolVersionPartner >= 2) {
                sendMessageToClient(Constants.CONFIRM_SIGNATURE, "");
            }
        } else {
            // Reached by unknown or unparsable commands and by known commands sent before pairing;
            // once paired, such messages get no answer.
            hasPairingCodeVerified();
        }
    }

    private boolean validPairingCode() {
        // The check combines the stored pairing code, the listening port, the device model and the
        // protocol version with the code the client sent in its data field.
        return PairingCodeGenerator.validatePairingCode(connectionHelper.getPairingCode(),
                connectionHelper.getPort(), Build.MODEL, clientData, protocolVersion);
    }

    private boolean isPairingCodeCheckMessage() {
        return Constants.PAIRING_CODE_CHECK.equals(clientCommand);
    }

    /**
     * Extract information from client message.
     *
     * @param message Client message.
     */
    private void extractMessage(String message) {
        // Unparsable messages are logged and clear the command, so processMessage treats them as
        // an unknown command instead of repeating the previous one.
        try {
            JSONObject clientMessage = new JSONObject(message);

            // Each field changes only when its key is present and non-null, so for example a
            // penColor sent in one message is reused by a later START_SIGNATURE that omits it.
            if (!clientMessage.isNull(COMMAND)) {
                clientCommand = clientMessage.getString(COMMAND);
            }

            if (!clientMessage.isNull(DATA)) {
                clientData = clientMessage.getString(DATA);
            }

            if (!clientMessage.isNull(DATAFORMAT)) {
                dataFormat = clientMessage.getString(DATAFORMAT);
            }

            if (!clientMessage.isNull(PENCOLOR)) {
                penColor = clientMessage.getString(PENCOLOR);
            }

            // isNull is true for a missing key and for JSON null alike, so both leave an earlier
            // version in place, and only the very first such message falls back to "1".
            if (!clientMessage.isNull(PROTOCOLVERSION)) {
                protocolVersion = clientMessage.getString(PROTOCOLVERSION);
            } else {
                if (protocolVersion == null) {
                    protocolVersion = "1";
                }
            }

        } catch (JSONException exception) {
            clientCommand = null;
            CaptureLogger.log(TAG, "JSONException by extractMessage(): " + message + " Exception Message: " + exception);
        }
    }

    /**
     * Reports build identifiers and the display size given at construction, all as strings, with
     * cmd set to GET_DEVICE_INFOS so the client can match the answer.
     */
    private void sendDeviceInfoMessageToClient() {
        ResponseMessage responseMessage = new ResponseMessage();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceMaker", "Android");
            jsonObject.put("deviceMakerContact", "www.android.com");
            jsonObject.put("deviceId", Build.ID);
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("deviceVersion", Build.VERSION.RELEASE);
            jsonObject.put("displayWidth", screenSize.first.toString());
            jsonObject.put("displayHeight", screenSize.second.toString());
            jsonObject.put("cmd", Constants.GET_DEVICE_INFOS);

            responseMessage.setJsonObject(jsonObject);
            connectionHelper.addToMessageQueue(responseMessage);

            // sendMessage drains the whole queue, so a caller only starts it when it is not
            // already busy; otherwise enqueuing is enough.
            if (!connectionHelper.getSendMessageIsBusy()) {
                connectionHelper.sendMessage();
            }
        } catch (JSONException exception) {
            CaptureLogger.log(TAG, "sendDeviceInfoMessageToClient() JSONException: " + exception);
        }
    }

    private void sendMessageToClient(String command, String data) {
        ResponseMessage responseMessage = new ResponseMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(COMMAND, command);
            jsonObject.put(DATA, data);

            responseMessage.setJsonObject(jsonObject);

            connectionHelper.addToMessageQueue(responseMessage);

            if (!connectionHelper.getSendMessageIsBusy()) {
                connectionHelper.sendMessage();
            }
        } catch (JSONException exception) {
            CaptureLogger.log(TAG, "JSONException by: Cmd: " + command + "Data: " + data +
                    "Exception Message: " + exception);
        }
    }

    /**
     * Send message to a connected handler.
     *
     * @param arg1   ID of command sent to the handler.
     * @param object Object from type ClientMessageInfo or null.
     */
    private void sendMessageToHandler(int arg1, Object object) {
        // The Message is drawn from the handler's pool and dispatched on the handler's thread; obj
        // stays null when no info object is given.
        Message message = connectionHelper.getCommandHandler().obtainMessage();
        message.arg1 = arg1;

        if (object != null) {
            message.obj = object;
        }

        connectionHelper.getCommandHandler().sendMessage(message);
    }

    /**
     * A wanted version of 0 accepts anything; otherwise the stored string must parse to at least
     * the wanted number, e.g. "2" passes for 2 and "1" fails.
     */
    private boolean checkProtocolVersion(int wantedProtocolVersion) {
        if (wantedProtocolVersion == 0) {
            return true;
        } else if (protocolVersion == null) {
            return false;
        } else {
            return Integer.parseInt(protocolVersion) >= wantedProtocolVersion;
        }
    }

    private boolean checkClientCommand(String command) {
        // Requires both the command match and a prior successful pairing, so START_SIGNATURE sent
        // before pairing returns false here.
        return command.equals(clientCommand) && pairingCodeChecked;
    }

    private void hasPairingCodeVerified() {
        // Unpaired clients get the fail reply and the UI goes back to pairing; paired clients
        // sending an unknown command get no response.
        if (!pairingCodeChecked) {
            sendMessageToClient(Constants.PAIRING_CODE_CHECK, Constants.PAIRING_CODE_FAIL);
            sendMessageToHandler(Constants.LOAD_PAIRING_FRAGMENT, null);
        }
    }
}
