/*
 * Shows one fragment of a fixed list in a container and hides the others. switchTo adds the chosen
 * fragment on first use. getCurrentFragment returns the fragment last switched to, or the first
 * one before any switch.
 */
package app.widget.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentSwitcher {

    private int containerId;
    private int currentIndex;
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Commits one transaction per fragment; the index must lie within the list, and the
     * user-visible hint is true only for that fragment.
     */
    public void switchTo(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment);
                }
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            fragment.setUserVisibleHint(i == index);
            transaction.commit();
        }
        currentIndex = index;
    }
}
