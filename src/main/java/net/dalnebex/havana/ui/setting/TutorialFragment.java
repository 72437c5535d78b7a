/*
 * Shows one full-screen tutorial image per page, chosen by the page index given to newInstance.
 * The index travels in the fragment arguments and is read back in onCreate. onCreateView then
 * combines it with the stored screen-resolution preference to pick either a full-size image or its
 * "_480" variant. The context used for that preference comes from onAttach.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.AppPreferences;

public class TutorialFragment extends Fragment {
    /**
     * Stays 0 when the fragment has no arguments, so such a fragment shows the first page.
     */
    private int fragmentIndex;
    /**
     * Set in onAttach, which the framework calls before onCreate and onCreateView, so it is ready
     * when the image is chosen.
     */
    private Context context;

    public static TutorialFragment newInstance(int page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // Fragment arguments are kept when the framework recreates the fragment, so the page index
        // is restored along with it.
        args.putInt("FRAGMENT_INDEX", page);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getPageCount() {
        // Matches the six indexes, 0 to 5, handled in onCreateView. A pager should only create
        // pages in that range.
        return 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentIndex = getArguments().getInt("FRAGMENT_INDEX");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_tutorial_fragment, container, false);
        ImageView tutorialView = (ImageView)view.findViewById(R.id.tutorial_fragment_intro_image);

        // An index outside 0 to 5 leaves the ImageView without an image. Example: page 2 with high
        // resolution off shows tutorial3_480.
        if (fragmentIndex == 0) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial1);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial1_480);
            }
        } else if (fragmentIndex == 1) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial2);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial2_480);
            }
        } else if (fragmentIndex == 2) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial3);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial3_480);
            }
        } else if (fragmentIndex == 3) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial4);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial4_480);
            }
        } else if (fragmentIndex == 4) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial5);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial5_480);
            }
        } else if (fragmentIndex == 5) {
            if (AppPreferences.useHighScreenResolution(context)) {
                tutorialView.setImageResource(R.drawable.tutorial6);
            } else {
                tutorialView.setImageResource(R.drawable.tutorial6_480);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
