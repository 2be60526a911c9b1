/*
 * Builds an in-memory page model from JSON page descriptions on a background task while showing
 * progress on the UI thread. Subclasses implement doInBackground to obtain the page, and the
 * helpers here turn component JSON into widget objects. parseComponents walks a component array
 * and recurses into layouts and list rows. For each component it calls fillLayoutParams,
 * fillAction or registerActions, and getContentObject or getContentArray to resolve its data, then
 * getContentByPath to pick single values by dotted path. onPreExecute shows a progress bar or a
 * dialog; onPostExecute hides it and hands the page to the completion handler unless the dialog
 * was cancelled, which clears the shared context field.
 */
package hu.bridatia.M2MApp.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWApplication;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.action.MTWAction;
import hu.bridatia.M2MApp.model.action.MTWConditionAction;
import hu.bridatia.M2MApp.model.action.MTWConfirmAction;
import hu.bridatia.M2MApp.model.action.MTWDialogAction;
import hu.bridatia.M2MApp.model.action.MTWEmailAction;
import hu.bridatia.M2MApp.model.action.MTWFacebookNavigationAction;
import hu.bridatia.M2MApp.model.action.MTWFileAction;
import hu.bridatia.M2MApp.model.action.MTWJSONServiceAction;
import hu.bridatia.M2MApp.model.action.MTWPageNavigationAction;
import hu.bridatia.M2MApp.model.action.MTWSetSessionParameterAction;
import hu.bridatia.M2MApp.model.action.MTWToastAction;
import hu.bridatia.M2MApp.model.widget.MTWButton;
import hu.bridatia.M2MApp.model.widget.MTWDetail;
import hu.bridatia.M2MApp.model.widget.MTWDetailList;
import hu.bridatia.M2MApp.model.widget.MTWEditText;
import hu.bridatia.M2MApp.model.widget.MTWImage;
import hu.bridatia.M2MApp.model.widget.MTWImageGrid;
import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.model.widget.MTWMap;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.model.widget.MTWSensor;
import hu.bridatia.M2MApp.model.widget.MTWText;
import hu.bridatia.M2MApp.model.widget.MTWUIComponent;
import hu.bridatia.M2MApp.model.widget.MTWVideoPlayer;
import hu.bridatia.M2MApp.model.widget.MTWViewPager;
import hu.bridatia.M2MApp.model.widget.MTWWeb;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs with Object parameters supplied to execute and Long progress values, and yields an MTWPage
 * that onPostExecute hands to the handler.
 */
public abstract class PageServiceTask<T> extends AsyncTask<Object, Long, MTWPage> {

    /**
     * Receives the finished page in onPostExecute; when it is null the result is dropped.
     */
    private IServiceTaskCompleted<MTWPage> handler;
    /**
     * Doubles as a cancellation flag: the dialog's cancel listener sets it to null, and
     * onPostExecute then skips the handler. It also resolves the MTWApplication in the image and
     * content helpers.
     */
    private Context context;
    /**
     * Set only when the context is an Activity; used to look up the progress message view.
     */
    private Activity parent;
    /**
     * Shared by all instances, so hideDialog can reach the dialog most recently shown by any task;
     * each new dialog overwrites it.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * This instance's own dialog, created only when no progress bar was given, and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pd;
    private ProgressBar pb;
    /**
     * Resource id of a TextView in the parent activity that is shown while loading; 0 means there
     * is none.
     */
    private int progressMessageId = 0;

    /**
     * The progress bar may be null, in which case onPreExecute shows a dialog instead.
     */
    public PageServiceTask(Context context, IServiceTaskCompleted<MTWPage> handler, ProgressBar pb, int progressMessageId) {
        this.handler = handler;
        this.context = context;
        this.pb = pb;
        this.progressMessageId = progressMessageId;
        if (context instanceof Activity) {
            parent = (Activity) this.context;
        }
    }

