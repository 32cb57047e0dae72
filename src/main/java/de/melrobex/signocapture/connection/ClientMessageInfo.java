/*
 * Carries the disclaimer text and pen colour from an interpreted client message to the activity as
 * the obj of a handler Message; either field may stay null.
 */
package de.melrobex.signocapture.connection;

/**
 * To send information to sign activity.
 */
public class ClientMessageInfo {
    private String disclaimerText;
    private String penColor;

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public String getPenColor() {
        return penColor;
    }

    public void setPenColor(String penColor) {
        this.penColor = penColor;
    }
}
