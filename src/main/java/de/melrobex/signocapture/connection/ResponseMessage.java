package de.melrobex.signocapture.connection;

import org.json.JSONObject;

/**
 * @exclude
 * Represents all messages that can be send to a connected Client application.
 */
public class ResponseMessage {

    /**
     * The payload sent to the client; messageInfo is an int tag carried next to it.
     */
    private JSONObject jsonObject;
    private int messageInfo;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public int getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(int messageInfo) {
        this.messageInfo = messageInfo;
    }
}
