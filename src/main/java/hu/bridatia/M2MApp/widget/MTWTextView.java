/*
 * A TextView styled from an MTWText model's layout params: color, a text size scaled to screen
 * height, bold style, horizontal centering and an HTML-parsed value. Each param is applied only
 * when present.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import hu.bridatia.M2MApp.model.widget.MTWText;

public class MTWTextView extends TextView{

	    public MTWTextView(Context context) {
	        super(context);
	    }
	    
	
	 public MTWTextView(final Context context,final MTWText mtwText) {
	        super(context);
	        
	        if(mtwText.getLayoutParam("color")!=null){
	        	// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color, and throws
	        	// IllegalArgumentException otherwise.
	        	setTextColor(Color.parseColor(mtwText.getLayoutParam("color")));
	        }
	        if(mtwText.getLayoutParam("size")!=null){
	        	
	        	 DisplayMetrics dm= getResources().getDisplayMetrics();
	        	 // Unlike the button and edit text, this scales by screen height against a
	        	 // 540-pixel reference. Size 20 on a 1920-pixel-high screen gives 20*1920/540 = 71
	        	 // px after integer division.
	        	 setTextSize(TypedValue.COMPLEX_UNIT_PX,Integer.parseInt(mtwText.getLayoutParam("size"))*dm.heightPixels/540);
	        	
	        }
	        if(mtwText.getLayoutParam("style")!=null&&mtwText.getLayoutParam("style").equals("bold")){
	        	 setTypeface(Typeface.DEFAULT_BOLD);
	        }
	        if(mtwText.getLayoutParam("gravity")!=null&&mtwText.getLayoutParam("gravity").contains("center_horizontal"))
	        	this.setGravity(Gravity.CENTER_HORIZONTAL);
	        
	        if(mtwText.getValue()!= null)
	        	this.setText(Html.fromHtml(mtwText.getValue()));
	        // Dropping the extra top and bottom font padding makes the view's height hug the text.
	        this.setIncludeFontPadding(false);
	      }

}
