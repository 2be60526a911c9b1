/*
 * An Android Button built from an MTWButton model: it copies the title, scales the text size to
 * the screen width, and makes a click run the model's action.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import hu.bridatia.M2MApp.model.widget.MTWButton;

public class MTWButtonView extends Button{

	    public MTWButtonView(Context context) {
	        super(context);
	        
	    }
	    
	
	 public MTWButtonView(final Context context, final MTWButton mtwButton) {
	        super(context);
	        if(mtwButton.getTitle()!=null)
	        	setText(mtwButton.getTitle());
	        if(mtwButton.getLayoutParam("size")!=null){
	        	
	        	 DisplayMetrics dm= getResources().getDisplayMetrics();
	        	 // The size is relative to a 320-pixel-wide reference, in pixels with integer
	        	 // division. Size 16 on a 1080-pixel-wide screen gives 16*1080/320 = 54 px. A
	        	 // non-numeric size throws NumberFormatException.
	        	 setTextSize(TypedValue.COMPLEX_UNIT_PX,Integer.parseInt(mtwButton.getLayoutParam("size"))*dm.widthPixels/320);
	        	
	        }
	        if(mtwButton.getAction() != null){
	        	OnClickListener oCl = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The action is fetched from the model at click time, not when the
						// listener is built.
						mtwButton.getAction().execute(context);
					}
				};
	        	this.setOnClickListener(oCl);
	        }
	    }


}
