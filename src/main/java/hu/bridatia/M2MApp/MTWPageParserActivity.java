/*
 * Builds one screen at runtime from the application's current MTWPage. onCreate registers the
 * activity with the application, logs a screen view, applies the page's orientation, background
 * and optional ad strip, then hands the page to renderComponents. renderComponents walks the
 * component tree depth first. It turns each model component into a matching view or fragment, and
 * picks layout params by the class of the parent group; a nested MTWLayout recurses into a new
 * group. Edit text views are collected in inputFields during rendering, and the
 * MTWInputFieldHolder getters read values back from that map by id.
 */
package hu.bridatia.M2MApp;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hu.bridatia.M2MApp.cache.ImageFetcher;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.interfaces.MTWInput;
import hu.bridatia.M2MApp.interfaces.MTWInputFieldHolder;
import hu.bridatia.M2MApp.model.widget.MTWButton;
import hu.bridatia.M2MApp.model.widget.MTWEditText;
import hu.bridatia.M2MApp.model.widget.MTWImage;
import hu.bridatia.M2MApp.model.widget.MTWImageGrid;
import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.model.widget.MTWLayout.LayoutType;
import hu.bridatia.M2MApp.model.widget.MTWMap;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.model.widget.MTWSensor;
import hu.bridatia.M2MApp.model.widget.MTWText;
import hu.bridatia.M2MApp.model.widget.MTWUIComponent;
import hu.bridatia.M2MApp.model.widget.MTWVideoPlayer;
import hu.bridatia.M2MApp.model.widget.MTWViewPager;
import hu.bridatia.M2MApp.model.widget.MTWWeb;
import hu.bridatia.M2MApp.util.MTWUtil;
import hu.bridatia.M2MApp.widget.MTWButtonView;
import hu.bridatia.M2MApp.widget.MTWEditTextView;
import hu.bridatia.M2MApp.widget.MTWImageGridView;
import hu.bridatia.M2MApp.widget.MTWImageView;
import hu.bridatia.M2MApp.widget.MTWLinearLayout;
import hu.bridatia.M2MApp.widget.MTWMapFragment;
import hu.bridatia.M2MApp.widget.MTWScrollView;
import hu.bridatia.M2MApp.widget.MTWSensorView;
import hu.bridatia.M2MApp.widget.MTWTextView;
import hu.bridatia.M2MApp.widget.MTWVideoPlayerView;
import hu.bridatia.M2MApp.widget.MTWViewPagerView;
import hu.bridatia.M2MApp.widget.MTWWebView;

import java.util.HashMap;

/**
 * Each action run from a layout click receives this activity, which also exposes input values by
 * id through the MTWInputFieldHolder getters.
 */
public class MTWPageParserActivity extends MTWActivity implements MTWInputFieldHolder {

	/** Loads the images of IMAGE components given by a plain url. */
	public static ImageFetcher mImageFetcher;

	/**
	 * Holds the page's rendered components and the page background; it sits above the optional ad
	 * strip inside the outer root, so the ad is never covered by page content.
	 */
	private MTWLinearLayout contentRoot;
	/**
	 * Keyed by MTWEditText id and filled only while components are rendered, here and on view
	 * pager pages. A repeated id overwrites the earlier entry, so the last view rendered with that
	 * id wins.
	 */
	public HashMap<String, MTWInput> inputFields = new HashMap<String, MTWInput>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		MTWApplication application = ((MTWApplication) getApplication());
		// Done before anything is rendered, so code that asks the application for the current
		// activity during rendering gets this one.
		application.setCurrentActivity(this);
		// The page must already be set on the application; a null page would fail at the title
		// lookup just below.
		MTWPage page = application.getCurrentPage();
		// The static fetcher is replaced on every onCreate, so all instances share it and the most
		// recently created activity's fetcher wins.
		mImageFetcher = new ImageFetcher();

