package de.melrobex.signocapture.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.melrobex.signocapture.R;

/**
 * {@link PairingFragment} shows the pairing code (argument "pairingCode") that a desktop program
 * needs to connect; its button (onUpdateClick in the activity) makes a new one.
 */
public class PairingFragment extends Fragment {

    public PairingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        // The tests read the code back through the id idEnd, so that id must stay on this view.
        TextView pairingCode = view.findViewById(R.id.idEnd);
        // requireArguments throws when no arguments were given.
        pairingCode.setText(requireArguments().getString("pairingCode"));
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
