/*
 * Reads newline-terminated messages from the client socket held by ConnectionHelper on its own
 * thread and passes each line to a ClientMessageInterpreter, which keeps the pairing state for
 * this connection. The loop ends at end of stream or on interruption. An IOException, such as the
 * one a blocked readLine raises when tearDown closes the socket, asks the UI to restart the
 * connection unless the app is going to the background.
 */
package de.melrobex.signocapture.connection;

import android.os.Message;
import android.util.Pair;

import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Thread Class for handling the client socket.
 */
class ClientHandler extends Thread {
    private static final String TAG = ClientHandler.class.getName();

    private BufferedReader input;
    private Socket mSocket;
    private ConnectionHelper connectionHelper;
    private ClientMessageInterpreter clientMessageInterpreter;

    /**
     * The socket is taken from the helper once, here, so a later setSocket on the helper does not
     * change which socket this thread reads.
     */
    ClientHandler(ConnectionHelper connectionHelper, Pair screenSize) {
        this.connectionHelper = connectionHelper;
        this.mSocket = connectionHelper.getSocket();
        this.clientMessageInterpreter = new ClientMessageInterpreter(connectionHelper, screenSize);
    }

    @Override
    public void run() {
        String read;
        try {
            input = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            while (!Thread.currentThread().isInterrupted()) {
                // readLine blocks until a full line arrives; null means the client closed its side
                // of the connection.
                read = input.readLine();
                if (read == null) {
                    CaptureLogger.log(TAG, "run() Input stream null:");
                    break;
                }

                // Messages are handled one at a time on this thread, so the interpreter's fields
                // are only touched by this reader.
                clientMessageInterpreter.processMessage(read);
                CaptureLogger.log(TAG, "run() Read from the stream: " + read);
            }
            input.close();
        } catch (IOException exception) {
            if (!connectionHelper.isGoingToBackground()) {
                prepareNewConnection(false);
            }
        }
    }

    public void tearDown() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException exception) {
            CaptureLogger.log(TAG, "IOException by tearDown(): " + exception);
        }
    }

    /**
     * Prepare a new connection after a first own connection failed.
     */
    private void prepareNewConnection(boolean udpHelper) {
        // Losing the connection ends any wait for a signature; the handler then turns
        // LOAD_PAIRING_FRAGMENT into restartConnection on the activity.
        connectionHelper.setWaitForSigning(false);

        if (!udpHelper) {
            Message message = connectionHelper.getCommandHandler().obtainMessage();
            message.arg1 = Constants.LOAD_PAIRING_FRAGMENT;
            connectionHelper.getCommandHandler().sendMessage(message);
        }
    }
}