		// The screen name is set before the app view hit is built, so the hit is reported under
		// the page title.
		EasyTracker.getInstance(this).set("&cd", page.getTitle());
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		
		// Only the exact strings landscape and portrait change the requested orientation; any
		// other value, or none, leaves it to the system.
		if ("landscape".equals(page.getLayoutParam("orientation"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("portrait".equals(page.getLayoutParam("orientation"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		//Layout root
		MTWLayout rootLayout = new MTWLayout();
		rootLayout.addLayoutParam("width", "1");
		rootLayout.addLayoutParam("height", "1");
		rootLayout.addLayoutParam("background", "#000000");
		rootLayout.setParentOrientation("vertical");
		
		//Root
		MTWLinearLayout root = new MTWLinearLayout(this, rootLayout);
		root.setOrientation(LinearLayout.VERTICAL);
		
        //Content Root
        contentRoot = new MTWLinearLayout(this, rootLayout);
		contentRoot.setOrientation(LinearLayout.VERTICAL);
		// contentRoot is added first, so it comes above the ad strip in the vertical root.
		root.addView(contentRoot);

		//Advertisement, unless turned off
		if(!Global.getAdvertisementDialogOff(application)){
        	//Create container Ad.
        	LinearLayout ad = new LinearLayout(this);
        	root.setOrientation(LinearLayout.VERTICAL);
        	//Convert dpi to px
        	DisplayMetrics dm = getResources().getDisplayMetrics();
    		// 50 dp converted to pixels; for example, density 2.0 gives a strip 100 px high.
    		LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (50 * dm.density));
    		ad.setLayoutParams(alp);
    		
    		root.addView(ad);
    		
    		//Randomize Ad.
    		boolean r = Math.round(Math.random()*10) % 2 == 0;
    		if(r){
    			ImageView iv = new ImageView(this);
    			//advertisement img
    			iv.setImageResource(R.drawable.banner_1);
    		}else{
    			ImageView iv = new ImageView(this);
    			//advertisement img
    			iv.setImageResource(R.drawable.banner_2);
    		}
    		//End randomize Ad.
    		
            AdView adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
            ad.addView(adView);
            AdRequest adr = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

            adView.loadAd(adr);
            
    	}
		//End
		
		
		setContentView(root);
        //Background
        if (page.getLayoutParam("background") != null && !"".equals(page.getLayoutParam("background"))) {
            contentRoot.setBackgroundColor(Color.parseColor(page.getLayoutParam("background")));
        }
        //Backgroundimage
        if (page.getLayoutParam("backgroundimage") != null) {
            // Only a null check here; unlike nested layouts, an empty string is still passed on.
            MTWUtil.setBackgroundImage(contentRoot, page, this);
        }


		setTitle(page.getTitle());
		renderComponents(page, contentRoot);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		MTWApplication application = ((MTWApplication) getApplication());
		// Registers again on every resume, so when the user returns to this screen the application
		// points back to it rather than to the last activity created.
		application.setCurrentActivity(this);
    }
    
    /**
     * Adds one view per component in list order. Components of types not matched below add
     * nothing. Layout params depend on the parent's class, and a null result from MTWUtil leaves
     * the view's default params in place.
     */
    private void renderComponents(MTWLayout layout, final ViewGroup root) {
        for (final MTWUIComponent component : layout.getComponents()) {

            // Image, text and button views take params for LinearLayout and ScrollView parents;
            // image and text views also take them for a RelativeLayout parent.
            if (component instanceof MTWImage) {
                MTWImageView imageView = new MTWImageView(this, (MTWImage) component);

                if (root instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	imageView.setLayoutParams(lp);
                    }
                } else if (root instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = MTWUtil.getRelativeLayoutParams(component);
                    if (lp != null) {
                    	imageView.setLayoutParams(lp);
                    }
                } else if (root instanceof ScrollView) { 
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	imageView.setLayoutParams(lp);
                    }
                }
                root.addView(imageView);
            } else if (component instanceof MTWEditText) {
                MTWEditTextView editView = new MTWEditTextView(this, (MTWEditText) component);
                if (root instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	editView.setLayoutParams(lp);
                    }
                } else if (root instanceof ScrollView) { 
                    FrameLayout.LayoutParams lp = MTWUtil.getScrollViewLayoutParams(component);
                    if (lp != null) {
                    	editView.setLayoutParams(lp);
                    }
                }
                root.addView(editView);
                // Registered only after the view is created and added, so getInputFieldValue finds
                // it by the component's id from then on.
                inputFields.put(((MTWEditText) component).getId(), editView);
            } else if (component instanceof MTWButton) {
                MTWButtonView buttonView = new MTWButtonView(this, (MTWButton) component);
                if (root instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	buttonView.setLayoutParams(lp);
                    }
                } else if (root instanceof ScrollView) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	buttonView.setLayoutParams(lp);
                    }
                }
                root.addView(buttonView);
            } else if (component instanceof MTWImageGrid) {
                // Image grid, video player and web views are added with no layout params from this
                // method.
                MTWImageGridView imageGridView = new MTWImageGridView(this, (MTWImageGrid) component);
                root.addView(imageGridView);

            } else if (component instanceof MTWViewPager) {
                MTWViewPagerView viewPagerView = new MTWViewPagerView(this, (MTWViewPager) component);
            	//Background
                if (component.getLayoutParam("background") != null && !"transparent".equals(component.getLayoutParam("background")) && !"".equals(component.getLayoutParam("background"))) {
                	viewPagerView.setBackgroundColor(Color.parseColor(component.getLayoutParam("background")));
                }
                //Backgroundimage
                if (component.getLayoutParam("backgroundimage") != null && !"".equals(component.getLayoutParam("backgroundimage"))) {
                    MTWUtil.setBackgroundImage(viewPagerView, component, this);
                }
                root.addView(viewPagerView);
                
            } else if (component instanceof MTWVideoPlayer) {
                MTWVideoPlayerView videoPlayerView = new MTWVideoPlayerView(this, (MTWVideoPlayer) component);
                root.addView(videoPlayerView);

            } else if (component instanceof MTWText) {
                final MTWTextView textView = new MTWTextView(this, (MTWText) component);
                root.addView(textView);
                if (root instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	textView.setLayoutParams(lp);
                    }
                } else if (root instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = MTWUtil.getRelativeLayoutParams(component);
                    if (lp != null) {
                    	textView.setLayoutParams(lp);
                    }
                } else if (root instanceof ScrollView) {
                    LinearLayout.LayoutParams lp = MTWUtil.getLinearLayoutParams(component);
                    if (lp != null) {
                    	textView.setLayoutParams(lp);
                    }
                }

            } else if (component instanceof MTWLayout) {
                // The group type decides the container: LIST and LINEAR become an MTWLinearLayout,
                // RELATIVE a RelativeLayout, and SCROLL an MTWScrollView. Each group is then
                // filled recursively.
                final MTWLayout mtwLayout = (MTWLayout)component;
                ViewGroup viewGroup = null;

                switch (mtwLayout.getType()) {
                    case LIST:
                    case LINEAR:
                        
                        //Backgoundimage
                        if (component.getLayoutParam("backgroundimage")  != null && component.getLayoutParam("backgroundimage").startsWith("img:")) {
                    		((MTWLayout)component).setBackgroundimage(getMTWApplication().getBitmap(component.getLayoutParam("backgroundimage").replace("img:", "http://" + Global.getServerUrl(this) + "/mtw/imageutility.php?cmd=getImageByNameAndSize&size=480&userid=1&name=")));
                        }
                        
                        viewGroup = new MTWLinearLayout(this);
                    	// This branch tests for MTWLinearLayout, not LinearLayout, so a plain
                    	// LinearLayout parent gives the new group no params here.
                    	if (root instanceof MTWLinearLayout) {
                            LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                            if (llp != null) {
                            	viewGroup.setLayoutParams(llp);
                            }
                        } else if (root instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
                            if (rlp != null) {
                            	viewGroup.setLayoutParams(rlp);
                            }
                        } else if (root instanceof ScrollView) {
                            LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                            if (llp != null) {
                            	viewGroup.setLayoutParams(llp);
                            }
                        }
                    	// Only horizontal or vertical change the orientation; any other value
                    	// leaves the MTWLinearLayout default.
                    	if (component.getLayoutParam("orientation") != null) {
                    		if (component.getLayoutParam("orientation").equals("horizontal")) {
                                ((LinearLayout)viewGroup).setOrientation(LinearLayout.HORIZONTAL);
                    		} else if (component.getLayoutParam("orientation").equals("vertical")) {
                                ((LinearLayout)viewGroup).setOrientation(LinearLayout.VERTICAL);
                    		}
                    	}
                    	
                    	
                    	break;
                    case RELATIVE:
                        viewGroup = new RelativeLayout(this);

                    	if (root instanceof MTWLinearLayout) {
                            LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                            if (llp != null) {
                            	viewGroup.setLayoutParams(llp);
                            }
                        } else if (root instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
                            if (rlp != null) {
                            	viewGroup.setLayoutParams(rlp);
                            }                    		
                    	} else if (root instanceof ScrollView) {
                            LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                            if (llp != null) {
                            	viewGroup.setLayoutParams(llp);
                            }
                    	}
                    	
                    	break;
                    case SCROLL:
                        viewGroup = new MTWScrollView(this);

                    	// A SCROLL group inside a ScrollView parent gets no params, because there
                    	// is no ScrollView branch here.
                    	if (root instanceof MTWLinearLayout) {
                            LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                            if (llp != null) {
                            	viewGroup.setLayoutParams(llp);
                            }
                        } else if (root instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
                            if (rlp != null) {
                            	viewGroup.setLayoutParams(rlp);
                            }                    		
                    	}
                    	
                        break;
                }

                // Children are rendered into the new group before its own background, listeners
                // and parent are set. Deeper layouts are therefore complete before this group is
                // attached.
                renderComponents(mtwLayout, viewGroup);
                //Background
                if (mtwLayout.getLayoutParam("background") != null && !"transparent".equals(mtwLayout.getLayoutParam("background")) && !"".equals(mtwLayout.getLayoutParam("background"))) {
                    viewGroup.setBackgroundColor(Color.parseColor(mtwLayout.getLayoutParam("background")));
                }
                //Backgroundimage
                if (mtwLayout.getLayoutParam("backgroundimage") != null && !"".equals(mtwLayout.getLayoutParam("backgroundimage"))) {
                	// A LIST uses the bitmap stored on the model by the LIST/LINEAR branch above;
                	// other types load the image through MTWUtil.
                	if (mtwLayout.getType() == LayoutType.LIST) { 
                		MTWUtil.setBackgroundBitmap(viewGroup, (MTWLayout)component, mtwLayout.getBackgroundimage());
                	} else {
                		MTWUtil.setBackgroundImage(viewGroup, component, this);
                	}
                }

                // A view holds one click listener. If both an action and an onClick action id are
                // set, the listener set just after this one replaces it.
                if (mtwLayout.getAction() != null) {
                    final MTWPageParserActivity activity = this;
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mtwLayout.getAction().execute(activity);
                        }
                    });
                }

                //Click handler
                if (mtwLayout.getOnClickActionId() != null) {
                    final MTWPageParserActivity activity = this;
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action is looked up by id at click time, not at render time.
                            Global.getInstance().getActionById(mtwLayout.getOnClickActionId()).execute(activity);
                        }
                    });
                }
                //Long click handler
                if (mtwLayout.getOnLongClickActionId() != null) {
                    final MTWPageParserActivity activity = this;
                    viewGroup.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            Global.getInstance().getActionById(mtwLayout.getOnLongClickActionId()).execute(activity);
                            // Returning false does not report the long press as consumed.
                            return false;
                        }
                    });
                }

                // A LIST group is wrapped in a new ScrollView, and the scroll view, not the group,
                // is added to the parent.
                if (mtwLayout.getType() == LayoutType.LIST) {
                	ScrollView scrollView = new ScrollView(this);
	                if (root instanceof LinearLayout) {
	                    LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
	                    if (llp != null) {
	                    	// A height other than wrap_content is taken as a weight. For example,
	                    	// height 2 gives height 0 and weight 2, so the list shares the
	                    	// parent's space in proportion. A value that is not a number makes
	                    	// Float.parseFloat throw.
	                    	if (!"wrap_content".equals(component.getLayoutParam("height"))) {
	                    		llp.height = 0;
	                    		llp.weight = Float.parseFloat(component.getLayoutParam("height"));
	                    	} else {
	                    		llp.height = LayoutParams.WRAP_CONTENT;
	                    	}
	                    	scrollView.setLayoutParams(llp);
	                    }
	                } else if (root instanceof RelativeLayout) {
	                    RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
	                    if (rlp != null) {
	                    	// In a RelativeLayout parent the scroll view always fills the parent's
	                    	// height, whatever height the component asks for.
	                    	rlp.height = LayoutParams.MATCH_PARENT;
	                    	scrollView.setLayoutParams(rlp);
	                    }
	                }
	
	                scrollView.addView(viewGroup);
                	root.addView(scrollView);
                } else {
                	root.addView(viewGroup);
                }
                
                
            } else if (component instanceof MTWWeb) {
                MTWWebView web = new MTWWebView(this, (MTWWeb) component);
                root.addView(web);
            } else if (component instanceof MTWMap) {
                MTWMapFragment mapFragment = new MTWMapFragment();
                Bundle bundle = new Bundle();
                // The whole component is passed to the fragment in its arguments under the key
                // mapData.
                bundle.putSerializable("mapData", component);
                mapFragment.setArguments(bundle);

                MTWLinearLayout viewGroup  = new MTWLinearLayout(this);
            	if (root instanceof MTWLinearLayout) {
                    LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                    if (llp != null) {
                    	viewGroup.setLayoutParams(llp);
                    }
                } else if (root instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
                    if (rlp != null) {
                    	viewGroup.setLayoutParams(rlp);
                    }                    		
            	} else if (root instanceof ScrollView) {
                    LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                    if (llp != null) {
                    	viewGroup.setLayoutParams(llp);
                    }
            	}
                // An id no other view has. The fragment transaction finds its container by this id,
                // so it is set before the view is added and before the commit.
                int viewGroupId = View.generateViewId();
                viewGroup.setId(viewGroupId);

                root.addView(viewGroup);
                // commit schedules the transaction rather than running it at once. The map
                // fragment is attached to its container on a later pass, after the container is in
                // the tree.
                getSupportFragmentManager().beginTransaction().add(viewGroupId, mapFragment).commit();
                
            } else if (component instanceof MTWSensor) {
                // The sensor view is added to a generated-id container as a fragment, the same way
                // as the map.
                MTWSensorView sensorView = new MTWSensorView(this, (MTWSensor) component);
                

                MTWLinearLayout viewGroup  = new MTWLinearLayout(this);
            	if (root instanceof MTWLinearLayout) {
                    LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                    if (llp != null) {
                    	viewGroup.setLayoutParams(llp);
                    }
                } else if (root instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams rlp = MTWUtil.getRelativeLayoutParams(component);
                    if (rlp != null) {
                    	viewGroup.setLayoutParams(rlp);
                    }                    		
            	} else if (root instanceof ScrollView) {
                    LinearLayout.LayoutParams llp = MTWUtil.getLinearLayoutParams(component);
                    if (llp != null) {
                    	viewGroup.setLayoutParams(llp);
                    }
            	}
                int viewGroupId = View.generateViewId();
                viewGroup.setId(viewGroupId);

                root.addView(viewGroup);
                getSupportFragmentManager().beginTransaction().add(viewGroupId, sensorView).commit();
            }
        }
    }

    /**
     * Returns null when the id was never registered or maps to null; otherwise it returns the
     * field's own string value.
     */
    public String getInputFieldValue(String id) {
        String result = null;
        if (inputFields.containsKey(id)) {
            MTWInput field = inputFields.get(id);
            if (field != null) {
                result = field.getStringValue();
            }
        }

        return result;
    }

    public String getStringValueById(String inputFieldId) {
        // Same lookup as getInputFieldValue, under the name MTWInputFieldHolder uses.
        return getInputFieldValue(inputFieldId);
    }

    public int getIntValueById(String inputFieldId) {
        MTWInput field = inputFields.get(inputFieldId);
        // An unknown id gives 0, which cannot be told apart from a field whose value is 0.
        return field != null ? field.getIntValue() : 0;
    }

    @Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop, so each visible period of this screen is tracked as
      // one session span.
      EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
}
