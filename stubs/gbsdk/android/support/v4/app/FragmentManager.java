package gbsdk.android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stand-in for the relocated support-library FragmentManager (outside code): the members the host
 * screens call, answered by the activity's platform fragment manager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /**
     * Gives the platform transaction; the library returns its own FragmentTransaction.
     */
    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public void popBackStack() {
        manager.popBackStack();
    }
}
