/*
 * A LinearLayout whose layout params come from an MTWLayout model through MTWUtil, with a weight
 * sum of 1 so child weights act as fractions.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.widget.LinearLayout;

import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.util.MTWUtil;

public class MTWLinearLayout extends LinearLayout{

	    public MTWLinearLayout(Context context) {
	    	
	        super(context);

	    }
	    

		public MTWLinearLayout(final Context context,final MTWLayout mtwLayout) {
	        super(context);
	        LinearLayout.LayoutParams layoutParams = MTWUtil.getLinearLayoutParams(mtwLayout);
			if(layoutParams != null)
				this.setLayoutParams(layoutParams);
			// With a weight sum of 1, a child with weight 0.5 takes half of the free space.
			this.setWeightSum(1f);
	    }
	
}
