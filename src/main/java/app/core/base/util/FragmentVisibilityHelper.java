package app.core.base.util;

import android.support.v4.app.Fragment;

/**
 * Tracks whether a fragment is really visible to the user (resumed and with a true user-visible
 * hint), for fragments in ViewPagers, nested ones included: while the parent fragment is hidden a
 * child's true hint is held back and applied when the parent becomes visible again.
 */
public class FragmentVisibilityHelper {

    private final Fragment fragment;
    private final VisibilityHost host;
    /**
     * The host itself when it is also a listener; it is told first, then the listener set later.
     */
    private VisibilityListener hostListener;
    private VisibilityListener listener;
    /**
     * A true hint held back while the parent fragment is hidden.
     */
    private boolean pendingVisible;

    public FragmentVisibilityHelper(Fragment fragment, VisibilityHost host) {
        this.fragment = fragment;
        this.host = host;
        if (host instanceof VisibilityListener) {
            hostListener = (VisibilityListener) host;
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        return fragment.isResumed() && fragment.getUserVisibleHint();
    }

    /**
     * Called when the parent fragment becomes visible (true) or hidden (false).
     */
    public void onVisibilityHint(boolean parentVisible) {
        if (parentVisible && pendingVisible) {
            pendingVisible = false;
            host.applyUserVisibleHint(true);
            changed(true);
        } else if (!parentVisible && fragment.getUserVisibleHint()) {
            pendingVisible = true;
            host.applyUserVisibleHint(false);
            changed(false);
        }
    }

    public void onActivityCreated() {
        if (fragment.getUserVisibleHint() && isParentHidden()) {
            pendingVisible = true;
            host.applyUserVisibleHint(false);
        }
    }

    public void onResume() {
        if (fragment.getUserVisibleHint()) {
            notifyListener(true, true);
        }
    }

    public void onPause() {
        if (fragment.getUserVisibleHint()) {
            notifyListener(false, true);
        }
    }

    /**
     * Called after the fragment's own hint was set.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isParentHidden()) {
            pendingVisible = true;
            host.applyUserVisibleHint(false);
            return;
        }
        pendingVisible = false;
        changed(isVisibleToUser);
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof VisibilityHost) {
                    ((VisibilityHost) child).setVisibilityHint(isVisibleToUser);
                }
            }
        }
    }

    private void changed(boolean visible) {
        if (fragment.isResumed()) {
            notifyListener(visible, false);
        }
    }

    private boolean isParentHidden() {
        Fragment parent = fragment.getParentFragment();
        return parent != null && !parent.getUserVisibleHint();
    }

    private void notifyListener(boolean visible, boolean hasFocus) {
        if (hostListener != null) {
            hostListener.onVisibilityChanged(visible, hasFocus);
        }
        if (listener != null && listener != hostListener) {
            listener.onVisibilityChanged(visible, hasFocus);
        }
    }

    public interface VisibilityHost {
        boolean isFragmentVisible();

        void applyUserVisibleHint(boolean hasFocus);

        void setVisibilityHint(boolean visible);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible, boolean hasFocus);
    }
}
