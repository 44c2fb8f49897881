/*
 * Shows the exit screen: a grid of promoted apps, Yes and No buttons and a rate link. onCreate
 * builds the interstitial ad, requests its load, creates the fetcher and wires the views. loadData
 * then fills the grid either from a network fetch, whose result arrives in onAppsLoadedWithFlag,
 * or offline from JSON stored in preferences under "exit_json". Every path that fills the grid
 * first stores the list in AppConfig.shareApps, and item clicks read links from that same list by
 * position. A connectivity receiver is registered in onResume and removed in onPause.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.adapter.AppListAdapter;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview.AbstractGridView;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview.TwoWayGridView;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.network.AppDataFetcher;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver.ActivityRefreshReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener,
		AppDataFetcher.Callback {

	/**
	 * A new receiver is created in each onResume and unregistered in onPause, so each registration
	 * is paired with one removal.
	 */
	private ActivityRefreshReceiver connectivityReceiver;
	private InterstitialAd interstitialAd;
	private TwoWayGridView appGrid;
	private AppListAdapter appAdapter;
	private TextView yesButton, noButton;
	private LinearLayout rateLayout;
	private AppDataFetcher appDataLoader;

	/**
	 * Only creates the ad and attaches a listener that logs errors and ignores every other event.
	 * It must run before showInterstitial, which skips the request while the field is null.
	 */
	private void loadInterstitial(Context c) {
		interstitialAd = new InterstitialAd(ExitActivity.this, c.getResources().getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("error ads", " " + adError.getErrorMessage());
			}

			@Override
			public void onAdClicked(Ad ad) {}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}
		});
		
	}
	
	/**
	 * Calls loadAd on the ad built by loadInterstitial, and does nothing if no ad has been built
	 * yet.
	 */
	private void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}

	/**
	 * Makes the grid visible and gives it a new adapter in exit mode (third argument false, fourth
	 * true), so appGrid must already have been set by initViews.
	 */
	private void showAppList(ArrayList<AppInfo> data) {
		appGrid.setVisibility(View.VISIBLE);
		appAdapter = new AppListAdapter(this, data, false, true);
		appGrid.setAdapter(appAdapter);
	}

	 /**
	  * Both branches fetch with this activity as the callback and differ only in the path. The
	  * flag is passed through so onAppsLoadedWithFlag can tell exit results from splash results.
	  */
	 private void loadAppLinks(boolean isExitAd) {
       
        if (isExitAd) {
			appDataLoader.fetchAds(this,
					"app_link/creative_tools_exit", isExitAd);
		} else {
			appDataLoader.fetchAds(this,
					"app_link/creative_tools_splash",
					isExitAd);
		}
    }

	private void initViews(){

		appGrid = findViewById(R.id.rvAppList);
		yesButton = findViewById(R.id.txtYes);
		yesButton.setOnClickListener(this);
		noButton = findViewById(R.id.txtNo);
		noButton.setOnClickListener(this);
		rateLayout = findViewById(R.id.llRateUs);
		rateLayout.setOnClickListener(this);
		// The click position indexes AppConfig.shareApps directly. This lines up because every
		// showAppList call in this class is given that same list.
		appGrid.setOnItemClickListener(new AbstractGridView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AbstractGridView<?> parent, View view, int position,
					long id) {

				try {
					ExitActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse(AppConfig.shareApps.get(position)
									.getLink())));
				} catch (ActivityNotFoundException anfe) {
					// If no app can handle the view intent, a toast is shown instead of the
					// activity crashing.
					Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * Offline fallback. Nothing happens when the stored string is empty or status is false. A
	 * missing key or malformed JSON throws JSONException, which is logged and leaves the grid as
	 * it was.
	 */
	private void loadExitJson() {

		String json = AppConfig.getStringPref(this, "exit_json");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject adObj = new JSONObject(json);
				if (adObj.getBoolean("status")) {
					
					// An empty value leaves the existing link in AppConfig unchanged.
					if(adObj.optString("ac_link")!=null && !TextUtils.isEmpty(adObj.optString("ac_link"))){
						AppConfig.acLink = adObj.optString("ac_link");
					}
					
					if(adObj.optString("privacy_link")!=null && !TextUtils.isEmpty(adObj.optString("privacy_link"))){
						AppConfig.privacyLink = adObj.optString("privacy_link");
					}
					
					JSONArray arr = adObj.getJSONArray("data");
					// An empty data array still shows the grid with an empty list, so entries from
					// an earlier load are cleared.
					if (arr.length() != 0) {
						AppConfig.shareApps = appDataLoader.parseAppList(arr);
						showAppList(AppConfig.shareApps);
					} else {
						AppConfig.shareApps = new ArrayList<AppInfo>();
						showAppList(AppConfig.shareApps);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Left empty: this screen acts only on the flagged callback.
	 */
	@Override
	public void onAppsLoaded(ArrayList<AppInfo> apps) {

	}

	@Override
	public void onAppsLoadedWithFlag(
			ArrayList<AppInfo> apps, boolean isExit) {

		// Splash results (flag false) are ignored. A null list becomes an empty one, so the grid
		// is still shown and click positions stay within the list.
		if (isExit) {

			if (apps != null) {

				AppConfig.shareApps = apps;

			} else {
				AppConfig.shareApps = new ArrayList<AppInfo>();
			}
			showAppList(AppConfig.shareApps);

		}
	}

	/**
	 * Online, a cached non-empty list is shown at once and a fresh exit fetch is still started.
	 * Offline, the stored JSON is used instead.
	 */
	public void loadData() {
		if (AppConfig.isNetworkAvailable(this)) {
			if (AppConfig.shareApps.size() > 0) {
				showAppList(AppConfig.shareApps);
			}
            loadAppLinks(true);
		} else {
			loadExitJson();
		}
	}

	/**
	 * Builds a market URI from this app's package name, and shows a toast if no app can open it.
	 */
	public void openMarketPage() {
		Uri marketUri = Uri.parse("market://details?id="
				+ getPackageName());
		Intent marketIntent = new Intent("android.intent.action.VIEW",
				marketUri);
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The empty body swallows the back key, so the screen can be left only through Yes or No.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		// Yes sets RESULT_OK before finishing. No finishes without setting a result, so the caller
		// can tell the two apart.
		if (v.getId() == R.id.txtYes) {
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.txtNo) {
			finish();
		}else if (v.getId() == R.id.llRateUs) {
			openMarketPage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		// The order matters: the ad must exist before showInterstitial runs, and the fetcher must
		// exist before any loadData or loadExitJson call uses it.
		loadInterstitial(this);
		showInterstitial();
		appDataLoader = new AppDataFetcher();
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectivityReceiver = new ActivityRefreshReceiver(this);
		registerReceiver(connectivityReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

}
