/*
 * Static helpers for view animations: animateView runs an ExpandCollapseAnimation at once, while
 * fadeInView and fadeOutView attach alpha fades that also switch the view's visibility. The fades
 * are attached with setAnimation, not started, so they begin when the view is next drawn.
 */
package com.norledex.mdm.presentation.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norledex.mdm.animation.ExpandCollapseAnimation;

public class Animations 
{
	//debug constants
	private static final String TAG = " Animations ";
	
	/**
	 * Expand and Collapse the View
	 * @param view - view to be animated
	 * @param value  - expanding or collapsing(not expanding)
	 * @param time - animation duration
	 */
	public static void animateView(final View view, int value, int time)
	{
		final Animation animation = new ExpandCollapseAnimation(view, value);
        animation.setDuration(time);
        view.requestLayout();
        
        // The listener does nothing; work that must follow the expand or collapse would go in
        // onAnimationEnd.
        animation.setAnimationListener(new Animation.AnimationListener() 
        {
        	public void onAnimationStart(Animation animation){}
        	public void onAnimationRepeat(Animation animation){}
        	public void onAnimationEnd(Animation animation) {}
        });
        view.startAnimation(animation);
	}
	
    public static void fadeInView(final View target, long time)
    {
	    AlphaAnimation ani = new AlphaAnimation(0, 1); // Change alpha from fully transparent to fully visible
	    
	    ani.setDuration(time);            
	    // Fill-after keeps the final alpha once the fade ends; without it the view would snap back
	    // to its earlier look.
	    ani.setFillAfter(true);
	    ani.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) 
			{
				// A GONE view becomes visible exactly as the fade starts, at alpha 0, so it does
				// not flash at full opacity first.
				target.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
	    });
	    target.setAnimation(ani);
    }
    
    public static void fadeOutView(final View target, long time)
    {
	    AlphaAnimation ani = new AlphaAnimation(1, 0); // Change alpha from fully visible to fully transparent
	    
	    ani.setDuration(time);            
	    ani.setFillAfter(true);
	    ani.setAnimationListener(new Animation.AnimationListener()
	    {
			public void onAnimationStart(Animation animation) {}				
			public void onAnimationRepeat(Animation animation) {}				
			public void onAnimationEnd(Animation animation) 
			{
				// Removing the view from layout only at the end lets the whole fade play;
				// fill-after keeps it transparent until then.
				target.setVisibility(View.GONE);
			}
	    });
	    target.setAnimation(ani);
    }
 
}
