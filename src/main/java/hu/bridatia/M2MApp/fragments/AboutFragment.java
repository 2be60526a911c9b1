package hu.bridatia.M2MApp.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.entity.APWApplication;

import java.util.ArrayList;

public class AboutFragment extends Fragment {

    LinearLayout            ll_about;

    EasyTracker             tracker;

    TextView                tv_impressum, tv_impressum_mail,
                            tv_developed_by, tv_copyright;

    ImageView               iv_impressum_bridatia_logo, iv_impressum_appaware_logo;

    RelativeLayout          rl_about_progressbar_bg;

    ProgressBar             pbar,
                            pb;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_about, null);
        
        // Must run before setListeners and init, which use the view fields set here and would
        // otherwise hit null references.
        setUIReferences(v);
        setListeners();

        init(v);

        // onResume reads this field, so it has to be set before the first resume; onCreateView
        // always runs before it.
        tracker = EasyTracker.getInstance(getActivity());
                
        return v;
    }

    private void init(View v) {
        
        try {
            PackageInfo pInfo = getActivity().getPackageManager()
                    .getPackageInfo(
                            getActivity().getPackageName(), 0);
            
            tv_copyright.setText(tv_copyright.getText()+" "+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
       
    }
    
    protected void createApplicationList(ArrayList<APWApplication> appList) {

    }

    private void setUIReferences(View v) {

        ll_about = (LinearLayout) v.findViewById(R.id.ll_about);
        
        tv_impressum = (TextView) v.findViewById(R.id.tv_impressum);
        // Html.fromHtml lets the string resource carry markup such as links or bold text instead
        // of showing the tags literally.
        tv_impressum.setText(Html.fromHtml(getResources().getString(
                R.string.new_impressum)));
        
        tv_developed_by = (TextView) v
                .findViewById(R.id.tv_developed_by);
        tv_developed_by.setText(Html.fromHtml(getResources().getString(
                R.string.impressum_developed_by)));
        
        tv_impressum_mail = (TextView) v
                .findViewById(R.id.tv_impressum_mail);
        
        tv_copyright = (TextView) v.findViewById(R.id.tv_copyright);
        
        iv_impressum_bridatia_logo = (ImageView) v
                .findViewById(R.id.iv_impressum_bridatia_logo);
        
        iv_impressum_appaware_logo = (ImageView) v
                .findViewById(R.id.iv_impressum_appaware_logo);

        rl_about_progressbar_bg = (RelativeLayout) v
                .findViewById(R.id.rl_about_progressbar_bg);

        pbar = (ProgressBar) v.findViewById(R.id.pbar_about);

        pb = (ProgressBar) v.findViewById(R.id.pb_about);

    }

    private void setListeners() {

        iv_impressum_appaware_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.product-site.example"));
                startActivity(browserIntent);
            }
        });

        iv_impressum_bridatia_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor-site.example"));
                startActivity(browserIntent);
            }
        });

        
        tv_impressum_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a send intent with the recipient as a one-element array, since
                // EXTRA_EMAIL expects a String array, plus a fixed subject and an empty body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        "feedback@product-site.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "APPaware feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                
                // Wrapping the intent in a chooser lets the user pick the mail app each time; the
                // chooser title is empty.
                startActivity(Intent.createChooser(intent, ""));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the analytics screen-name field to the simple class name, then sends an app-view
        // hit that carries it.
        tracker.set("&cd", this.getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
    }

}
