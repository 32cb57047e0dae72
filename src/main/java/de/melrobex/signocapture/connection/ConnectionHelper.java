/*
 * Holds the state shared by the connection threads and the interpreter: the current and rejected
 * client sockets, pairing code, port, signing flags and the partner's protocol version. Outgoing
 * replies are queued as ResponseMessage objects and written by sendMessage, which frames each JSON
 * text with a leading 0x01 and trailing 0x02 byte and picks the target socket from the message
 * content. Callers enqueue first and call sendMessage only when it is not busy; some messages,
 * once sent, post follow-up commands to the CommandHandler created here.
 */
package de.melrobex.signocapture.connection;

import android.os.Message;
import android.util.Log;

import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for the connection management.
 */
public class ConnectionHelper {
    private static final String TAG = ConnectionHelper.class.getName();
    /**
     * Stays -1 until setPort stores the listening port; getPort feeds into pairing code
     * validation.
     */
    private int mPort = -1;
    private int oldPort = -1;
    /**
     * Written by ClientMessageInterpreter after pairing; below 2 a framed message is written in
     * one call, from 2 on it is split into writes of at most 510 bytes.
     */
    public int protocolVersionPartner = 0;
    private boolean waitForSigning;
    private boolean restartedAfterDisconnect;
    private String pairingCode;
    private String penColor;
    /**
     * Messages are sent in FIFO order and removed from the head as each one is processed.
     */
    private Queue<ResponseMessage> queue = new LinkedList<>();
    /**
     * Specifies message is on sending.
     */
    private Boolean sendMessageIsBusy = false;
    private CommandHandler commandHandler;
    /**
     * Client socket.
     */
    private Socket clientSocket;
    /**
     * Client socket used for not allowed access from client.
     */
    private Socket forbiddenClientSocket;

    private String hostName;
    private boolean goingToBackground;

    public ConnectionHelper() {
        // The handler is created on the thread that constructs this helper and is bound to that
        // thread's Looper.
        this.commandHandler = new CommandHandler();
    }

    public Boolean getSendMessageIsBusy() {
        return sendMessageIsBusy;
    }

    private void setSendMessageIsBusy(Boolean sendMessageIsBusy) {
        this.sendMessageIsBusy = sendMessageIsBusy;
    }

    /**
     * All communications are stopped.
     */
    public void stopMessageControllerThreads() {
        setWaitForSigning(false);
    }

    public void setHostName(String hostName) { this.hostName = hostName; }

    public String getHostName() { return hostName; }

    public boolean isGoingToBackground() {
        return goingToBackground;
    }

