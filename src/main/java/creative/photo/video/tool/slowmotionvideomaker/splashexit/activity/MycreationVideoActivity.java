/*
 * Lists the app's saved videos in a ListView, opens a tapped video in an external player, and
 * deletes a long-pressed one after a Yes/No confirmation. Positions are resolved against a fresh
 * AppConfig.listVideoFiles(AppConfig.appName) listing on each tap and each delete, and the adapter
 * is rebuilt from a new listing after a delete. A com.facebook.ads native ad can be loaded into a
 * container, but only when AppConfig reports a network. A connectivity receiver exists only
 * between onResume and onPause.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.adapter.VideoListAdapter;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver.ActivityRefreshReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MycreationVideoActivity extends AppCompatActivity {
    FrameLayout adFrame;
    LinearLayout adContainer;
    LinearLayout adView;
    NativeAd nativeAd;
    /**
     * Set to false on every onCreate and to true just before a tapped video is handed to an
     * external player, so it records whether this screen has opened a video since it was created.
     */
    public static boolean isVideoOpened;
    VideoListAdapter videoAdapter;
    private ListView videoList;
    private ActivityRefreshReceiver networkReceiver;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_video);
        adFrame = findViewById(R.id.flad);
        adContainer = findViewById(R.id.native_ad_container);
        initVideoList();
        isVideoOpened = false;
    }

    /**
     * Finds the list and empty-state views, fills the list from the saved-video listing, and
     * attaches the tap and long-press handlers. The handlers are attached even when the list is
     * empty and hidden.
     */
    public void initVideoList() {
        videoList = findViewById(R.id.lstfavouriteVideo);
        emptyText = findViewById(R.id.novideotext);
        // With zero files, the empty message is shown and the list is made INVISIBLE rather than
        // GONE, so it keeps its space in the layout; no adapter is set in that case.
        if (AppConfig.listVideoFiles(AppConfig.appName).size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.INVISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            videoAdapter = new VideoListAdapter(this, AppConfig.listVideoFiles(AppConfig.appName));
            videoList.setAdapter(videoAdapter);
        }
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The path comes from a new listing, not from the adapter, so the right file opens
                // only while the on-disk order matches the adapter's order; with files a, b, c, a
                // tap on row 1 opens b.
                String path = AppConfig.listVideoFiles(AppConfig.appName).get(position);
                isVideoOpened = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                startActivity(intent);

            }
        });

        // Returning true consumes the long press, so the tap handler does not also fire for the
        // same gesture.
        videoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                System.out.println("DDD-");
                AlertDialog.Builder builder = new AlertDialog.Builder(MycreationVideoActivity.this);
                builder.setMessage("Are you sure to delete ?.");
                builder.setCancelable(true);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is looked up again only when Yes is pressed, using the position
                        // captured when the dialog was opened.
                        String fileString = AppConfig.listVideoFiles(AppConfig.appName).get(position);
                        File file = new File(fileString);

                        // The exists() check skips a path that is already gone; the boolean
                        // returned by delete() is not checked.
                        if (file.exists()) {
                            file.delete();
                        }
                        videoList = findViewById(R.id.lstfavouriteVideo);
                        // A new adapter over a new listing replaces the old one, so the deleted
                        // row disappears; deleting b from a, b, c leaves a, c. The empty-state
                        // message is not re-evaluated here.
                        videoAdapter = new VideoListAdapter(MycreationVideoActivity.this, AppConfig.listVideoFiles(AppConfig.appName));
                        videoList.setAdapter(videoAdapter);
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    /**
     * Shows both ad containers and starts a native ad load only when AppConfig reports a network;
     * offline, both are GONE and no request is made.
     */
    public void updateAdVisibility() {
        if (AppConfig.isNetworkAvailable(this)) {
            adFrame.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            loadNativeAd();
        } else {
            adFrame.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces the previous NativeAd reference. onAdLoaded fills in the ad layout.
     */
    public void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                LayoutInflater inflater = LayoutInflater.from(MycreationVideoActivity.this);
                // Inflating with adContainer as the parent but attachToRoot false gives the view
                // the container's layout params without attaching it; it is added explicitly after
                // the old children are removed.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, adContainer, false);
                if (adContainer != null) {
                    // Clearing the container first keeps only the latest ad when loads repeat.
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);

                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // The icon is fetched by the SDK's static helper, while the large media is bound
                // through MediaView.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(MycreationVideoActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Only the title and the call-to-action button react to clicks
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registration passes the whole container together with the list of views that
                // accept clicks.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError er) {
                // A failed load is only logged; the container keeps whatever it already held.
                Log.e("ads error", " " + er.getErrorMessage());

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so only a resumed activity
        // holds the receiver.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver, given this activity, is created on every resume and registered for
        // CONNECTIVITY_ACTION.
        networkReceiver = new ActivityRefreshReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
