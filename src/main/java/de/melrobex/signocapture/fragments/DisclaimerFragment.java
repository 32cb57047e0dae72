/*
 * Builds the disclaimer screen from its arguments: onCreateView inflates the layout, makes the
 * text view scroll by itself and fills it with the "disclaimerText" argument.
 */
package de.melrobex.signocapture.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.melrobex.signocapture.R;

/**
 * {@link DisclaimerFragment} shows the text the client sent with START_SIGNATURE (argument
 * "disclaimerText"); its buttons call disclaimerConfirmed and disclaimerDismissed in the activity.
 */
public class DisclaimerFragment extends Fragment {

    public DisclaimerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        TextView disclaimerText = view.findViewById(R.id.disclaimerText);
        // The movement method lets a long disclaimer scroll inside its own TextView.
        disclaimerText.setMovementMethod(new ScrollingMovementMethod());
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments; a missing key gives null, which TextView shows as empty text.
        disclaimerText.setText(requireArguments().getString("disclaimerText"));
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