    public void setGoingToBackground(boolean goingToBackground) {
        this.goingToBackground = goingToBackground;
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    Socket getSocket() {
        return this.clientSocket;
    }

    /**
     * Each newly rejected client replaces the previous reference, so a no-access reply goes to the
     * most recently accepted one.
     */
    void setForbiddenClientSocket(Socket socket) {
        this.forbiddenClientSocket = socket;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Set the port number.
     */
    void setPort(int port) {
        this.mPort = port;
    }

    /**
     * Specifies that client is in signing process.
     */
    public boolean isWaitForSigning() {
        return waitForSigning;
    }

    /**
     * Set boolean for waiting for signing.
     */
    public void setWaitForSigning(boolean waitForSigning) {
        this.waitForSigning = waitForSigning;
    }

    public int getOldPort() {
        return oldPort;
    }

    /**
     * Save old port number for a possible connection attempt.
     */
    public void setOldPort(int oldPort) {
        this.oldPort = oldPort;
    }

    public boolean isRestartedAfterDisconnect() {
        return restartedAfterDisconnect;
    }

    /**
     * Set boolean if connection has been restarted after a disconnection.
     */
    public void setRestartedAfterDisconnect(boolean restartedAfterDisconnect) {
        this.restartedAfterDisconnect = restartedAfterDisconnect;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    /**
     * Set the pairing code.
     *
     * @param pairingCode Code for client connection pairing.
     */
    public void setPairingCode(String pairingCode) {
        this.pairingCode = pairingCode;
    }

    public String getPenColor() {
        return penColor;
    }

    public void setPenColor(String penColor) {
        this.penColor = penColor;
    }

    /**
     * Add response message to message queue.
     */
    public void addToMessageQueue(ResponseMessage responseMessage) {
        Log.d(TAG, "responseMessage.length = " + responseMessage.toString().length());
        // Only messages with a non-empty string form are queued; others are logged and dropped.
        if (responseMessage != null && responseMessage.toString().length() > 0) {
            queue.add(responseMessage);
        } else {
            Log.d(TAG, "responseMessage = null");
        }
    }

    /**
     * Set client socket.
     */
    synchronized void setSocket(Socket socket) {
        CaptureLogger.log(TAG, "setSocket being called.");
        if (socket == null) {
            CaptureLogger.log(TAG, "Setting a null socket.");
        }
        // Closing a connected previous socket makes a ClientHandler blocked reading it fail with
        // an IOException; synchronized stops two calls from interleaving the close and the swap.
        if (clientSocket != null) {
            if (clientSocket.isConnected()) {
                try {
                    clientSocket.close();
                } catch (IOException e) {
                    CaptureLogger.log(TAG, "IOException by setSocket(): " + e);
                }
            }
        }

        clientSocket = socket;
    }

    /**
     * Send message to a connected handler.
     *
     * @param arg1 ID of command sent to the handler.
     */
    private void sendMessageToHandler(int arg1) {
        Message message = commandHandler.obtainMessage();
        message.arg1 = arg1;
        commandHandler.sendMessage(message);
    }

    /**
     * Check if message is incorrect due to wrong pairing code.
     *
     * @param message Message to be checked.
     */
    private boolean isIncorrectPairingCodeMessage(ResponseMessage message) {
        boolean isIncorrectPairingCodeMessage;

        try {
            // True only when cmd equals PAIRING_CODE_CHECK and data equals PAIRING_CODE_FAIL; a
            // missing key raises JSONException and yields false.
            isIncorrectPairingCodeMessage = message.getJsonObject().get("cmd").equals(Constants.PAIRING_CODE_CHECK) &&
                    message.getJsonObject().get("data").equals(Constants.PAIRING_CODE_FAIL);
        } catch (JSONException e) {
            isIncorrectPairingCodeMessage = false;
        }

        return isIncorrectPairingCodeMessage;
    }

    /**
     * Check if message is a cancel signature message.
     *
     * @param message Message to be checked.
     */
    private boolean isCancelSignatureMessage(ResponseMessage message) {
        boolean isCancelSignatureMessage;

        try {
            // Only cancel messages queued through sendMsgData with messageInfo 1 and empty data
            // count, and sending one posts CANCEL_SIGNATURE_FINISH.
            isCancelSignatureMessage = message.getJsonObject().get("cmd").equals(Constants.CANCEL_SIGNATURE) &&
                    message.getJsonObject().get("data").equals("") &&
                    message.getMessageInfo() == 1;
        } catch (JSONException e) {
            isCancelSignatureMessage = false;
        }

        return isCancelSignatureMessage;
    }

    /**
     * Get client socket.
     *
     * @param message Message to be sent.
     */
    private Socket getClientSocket(ResponseMessage message) {
        Socket socket;

        JSONObject jsonObject = message.getJsonObject();
        try {
            // No-access replies go to the rejected client's socket; every other message, including
            // one missing either key, goes to the paired client.
            if (isNoAccessMessage(jsonObject)) {
                socket = forbiddenClientSocket;
            } else {
                socket = clientSocket;
            }
        } catch (JSONException e) {
            socket = clientSocket;
        }

        return socket;
    }

    private boolean isNoAccessMessage(JSONObject message) throws JSONException {
        return message.get("data").equals(Constants.ACCESS_NOT_AVAILABLE) &&
                message.get("cmd").equals(Constants.PAIRING_CODE_CHECK);
    }

    /**
     * Send message to client. If message queue is greater zero, sendMessageIsBusy is set to true
     * and this method is called again.
     */
    public void sendMessage() {
        Log.d(TAG, "sendMessage Start");
        setSendMessageIsBusy(true);

        // The iterator never advances and each pass polls the head, so hasNext stays true until
        // the queue is empty; a message whose JSON cannot be read clears the whole queue and is
        // skipped.
        Iterator iteratorResponseMessage = queue.iterator();
        String messageString = "";
        while (iteratorResponseMessage.hasNext()) {
            ResponseMessage responseMessage = queue.poll();
            try {
                messageString = responseMessage.getJsonObject().toString();
            } catch (Exception ex) {
                Log.d(TAG, "sendMessage - " + ex.getMessage());
                queue.clear();
                messageString = "";
            }
            Log.d(TAG, "sendMessage Size: " + messageString.length());
            if (messageString.length() > 0) {
                Socket socket = getClientSocket(responseMessage);

                try {
                    if (socket == null) {
                        CaptureLogger.log(TAG, "Socket is null by sendMessage()");
                        Log.d(TAG, "Socket is null by sendMessage()");
                    } else if (socket.getOutputStream() == null) {
                        CaptureLogger.log(TAG, "Socket output stream is null by sendMessage()");
                        Log.d(TAG, "Socket output stream is null by sendMessage()");
                    } else {

                        Log.d(TAG, "send to socket by sendMessage()");
                        // Example for partner version 2 or above: a 1,200-byte framed message is
                        // written as 510, 510 and 180 bytes.
                        final int max = 510;

                        // Framing adds two bytes, so a 5-byte JSON text becomes 7 bytes with 0x01
                        // first and 0x02 last.
                        byte[] byteresponseMessage = createEndMessageData(messageString.getBytes());
                        if (byteresponseMessage.length > 0) {
                            if (protocolVersionPartner < 2) {
                                socket.getOutputStream().write(byteresponseMessage);
                            } else {
                                for (int offset = 0; offset < byteresponseMessage.length;) {
                                    if ((byteresponseMessage.length) >= (offset + max)) {
                                        socket.getOutputStream().write(byteresponseMessage, offset, max);
                                        offset += max;
                                    } else {
                                        socket.getOutputStream().write(byteresponseMessage, offset, (byteresponseMessage.length - offset));
                                        offset += (byteresponseMessage.length - offset);
                                    }
                                }
                            }
                        }
                        socket.getOutputStream().flush();

                    }
                } catch (UnknownHostException e1) {
                    CaptureLogger.log(TAG, "Unknown Host: " + e1);
                } catch (IOException e1) {
                    CaptureLogger.log(TAG, "I/O Exception" + e1);
                } catch (Exception e1) {
                    CaptureLogger.log(TAG, "Unknown exception" + e1);
                }

                // This line and the follow-up handler messages below run even when the write
                // failed or no socket was available.
                CaptureLogger.log(TAG, "Sent message to client: " + messageString);

                if (isIncorrectPairingCodeMessage(responseMessage)) {
                    sendMessageToHandler(Constants.LOAD_PAIRING_FRAGMENT);
                }

                if (isCancelSignatureMessage(responseMessage)) {
                    sendMessageToHandler(Constants.CANCEL_SIGNATURE_FINISH);
                }
            }
        }

        // Anything still queued after the loop is sent by a recursive call before the busy flag is
        // cleared.
        if (queue.size() > 0) {
            Log.d(TAG, "sendMessage queue > 0");
            sendMessage();
        } else {
            Log.d(TAG, "sendMessage queue = 0");
            setSendMessageIsBusy(false);
        }
        Log.d(TAG, "sendMessage end");
    }

    /**
     * Copies the payload to offset 1 of a new array and places one marker byte on each side; the
     * input array is left unchanged.
     */
    private byte[] createEndMessageData(byte[] message) {
        byte[] newData = new byte[message.length + 2];
        System.arraycopy(message, 0, newData, 1, message.length);
        newData[0] = 0x01; //SOH
        newData[newData.length-1] = 0x02; //STX
        return newData;
    }

    /**
     * Builds a cmd/data reply like sendErrorMsgData but also records messageInfo, which
     * sendMessage checks to recognise a finished cancel.
     */
    public void sendMsgData(String data, String cmd, int messageInfo) {
        Log.v(TAG, "sendMsgData start");
        ResponseMessage responseMessage = new ResponseMessage();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("data", data);
            responseMessage.setMessageInfo(messageInfo);
            responseMessage.setJsonObject(jsonObject);

            addToMessageQueue(responseMessage);

            if (!getSendMessageIsBusy()) {
                sendMessage();
            }
        } catch (JSONException e) {
            CaptureLogger.log(TAG, "JSONException by sendMsgData()" + e);
        }
        Log.v(TAG, "sendMsgData Ende");
    }

    /**
     * Send message with data and cmd for error purpose.
     *
     * @param data Data which will be sent to client.
     * @param cmd  Command which will be sent to client.
     */
    void sendErrorMsgData(String data, String cmd) {
        // Also used for no-access replies to rejected clients, because getClientSocket routes by
        // the cmd and data set here.
        Log.v(TAG, "sendErrorMsgData - " + cmd);
        ResponseMessage responseMessage = new ResponseMessage();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("data", data);

            responseMessage.setJsonObject(jsonObject);
            addToMessageQueue(responseMessage);

            if (!getSendMessageIsBusy()) {
                sendMessage();
            }
        } catch (JSONException e) {
            CaptureLogger.log(TAG, "JSONException by sendErrorMsgData()" + e);
        }
        Log.v(TAG, "sendErrorMsgData Ende");
    }
}
