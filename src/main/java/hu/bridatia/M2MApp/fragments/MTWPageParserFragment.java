/*
 * Builds an Android view tree at run time from a page description passed in the fragment's
 * arguments. onCreateView parses the "components" and "content" argument strings as JSON and hands
 * them to JSONService.getPage. It then returns an empty vertical root layout, and the getPage
 * callback stores the resulting page and calls renderComponents to fill that root.
 * renderComponents walks each layout's components in order, creates the matching widget view, and
 * picks LinearLayout, RelativeLayout or scroll layout params by the type of the parent it adds to,
 * recursing into nested layouts. Edit text views are also registered in the hosting
 * MTWPageParserActivity, map components become MTWMapFragment instances placed through the
 * activity's fragment manager, and onResume reports the page title as a screen view once the page
 * is set.
 */
package hu.bridatia.M2MApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWButton;
import hu.bridatia.M2MApp.model.widget.MTWEditText;
import hu.bridatia.M2MApp.model.widget.MTWImage;
import hu.bridatia.M2MApp.model.widget.MTWImageGrid;
import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.model.widget.MTWMap;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.model.widget.MTWText;
import hu.bridatia.M2MApp.model.widget.MTWUIComponent;
import hu.bridatia.M2MApp.model.widget.MTWVideoPlayer;
import hu.bridatia.M2MApp.model.widget.MTWViewPager;
import hu.bridatia.M2MApp.model.widget.MTWWeb;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;
import hu.bridatia.M2MApp.util.MTWUtil;
import hu.bridatia.M2MApp.widget.MTWButtonView;
import hu.bridatia.M2MApp.widget.MTWEditTextView;
import hu.bridatia.M2MApp.widget.MTWImageGridView;
import hu.bridatia.M2MApp.widget.MTWImageView;
import hu.bridatia.M2MApp.widget.MTWLinearLayout;
import hu.bridatia.M2MApp.widget.MTWMapFragment;
import hu.bridatia.M2MApp.widget.MTWScrollView;
import hu.bridatia.M2MApp.widget.MTWTextView;
import hu.bridatia.M2MApp.widget.MTWVideoPlayerView;
import hu.bridatia.M2MApp.widget.MTWViewPagerView;
import hu.bridatia.M2MApp.widget.MTWWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page parser fragment responsible for rendering @MTWPage class
 *
 */
public class MTWPageParserFragment extends Fragment{

    /**
     * Root of this fragment's view tree, created empty in onCreateView and filled by
     * renderComponents when the page arrives.
     */
    public MTWLinearLayout root;

    /**
     * Analytics tracker, set in onCreateView; onResume uses it, and the fragment lifecycle runs
     * onCreateView before onResume.
     */
    EasyTracker tracker;

    /**
     * Page built by the getPage callback; null until that callback runs, and it stays null if the
     * argument JSON fails to parse.
     */
    MTWPage page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is described with the same layout model used for page layouts, giving it
        // match_parent width and height.
        MTWLayout rootLayout = new MTWLayout();

        rootLayout.addLayoutParam("width","match_parent");
        rootLayout.addLayoutParam("height", "match_parent");

        root = new MTWLinearLayout(getActivity(), rootLayout);

        root.setOrientation(LinearLayout.VERTICAL);

        try {
            // Both arguments are stored as JSON strings. If either is malformed, a JSON
            // constructor throws JSONException, getPage is never called and the fragment shows the
            // empty root. The null argument is passed to getPage as is.
            JSONService.getPage(getActivity(), new JSONArray(getArguments().getString("components")), new JSONObject(getArguments().getString("content")), null, new IServiceTaskCompleted<MTWPage>() {
                @Override
                public void onCompleted(MTWPage result) {
                    page = result;
                    // The callback may run after the fragment has been detached, when
                    // getActivity() returns null. Every view built by renderComponents needs the
                    // activity as its context, so rendering is skipped then, while page is still
                    // recorded.
                    if (getActivity() != null) {
                        renderComponents(page, root);
                    }
                }
            });
        } catch (JSONException e) {
            // On a parse error the stack trace is printed and the root stays empty; page remains
            // null, so onResume sends no screen view.
            e.printStackTrace();
        }

        tracker = EasyTracker.getInstance(getActivity());

