/*
 * Inflates a blank layout as its whole view. newInstance copies the given params into a new
 * arguments bundle, so later changes to the caller's bundle do not reach the fragment.
 */
package net.dalnebex.havana.ui.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adpocket.R;

/**
 * Page 0 of the lock screen's top pager: a see-through page over the centre content, so that
 * touches pass through to the pagers below until the user drags towards the right page.
 */
public class LockTopFragment extends Fragment {

    public static LockTopFragment newInstance(Bundle params) {
        LockTopFragment fragment = new LockTopFragment();
        Bundle args = new Bundle();
        args.putAll(params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any input must
     * come through setArguments, not constructor parameters.
     */
    public LockTopFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_lock_top_blank, container, false);
    }
}
