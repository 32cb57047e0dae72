package de.melrobex.signocapture;

import static org.junit.Assert.*;

import de.melrobex.signocapture.utility.DesktopClient;

import org.json.JSONObject;
import org.junit.Test;

public class ConnectionTest extends AppTestBase {
    @Test
    public void pairs() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        assertEquals("127.0.0.1", text(R.id.hostName));
        client.send("GET_DEVICE_INFOS", "", null);
        JSONObject info = receive(client);
        System.out.println(info);
    }
}
