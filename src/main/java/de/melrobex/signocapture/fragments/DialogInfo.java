/*
 * Simple info dialog fragment showing a title, a message and one confirm button, with the texts
 * set through the setters before it is shown. A click on the button reports OK to the registered
 * Communicator and closes the dialog; cancelling closes it without reporting anything.
 */
package de.melrobex.signocapture.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.melrobex.signocapture.R;

public class DialogInfo extends DialogFragment implements View.OnClickListener {

    String Title                = "";
    String Message              = "";
    String NegativeButton       = "";
    String PositiveButton       = "OK";
    Button ok;

    Communicator communicator;

    public void setTitle(String title) {
        Title = title;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setNegativeButton(String negativeButton) {
        NegativeButton = negativeButton;
    }

    public void setPositiveButton(String positiveButton) {
        PositiveButton = positiveButton;
    }

    /**
     * Overrides the default OnCancelListener of the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_info, null);


        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps this instance across configuration changes, so the texts held in plain fields
        // survive even though they are not written to the saved state.
        setRetainInstance(true);


        // The texts are read only here, so setters called after the view exists do not change what
        // is shown.
        TextView title = v.findViewById(R.id.tvTitle);
        title.setText(Title);

        TextView message = v.findViewById(R.id.tvMessage);
        message.setText(Message);

        ok = v.findViewById(R.id.ok);
        ok.setText(PositiveButton);
        ok.setOnClickListener(this);

        return v;
    }

    /**
     * Handles a click on the OK button.
     */
    @Override
    public void onClick(View v) {
        // setCommunicator must have been called before the button is clicked, as communicator is
        // used here without a null check.
        communicator.onDialogMessage(MessageReturn.OK);
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setCommunicator(Communicator c){
        this.communicator = c;
    }

    public interface Communicator{
        public void onDialogMessage(MessageReturn type);
    }

    public enum MessageReturn{OK}
}
