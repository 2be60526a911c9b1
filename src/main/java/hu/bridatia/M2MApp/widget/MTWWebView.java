/*
 * WebView built from an MTWWeb model during construction. It applies the layout params that
 * MTWUtil gives, when they are not null, and loads the model's url only when one is set.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import hu.bridatia.M2MApp.model.widget.MTWWeb;
import hu.bridatia.M2MApp.util.MTWUtil;

public class MTWWebView extends WebView {

	public MTWWebView(Context context, MTWWeb mtwWeb) {
		super(context);
		LinearLayout.LayoutParams layoutParams = MTWUtil.getLinearLayoutParams(mtwWeb);
		if (layoutParams != null)
			this.setLayoutParams(layoutParams);
		if (mtwWeb.getUrl() != null)
			loadUrl(mtwWeb.getUrl());
	}
}
