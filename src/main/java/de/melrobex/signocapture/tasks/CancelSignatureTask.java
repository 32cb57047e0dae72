/*
 * Background task that sends one CANCEL_SIGNATURE message over the given connection, passing 0x01
 * as the third argument where the other message tasks pass 0x00.
 */
package de.melrobex.signocapture.tasks;

import android.os.AsyncTask;

import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.utility.Constants;

public class CancelSignatureTask extends AsyncTask<Void, Void, Void> {

    private ConnectionHelper connectionHelper;

    public CancelSignatureTask(ConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        connectionHelper.sendMsgData("", Constants.CANCEL_SIGNATURE, 0x01);
        return null;
    }
}