        // May be returned before the components are added, depending on when getPage invokes the
        // callback; views added later still appear because this root is already the fragment's
        // view.
        return root;
    }

    /**
     * Get string for layout by resource name string
     *
     * @param resource - resource name for literal string
     * @return - int for layout
     */
    public int getLayoutResourceByString(String resource) {
        // Builds a fully qualified name of the form package:type/name, so getIdentifier needs no
        // default type or package, and it returns 0 when no such resource exists. For example,
        // "main" is looked up as hu.bridatia.appaware:layout/main.
        return getResources().getIdentifier("hu.bridatia.appaware:layout/"
                + resource,
                null, null);
    }

    /**
     * Get string for resource by resource name string
     *
     * @param resource - resource name for literal string
     * @return - int for resource
     */
    public int getResourceByString(String resource) {
        // Same lookup as getLayoutResourceByString but in the id type; an unknown name gives 0.
        return getResources().getIdentifier("hu.bridatia.appaware:id/"
                + resource,
                null, null);
    }

    /**
     * Recursive method for rendering user interface of the MTWPage
     *
     * @param layout - the layout to be rendered
     * @param root - the root of the terget view
     */
    private void renderComponents(MTWLayout layout, ViewGroup root) {
        // Reused across iterations; each branch reassigns them before use. A null result from
        // MTWUtil leaves the view with the default params the parent generates in addView.
        LinearLayout.LayoutParams linearParams;
        RelativeLayout.LayoutParams relativeParams;

        // Components are added in list order, which is their visual order in a LinearLayout
        // parent. Each component matches at most one branch of the instanceof chain, tested in the
        // order written, and a component of no listed type gets no view.
        for (final MTWUIComponent component : layout.getComponents()) {

            // image component
            if (component instanceof MTWImage) {
                MTWImageView imageView = new MTWImageView(getActivity(), (MTWImage) component);
                // The params class must match the parent's type, because a ViewGroup reads child
                // params as its own class. A ScrollView parent gets LinearLayout params too, and
                // any other parent type leaves the view on defaults.
                if (root instanceof LinearLayout) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        imageView.setLayoutParams(linearParams);
                    }
                } else if (root instanceof RelativeLayout) {
                    relativeParams = MTWUtil.getRelativeLayoutParams(component);
                    if (relativeParams != null) {
                        imageView.setLayoutParams(relativeParams);
                    }
                }else if (root instanceof ScrollView){
                	linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        imageView.setLayoutParams(linearParams);
                    }
                }
                root.addView(imageView);
            // edit text component
            } else if (component instanceof MTWEditText) {
                // Unlike images, edit texts and buttons get no params under a RelativeLayout
                // parent and keep the defaults there.
                MTWEditTextView edittext = new MTWEditTextView(getActivity(), (MTWEditText) component);
                if (root instanceof LinearLayout) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        edittext.setLayoutParams(linearParams);
                    }
                } else if(root instanceof ScrollView){
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        edittext.setLayoutParams(linearParams);
                    }
                }
                root.addView(edittext);
                // Edit texts are registered with the activity by their id, so actions find them
                // as they find the page's own. A later component with the same id replaces the
                // earlier entry.
                ((MTWPageParserActivity) getActivity()).inputFields.put(((MTWEditText)component).getId(), edittext);
            // button component
            } else if (component instanceof MTWButton) {
                MTWButtonView button = new MTWButtonView(getActivity(), (MTWButton) component);
                if (root instanceof LinearLayout) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        button.setLayoutParams(linearParams);
                    }
                } else if(root instanceof ScrollView){
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        button.setLayoutParams(linearParams);
                    }
                }
                root.addView(button);
            // image grid component
            } else if (component instanceof MTWImageGrid) {
                // Image grids, video players and web views are added without layout params, so
                // their size comes from the parent's defaults or from the widget class itself.
                MTWImageGridView imagegrid = new MTWImageGridView(getActivity(), (MTWImageGrid) component);
                root.addView(imagegrid);
            // viewpager component
            } else if (component instanceof MTWViewPager) {
                MTWViewPagerView viewpager = new MTWViewPagerView(getActivity(), (MTWViewPager) component);
                // The colour is applied only when the value is set, not "transparent" and not
                // empty. Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
                // throws IllegalArgumentException on anything else, which would stop rendering the
                // rest of the page.
                if(component.getLayoutParam("background") != null && !("transparent").equals(component.getLayoutParam("background"))&& !("").equals(component.getLayoutParam("background"))){
                    viewpager.setBackgroundColor(Color.parseColor(component.getLayoutParam("background")));
                }
                // Runs after the colour step, so whatever MTWUtil.setBackgroundImage sets is
                // applied last.
                if(component.getLayoutParam("backgroundimage")!= null && !("").equals(component.getLayoutParam("backgroundimage"))){
                    MTWUtil.setBackgroundImage(viewpager, component, getActivity());
                }
                root.addView(viewpager);
            // video player component
            } else if(component instanceof MTWVideoPlayer){
            	MTWVideoPlayerView videoplayer = new MTWVideoPlayerView(getActivity(), (MTWVideoPlayer) component);
            	root.addView(videoplayer);
            // text component
            }else if(component instanceof MTWText){
                MTWTextView textView = new MTWTextView(getActivity(), (MTWText) component);
                // The text view is added before its params are set; setLayoutParams on an attached
                // view requests a new layout, so the final params still take effect.
                root.addView(textView);
                if (root instanceof LinearLayout) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        textView.setLayoutParams(linearParams);
                    }
                } else if (root instanceof RelativeLayout) {
                    relativeParams = MTWUtil.getRelativeLayoutParams(component);
                    if (relativeParams != null) {
                        textView.setLayoutParams(relativeParams);
                    }
                } else if(root instanceof ScrollView){
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        textView.setLayoutParams(linearParams);
                    }
                }
            // layout
            }else if(component instanceof MTWLayout){
                // Layout components become container views. Their own children are rendered into
                // the new container by the recursive call below, and the container is attached to
                // root only after that.
                final MTWLayout mtwLayout = (MTWLayout) component;
                // Captured for the click listener below, which runs later and executes the
                // layout's action with this context.
                final Context context = getActivity();
                ViewGroup viewGroup=null;
                switch (mtwLayout.getType()) {
                    case LIST:
                    case LINEAR:
                        if(component.getLayoutParam("backgroundimage")!= null && component.getLayoutParam("backgroundimage").startsWith("img:")){
                            ((MTWLayout) component).setBackgroundimage
                                    (((MTWActivity)
                                            getActivity()).
                                            getMTWApplication().
                                            getBitmap(component.
                                                    getLayoutParam("backgroundimage").
                                                    replace("img:",
                                                            "http://" +
                                                                    Global.getServerUrl(context) +
                                                                    "/mtw/imageutility.php?cmd=getImageByNameAndSize&size=480&userid=1&name=")));
                        }
                        viewGroup = new MTWLinearLayout(getActivity());
                        // This check is for MTWLinearLayout, not any LinearLayout, so a
                        // LinearLayout parent that is not an MTWLinearLayout gets no params here.
                        if (root instanceof MTWLinearLayout) {
                        	linearParams = MTWUtil.getLinearLayoutParams(component);
                            if (linearParams != null) {
                                viewGroup.setLayoutParams(linearParams);
                            }
                        } else if (root instanceof RelativeLayout) {
                        	relativeParams = MTWUtil.getRelativeLayoutParams(component);
                            if (relativeParams != null) {
                                viewGroup.setLayoutParams(relativeParams);
                            }
                        } else if (root instanceof ScrollView) {
                        	linearParams = MTWUtil.getLinearLayoutParams(component);
                            if (linearParams != null) {
                                viewGroup.setLayoutParams(linearParams);
                            }
                        }

                        // Orientation is set only for the exact strings "horizontal" or
                        // "vertical"; any other value, or none, leaves whatever orientation the
                        // new MTWLinearLayout has.
                        if(component.getLayoutParam("orientation")!= null){
                            if(component.getLayoutParam("orientation").equals(("horizontal"))){
                                ((LinearLayout) viewGroup).setOrientation(LinearLayout.HORIZONTAL);
                            }else if(component.getLayoutParam("orientation").equals(("vertical"))){
                                ((LinearLayout) viewGroup).setOrientation(LinearLayout.VERTICAL);
                            }
                        }

                        break;
                    case RELATIVE:
                        viewGroup = new RelativeLayout(getActivity());
                        if (root instanceof MTWLinearLayout) {
                        	linearParams = MTWUtil.getLinearLayoutParams(component);
                            if (linearParams != null) {
                                viewGroup.setLayoutParams(linearParams);
                            }
                        } else if (root instanceof RelativeLayout) {
                        	relativeParams = MTWUtil.getRelativeLayoutParams(component);
                            if (relativeParams != null) {
                                viewGroup.setLayoutParams(relativeParams);
                            }
                        } else if (root instanceof ScrollView) {
                            // A ScrollView is a FrameLayout, so a relative container placed
                            // directly in a scroll container gets FrameLayout params from
                            // MTWUtil.getScrollViewLayoutParams.
                            FrameLayout.LayoutParams scrollParams = MTWUtil.getScrollViewLayoutParams(component);
                            if (scrollParams != null) {
                                viewGroup.setLayoutParams(scrollParams);
                            }
                        }
                        break;
                    // A SCROLL container whose parent is a ScrollView gets no params, since that
                    // case has no branch here.
                    case SCROLL:
                        viewGroup = new MTWScrollView(getActivity());
                        if (root instanceof MTWLinearLayout) {
                            linearParams = MTWUtil.getLinearLayoutParams(component);
                            if (linearParams != null) {
                                viewGroup.setLayoutParams(linearParams);
                            }
                        } else if (root instanceof RelativeLayout) {
                        	relativeParams = MTWUtil.getRelativeLayoutParams(component);
                        	if (relativeParams != null) {
                            	viewGroup.setLayoutParams(relativeParams);
                        	}
                    	}
                        break;
                }

                // Children are rendered into the container before its background, click action and
                // attachment are set; the recursion ends at layouts that hold no nested layouts.
                renderComponents(mtwLayout, viewGroup);

                // Same colour rule as for view pagers: skipped when unset, "transparent" or empty.
                if(mtwLayout.getLayoutParam("background") != null && !("transparent").equals(mtwLayout.getLayoutParam("background"))&& !("").equals(mtwLayout.getLayoutParam("background"))){
                    viewGroup.setBackgroundColor(Color.parseColor(mtwLayout.getLayoutParam("background")));
                }
                // LIST containers use the bitmap stored on the model above; every other type hands
                // the component to MTWUtil.setBackgroundImage.
                if(mtwLayout.getLayoutParam("backgroundimage")!= null && !("").equals(mtwLayout.getLayoutParam("backgroundimage"))){
                    if(mtwLayout.getType() == MTWLayout.LayoutType.LIST){
                        MTWUtil.setBackgroundBitmap(viewGroup, (MTWLayout) component, mtwLayout.getBackgroundimage());
                    }else {
                        MTWUtil.setBackgroundImage(viewGroup, component, getActivity());
                    }
                }
                // getAction() is called again at click time, not captured, so the action the model
                // holds at that moment is the one executed.
                if(mtwLayout.getAction() != null){
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mtwLayout.getAction().execute(context);
                        }
                    });
                }

                // A LIST container is wrapped in a ScrollView so its content can scroll. The
                // wrapper takes the component's params with the height forced to MATCH_PARENT, so
                // it fills the parent's height whatever height the component asked for. Under a
                // ScrollView parent no params are set on the wrapper.
                if(mtwLayout.getType() == MTWLayout.LayoutType.LIST){
                    ScrollView sc = new ScrollView(getActivity());
                    if (root instanceof LinearLayout) {
                    	linearParams = MTWUtil.getLinearLayoutParams(component);
                        if (linearParams != null) {
                        	linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            sc.setLayoutParams(linearParams);
                        }
                    } else if (root instanceof RelativeLayout) {
                    	relativeParams = MTWUtil.getRelativeLayoutParams(component);
                        if (relativeParams != null) {
                        	relativeParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            sc.setLayoutParams(relativeParams);
                        }
                    }
                    // ScrollView accepts only one direct child, so the whole container goes in as
                    // a single view.
                    sc.addView(viewGroup);
                    root.addView(sc);
                }else{
                    root.addView(viewGroup);
                }
                // web view component
            }else if(component instanceof MTWWeb){

                MTWWebView detail = new MTWWebView(getActivity(), (MTWWeb) component);
                root.addView(detail);
                // map fragment
            }else if(component instanceof MTWMap){
                // Each map component gets its own fragment and container. Its data reaches the
                // fragment through the arguments bundle, which is why the component is put as a
                // Serializable.
                MTWMapFragment mtwMapFragment = new MTWMapFragment();
                Bundle extras = new Bundle();
                extras.putSerializable("mapData", component);
                mtwMapFragment.setArguments(extras);
                MTWLinearLayout webviewContainer = new MTWLinearLayout(getActivity());
                if (root instanceof MTWLinearLayout) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        webviewContainer.setLayoutParams(linearParams);
                    }
                } else if (root instanceof RelativeLayout) {
                    relativeParams = MTWUtil.getRelativeLayoutParams(component);
                    if (relativeParams != null) {
                        webviewContainer.setLayoutParams(relativeParams);
                    }
                } else if (root instanceof ScrollView) {
                    linearParams = MTWUtil.getLinearLayoutParams(component);
                    if (linearParams != null) {
                        webviewContainer.setLayoutParams(linearParams);
                    }
                }
                // Gives the container an id no other view has. The transaction below places
                // the map fragment by this id, so the container must carry it before it is
                // attached.
                int uniqueContainerId = View.generateViewId();
                webviewContainer.setId(uniqueContainerId);

                root.addView(webviewContainer);
                // The commit only schedules the transaction. The map fragment is added to the
                // container once the fragment manager runs it, after the container is already in
                // the hierarchy. The page may arrive after the activity saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().add(uniqueContainerId, mtwMapFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Get facebook intent
     *
     * @param context
     * @param page - facebook page id
     * @return - facebook intent
     */
    public static Intent getOpenFacebookIntent(Context context, String page) {

       try {
           context.getPackageManager()
                   .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
           return new Intent(Intent.ACTION_VIEW,
                   Uri.parse("fb://page/"+ page)); //Trys to make intent with FB's URI
       } catch (Exception e) {
           return new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.facebook.com/"+page)); //catches and opens a url to the desired page
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen name to the page title once the getPage callback has assigned page; the
        // first resume of a view pager page comes before it.
        if (page != null) {
            tracker.set("&cd",page.getTitle());
            tracker.send(MapBuilder.createAppView().build());
        }
    }
}
