/*
 * Applies a vertical parallax and a scale to pager pages that are partly on screen. For each page
 * with position strictly between -1 and 1, on API levels above 11, the inner contents view is
 * shifted by a fraction of its height, and the page is scaled by its height minus the inset over
 * its height, except the exactly centred page, which is kept at scale 1.
 */
package net.dalnebex.havana.ui.lock;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/*
 * ParallaxPageTransformer class helps implement Parallax scrolling Effect.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    /**
     * Id of the child view inside each page that receives the parallax shift; pages without it are
     * left unchanged.
     */
    private int contentsViewId;
    private int inset = 0;
    private float parallaxFactor = 0.2f;

    public ParallaxPageTransformer(int contentsViewId) {
        this.contentsViewId = contentsViewId;
    }
    
    
    @Override
    public void transformPage(View view, float position) {
        
        View contentsView = view.findViewById(contentsViewId);
        
        if(contentsView != null && Build.VERSION.SDK_INT > 11 && (position > -1 && position < 1)) {
            float xPosition = contentsView.getWidth() * position;
            float yPosition = contentsView.getHeight() * position;
            
            // Moves the contents against the scroll direction. Example: height 1000 and position
            // 0.5 give a translationY of -100.
            contentsView.setTranslationY(-(yPosition * parallaxFactor));
    
            //scale the background view to mantain the size (prevent the empty space when scrolling)
            float scale = (view.getWidth() - inset);
            float scale2 = scale / view.getWidth();
            // Height-based ratio; it is applied to both axes below.
            float scale3 = ((float) view.getHeight() - inset) / view.getHeight();
            
            if(position == 0.0f) {
                // the centered page keeps its original size
                view.setScaleX(1.0f); 
                view.setScaleY(1.0f);
            }else {
                view.setScaleX(scale3); 
                view.setScaleY(scale3);
            }
        }
    }
}
