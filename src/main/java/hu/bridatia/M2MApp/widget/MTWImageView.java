/*
 * An ImageView built from an MTWImage model. The resource string picks the source: "res:" loads a
 * packaged drawable, "img:" fetches a bitmap from the configured server, and anything else goes to
 * the shared image fetcher. Click, long-click, scale type and layout params are then applied from
 * the model. Whenever a bitmap is set or the drawable state changes, fixAspect resets the view
 * height to keep the bitmap's aspect ratio at the current width. The two remote paths cast the
 * context to MTWActivity or MTWPageParserActivity, so those cases require such an activity.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWImage;
import hu.bridatia.M2MApp.util.MTWUtil;

public class MTWImageView extends ImageView {

	/**
	 * Holds the model given to the two-argument constructor; it stays null when the one-argument
	 * constructor is used.
	 */
	public MTWImage mtwImage;
    public MTWImageView(Context context) {
        super(context);
    }
    
	
    public MTWImageView(final Context context,final MTWImage mImage) {
        super(context);
        mtwImage = mImage;
        // Requires a non-null resource string, since startsWith is called on it directly.
        if(!mImage.getResource().startsWith("res:")){
        	String url = mImage.getResource();
        	if(url.startsWith("img:")){
    			url = url.replace("img:", "http://"+Global.getServerUrl(context)+"/mtw/imageutility.php?cmd=getImageByNameAndSize&size=480"+"&userid=1&name=");
    			Rect rc = new Rect();
    			this.getHitRect(rc);
    			Log.d("apw", rc.toShortString());
    			// Goes through the overridden setImageBitmap, so fixAspect runs right after.
    			this.setImageBitmap(((MTWActivity)context).getMTWApplication().getBitmap(url));
    		}else{
    			MTWPageParserActivity pagecontent = (MTWPageParserActivity) context;
          	  // The URL and this view are handed to the static fetcher on MTWPageParserActivity.
          	  // The local cast to that activity type fails early if the context is a different
          	  // kind of activity.
          	  MTWPageParserActivity.mImageFetcher.loadImage(url, this, 0, 0, null, null);
    		}
          	  
          	  
        	
        }else{
        	Log.d("log", "setting "+"hu.bridatia.appaware:drawable/"+mImage.getResource().replace("res:", "")+": "+context.getResources().getIdentifier("hu.bridatia.appaware:drawable/"+mImage.getResource().replace("res:", ""), null, null));
        	// Example: "res:logo" resolves "hu.bridatia.appaware:drawable/logo". getIdentifier
        	// returns 0 when no such drawable exists.
        	this.setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/"+mImage.getResource().replace("res:", ""), null, null));
        }
        if(mImage.getAction()!= null){
        	OnClickListener oCl = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mImage.getAction().execute(context);
				}
			};
        	// This listener is replaced below if the model also has an on-click action id, so with
        	// both set only the id-based action runs.
        	this.setOnClickListener(oCl);
        }
        if(mImage.getOnClickActionId() != null){
        	OnClickListener oCl = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action is looked up in the global registry by id on every click.
					Global.getInstance().getActionById(mImage.getOnClickActionId()).execute(context);
				}
			};
        	this.setOnClickListener(oCl);
        }
        if(mImage.getOnLongClickActionId() != null){
        	this.setOnLongClickListener(new OnLongClickListener() {
        		
				public boolean onLongClick(View v) {
					Global.getInstance().getActionById(mImage.getOnLongClickActionId()).execute(context);
					// Returning false leaves the long press unconsumed, so the click listener can
					// still fire when the finger lifts.
					return false;
				}
			});
        }
        if(mImage.getLayoutParam("scaletype")!=null)
        {
        	ImageView.ScaleType st;
        	if(mImage.getLayoutParam("scaletype").equals("fitxy"))
        		st = ImageView.ScaleType.FIT_XY;
        	else if(mImage.getLayoutParam("scaletype").equals("fitcenter"))
        		st = ImageView.ScaleType.FIT_CENTER;
        	// the scale type always ends up as FIT_XY
        	st = ImageView.ScaleType.FIT_XY;
        	if(st!=null)
        		this.setScaleType(st);
        }
        // A null result leaves the view's existing layout params unchanged.
        LinearLayout.LayoutParams layoutParams = MTWUtil.getLinearLayoutParams(mImage);
		if(layoutParams != null)
			this.setLayoutParams(layoutParams);
    }
    
    
    
    @Override
  public void setImageBitmap(Bitmap bm){
    	super.setImageBitmap(bm);
		
			// Runs after super so getDrawable already returns the new bitmap.
			fixAspect();
        
    }
    
   @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Re-applies the height whenever the drawable state changes, for example on press.
        fixAspect();
    }
    
    // sets the view height from the bitmap's aspect ratio and the current width
    private void fixAspect() {
    	
    	// Example: a 400x300 bitmap in an 800-pixel-wide view gives h2w 0.75 and a height of 600.
    	// The catch swallows a non-bitmap drawable, a null drawable or missing layout params,
    	// leaving the height untouched.
    	try{
    		Bitmap bmp = ((BitmapDrawable)this.getDrawable()).getBitmap();
    		if(bmp != null){
		        int imgHeight = bmp.getHeight();
		        int imgWidth = bmp.getWidth();
		        int containerWidth = this.getWidth();
		        float h2w = ((float)imgHeight)/imgWidth;
		        float newContainerHeight = containerWidth*h2w;
		        // Before layout, getWidth is 0, so the result is 0 and this guard skips resizing.
		        if(newContainerHeight > 0){
			        this.setMinimumHeight((int)newContainerHeight);
			        this.setMaxHeight((int)newContainerHeight);
			        this.getLayoutParams().height = (int)newContainerHeight;
		        }
    		}
    	}catch(Exception e){

    	}
    }
}
