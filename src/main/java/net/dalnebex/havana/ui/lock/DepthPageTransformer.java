package net.dalnebex.havana.ui.lock;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages at or left of centre stay fully shown. A page coming in from the right fades and rises. At
 * position 0.5 with height 800, alpha is 0.5 and translationY is -200. The height is halved in
 * integer maths, so 801 also gives -200.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();		

	    // Only alpha is reset here; other properties keep their last values.
	    if (position < -1) { // This page is way off-screen to the left.
	        view.setAlpha(1);
	    } 
	    else if (position <= 0) { // on the left
	        view.setAlpha(1);
	        view.setTranslationY(0);
	        view.setScaleX(1);
	        view.setScaleY(1);
	    }
	    else if (position <= 1) {
	        // Fade the page out.
	        view.setAlpha(1 - position);

	        // Move the page up by up to half its height
	        view.setTranslationY((pageHeight / 2) * (-position));
	    }
	    else { // This page is way off-screen to the right.
	        view.setAlpha(0);
	    }
	}
}
