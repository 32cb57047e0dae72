/*
 * Keeps accepting connections on the given server socket and answers each new client with a
 * no-access pairing check reply, sent through ConnectionHelper to that rejected socket. After
 * terminate the loop only exits once the next accept returns, and it ends at once when accept
 * throws, for example after the server socket is closed.
 */
package de.melrobex.signocapture.connection;

import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Accepts further clients and answers them with a no access message.
 */
class ForbiddenClientHandler extends Thread {
    private static final String TAG = ForbiddenClientHandler.class.getName();
    private ServerSocket mServerSocket;
    private ConnectionHelper connectionHelper;
    private boolean running = true;

    ForbiddenClientHandler(ConnectionHelper connectionHelper, ServerSocket mServerSocket) {
        this.connectionHelper = connectionHelper;
        this.mServerSocket = mServerSocket;
    }

    public void terminate() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {
                // The accepted socket is stored first, because sendErrorMsgData routes this
                // no-access reply to that stored socket.
                connectionHelper.setForbiddenClientSocket(mServerSocket.accept());
                connectionHelper.sendErrorMsgData(Constants.ACCESS_NOT_AVAILABLE, Constants.PAIRING_CODE_CHECK);
            }
        } catch (IOException e) {
            CaptureLogger.log(TAG, "run() IOException" + e);
        }
    }
}
