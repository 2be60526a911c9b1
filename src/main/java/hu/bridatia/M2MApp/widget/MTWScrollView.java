/*
 * A ScrollView that owns an inner vertical MTWLinearLayout and redirects addView(View) into it.
 * Callers can therefore add many children, even though a ScrollView holds only one direct child.
 * The model constructor also applies layout params from MTWUtil.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.util.MTWUtil;

public class MTWScrollView extends ScrollView{
	 
	 private MTWLinearLayout layout;

	    public MTWScrollView(Context context) {
	        super(context);
	        MTWLayout mtwlayout = new MTWLayout();
			mtwlayout.addLayoutParam("width", "1");
			mtwlayout.addLayoutParam("height", "wrap_content");
			mtwlayout.setParentOrientation("vertical");
			FrameLayout.LayoutParams slayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layout = new MTWLinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(slayoutParams);
			// Calls super, because the overridden addView would try to add the layout to itself.
			super.addView(layout);
	    }
	    

		public MTWScrollView(final Context context,final MTWLayout mtwLayout) {
	        // Delegating first guarantees the inner layout exists before any params are applied.
	        this(context);
	        LinearLayout.LayoutParams layoutParams = MTWUtil.getLinearLayoutParams(mtwLayout);
			if(layoutParams != null)
				this.setLayoutParams(layoutParams);
	    }
		
		@Override
		public void addView(View child) {
				// Only this one-argument overload is redirected; the other addView overloads still
				// add directly to the ScrollView.
				layout.addView(child);
		}
	
}
