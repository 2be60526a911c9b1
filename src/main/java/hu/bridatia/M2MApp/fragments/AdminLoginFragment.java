/*
 * Shows either a login form or the signed-in user's own applications in one flipper, with child 0
 * being the form and child 1 the list. A stored user id above zero skips the form and fetches the
 * list. Otherwise a validated username and password go to the login service, whose JSON reply
 * stores the user id, flips to the list and triggers the same fetch. The fetch fills an adapter
 * and turns the lower button into either a logout or a reconnect action, depending on the reply.
 * The isTester flag is set during validation and read back when the login reply arrives.
 */
package hu.bridatia.M2MApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.adapters.AppListAdapter;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;
import hu.bridatia.M2MApp.service.LoginService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After the user is logged in (credentials are correct) we display
 * the list of the user created applications.
 * 
 * Until the credentials are fine, the user could see the login page
 * and can give his/her username and password.
 * 
 */
public class AdminLoginFragment extends Fragment {

    Button              btn_login,
                        btn_logout;

    EditText            et_user,
                        et_pwd;

    ViewFlipper         flipper;
    LinearLayout        ll_loginView;

    TextView            tv_admin_no_app;

    ListView            list;

    // whether current user is tester or not
    boolean             isTester;

    EasyTracker         tracker;

    /**
     * Rebuilt on each successful fetch and handed to a new adapter, so earlier lists are never
     * reused.
     */
    ArrayList<APWApplication> appList;

    ProgressBar         pbar, pb;

    /**
     * Requires a dotted host whose last label has at least two letters, so a host with no dot, or
     * one ending in a numeric label, is rejected. The whole string must match, because
     * validateForm uses matches().
     */
    public static final String REGEXP_EMAIL = "[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})";

    public static final String    LOGIN_RESPONSE_SUCCESS = "SUCCESS";
    public static final String    LOGIN_RESPONSE_FAILED  = "FAILED";

    public static AdminLoginFragment newInstance() {
        return new AdminLoginFragment();
    }

