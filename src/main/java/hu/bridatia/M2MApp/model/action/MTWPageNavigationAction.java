/*
 * Loads a page by id through JSONService.getPage, sending along any session content, and opens it
 * in MTWPageParserActivity with a fade once the page arrives. Session content is set by
 * MTWJSONServiceAction from a service result.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;
import android.content.Intent;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;

/**
 * Page navigation action model
 * 
 * 
 * 
 */
public class MTWPageNavigationAction extends MTWAction {

	private String pageId;
	private String sessionContent;

	/**
	 * Set the target page id
	 * 
	 * @param pageId
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * Set the session content
	 * 
	 * @param sessionContent
	 */
	public void setSessionContent(String sessionContent) {
		this.sessionContent = sessionContent;
	}

	@Override
	public void execute(final Context context) {

		JSONService.getPage(context, pageId, sessionContent, null, new IServiceTaskCompleted<MTWPage>() {
			@Override
			public void onCompleted(MTWPage result) {

				// The loaded page is stored on the application before the parser activity is
				// started; if the context is not an MTWActivity, the result is dropped and nothing
				// opens.
				if (context instanceof MTWActivity) {

					((MTWActivity) context).getMTWApplication().setCurrentPage(result);

					Intent i = new Intent(context, MTWPageParserActivity.class);
					context.startActivity(i);
					((MTWActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				}

			}
		});
	}
}
