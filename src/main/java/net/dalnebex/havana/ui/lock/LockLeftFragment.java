/*
 * Holds 15 frame drawables and shows one of them, by index, in a single image view. The owner
 * reads getFrameCount, picks frames with setFrameIndex and toggles visibility with
 * setImageVisible; both setters need onCreateView to have run first, because animImage is only
 * assigned there.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dalnebex.adpocket.R;
import com.b.a.a.util.LogUtil;

public class LockLeftFragment extends Fragment {
   
   /**
    * Frames in display order; index 0 is the first frame.
    */
   int[] animFrames = {
		   R.drawable.lock_anim1,
		   R.drawable.lock_anim2,
		   R.drawable.lock_anim3,
		   R.drawable.lock_anim4,
		   R.drawable.lock_anim5,
		   R.drawable.lock_anim6,
		   R.drawable.lock_anim7,
		   R.drawable.lock_anim8,
		   R.drawable.lock_anim9,
		   R.drawable.lock_anim10,
		   R.drawable.lock_anim11,
		   R.drawable.lock_anim12,
		   R.drawable.lock_anim13,
		   R.drawable.lock_anim14,
		   R.drawable.lock_anim15
   };
    
    ImageView animImage;

    /**
    * Use this factory method to create a new instance of
    * this fragment.
    *
    * @param page Not used.
    * @return A new instance of {@link LockLeftFragment}.
    */
    public static LockLeftFragment newInstance(int page) {
        // The page argument is ignored; the fragment gets an empty argument bundle.
        LockLeftFragment fragment = new LockLeftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public LockLeftFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
    	View rootView = inflater.inflate(R.layout.fragment_lock_left, container, false);
    	animImage = (ImageView) rootView.findViewById(R.id.lock_left_anim_image);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
    	
        super.onDetach();
    }

    public int getFrameCount() {

    	return animFrames.length;
    }

    
    public void setFrameIndex(int index) {
    	
    	// Indices at or past the end are logged and ignored; a negative index still reaches the
    	// array and throws.
    	if(index < animFrames.length) {
            animImage.setImageResource(animFrames[index]);
    	} else {
    		LogUtil.logError("LockLeftFragment indexOut setImageIndex = " + index);
    	}
    }

    public void setImageVisible(boolean visible) {
    	if(visible) {
    		animImage.setVisibility(View.VISIBLE);
    	} else {
    		// Hiding uses INVISIBLE, so the image keeps its space in the layout.
    		animImage.setVisibility(View.INVISIBLE);
    	}
    }
}
