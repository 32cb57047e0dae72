/*
 * Fragment showing the privacy statement as a bundled HTML page in a WebView, in German or English
 * depending on the device language.
 */
package de.melrobex.signocapture.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.melrobex.signocapture.R;

import java.util.Locale;

/**
 * {@link PrivacyStatementFragment} displays the current privacy statement text.
 */
public class PrivacyStatementFragment extends Fragment {

    public PrivacyStatementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_privacy_statement, container, false);

        WebView webView = view.findViewById(R.id.privacyStatementText);
        // Together these scale the page to fit the width of the view.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String localeStr = Locale.getDefault().getLanguage();
        // Any default language code containing "de" selects the German page, e.g. "de"; others
        // such as "en" or "fr" get the English one.
        if(localeStr.contains("de")) {
            webView.loadUrl("file:///android_asset/privacy_statement_de/privacy_statement.html");
        } else {
            webView.loadUrl("file:///android_asset/privacy_statement_en/privacy_statement.html");
        }

        return view;
    }
}
