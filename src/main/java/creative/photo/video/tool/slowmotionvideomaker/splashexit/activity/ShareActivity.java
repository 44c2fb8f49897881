/*
 * Presents the video whose path arrives in the "outputvideo" extra: a thumbnail on the main
 * screen, and a full-screen share dialog that plays the video, tracks it on a seek bar and sends
 * it through ACTION_SEND intents. Two interstitials are prepared in onCreate. The AdMob one is
 * shown when the screen is tapped, just before the dialog opens, and the com.facebook.ads one is
 * shown on back press; each asks for a new ad once it is closed. A promo banner is drawn from the
 * shared AppConfig.creationApps list, filled either by AppDataFetcher's callback or from cached
 * JSON. A rate dialog appears while AppConfig.isLoaded is false and the "isRate" preference is
 * false, and a connectivity receiver lives between onResume and onPause.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.network.AppDataFetcher;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver.ActivityRefreshReceiver;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AppDataFetcher.Callback, so fetchAppLinks passes this activity and results come back
 * through onAppsLoaded.
 */
public class ShareActivity extends AppCompatActivity implements AppDataFetcher.Callback {

    /**
     * playButton, durationText, seekBar and videoView are rebound to the views of the most
     * recently built share dialog; they are null until showShareDialog first runs.
     */
    ImageView playButton;
    TextView durationText;
    SeekBar seekBar;
    VideoView videoView;
    /**
     * Used as a URI string for playback and metadata, as a path for Glide, and as a File path for
     * sharing, so it must work in each of those forms.
     */
    String videoPath;
    private LinearLayout bottomAdLayout, adLayout;
    private ImageView saveImageView, adImageView;
    private ActivityRefreshReceiver networkReceiver;
    private AppDataFetcher shareLinkLoader;

