package hu.bridatia.M2MApp.model.action;

import android.content.Context;
import android.net.Uri;

import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JSON service action model
 * 
 * 
 * 
 */
public class MTWJSONServiceAction extends MTWAction {

	private String serviceUrl;
	private MTWAction successAction;

	private HashMap<String, String> parameterMapping = new HashMap<String, String>();

	@Override
	public void execute(final Context context) {

		String url = this.serviceUrl;

		// Placeholders are filled only when run from an MTWPageParserActivity. Otherwise they stay
		// in the URL.
		if (context instanceof MTWPageParserActivity) {

			MTWPageParserActivity page = (MTWPageParserActivity) context;

			// Each key is a placeholder name and each value is an input field id. For example,
			// "user" mapped to a field holding "bob" turns ".../{user}" into ".../bob". Values are
			// url-encoded, so "Nora Lind" goes in as "Nora%20Lind".
			for (String param : parameterMapping.keySet()) {
				String inputValue = page.getInputFieldValue(parameterMapping.get(param));
				url = url.replace("{" + param + "}", Uri.encode(inputValue));
			}
		}
		
		// The fixed host in the URL template is replaced by the configured server address.
		JSONService.callService(context, url.replace("192.168.0.188", Global.getServerUrl(context)), null, new IServiceTaskCompleted<JSONObject>() {

			@Override
			public void onCompleted(JSONObject result) {

				// Only condition and page-navigation success actions receive the result and run.
				// Other types are ignored.
				if (successAction instanceof MTWConditionAction) {
					((MTWConditionAction) successAction).setJsonData(result);
					successAction.execute(context);

				} else if (successAction instanceof MTWPageNavigationAction) {
					((MTWPageNavigationAction) successAction).setSessionContent(result.toString());
					successAction.execute(context);
				}

			}

		});

		// This starts independently of the service callback, so nextAction must not depend on the
		// result.
		if (nextAction != null)
			nextAction.execute(context);
	}

	/**
	 * Set the service's url
	 * 
	 * @param serviceUrl
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Set the action after the service call
	 * 
	 * @param successAction
	 */
	public void setSuccessAction(MTWAction successAction) {
		this.successAction = successAction;
	}

	/**
	 * Set the parameter mapping
	 * 
	 * @param parameterMapping
	 */
	public void setParameterMapping(HashMap<String, String> parameterMapping) {
		this.parameterMapping = parameterMapping;
	}

}
