/*
 * Starts the intent that MTWPageParserFragment.getOpenFacebookIntent builds for facebookPage, then
 * runs the next action immediately, without waiting for the opened screen.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;

import hu.bridatia.M2MApp.fragments.MTWPageParserFragment;

/**
 * Facebook navigation action model: opens the page in the Facebook app or the browser
 */
public class MTWFacebookNavigationAction extends MTWAction {

	private String facebookPage;

	@Override
	public void execute(Context context) {
		context.startActivity(MTWPageParserFragment.getOpenFacebookIntent(context, facebookPage));

		if (nextAction != null)
			nextAction.execute(context);
	}

	public void setFacebookPage(String facebookPage) {
		this.facebookPage = facebookPage;
	}
}