    /**
     * The host activity is cast to AppawareMenuActivity to record this fragment's tag, so any
     * other host fails with a ClassCastException. The views are then looked up, the listeners
     * bound and the starting page chosen.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ((AppawareMenuActivity) getActivity()).setAdminFragmentTag(getTag());

        View v = inflater.inflate(R.layout.fragment_admin, null);
        setUIReferences(v);
        setListeners();

        init(v);

        // onResume reads this tracker, and onCreateView always runs before it, so the field is set
        // in time.
        tracker = EasyTracker.getInstance(getActivity());

        return v;
    }

    private void init(View v) {

        isTester = false;

        // A stored id of zero or below counts as signed out; only the stored user id is checked
        // here, not the session.
        if (Global.getLoggedInUser(getActivity()) > 0) {

            isTester = false;
            // set apps list with applications created by user
            flipper.setDisplayedChild(1);
            fillList();

        } else {

            flipper.setDisplayedChild(0);
            // Turns off suggestions so the keyboard does not offer corrections for the username.
            et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
        }
    }

    protected void createApplicationList(ArrayList<APWApplication> appList) {

    }

    private void setUIReferences(View v) {

        btn_login = (Button) v.findViewById(R.id.btn_admin_fragment_login);

        et_user = (EditText) v
                .findViewById(R.id.edit_admin_fragment_username_text);

        et_pwd = (EditText) v
                .findViewById(R.id.edit_admin_fragment_password_text);

        flipper = (ViewFlipper) v.findViewById(R.id.flipper_admin);
        
        list = (ListView) v.findViewById(R.id.list_admin_selfapps);
        
        ll_loginView = (LinearLayout) v.findViewById(R.id.ll_admin_frame);
        btn_logout = (Button) v.findViewById(R.id.btn_admin_logut);

        pbar = (ProgressBar) v.findViewById(R.id.pbar_admin);
        
        pb = (ProgressBar) v.findViewById(R.id.pb_myApp_list);
        
        tv_admin_no_app = (TextView) v.findViewById(R.id.tv_admin_no_app);
    }

    private void setListeners() {

        // Login sends the username exactly as typed, including any dev@ prefix; the stripped form
        // is used only for validation.
        btn_login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // validateForm also sets isTester as a side effect, so it has to run before the
                // request whose reply reads that flag.
                if (validateForm()) {

                    // open a new async task and handle the login service in
                    // background
                     new LoginService(et_user.getText().toString(), et_pwd.getText()
                            .toString(),                             
                             getActivity(), new IServiceTaskCompleted<String>() {

                                 @Override
                                 public void onCompleted(String result) {
                                 
                                     // A null result gets only the no-data toast; otherwise the
                                     // reply is parsed and its resultCode decides between success
                                     // and failure.
                                     if (result != null) {
                                         // The broad catch also covers a non-numeric userid, which
                                         // Integer.valueOf rejects, and a missing resultMessage;
                                         // in those cases nothing is shown.
                                         try {
                                             
                                             JSONObject o = new JSONObject(result);
                                             String status = o.getString("resultCode");                                             
                                             
                                             if (LOGIN_RESPONSE_SUCCESS.equals(status)) {
                                                 
                                                 // The user id is stored before fillList runs,
                                                 // because the fetch builds its URL from the stored
                                                 // id.
                                                 String id = o.getString("userid");
                                                 // login happen, store logged in userId
                                                 Global.setLoggedInUser(Integer.valueOf(id),getActivity());

                                                 flipper.setDisplayedChild(1);

                                                 if (isTester) {
                                                     Toast.makeText(getActivity(),
                                                             getResources().getString(R.string.login_success) + " @dev",
                                                             Toast.LENGTH_SHORT).show();
                                                 } else {
                                                     Toast.makeText(
                                                             getActivity(),
                                                             getResources()
                                                                     .getString(
                                                                             R.string.login_success),
                                                             Toast.LENGTH_SHORT)
                                                             .show();
                                                 }

                                                 // The fields are cleared after a successful login so
                                                 // the form is empty when the flipper returns to it
                                                 // after logout.
                                                 et_user.setText("");
                                                 et_pwd.setText("");

                                                 fillList();

                                                 // hide the soft keyboard
                                                 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                 // Uses the password field's window token to hide the
                                                 // keyboard left open from typing.
                                                 imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);

                                                

                                             } else {

                                                 // On any code other than SUCCESS, the session is
                                                 // cleared and the server's resultMessage is appended
                                                 // to the general error text.
                                                 Global.setSession(getActivity(), null);
                                                 Toast.makeText(
                                                         getActivity(),
                                                         getResources()
                                                                 .getString(
                                                                         R.string.general_error)
                                                                 + o.getString("resultMessage"),
                                                         Toast.LENGTH_SHORT).show();
                                             }
                                         } catch (Exception e) {
                                             // unable to login OK response but
                                             // exception
                                         }

                                     } else {

                                         Toast.makeText(
                                                 getActivity(),
                                                 getResources().getString(
                                                         R.string.no_data),
                                                 Toast.LENGTH_SHORT).show();
                                     }
                                 }
                             }).execute();
                }
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This first binding is replaced once fillList gets a reply, since
                // setOnClickListener keeps only the last listener.
                logout();

            }
        });
    }

    /**
     * Returns true only when both fields are non-empty and the username, after any dev@ prefix is
     * stripped, matches REGEXP_EMAIL. Every other case shows the invalid-form toast and returns
     * false.
     */
    private boolean validateForm() {

        boolean isValid = false;

        if (et_user != null && et_pwd != null
                && et_user.getText().toString() != null
                && et_pwd.getText().toString() != null
                && !et_user.getText().toString().equals("")
                && !et_pwd.getText().toString().equals("")) {

            Pattern pattern_email = Pattern.compile(REGEXP_EMAIL);
            Matcher matcher = pattern_email.matcher(filteredUser(et_user.getText().toString()));
            if (matcher.matches()) {

                return true;
            }

        }

        Toast.makeText(getActivity(),
                getResources().getString(R.string.invalid_form),
                Toast.LENGTH_SHORT).show();

        return isValid;
    }

