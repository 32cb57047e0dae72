package de.melrobex.signocapture.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.melrobex.signocapture.R;
import de.melrobex.signocapture.signing.SignatureView;

/**
 * {@link CaptureFragment} holds the SignatureView, drawing in the colour of argument "penColor"
 * (black when there is none), and the sign, close and refresh buttons. The listener is told each
 * time the view exists, since signing can only start once the SignatureView does.
 */
public class CaptureFragment extends Fragment {

    private SignatureView signView;
    private OnFragmentCreatedViewListener onFragmentCreatedViewListener;

    /**
     * The framework recreates fragments through this public no-argument constructor, so every
     * setting comes in through the arguments bundle.
     */
    public CaptureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture, container, false);
        signView = view.findViewById(R.id.signView);
        // requireArguments throws when the fragment was made without arguments, and
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
        String penColor = requireArguments().getString("penColor");
        signView.setPenColor(penColor == null ? Color.BLACK : Color.parseColor(penColor));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener may be unset. onCreateView has already run here, so getSignView no longer
        // returns null.
        if (onFragmentCreatedViewListener != null) {
            onFragmentCreatedViewListener.onCreatedView();
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public SignatureView getSignView() {
        return signView;
    }

    public void setOnFragmentCreatedViewListener(OnFragmentCreatedViewListener listener) {
        this.onFragmentCreatedViewListener = listener;
    }

    public interface OnFragmentCreatedViewListener {
        void onCreatedView();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
