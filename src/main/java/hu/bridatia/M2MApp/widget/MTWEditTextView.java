/*
 * An Android EditText configured from an MTWEditText model: password masking, horizontal
 * centering, an HTML-parsed initial value and a screen-scaled text size. It is exposed through
 * MTWInput so form code can read the text back.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import hu.bridatia.M2MApp.interfaces.MTWInput;
import hu.bridatia.M2MApp.model.widget.MTWEditText;

public class MTWEditTextView extends EditText implements MTWInput{

	 public MTWEditTextView(Context context) {
	        super(context);
	    }
	 
	 public MTWEditTextView(Context context, final MTWEditText mtwEditText) {
	        super(context);
	        // Only the exact value "password" switches on the masked input type. The
	        // transformation method then displays each character as a dot.
	        if(mtwEditText.getLayoutParam("inputtype")!=null&&mtwEditText.getLayoutParam("inputtype").equals("password")){
	        	this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        	this.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        }
	        // The check uses contains, so a combined value such as "center_horizontal|top" still
	        // centers.
	        if(mtwEditText.getLayoutParam("gravity")!=null&&mtwEditText.getLayoutParam("gravity").contains("center_horizontal"))
	        	this.setGravity(Gravity.CENTER_HORIZONTAL);
	        
	        if(mtwEditText.getValue()!= null)
	        	this.setText(Html.fromHtml(mtwEditText.getValue()));
	        if(mtwEditText.getLayoutParam("size")!=null){
	        	
	        	 DisplayMetrics dm= getResources().getDisplayMetrics();
	        	 // Uses the same 320-pixel-wide reference as the button: size 12 on a 720-pixel
	        	 // screen gives 12*720/320 = 27 px.
	        	 setTextSize(TypedValue.COMPLEX_UNIT_PX,Integer.parseInt(mtwEditText.getLayoutParam("size"))*dm.widthPixels/320);
	        	
	        }
	      }

	public String getStringValue() {
		// toString drops any spans, so HTML styling from the initial value is not returned.
		return this.getText().toString();
	}

	public int getIntValue() {

		return 0;
	}

}