    /**
     * fill List view with applications based on user id
     */
    protected void fillList() {

        // Requests the stored user's applications with the current session; e.g. user id 42 gives
        // a query of /mtw/app.php?userid=42 on the configured server host. The reply is handled by
        // one of the three branches below.
        JSONService.callService(getActivity(),
                "http://" + Global.getServerUrl(getActivity()) + "/mtw/app.php?userid="
                        + Global.getLoggedInUser(getActivity()), 
                        Global.getSession(getActivity()), pb,
                        new IServiceTaskCompleted<JSONObject>() {

                            @Override
                            public void onCompleted(JSONObject result) {

                                try {
                                    // A reply with an applications array rebuilds the list from
                                    // scratch, and an error key sends the user back to the form.
                                    // Anything else, including a null reply, falls to the last
                                    // branch.
                                    if (result != null && result.has("applications")) {
                                        JSONArray applications = result
                                                .getJSONArray("applications");

                                        appList = new ArrayList<APWApplication>();
                                        for (int i = 0; i < applications.length(); i++) {
                                            JSONObject o = applications
                                                    .getJSONObject(i);

                                            // The APWApplication constructor catches its own JSON
                                            // and date errors, so an element with missing fields
                                            // is still added with partial values.
                                            appList.add(new APWApplication(o));
                                        }

                                        // The empty-state text shows only for a zero-length array
                                        // and is hidden again once any application arrives.
                                        if (applications.length() == 0) {
                                            tv_admin_no_app
                                                    .setVisibility(View.VISIBLE);

                                        } else {
                                            tv_admin_no_app
                                                    .setVisibility(View.GONE);
                                        }
                                        
                                        

                                        list.setAdapter(new AppListAdapter(getActivity(),
                                                appList,pb,pbar));
                                        
                                        // The button is relabelled and rebound on every successful
                                        // fetch, which undoes a reconnect binding left by the last
                                        // branch.
                                        btn_logout.setText(getResources()
                                                .getString(
                                                        R.string.btn_logout));

                                        btn_logout
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // Same as logout(): while a user id is stored, it
                                                        // clears only the session and returns to the form.
                                                        if (Global
                                                                .getLoggedInUser(getActivity()) > 0) {

                                                            Global.setSession(
                                                                    getActivity(),
                                                                    null);
                                                            flipper.setDisplayedChild(0);
                                                        }
                                                    }
                                                });

                                    } else if (result != null && result.has("error")) {

                                        Toast.makeText(
                                                getActivity(),
                                                getResources()
                                                        .getString(
                                                                R.string.login_error),
                                                Toast.LENGTH_LONG).show();
                                        // Only the flipper returns to the form here; the stored
                                        // user id and the session are left as they are.
                                        flipper.setDisplayedChild(0);
                                        Log.i("login", "error toast");

                                    } else {

                                        // With a session still set, the reply is treated as a
                                        // failed fetch and the button becomes a reconnect that
                                        // calls fillList again; without a session, only a toast is
                                        // shown.
                                        if (Global.getSession(getActivity()) != null) {
                                            tv_admin_no_app
                                                    .setVisibility(View.VISIBLE);
                                            tv_admin_no_app
                                                    .setText(getResources()
                                                            .getString(
                                                                    R.string.no_data));
                                        
                                            btn_logout.setText(getResources()
                                                    .getString(
                                                            R.string.login_reconnect));

                                            btn_logout
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {

                                                            fillList();

                                                        }
                                                    });
                                        } else {

                                            Toast.makeText(
                                                    getActivity(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.no_data),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (JSONException e) {

                                    // A malformed applications entry or array stops the rebuild
                                    // here, leaving the list and the button as they were.
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * filter user based on dev prefix
     */
    private String filteredUser(String user) {

        String str;

        // Only the exact lowercase prefix dev@ is stripped, and the flag is reset on every other
        // input. dev@ followed by a full address validates as that address, while dev@ followed by
        // just a domain leaves no @ and fails the pattern.
        if (user.startsWith("dev@")) {

            isTester = true;
            str = user.substring(4);

        } else {
            isTester = false;
            str = user;
        }
        return str;
    }

    /**
     * Refetches only while a user id is stored; with none it does nothing.
     */
    public void Reconnect() {
        if (Global.getLoggedInUser(getActivity()) > 0) {
            fillList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to analytics under its simple class name on every resume.
        tracker.set("&cd", this.getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Clears only the session and shows the form; the stored user id is not reset here, and
     * nothing happens when no id is stored.
     */
    public void logout() {
        if (Global.getLoggedInUser(getActivity()) > 0) {

            Global.setSession(getActivity(), null);
            flipper.setDisplayedChild(0);
        }
    }
}
