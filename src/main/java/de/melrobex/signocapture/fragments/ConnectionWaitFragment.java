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
 * {@link ConnectionWaitFragment} shows the address of the paired client (argument "hostName")
 * while the device waits for a signature request.
 */
public class ConnectionWaitFragment extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor, so the host name
     * must come in the arguments.
     */
    public ConnectionWaitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_wait, container, false);
        TextView hostName = view.findViewById(R.id.hostName);
        // A missing "hostName" shows an empty text, but missing arguments throw.
        hostName.setText(requireArguments().getString("hostName"));
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