    @Override
    protected void onPreExecute() {
        // A supplied progress bar takes precedence; the dialog is only the fallback.
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        } else {
            createAndShowProgressDialog();
        }
        // The message view is looked up through parent, so a non-zero id assumes the context was
        // an Activity.
        if (progressMessageId != 0) {
            TextView tv = (TextView)parent.findViewById(progressMessageId);
            if(tv!=null) {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates a cancelable dialog and records it both per instance and in the static field.
     * Cancelling it clears the context, so the result is later ignored.
     */
    private void createAndShowProgressDialog() {
        pd = new ProgressDialog(context);
        pd.setMessage("Loading..");
        pd.setCancelable(true);
        pd.setTitle("Progress");
        pd.show();
        // The static copy is the one hideDialog dismisses, independently of this task's own
        // reference.
        progressDialog = pd;
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // a cleared context suppresses the completion callback
                context = null;
            }
        });
    }

    /**
     * Subclasses produce the page here, off the UI thread; the returned page is passed to
     * onPostExecute.
     */
    @Override
    protected abstract MTWPage doInBackground(Object... params);

    /**
     * Only defers to the base class; no progress is shown in the views.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(MTWPage result) {
        // The dialog is dismissed even after cancellation, before the context check.
        if (pd != null) {
            pd.dismiss();
        }
        // After a cancel the context is null, so the handler does not run and the progress bar and
        // message view are not hidden here either.
        if (context != null && handler != null) {
            handler.onCompleted(result);
            // The indicators are hidden after the handler returns, so they are still visible while
            // the handler runs.
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            if (progressMessageId != 0) {
                TextView tv = (TextView)parent.findViewById(progressMessageId);
                if(tv!=null) {
                    tv.setVisibility(View.GONE);
                    // Clearing the text leaves the view empty for the next load.
                    tv.setText("");
                }
            }
        }

    }

    /**
     * Dismisses only the dialog held in the static field, which is the last one created; earlier
     * dialogs still showing are left alone, and the field is not reset.
     */
    public static void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies every entry of the layout's params object onto the component as a string. For keys
     * containing image whose value starts with img:, it also starts a bitmap download on the
     * application object. A missing params key throws JSONException.
     */
    public void fillLayoutParams(JSONObject layout, MTWUIComponent component) throws JSONException {
        JSONObject layoutParams = layout.getJSONObject("params");
        for (Iterator<String> iterator = layoutParams.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            component.addLayoutParam(key, layoutParams.getString(key));
            // Example: key backgroundimage with value img:logo matches. The raw img:logo value is
            // still stored; only the download address replaces the prefix with the server's image
            // utility query that carries the name.
            if (key.contains("image") && layoutParams.getString(key).startsWith("img:")) {

                // The application comes from an MTWActivity's getter, or from the context itself
                // when that is the MTWApplication.
                MTWApplication mtwApplication = null;
                if (context instanceof MTWActivity) {
                    mtwApplication = ((MTWActivity) context).getMTWApplication();
                } else if (context instanceof MTWApplication) {
                    mtwApplication = (MTWApplication) context;
                }
                mtwApplication.downloadBitmap(layoutParams.getString(key).replace("img:", "http://" + Global.getServerUrl(context) + "/mtw/imageutility.php?cmd=getImageByNameAndSize&size=540&userid=1&name="));
            }
        }
    }

    /**
     * Builds the action without session content, so a nested email action resolves its session:
     * fields against an empty object and gets empty strings.
     */
    public void fillAction(JSONObject componentJson, MTWUIComponent component) throws JSONException {
        if (componentJson.has("action")) {
            component.setAction(recursiveFillAction(componentJson.getJSONObject("action"), null));
        }
    }

    /**
     * Same as the two-argument form, but passes content, a JSON string, to every action built from
     * this one, including nested ones.
     */
    public void fillAction(JSONObject componentJson, MTWUIComponent component, String content) throws JSONException {
        if (componentJson.has("action")) {
            component.setAction(recursiveFillAction(componentJson.getJSONObject("action"), content));
        }
    }

    /**
     * Maps one action JSON object to an action model by its type field. It recurses into
     * successaction, trueaction, falseaction, okaction and cancelaction, passing the same content.
     * A missing type yields an empty string from getContentByPath and, like any unknown type,
     * returns null. A missing required key of a known type throws JSONException.
     */
    public MTWAction recursiveFillAction(JSONObject actionJson, String content) throws JSONException {

        String actionType = getContentByPath(actionJson, "type");

        if (actionType.equals("newpage")) {
            MTWPageNavigationAction mtwPageNavigationAction = new MTWPageNavigationAction();
            mtwPageNavigationAction.setPageId(getContentByPath(actionJson, "pageid"));
            if (content != null) {
                mtwPageNavigationAction.setSessionContent(content);
            }
            // A navigation action without a page id is returned as null, so the component is given
            // no action.
            if (getContentByPath(actionJson, "pageid") == null || "".equals(getContentByPath(actionJson, "pageid"))) {
                mtwPageNavigationAction = null;
            }
            return mtwPageNavigationAction;
        } else if (actionType.equals("facebook")) {
            MTWFacebookNavigationAction mtwFacebookNavigationAction = new MTWFacebookNavigationAction();
            // The pageid value is stored as the Facebook page as it is, with no check.
            mtwFacebookNavigationAction.setFacebookPage(getContentByPath(actionJson, "pageid"));
            return mtwFacebookNavigationAction;
        } else if (actionType.equals("jsonservice")) {
            MTWJSONServiceAction mtwJSONServiceAction = new MTWJSONServiceAction();
            mtwJSONServiceAction.setServiceUrl(actionJson.getString("serviceurl"));
            HashMap<String, String> parameterMapping = new HashMap<>();
            // setParameterMapping is called only when parametermapping exists; all values are
            // copied as strings.
            if (actionJson.has("parametermapping")) {
                JSONObject dataMappings = actionJson.getJSONObject("parametermapping");
                for (Iterator<String> iterator = dataMappings.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    parameterMapping.put(key, dataMappings.getString(key));
                }
                mtwJSONServiceAction.setParameterMapping(parameterMapping);
            }

            // The success action receives the caller's content.
            if (actionJson.has("successaction")) {
                mtwJSONServiceAction.setSuccessAction(recursiveFillAction(actionJson.getJSONObject("successaction"), content));
            }
            return mtwJSONServiceAction;
        } else if (actionType.equals("condition")) {
            MTWConditionAction mtwConditionAction = new MTWConditionAction();
            mtwConditionAction.setDataPath(actionJson.getString("conditionpath"));
            // Only EQUALS is set here, whatever the JSON contains.
            mtwConditionAction.setConditionType(MTWConditionAction.ConditionType.EQUALS);
            mtwConditionAction.setConditionValue(actionJson.getString("conditionvalue"));
            if (actionJson.has("trueaction")) {
                mtwConditionAction.setTrueAction(recursiveFillAction(actionJson.getJSONObject("trueaction"), content));
            }
            if (actionJson.has("falseaction")) {
                mtwConditionAction.setFalseAction(recursiveFillAction(actionJson.getJSONObject("falseaction"), content));
            }
            return mtwConditionAction;
        } else if (actionType.equals("toast")) {
            MTWToastAction mtwToastAction = new MTWToastAction();
            // Any duration other than exactly LONG, including long in lower case, becomes
            // LENGTH_SHORT.
            mtwToastAction.setDuration(actionJson.getString("duration").equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mtwToastAction.setText(actionJson.getString("text"));
            return mtwToastAction;
        } else if (actionType.equals("email")) {
            MTWEmailAction mtwEmailAction = new MTWEmailAction();
            // Null or empty content becomes an empty JSON object, so parsing it cannot fail and
            // every session lookup returns an empty string.
            if (content == null || "".equals(content)) {
                content = "{}";
            }
            JSONObject sessionContent = new JSONObject(content);
            // A field containing session: is resolved against the session JSON after that marker
            // is removed. For example, address session:user.email reads user and then email from
            // the content; a missing path yields an empty string. Subject and message follow the
            // same rule.
            mtwEmailAction.setAddress(actionJson.getString("address").
                    contains("session:") ?
                    getContentByPath(sessionContent, actionJson.getString("address").replace("session:", ""))
                    : actionJson.getString("address"));
            mtwEmailAction.setSubject(actionJson.getString("subject").
                    contains("session:") ?
                    getContentByPath(sessionContent, actionJson.getString("subject").replace("session:", ""))
                    : actionJson.getString("subject"));
            mtwEmailAction.setMessage(actionJson.getString("message").
                    contains("session:") ?
                    getContentByPath(sessionContent, actionJson.getString("message").replace("session:", ""))
                    : actionJson.getString("message"));
            return mtwEmailAction;
        } else if (actionType.equals("file")) {
            MTWFileAction mtwFileAction = new MTWFileAction();
            mtwFileAction.setSourcePath(actionJson.getString("filepath"));
            String functionType = actionJson.getString("function");
            // The function names a FileActionType in any case; one that matches none of the three
            // leaves the function unset. Only copy and move read "targetpath".
            if (functionType.equalsIgnoreCase(MTWFileAction.FileActionType.DELETE.name())) {
                mtwFileAction.setFunction(MTWFileAction.FileActionType.DELETE);
            } else if (functionType.equalsIgnoreCase(MTWFileAction.FileActionType.COPY.name())) {
                mtwFileAction.setFunction(MTWFileAction.FileActionType.COPY);
                mtwFileAction.setTargetPath(actionJson.getString("targetpath"));
            } else if (functionType.equalsIgnoreCase(MTWFileAction.FileActionType.MOVE.name())) {
                mtwFileAction.setFunction(MTWFileAction.FileActionType.MOVE);
                mtwFileAction.setTargetPath(actionJson.getString("targetpath"));
            }
            return mtwFileAction;
        } else if (actionType.equals("message")) {
            MTWDialogAction messageAction = new MTWDialogAction();
            // All three keys are required; a missing one throws JSONException.
            messageAction.setDialogType(actionJson.getString("dialogtype"));
            messageAction.setMessage(actionJson.getString("message"));
            messageAction.setButtonLabel(actionJson.getString("buttonlabel"));
            return messageAction;
        } else if (actionType.equals("setvalue")) {
            MTWSetSessionParameterAction mtwSetSessionParameterAction = new MTWSetSessionParameterAction();
            // Path and value are stored as raw strings and are not resolved here.
            mtwSetSessionParameterAction.setParameterPath(actionJson.getString("parameterpath"));
            mtwSetSessionParameterAction.setParameterValue(actionJson.getString("parametervalue"));
            return mtwSetSessionParameterAction;
        } else if (actionType.equals("confirm")) {
            // Here ok and cancel are nested action objects built recursively, unlike
            // registerActions, which stores them as ids.
            MTWConfirmAction mtwConfirmAction = new MTWConfirmAction();
            mtwConfirmAction.setOkLabel(actionJson.getString("oklabel"));
            mtwConfirmAction.setCancelLabel(actionJson.getString("cancellabel"));
            mtwConfirmAction.setText(actionJson.getString("message"));
            if (actionJson.has("okaction")) {
                mtwConfirmAction.setOkAction(recursiveFillAction(actionJson.getJSONObject("okaction"), content));
            }
            if (actionJson.has("cancelaction")) {
                mtwConfirmAction.setCancelAction(recursiveFillAction(actionJson.getJSONObject("cancelaction"), content));
            }
            return mtwConfirmAction;
        }

        // Reached for any type not matched above.
        return null;
    }


    /**
     * Stores the tap and long-tap action ids on the component. Entries of the actions array with
     * type newpage or confirm are built and passed to the global registry, each requiring an id
     * key. Entries of other types are skipped.
     */
    public void registerActions(JSONObject actionsJson, MTWUIComponent component, String content) throws JSONException {
        if (actionsJson.has("ontapaction")) {
            component.setOnClickActionId(actionsJson.getString("ontapaction"));
        }
        if (actionsJson.has("onlongtapaction")) {
            component.setOnLongClickActionId(actionsJson.getString("onlongtapaction"));
        }

        if (actionsJson.has("actions")) {
            JSONArray actionsArray = actionsJson.getJSONArray("actions");
            for (int i = 0; i < actionsArray.length(); i++) {
                JSONObject actionJson = actionsArray.getJSONObject(i);
                String actionType = getContentByPath(actionJson, "type");

                if (actionType.equals("newpage")) {
                    MTWPageNavigationAction mtwPageNavigationAction = new MTWPageNavigationAction();
                    mtwPageNavigationAction.setPageId(getContentByPath(actionJson, "pageid"));
                    mtwPageNavigationAction.setId(actionJson.getString("id"));
                    if (content != null) {
                        mtwPageNavigationAction.setSessionContent(content);
                    }
                    // An empty page id replaces the action with null before registerAction is
                    // called.
                    if (getContentByPath(actionJson, "pageid") == null || "".equals(getContentByPath(actionJson, "pageid"))) {
                        mtwPageNavigationAction = null;
                    }
                    Global.getInstance().registerAction(mtwPageNavigationAction);
                } else if (actionType.equals("confirm")) {
                    MTWConfirmAction mtwConfirmAction = new MTWConfirmAction();
                    mtwConfirmAction.setId(actionJson.getString("id"));
                    mtwConfirmAction.setOkLabel(actionJson.getString("oklabel"));
                    mtwConfirmAction.setCancelLabel(actionJson.getString("cancellabel"));
                    mtwConfirmAction.setText(actionJson.getString("message"));
                    if (actionJson.has("okaction")) {
                        // Here ok and cancel are stored as id strings rather than as nested
                        // objects.
                        mtwConfirmAction.setOkActionId(actionJson.getString("okaction"));
                    }
                    if (actionJson.has("cancelaction")) {
                        mtwConfirmAction.setCancelActionId(actionJson.getString("cancelaction"));
                    }
                    Global.getInstance().registerAction(mtwConfirmAction);
                }
            }
            return;
        }
    }

    /**
     * Returns the JSON array a component lists. STATIC takes staticcontent directly. SESSION
     * starts from the given session object when there is one. Anything else, or SESSION without a
     * session, fetches JSON from the url after a fixed host in it is replaced by the configured
     * server. The contentpath is then walked by dot-separated segments.
     */
    public JSONArray getContentArray(JSONObject content, JSONObject sessionContentObject) throws Exception {
        JSONArray c = null;
        JSONObject o = null;

        if (content.getString("type").equals("STATIC")) {
            c = content.getJSONArray("staticcontent");
        } else {
            if (content.getString("type").equals("SESSION") && sessionContentObject != null) {
                o = sessionContentObject;
            } else {
                o = new JSONObject(JSONService.getJSON(context, content.getString("url").replace("192.168.0.188", Global.getServerUrl(context))));
            }

            // Unlike in getContentObject, contentpath is required here; a missing key throws
            // JSONException.
            String path[] = null;
            if (content.getString("contentpath").contains(".")) {
                path = content.getString("contentpath").split("\\.");
            } else {
                path = new String[1];
                path[0] = content.getString("contentpath");
            }

            // Example: data.list steps into data, then returns its list array. rows.3.cells takes
            // element 3 of rows as an object, then its cells array. rows.3 ends on the index, so
            // element 3 of rows is returned read as an array.
            for (int i = 0; i < path.length; i++) {
                if (i < path.length - 1) {
                    int idx = -1;
                    if (path.length - 1 > i) {
                        try {
                            idx = Integer.parseInt(path[i + 1]);
                        } catch (Exception e) {

                        }
                    }

                    // A numeric next segment is consumed together with the current key, hence the
                    // extra i++.
                    if (idx > -1) {
                        if (i + 1 == path.length - 1) {
                            c = o.getJSONArray(path[i]).getJSONArray(idx);
                        } else {
                            o = o.getJSONArray(path[i]).getJSONObject(idx);
                        }
                        i++;
                    } else {
                        o = o.getJSONObject(path[i]);
                    }
                } else {
                    c = o.getJSONArray(path[i]);
                }
            }

        }
        return c;
    }

    /**
     * Returns the JSON object a component reads its values from, using the same sources as
     * getContentArray. A url containing content: is rewritten to the server's data script with the
     * selected app id, and the text after the marker follows as further query parameters. A
     * missing or empty contentpath returns the whole fetched or session object.
     */
    public JSONObject getContentObject(JSONObject content, JSONObject sessionContentObject) throws Exception {
        JSONObject c = null;
        JSONObject o = null;

        if (content.getString("type").equals("STATIC")) {
            c = content.getJSONObject("staticcontent");
        } else {

            if (content.getString("type").equals("SESSION") && sessionContentObject != null) {
                o = sessionContentObject;
            } else {
                String url = content.getString("url");
                if (url.contains("content:")) {
                    MTWApplication mtwApplication = null;
                    if (context instanceof MTWActivity) {
                        mtwApplication = ((MTWActivity) context).getMTWApplication();
                    } else if (context instanceof MTWApplication) {
                        mtwApplication = (MTWApplication) context;
                    }

                    String appId = mtwApplication.getSelectedAppId();
                    url = url.replace("content:", "http://" + Global.getServerUrl(context) + "/mtw/data.php?appid=" + appId + "&");
                }


                o = new JSONObject(JSONService.getJSON(context, url));
            }


            String path[] = null;
            if (content.has("contentpath") && !"".equals(content.getString("contentpath"))) {
                if (content.getString("contentpath").contains(".")) {
                    path = content.getString("contentpath").split("\\.");
                } else {
                    path = new String[1];
                    path[0] = content.getString("contentpath");
                }
                // Example: user.address returns the address object, and items.2 returns element 2
                // of items. items.2.owner steps into item 2, then returns owner. A last segment
                // such as tags[1] returns element 1 of the tags array.
                for (int i = 0; i < path.length; i++) {
                    if (i < path.length - 1) {
                        int idx = -1;
                        if (path.length - 1 > i) {
                            try {
                                idx = Integer.parseInt(path[i + 1]);
                            } catch (Exception e) {

                            }
                        }

                        if (idx > -1) {
                            o = o.getJSONArray(path[i]).getJSONObject(idx);
                            i++;
                            // When the index was the last segment, the indexed element itself is
                            // the result.
                            if (i == path.length - 1) {
                                c = o;
                            }

                        } else {
                            o = o.getJSONObject(path[i]);
                        }
                    } else {
                        if (path[i].contains("[")) {
                            String p = path[i].substring(0, path[i].indexOf("["));
                            // The index is read from after the bracket up to the last character,
                            // so the segment must end with a closing bracket.
                            int idx = Integer.parseInt(path[i].substring(path[i].indexOf("[") + 1, path[i].length() - 1));
                            c = o.getJSONArray(p).getJSONObject(idx);
                        } else {
                            c = o.getJSONObject(path[i]);

                        }
                    }
                }
            } else {
                c = o;
            }

        }
        return c;
    }

    /**
     * Copies each key of the mapping object into a map as a string. Keys name component roles such
     * as value or title; values are the keys or dotted paths to read from the component's content.
     */
    public HashMap<String, String> getDataMappings(JSONObject dataMappings) throws JSONException {
        HashMap<String, String> parameterMapping = new HashMap<>();
        for (Iterator<String> iterator = dataMappings.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            parameterMapping.put(key, dataMappings.getString(key));
        }

        return parameterMapping;
    }

    /**
     * Builds one widget per array element according to its type and adds them to parentLayout in
     * array order. Layout types recurse with the same session object, and LIST recurses once per
     * content row with that row as the session object. Unknown types are skipped.
     */
    public void parseComponents(MTWLayout parentLayout, JSONArray componentJsonArray, JSONObject sessionContentObject) throws Exception {

        for (int k = 0; k < componentJsonArray.length(); k++) {
            // Each element is read as JSON text and parsed again into a separate JSONObject for
            // this component.
            JSONObject cjson = new JSONObject(componentJsonArray.getString(k));
            HashMap<String, String> dataMapping;
            // Without datamapping the map is empty, so every dataMapping lookup below yields null.
            if (cjson.has("datamapping")) {
                dataMapping = getDataMappings(cjson.getJSONObject("datamapping"));
            } else {
                dataMapping = new HashMap<>();
            }

            if (cjson.getString("type").equals("IMAGE")) {
                MTWImage mtwImage = new MTWImage();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwImage);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                // Only an email action receives the session content, so its session: fields can be
                // resolved; other actions are built without it.
                if (cjson.has("action") && getContentByPath(cjson, "action.type").equals("email")) {
                    fillAction(cjson, mtwImage, (sessionContentObject != null ? sessionContentObject.toString() : null));
                } else {
                    fillAction(cjson, mtwImage);
                }
                registerActions(cjson, mtwImage, (sessionContentObject != null ? sessionContentObject.toString() : null));
                // The image resource is read by dotted path, and img: resources are downloaded
                // ahead with the same image address as in fillLayoutParams.
                mtwImage.setResource(getContentByPath(content, dataMapping.get("imageresource")));
                if (mtwImage.getResource().contains("img:")) {
                    MTWApplication mtwApplication = null;
                    if (context instanceof MTWActivity) {
                        mtwApplication = ((MTWActivity) context).getMTWApplication();
                    } else if (context instanceof MTWApplication) {
                        mtwApplication = (MTWApplication) context;
                    }
                    mtwApplication.downloadBitmap(mtwImage.getResource().replace("img:", "http://" + Global.getServerUrl(context) + "/mtw/imageutility.php?cmd=getImageByNameAndSize&size=540&userid=1&name="));
                }
                parentLayout.addComponent(mtwImage);
            } else if (cjson.getString("type").equals("EDITTEXT")) {
                MTWEditText mtwEditText = new MTWEditText();
                fillAction(cjson, mtwEditText);
                fillLayoutParams(cjson.getJSONObject("layout"), mtwEditText);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                // EDITTEXT reads its value by dotted path and also requires an id key.
                mtwEditText.setValue(getContentByPath(content, dataMapping.get("value")));
                mtwEditText.setId(cjson.getString("id"));
                parentLayout.addComponent(mtwEditText);
            } else if (cjson.getString("type").equals("BUTTON")) {
                MTWButton mtwButton = new MTWButton();
                fillAction(cjson, mtwButton);
                fillLayoutParams(cjson.getJSONObject("layout"), mtwButton);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                mtwButton.setTitle(getContentByPath(content, dataMapping.get("value")));
                parentLayout.addComponent(mtwButton);

            } else if (cjson.getString("type").equals("WEB")) {
                MTWWeb mtwWeb = new MTWWeb();
                fillAction(cjson, mtwWeb);
                fillLayoutParams(cjson.getJSONObject("layout"), mtwWeb);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                mtwWeb.setUrl(getContentByPath(content, dataMapping.get("url")));
                parentLayout.addComponent(mtwWeb);
            } else if (cjson.getString("type").equals("MAP")) {
                MTWMap mtwMap = new MTWMap();
                fillAction(cjson, mtwMap);
                fillLayoutParams(cjson.getJSONObject("layout"), mtwMap);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                mtwMap.setDescription(getContentByPath(content, dataMapping.get("description")));
                // Latitude and longitude default to 0.0. A failed parse is swallowed and whatever
                // was already assigned is kept. For example, a missing longitude gives
                // Double.valueOf of an empty string, which throws, but a parsed latitude stays.
                Double gpsLat = 0.0, gpsLong = 0.0;
                try {
                    gpsLat = Double.valueOf(getContentByPath(content, dataMapping.get("latitude")));
                    gpsLong = Double.valueOf(getContentByPath(content, dataMapping.get("longitude")));
                } catch (Exception e) {

                }
                mtwMap.setLocation(new LatLng(gpsLat, gpsLong));
                parentLayout.addComponent(mtwMap);
            } else if (cjson.getString("type").equals("IMAGEGRID")) {
                MTWImageGrid mtwImageGrid = new MTWImageGrid();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwImageGrid);
                // Each array item becomes an image, and keys here are read directly with getString
                // rather than by dotted path.
                JSONArray c = getContentArray(cjson.getJSONObject("content"), sessionContentObject);
                for (int i = 0; i < c.length(); i++) {
                    JSONObject item = c.getJSONObject(i);
                    MTWImage mtwImage = new MTWImage();
                    mtwImage.setResource(item.getString(dataMapping.get("imageresource")));
                    // Page navigation is added only when the mapping names a pageid key and this
                    // item has it.
                    if (dataMapping.containsKey("pageid") && item.has(dataMapping.get("pageid"))) {
                        MTWPageNavigationAction mtwPageNavigationAction = new MTWPageNavigationAction();
                        mtwPageNavigationAction.setPageId(item.getString(dataMapping.get("pageid")));
                        mtwImage.setAction(mtwPageNavigationAction);
                    }
                    // The grid's own layout params are applied to every item as well, which
                    // repeats any img: download once per item.
                    fillLayoutParams(cjson.getJSONObject("layout"), mtwImage);
                    mtwImageGrid.addItem(mtwImage);
                }

                parentLayout.addComponent(mtwImageGrid);
            } else if (cjson.getString("type").equals("VIEWPAGER")) {
                MTWViewPager mtwViewPager = new MTWViewPager();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwViewPager);
                JSONArray c = getContentArray(cjson.getJSONObject("content"), sessionContentObject);
                // The pager only stores the raw content array and its component JSON; no child
                // widgets are parsed here.
                mtwViewPager.setContent(c);
                mtwViewPager.setComponents(cjson.getJSONArray("components"));
                parentLayout.addComponent(mtwViewPager);
            } else if (cjson.getString("type").equals("VIDEOPLAYER")) {
                MTWVideoPlayer mtwVideoPlayer = new MTWVideoPlayer();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwVideoPlayer);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                mtwVideoPlayer.setVideoUrl(content.getString(dataMapping.get("videourl")));
                parentLayout.addComponent(mtwVideoPlayer);
            } else if (cjson.getString("type").contains("LAYOUT")) {
                MTWLayout mtwLayout = new MTWLayout();
                fillAction(cjson, mtwLayout);
                registerActions(cjson, mtwLayout, (sessionContentObject != null ? sessionContentObject.toString() : null));
                if (cjson.getString("type").equals("LINEARLAYOUT")) {
                    mtwLayout.setType(MTWLayout.LayoutType.LINEAR);
                } else if (cjson.getString("type").equals("RELATIVELAYOUT")) {
                    mtwLayout.setType(MTWLayout.LayoutType.RELATIVE);
                } else if (cjson.getString("type").equals("SCROLLVIEWLAYOUT")) {
                    mtwLayout.setType(MTWLayout.LayoutType.SCROLL);
                }
                fillLayoutParams(cjson.getJSONObject("layout"), mtwLayout);
                if (cjson.has("components")) {
                    // Nested components see the same session object as this layout.
                    parseComponents(mtwLayout, cjson.getJSONArray("components"), sessionContentObject);
                }
                parentLayout.addComponent(mtwLayout);
            } else if (cjson.getString("type").equals("TEXT")) {
                MTWText mtwText = new MTWText();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwText);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                // TEXT and DETAIL read plain keys with getString, which throws on a missing key,
                // whereas path reads yield an empty string.
                mtwText.setValue(content.getString(dataMapping.get("value")));
                parentLayout.addComponent(mtwText);
            } else if (cjson.getString("type").equals("DETAIL")) {
                MTWDetail mtwDetail = new MTWDetail();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwDetail);
                JSONObject content = getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                mtwDetail.setTitle(content.getString(dataMapping.get("title")));
                mtwDetail.setDescription(content.getString(dataMapping.get("description")));
                mtwDetail.setImageUrl(content.getString(dataMapping.get("imageresource")));
                // Subtitle is optional: it is read only when mapped and present in the content.
                if (dataMapping.containsKey("subtitle") && content.has(dataMapping.get("subtitle"))) {
                    mtwDetail.setSubtitle(content.getString(dataMapping.get("subtitle")));
                }
                parentLayout.addComponent(mtwDetail);
            } else if (cjson.getString("type").equals("DETAILLIST")) {
                MTWDetailList mtwDetailList = new MTWDetailList();
                fillLayoutParams(cjson.getJSONObject("layout"), mtwDetailList);
                JSONArray c = getContentArray(cjson.getJSONObject("content"), sessionContentObject);
                // The raw array is kept alongside the parsed items.
                mtwDetailList.setJsonContent(c);
                for (int i = 0; i < c.length(); i++) {
                    MTWDetail mtwDetail = new MTWDetail();
                    JSONObject content = c.getJSONObject(i);
                    fillLayoutParams(cjson.getJSONObject("layout"), mtwDetail);
                    mtwDetail.setTitle(content.getString(dataMapping.get("title")));
                    mtwDetail.setDescription(content.getString(dataMapping.get("description")));
                    // Only the image is read by dotted path; title and description must be plain
                    // keys.
                    mtwDetail.setImageUrl(getContentByPath(content, dataMapping.get("imageresource")));
                    if (dataMapping.containsKey("subtitle") && content.has(dataMapping.get("subtitle"))) {
                        mtwDetail.setSubtitle(content.getString(dataMapping.get("subtitle")));
                    }
                    mtwDetailList.addItem(mtwDetail);
                }
                parentLayout.addComponent(mtwDetailList);
            } else if (cjson.getString("type").equals("LIST")) {
                // A list is a LIST-type layout holding one row layout per content element.
                MTWLayout mtwList = new MTWLayout();
                mtwList.setType(MTWLayout.LayoutType.LIST);
                // Params must be filled before the loop, which reads the even and odd background
                // images from them.
                fillLayoutParams(cjson.getJSONObject("layout"), mtwList);
                JSONArray c = getContentArray(cjson.getJSONObject("content"), sessionContentObject);
                for (int i = 0; i < c.length(); i++) {
                    MTWLayout mtwLinearLayout = new MTWLayout();
                    mtwLinearLayout.setType(MTWLayout.LayoutType.LINEAR);
                    mtwLinearLayout.addLayoutParam("width", "match_parent");
                    mtwLinearLayout.addLayoutParam("height", "wrap_content");
                    mtwLinearLayout.addLayoutParam("orientation", "vertical");
                    // Row 0 takes backgroundimage-even, row 1 backgroundimage-odd, and so on,
                    // alternating.
                    mtwLinearLayout.addLayoutParam("backgroundimage", (i % 2 == 0 ? mtwList.getLayoutParam("backgroundimage-even") : mtwList.getLayoutParam("backgroundimage-odd")));

                    // The row's action receives the row element as JSON text, so a navigation
                    // action carries that row as session content.
                    fillAction(cjson, mtwLinearLayout, c.getString(i));
                    // Each row parses the same component template again with the row object as
                    // session data, so SESSION content inside it resolves against that row.
                    parseComponents(mtwLinearLayout, cjson.getJSONArray("components"), c.getJSONObject(i));
                    mtwList.addComponent(mtwLinearLayout);
                }
                parentLayout.addComponent(mtwList);

            } else if (cjson.getString("type").equals("SENSOR")) {
                MTWSensor mtwSensor = new MTWSensor();
                fillAction(cjson, mtwSensor);
                fillLayoutParams(cjson.getJSONObject("layout"), mtwSensor);
                // The content is resolved only for its side effects, such as a fetch from the url;
                // the result is not kept.
                getContentObject(cjson.getJSONObject("content"), sessionContentObject);
                parentLayout.addComponent(mtwSensor);
            }
        }
    }

    /**
     * Reads a string from content by a dot-separated path in which a numeric segment indexes the
     * preceding array. Any JSONException along the way, such as a missing key or a wrong type, is
     * swallowed and an empty string is returned. Callers therefore cannot tell a missing value
     * from an empty one.
     */
    public String getContentByPath(JSONObject content, String path) throws JSONException {

        String c = "";

        String p[] = null;
        // split takes a regular expression, so the dot is escaped.
        p = path.split("\\.");


        try {
            // Example: items.2.name splits into items, 2 and name. The first step takes items[2]
            // and skips the 2, then name is read from it. A path ending in an index, such as
            // items.2, finishes without reading a string and returns an empty string.
            for (int i = 0; i < p.length; i++) {
                if (i < p.length - 1) {
                    // a numeric element after a key selects an item of that array
                    int idx = -1;
                    if (p.length - 1 > i) {
                        try {
                            idx = Integer.parseInt(p[i + 1]);
                        } catch (Exception e) {

                        }
                    }

                    if (idx > -1) {
                        content = content.getJSONArray(p[i]).getJSONObject(idx);
                        i++;
                    } else {
                        content = content.getJSONObject(p[i]);
                    }
                } else {
                    c = content.getString(p[i]);
                }
            }
        } catch (JSONException e) {

        }
        return c;
    }
}
