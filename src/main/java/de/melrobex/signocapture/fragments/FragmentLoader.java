/*
 * Swaps the fragment shown in the container view R.id.fragment, picking it from a fixed list by
 * index or taking it directly, optionally with one string argument. A fragment that is already
 * visible is left in place, so calling again for the shown fragment does nothing.
 */
package de.melrobex.signocapture.fragments;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.melrobex.signocapture.R;

import java.util.List;

public class FragmentLoader {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FragmentLoader(FragmentManager fragmentManager, List<Fragment> fragments){
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    public void replaceFragment(int fragNum) {

        // fragNum indexes the list given to the constructor; an index out of range throws.
        Fragment fragment = fragments.get(fragNum);
        if(!fragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    public void replaceFragment(Fragment fragment, String type, String value) {

        if(!fragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString(type, value);
            // The new bundle replaces any arguments set before, so only this one key reaches the
            // fragment.
            fragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    public void replaceFragment(int fragNum, String type, String value) {

        Fragment fragment = fragments.get(fragNum);
        if(!fragment.isVisible()) {
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString(type, value);
                fragment.setArguments(bundle);


                fragmentTransaction.replace(R.id.fragment, fragment);

                // commit only schedules the change. Here a failure while building the transaction
                // is logged instead of thrown, unlike in the other overloads.
                fragmentTransaction.commit();
            }catch (Exception e){
                Log.e("test", e.getLocalizedMessage());
            }
        }
    }
}