    /**
     * Created on the thread that builds the activity, so the progress runnable posted to it runs
     * on the UI thread and may touch views.
     */
    private final Handler progressHandler = new Handler();
    // Keeps the seek bar in sync with the playing video while the share dialog shows it
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress and max are both in milliseconds; at 2500 ms into a 10000 ms video, the bar
            // sits at one quarter.
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            if (videoView.isShown()) {
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        shareLinkLoader = new AppDataFetcher();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        videoPath = getIntent().getStringExtra("outputvideo");
        Log.e("outputvideo", " " + videoPath);

        // Each init must run before its load call, because the load helpers skip the request while
        // the ad object is still null.
        initAdMobInterstitial(this);
        requestAdMobAd();
        initFbInterstitial(this);
        loadFbInterstitialAd();

        // The duration is read only to be logged; it is not used for the seek bar, which takes its
        // max from the VideoView.
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.parse(videoPath));
            // The duration metadata is a millisecond string; a missing value makes parseLong
            // throw, and the catch below only prints the stack trace.
            long duration = Long.parseLong(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
            Log.e("time", " " + duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever whether or not the metadata lookup
                // failed.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        findViewById(R.id.rlScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial, if one is loaded, is shown first, and the dialog is built
                // right after it, behind the ad.
                showAdMobInterstitial();
                showShareDialog(ShareActivity.this);

            }
        });

        bottomAdLayout = findViewById(R.id.llBottomAd);
        adLayout = findViewById(R.id.llAd);
        saveImageView = findViewById(R.id.ivSaveImage);
        adImageView = findViewById(R.id.ivAd);

        findViewById(R.id.txtHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        // Loads the video path as a bitmap into the thumbnail view on the main screen.
        Glide.with(this).load(videoPath).asBitmap().into(saveImageView);


        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog check is posted to the UI thread because it creates and shows
                        // views; it runs only while AppConfig.isLoaded is false and the "isRate"
                        // preference is false.
                        if (!AppConfig.isLoaded && !AppConfig.getBooleanPref(ShareActivity.this, "isRate")) {
                            showRateDialog(ShareActivity.this);
                        }
                    }
                });

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                }
            }
        }.start();


    }

    private void showRateDialog(final Context context) {
        // Setting the flag before the dialog is built means later visits to this screen skip the
        // prompt, even if the dialog is closed without rating.
        AppConfig.isLoaded = true;
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent);
        // The no-title feature has to be requested before setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.rate_us_dailog);
        d.setCancelable(false);
        TextView rate = d.findViewById(R.id.txtRate);
        ImageView ivclose = d.findViewById(R.id.ivCloseRate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store listing for this package through a market: URI.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    // When no app handles the market: URI, startActivity throws, and the user gets
                    // a toast instead.
                    Toast.makeText(ShareActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                } finally {
                    // Dismissal sits in finally, so the dialog closes whether the store opened or
                    // not.
                    d.dismiss();
                }
            }
        });
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Each call builds a new full-screen dialog and points the shared video fields at its views,
     * so the progress runnable and toggleVideoPlayback act on the latest dialog.
     */
    private void showShareDialog(Context context) {
        final Dialog d = new Dialog(context, android.R.style.Theme_Translucent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.share_dailog);
        d.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = d.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // The dialog fills the screen. The attributes are copied first so
        // other window settings are kept.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        ImageView ivCancle = d.findViewById(R.id.ivCancle);
        ImageView ivSaveImage = d.findViewById(R.id.ivSaveImage);

        videoView = d.findViewById(R.id.vvVideoView);
        playButton = d.findViewById(R.id.btnvideoPlay);
        seekBar = d.findViewById(R.id.seekVideo);
        durationText = d.findViewById(R.id.txtDuration);

        Uri path = Uri.parse(videoPath);
        videoView.setVideoURI(path);
        // The pause icon is set first because playback starts at once; toggleVideoPlayback swaps
        // the icon on each press.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVideoPlayback();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates are stopped while the thumb is dragged, so the runnable does not pull it
                // back to the playing position.
                progressHandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressRunnable);
                // The progress is a position in milliseconds, so a thumb dropped at 4000 seeks to
                // the four-second mark.
                videoView.seekTo(seekBar.getProgress());
                // Any queued update is removed just before, so restarting here leaves a single
                // update chain running.
                scheduleProgressUpdate();
            }
        });

        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.findViewById(R.id.ivWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three app-specific buttons build the same ACTION_SEND intent with a video
                // stream and promotional text, and differ only in the target package set on it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    share.setPackage("com.whatsapp");//package name of the app
                    startActivity(share);//start the share intent
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Whatsapp doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        d.findViewById(R.id.ivFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    share.setPackage("com.facebook.katana");//package name of the app
                    startActivity(share);//start the share intent
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        d.findViewById(R.id.ivInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    share.setPackage("com.instagram.android");//package name of the app
                    startActivity(share);//start the share intent
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        d.findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    startActivity(Intent.createChooser(share, "Share Image using"));//start the share intent
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This button has a listener with an empty body, so a tap on it does nothing.
        d.findViewById(R.id.txtNewEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Cancelable is true, so back or an outside touch also dismisses the dialog, which stops
        // the progress loop once the video view is no longer shown.
        d.show();
    }

    /**
     * Only onAdClosed requests a new ad, so a later tap can find another one loaded.
     */
    private void initAdMobInterstitial(final Context context) {
        // The ad unit id is read from resources; the first load is started separately by
        // requestAdMobAd in onCreate.
        adMobInterstitial = new InterstitialAd(context);
        adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestAdMobAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * onInterstitialDismissed requests a new ad, keeping one available for the next back press.
     */
    private void initFbInterstitial(final Context context) {
        // The Facebook interstitial is built with this activity as context, whatever context is
        // passed in.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError er) {
                // Load errors are only logged; showFbInterstitialAd then finds no loaded ad and
                // shows nothing.
                Log.e("error ads", " " + er.getErrorMessage());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                loadFbInterstitialAd();
            }
        });

    }

    /**
     * Offline source for the banner list: it parses the JSON cached under "share_json" and fills
     * AppConfig.creationApps only when "status" is true. An empty or missing string, a false
     * status, or malformed JSON leaves the list unchanged, and the last case only prints the stack
     * trace.
     */
    private void loadShareData() {

        String data = AppConfig.getStringPref(this, "share_json");
        if (!TextUtils.isEmpty(data)) {
            JSONObject response;
            try {
                response = new JSONObject(data);
                if (response.getBoolean("status")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // A non-empty "data" array is parsed by AppDataFetcher; an empty one becomes
                    // an empty list, which makes showBannerAd hide the banner.
                    if (jsonArray.length() != 0) {
                        AppConfig.creationApps = shareLinkLoader.parseAppList(jsonArray);
                        showBannerAd();
                    } else {
                        AppConfig.creationApps = new ArrayList<>();
                        showBannerAd();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts a network fetch for the share app list; the result arrives later through
     * onAppsLoaded, not as a return value.
     */
    private void fetchAppLinks() {
        shareLinkLoader.fetchApps(this, "app_link/creative_tools_share");
    }


    private void showBannerAd() {
        // The checks run left to right, so get(0) is reached only for a non-null, non-empty list,
        // and the banner shows only when the first app has a non-empty banner name.
        if (AppConfig.creationApps != null && AppConfig.creationApps.size() > 0 && AppConfig.creationApps.get(0).getBanner() != null && !AppConfig.creationApps.get(0).getBanner().equals("")) {

            Glide.with(this).load("http://images.example/app/images/" + AppConfig.creationApps.get(0).getBanner()).placeholder(R.drawable.banner).into(adImageView);
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the first app's link through ACTION_VIEW, reading the shared
                    // list at tap time rather than when the banner was drawn.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.creationApps.get(0).getLink())));
                }
            });
            adLayout.setVisibility(View.VISIBLE);
            bottomAdLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
            bottomAdLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Every start also schedules a progress update, so resuming after a pause restarts the seek
     * bar tracking.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgressUpdate();
    }

    /**
     * The first update comes 100 ms after playback starts. After that the runnable re-posts
     * itself until the dialog is dismissed or the activity is gone.
     */
    private void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Quietly does nothing if the interstitial has not been created yet.
     */
    private void requestAdMobAd() {
        if (adMobInterstitial != null) {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * If isLoaded() is false, nothing is shown and the share dialog opens without an ad.
     */
    private void showAdMobInterstitial() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    /**
     * Quietly does nothing if the interstitial has not been created yet.
     */
    private void loadFbInterstitialAd() {
        if (fbInterstitial != null) {
            fbInterstitial.loadAd();
        }
    }

    /**
     * A null result is stored as an empty list, so later size() calls in loadAdContent see an
     * empty list instead of null, and the banner is hidden.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps) {
        if (apps != null) {
            AppConfig.creationApps = apps;
        } else {
            AppConfig.creationApps = new ArrayList<>();
        }
        showBannerAd();

    }

    /**
     * The flagged variant of the callback is left empty, so results delivered this way are ignored
     * here.
     */
    @Override
    public void onAppsLoadedWithFlag(ArrayList<AppInfo> apps, boolean showAsDialog) {

    }

    /**
     * Picks the banner source: online with cached apps, it draws them; online with none, it
     * fetches; offline, it falls back to the cached JSON. It expects AppConfig.creationApps to be
     * non-null, since size() is called without a check.
     */
    public void loadAdContent() {
        if (AppConfig.isNetworkAvailable(this)) {
            if (AppConfig.creationApps.size() > 0) {
                showBannerAd();
            } else {
                fetchAppLinks();
            }
        } else {
            loadShareData();
        }
    }

    /**
     * Relies on the fields bound by showShareDialog, so it must not run before the dialog has been
     * built once.
     */
    public void toggleVideoPlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startVideo();
        }
    }

    /**
     * Shows nothing unless a Facebook ad has finished loading; on dismissal, the listener requests
     * the next one.
     */
    public void showFbInterstitialAd() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, this activity included, and
        // starts a fresh splash screen; super.onBackPressed is not called, since this intent
        // already replaces the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The interstitial is shown after the splash launch is requested, so it appears over the
        // new task if an ad is loaded.
        showFbInterstitialAd();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, keeping a single receiver registered while the
        // activity is in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver, given this activity, is created on each resume and registered for
        // CONNECTIVITY_ACTION.
        networkReceiver = new ActivityRefreshReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
