/*
 * Runs the launch screen. onCreate builds the views and wires item taps. onResume registers a
 * connectivity receiver that is handed this activity, and loadData chooses between the network
 * fetch and the cached JSON. Both routes end in onAppsLoadedWithFlag, which stores the list in the
 * static AppConfig.splashApps and binds that list to the grid. That static list is shared state:
 * the grid rows and the tap handler both index it, so they must always get the same list. Back
 * starts the exit screen for a result, and only RESULT_OK from that screen ends this one.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.adapter.AppListAdapter;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview.AbstractGridView;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview.TwoWayGridView;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.network.AppDataFetcher;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver.ActivityRefreshReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Shows the splash app list from a network fetch or from the JSON cached under
 * "splash_json", and leads to My Creation. Back opens the exit screen; its Yes finishes this one.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener,
        AppDataFetcher.Callback {

    /**
     * Request code that pairs the exit screen started in onBackPressed with the check in
     * onActivityResult.
     */
    private static final int REQUEST_EXIT = 1;

    /**
     * Replaced on every onResume and unregistered on every onPause, so only a resumed screen hears
     * connectivity changes.
     */
    private ActivityRefreshReceiver connectivityReceiver;
    private TwoWayGridView appGrid;
    private AppDataFetcher appDataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Makes the app's folder under external storage at launch, before any list is loaded.
        AppConfig.createFolder(AppConfig.appName);
        appDataLoader = new AppDataFetcher();
        findViewById(R.id.txtMyCreation).setOnClickListener(this);
        appGrid = findViewById(R.id.rvAppList);
        // No list is loaded here, so the grid has no adapter until loadData runs.
        appGrid.setOnItemClickListener(new AbstractGridView.OnItemClickListener() {
            @Override
            public void onItemClick(AbstractGridView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes AppConfig.splashApps, which every showAppList call in
                    // this class also receives, so row i opens the link of app i.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppConfig.splashApps.get(position).getLink())));
                } catch (ActivityNotFoundException anfe) {
                    // The view intent throws ActivityNotFoundException when no installed app
                    // handles the link, and this toast is shown instead.
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showAppList(ArrayList<AppInfo> data) {
        appGrid.setAdapter(new AppListAdapter(this, data, false, false));
    }

    /**
     * Offline fallback on the cached "splash_json". Nothing is shown when it is empty or its
     * status is false; malformed JSON is only logged.
     */
    private void loadSplashJson() {
        String json = AppConfig.getStringPref(this, "splash_json");
        // A missing or empty cache shows nothing and leaves the grid without an adapter.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject adObj = new JSONObject(json);
                if (adObj.getBoolean("status")) {
                    // Goes through the same callback as a fetch with isExit false, so the cached
                    // apps replace AppConfig.splashApps and are shown.
                    onAppsLoadedWithFlag(appDataLoader.parseAppList(adObj.getJSONArray("data")), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps) {
    }

    @Override
    public void onAppsLoadedWithFlag(ArrayList<AppInfo> apps, boolean isExit) {
        // Results flagged for the exit screen are ignored here.
        if (!isExit) {
            // A null list becomes an empty one. The grid then still gets an adapter with zero
            // rows, and this path never leaves splashApps null.
            AppConfig.splashApps = apps != null ? apps : new ArrayList<AppInfo>();
            showAppList(AppConfig.splashApps);
        }
    }

    public void loadData() {
        if (AppConfig.isNetworkAvailable(this)) {
            // A list that is already loaded is shown at once, so the grid is not blank while the
            // fetch runs; the fetch result later replaces it through the callback.
            if (AppConfig.splashApps.size() > 0) {
                showAppList(AppConfig.splashApps);
            }
            appDataLoader.fetchAds(this, "app_link/creative_tools_splash", false);
        } else {
            // Offline, only the cached JSON is used, and rows that are already in memory are not
            // shown again.
            loadSplashJson();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtMyCreation) {
            startActivity(new Intent(this, MycreationVideoActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exit screen's No leaves RESULT_CANCELED, so only its Yes finishes this screen.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created by the matching onResume; Android always resumes an
        // activity before pausing it.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityReceiver = new ActivityRefreshReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
