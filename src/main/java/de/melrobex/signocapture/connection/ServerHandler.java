package de.melrobex.signocapture.connection;

import android.util.Pair;

import de.melrobex.signocapture.utility.CaptureLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * @exclude
 * Handling the server socket, to whom the clients have to connect to
 * and communicate with the device.
 */
public class ServerHandler extends Thread{

    /**
     * ServerHandler accepts exactly one client for a ClientHandler, then passes later connections
     * to ForbiddenClientHandler.
     */
    private ServerSocket mServerSocket;
    private ClientHandler clientHandler;
    private ForbiddenClientHandler forbiddenClientHandler;
    private int mPort = -1;
    private Pair viewSize;
    private ConnectionHelper connectionHelper;
    private static final String TAG = ServerHandler.class.getName();

    public ServerHandler(ConnectionHelper connectionHelper, Pair viewSize){
        this.viewSize = viewSize;
        this.connectionHelper = connectionHelper;
    }

    /**
     * Create a server socket. This socket will listen on a port,
     * to accept connections of the clients.
     * If an old port is known, it is reused; otherwise a free port is chosen.
     */
    public void createSocket(){

        // -1 means no earlier port, so the system picks a free one; reusing the old port keeps the
        // advertised address stable.
        int oldPort = connectionHelper.getOldPort();

        try {
            if(oldPort != -1){
                // The backlog of 2 limits how many connections can wait in the queue before being
                // accepted.
                mServerSocket = new ServerSocket(oldPort, 2);
                setLocalPort(oldPort);
            } else{
                mServerSocket = new ServerSocket(0, 2);
                setLocalPort(mServerSocket.getLocalPort());
            }
        } catch (IOException e) {
            // If the old port is taken, a free port is bound instead, and the service is announced
            // again with it. If that fails too, mServerSocket stays null and mPort stays -1.
            e.printStackTrace();
            if (oldPort != -1) {
                connectionHelper.setOldPort(-1);
                connectionHelper.setRestartedAfterDisconnect(false);
                createSocket();
                return;
            }
        }

        // Must run before the Bonjour connector starts, since both connectors read this port.
        connectionHelper.setPort(mPort);
    }

    /**
     * The interrupt check happens only once; accept() below blocks until a client connects or the
     * socket is closed. Without a bound server socket the thread ends at once.
     */
    @Override
    public void run() {
        try {
            if(!Thread.currentThread().isInterrupted() && mServerSocket != null){
                CaptureLogger.log(TAG, "ServerSocket is created, awaiting connection");
                listenClient(); // If a Client wants to establish connection Server Sockets has to accept it.
                CaptureLogger.log(TAG, "Client is connected." );
                connectToClient();
                handleOtherAccesses();
            }
        } catch (IOException e) {
            CaptureLogger.log(TAG, "Error by creating of ServerSocket: " + e);
        }
    }

    private void listenClient() throws IOException {
        // Closing mServerSocket in tearDown makes accept() throw, which ends this thread through
        // the catch.
        Socket clientSocket = mServerSocket.accept();
        connectionHelper.setSocket(clientSocket);
    }

    private  void connectToClient() {
        clientHandler = new ClientHandler(connectionHelper, viewSize);
        clientHandler.start();
    }

    /**
     * Starts a handler for all further clients trying to connect to the server socket.
     */
    private void handleOtherAccesses() {
        // Shares the same server socket, so it keeps accepting the extra clients after the first.
        forbiddenClientHandler = new ForbiddenClientHandler(connectionHelper, mServerSocket);
        forbiddenClientHandler.start();
    }

    private void setLocalPort(int port) {
        mPort = port;
    }

    /**
     * The order is client handler, then socket, then the forbidden handler, so accept() in the
     * forbidden handler is unblocked by the close.
     */
    public void tearDown() {
        try {
            if (clientHandler != null){
                clientHandler.tearDown();
                clientHandler.interrupt();
            }
            if (mServerSocket != null){
                mServerSocket.close();
            }
            // The port is free again only once no thread is blocked in accept() on it, and a
            // restart binds the same port right after this.
            if (forbiddenClientHandler != null){
                forbiddenClientHandler.terminate();
                forbiddenClientHandler.interrupt();
                forbiddenClientHandler.join(1000);
            }
            join(1000);
        } catch (IOException | InterruptedException e) {
            CaptureLogger.log(TAG, "tearDown() not succeeded: " + e);
        }
    }
}
