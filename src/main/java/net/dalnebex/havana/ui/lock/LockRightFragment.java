/*
 * Shows the ad-type icon and an optional point cost on the right page of the lock screen. Setters
 * store their values in fields and then apply them only when the views exist and the fragment is
 * attached; onCreateView re-applies the stored values, so calls made before the view is built are
 * not lost. updateFrameMargin shifts the frame sideways as the page is dragged past a threshold.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import com.b.a.a.util.LogUtil;

public class LockRightFragment extends Fragment {


    private ImageView adIconView;
    private View frameView;
    private View pointLayout;
    private TextView pointText;
    
    /**
     * Last requested cost text and visibility, kept so onCreateView can apply them.
     */
    private String adTypeCost;
    private boolean adTypeVisible;
    private String iconKey = "";
    private Activity hostActivity;

    /**
     * Use this factory method to create a new instance of this fragment.
     * 
     * @param params
     *            Not used.
     * @return A new instance of {@link LockRightFragment}.
     */
    public static LockRightFragment newInstance(Bundle params) {
        LockRightFragment fragment = new LockRightFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LockRightFragment() {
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

        // The layout must contain the frame, point layout, point text and image ids looked up
        // below.
        View rootView = inflater.inflate(R.layout.fragment_lock_right_blank, container, false); 
        frameView = rootView.findViewById(R.id.lock_right_frame);
        pointLayout = rootView.findViewById(R.id.lock_right_point_layout);
        pointText = (TextView) rootView.findViewById(R.id.lock_right_point_text);
        adIconView = (ImageView) rootView.findViewById(R.id.lock_right_image);
        applyAdTypeCost(adTypeVisible, adTypeCost);
        applyAdIcon(iconKey);
        
        return rootView;
    }

    public void setAdTypeCost(boolean isVisible, String cost) {
        LogUtil.logDebugText("setAdTypeCost isVisible = " + isVisible + ", cost = " + cost);

        this.adTypeVisible = isVisible;
        this.adTypeCost = cost;
        
        applyAdTypeCost(isVisible, cost);
    }
    
    /**
     * Runs only once the views exist and a host is attached. A visible cost shrinks the icon to
     * 35dp square and shows the point layout; a hidden cost makes the icon 40dp square and removes
     * the point layout with GONE. The icon's parent must be a LinearLayout for the cast.
     */
    void applyAdTypeCost(boolean isVisible, String cost) {
        
        if(pointText != null && hostActivity != null) {
        
            Resources r = getResources();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIconView.getLayoutParams();
        
    
            if(isVisible) {

			    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
			    		r.getDisplayMetrics());
			    
			    layoutParams.width = (int) px;
			    layoutParams.height = (int) px;
			    adIconView.setLayoutParams(layoutParams);
			    
                pointText.setText(cost);
                pointLayout.setVisibility(View.VISIBLE);
            } else {
			    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
			    		r.getDisplayMetrics());
			    
			    layoutParams.width = (int) px;
			    layoutParams.height = (int) px;
			    adIconView.setLayoutParams(layoutParams);
			    
                pointLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
    	// Stored before the super call so apply calls made during attach can already see a host.
    	this.hostActivity = activity;
    	
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        super.onDetach();
    }

    public void setAdIcon(String iconKey) {
    	
        this.iconKey = iconKey;
        // The key is stored first, so a call made before the view exists is applied later by
        // onCreateView.
        applyAdIcon(iconKey);
    }
    
    void applyAdIcon(String iconKey) {
    	
        if(adIconView != null && hostActivity != null) {
            
            Drawable icon = HavanaUtils.getRightIconForType(hostActivity, iconKey);
            adIconView.setImageDrawable(icon);
        }
    }

    /**
     * The frame stays in place until the drag offset passes half of (screen width + 140dp); beyond
     * that, the left margin grows by the excess. Example: 1080px screen at density 3 gives 140dp =
     * 420px and a threshold of 750; an offset of 900px sets a margin of 150px.
     */
    public void updateFrameMargin(float positionOffset, int positionOffsetPixels) {
    	
        if(frameView != null && hostActivity != null) { 
    	
	    	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
	        
	        DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
	        int screenWidth = metrics.widthPixels;
	        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
	                metrics);
	
	        int marginThreshold = (screenWidth + (int)px) / 2;
	
	        if(positionOffsetPixels > marginThreshold) {
	            layoutParams.leftMargin = positionOffsetPixels - marginThreshold;
	        } else {
	            layoutParams.leftMargin = 0;
	        }
	        
	        frameView.setLayoutParams(layoutParams);
        }
    }

}
