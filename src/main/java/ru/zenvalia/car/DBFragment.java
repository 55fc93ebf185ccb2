/*
 * Base for the screens MainActivity hosts: each finds its views, leaves for home by undoing both
 * its transaction and its list entry, and can rebuild its view in place.
 */
package ru.zenvalia.car;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A screen that MainActivity hosts in its container and tracks in mListFragments. It gets the
 * activity's window focus changes and leaves back to the home screen.
 */
public abstract class DBFragment extends Fragment implements MainActivity.IOnFocusListenable {

    public abstract void findView();

    /**
     * True when the fragment consumes back itself; none does, so MainActivity pops it.
     */
    public boolean isCheckBack() {
        return false;
    }

    /**
     * Removes this fragment from the activity and from its list, and shows the home screen.
     */
    public void backToHome(MainActivity mainActivity) {
        // Allowing state loss avoids an exception once the activity has already saved its state.
        mainActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        mainActivity.mListFragments.remove(this);
        mainActivity.showHideLayoutContainer(false);
    }

    /**
     * Rebuilds the fragment's view.
     */
    public void reloadFragment(FragmentManager fragmentManager) {
        // Each commitNow runs at once, so the detach, which destroys the view, finishes before the
        // attach creates it again.
        fragmentManager.beginTransaction().detach(this).commitNow();
        fragmentManager.beginTransaction().attach(this).commitNow();
    }
}
