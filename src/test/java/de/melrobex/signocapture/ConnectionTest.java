/*
 * Most tests start the app on the pairing screen and act as a desktop client through AppTestBase.
 * They check the PAIRING_CODE_CHECK replies "0" and "-1", the server's restart after a refusal,
 * and the GET_DEVICE_INFOS fields. One test builds ServerHandler on its own to check how it picks
 * a port after a restart.
 */
package de.melrobex.signocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.connection.ServerHandler;
import de.melrobex.signocapture.utility.DesktopClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Jobs 4 to 7: announcement, pairing check, refusal, busy and device info.
 */
public class ConnectionTest extends AppTestBase {

    /** Waits until the server has closed the refused client and its restarts have settled. */
    private void awaitRestart(DesktopClient refused) throws Exception {
        // receive fails with IOException once the server has closed the socket; call rethrows the
        // cause, so the assertion sees the IOException.
        assertThrows(IOException.class, () -> call(refused::receive));
        long end = System.currentTimeMillis() + 500;
        // The condition is time itself: the looper keeps running for 500 ms more.
        await("the restarts to settle", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void serverIsAnnouncedUnderTheModelWithItsPort() throws Exception {
        startPaired();
        // A connection that opens and closes shows that something listens on the announced port.
        new Socket("127.0.0.1", port()).close();
    }

    @Test
    public void rightCodePairsAndWaitScreenShowsTheClient() throws Exception {
        startPaired();
        pair("3");
        assertEquals("127.0.0.1", text(R.id.hostName));
    }

    @Test
    public void clientWithoutProtocolVersionPairs() throws Exception {
        startPaired();
        DesktopClient client = pair(null);
        assertAnswered(client);
    }

    @Test
    public void wrongCodeIsRefusedAndServerRestartsOnTheSamePort() throws Exception {
        startPaired();
        // Picks a code that surely differs from the shown one: BBBBBB when AAAAAA is shown,
        // otherwise AAAAAA.
        DesktopClient refused = connect(pairingCode().equals("AAAAAA") ? "BBBBBB" : "AAAAAA", "3");
        assertEquals("0", call(refused::pair));
        awaitRestart(refused);
        // Pairing again with the shown code, through the announced port, shows that the restarted
        // server accepts the right code.
        pair("3");
    }

    @Test
    public void restartOnATakenPortListensOnAFreeOneToBeAnnouncedAgain() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            ConnectionHelper helper = new ConnectionHelper();
            // The old port is held open by taken, so a restart cannot reuse it.
            helper.setOldPort(taken.getLocalPort());
            helper.setRestartedAfterDisconnect(true);
            ServerHandler server = new ServerHandler(helper, Pair.create(320, 470));
            server.createSocket();
            // helper.getPort gives the port actually bound; the connection shows the server
            // listens there.
            new Socket("127.0.0.1", helper.getPort()).close();
            // The flag is cleared once the server listens on the new port.
            assertFalse(helper.isRestartedAfterDisconnect());
            server.tearDown();
        }
    }

    @Test
    public void commandBeforePairingIsRefusedAndServerRestarts() throws Exception {
        startPaired();
        DesktopClient refused = connect(pairingCode(), "3");
        // A command sent before PAIRING_CODE_CHECK succeeds gets the reply "0" and the connection
        // is closed.
        refused.send("START_SIGNATURE", "", null);
        JSONObject reply = receive(refused);
        assertEquals("PAIRING_CODE_CHECK", reply.getString("cmd"));
        assertEquals("0", reply.getString("data"));
        awaitRestart(refused);
        pair("3");
    }

    @Test
    public void unknownCommandAfterPairingIsIgnored() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("SOMETHING_ELSE", "", null);
        assertAnswered(client);
    }

    @Test
    public void furtherClientIsToldTheDeviceIsBusy() throws Exception {
        startPaired();
        String pairingCode = pairingCode();
        DesktopClient client = pair("3");
        DesktopClient further = connect(pairingCode, "3");
        JSONObject reply = receive(further);
        assertEquals("PAIRING_CODE_CHECK", reply.getString("cmd"));
        // "-1" tells the second client the device is busy; the first connection must still get
        // answers.
        assertEquals("-1", reply.getString("data"));
        assertAnswered(client);
    }

    @Test
    public void deviceInfoGivesModelVersionAndScreenSize() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("GET_DEVICE_INFOS", "", null);
        JSONObject info = receive(client);
        // The expected sizes come from the same display metrics the app reads.
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals(Build.ID, info.getString("deviceId"));
        assertEquals(Build.VERSION.RELEASE, info.getString("deviceVersion"));
        assertEquals(String.valueOf(screen.widthPixels), info.getString("displayWidth"));
        assertEquals(String.valueOf(screen.heightPixels), info.getString("displayHeight"));
    }
}
