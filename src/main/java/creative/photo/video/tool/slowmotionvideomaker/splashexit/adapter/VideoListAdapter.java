/*
 * Lists saved video files by path, showing each file's name, size, duration and thumbnail along
 * with share and delete buttons. getView inflates a new row on every call and wires the buttons to
 * closures over that row's position and path. Sharing scans the file into the media store and
 * sends the resulting content uri through a chooser. Deleting asks for confirmation, then removes
 * the file and its path from the shared list and refreshes the adapter.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so deletions made here also change the caller's list.
	 */
	ArrayList<String> videoPaths;
	private static LayoutInflater inflater = null;

	public VideoListAdapter(Activity mainActivity,
			ArrayList<String> videoPaths) {
		this.videoPaths = videoPaths;
		context = mainActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public class VideoHolder {
		TextView title, duration, size;
		ImageView thumbnail;
		ImageView shareButton, deleteButton;

	}

	/**
	 * Scanning first yields a content uri for the file. The send intent is built only in the
	 * completion callback, and any failure to start the chooser shows a toast.
	 */
	public void shareVideo(String title,
			String path) {
		MediaScannerConnection.scanFile(context, new String[]{path} , null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String str, Uri uri) {
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("video/*");
				intent.putExtra("android.intent.extra.TEXT", context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + context.getPackageName());
				try {
					intent.putExtra("android.intent.extra.STREAM", uri);
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.share) ));
				} catch (Exception e) {
					Toast.makeText(context, "Share are not support." ,  Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	@Override
	public int getCount() {
		return videoPaths.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the path string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {

		// Recycled views are ignored: a new row and holder are made on every call.
		VideoHolder holder = new VideoHolder();
		View rowView = inflater.inflate(
				R.layout.activity_my_creation_video_item, null);
		holder.title = rowView.findViewById(R.id.textView1);
		holder.duration = rowView.findViewById(R.id.txtTime);
		holder.size = rowView.findViewById(R.id.txtSize);
		holder.thumbnail = rowView.findViewById(R.id.imageView1);
		holder.shareButton = rowView.findViewById(R.id.btnShare);
		holder.deleteButton = rowView.findViewById(R.id.btnDelete);
		
		final String path = videoPaths.get(position);
		AppConfig.substringBetween(path,"Video Status/", ".mp4");
		File file = new File(path);
		// Size is shown in whole kilobytes, switching to whole megabytes above 1024 KB. For
		// example, 3,500,000 bytes gives 3417 KB, shown as 3MB, while 500,000 bytes gives 488KB
		// and exactly 1024 KB stays 1024KB.
		int videoSize = (int) (file.length() / 1024);
		if (videoSize > 1024) {
			holder.size.setText((videoSize / 1024)+"MB");
		} else {
			holder.size.setText(videoSize+"KB");
		}

		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareVideo("Converted Video",  path);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Are you sure to delete ?.");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The path is looked up again at click time using the captured position.
						// If the file no longer exists nothing is removed, but the list is still
						// refreshed.
						String path = videoPaths.get(position);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
							// Removing by value drops the first entry equal to this path.
							videoPaths.remove(path);
						}
						notifyDataSetChanged();
						// The empty check rescans the folder through AppConfig instead of using
						// videoPaths.
						if(AppConfig.listVideoFiles(AppConfig.appName).size()==0){
							Toast.makeText(context, "No Video Found..",  Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				builder.create().show();
			}
		});

		// Any failure here, including a missing duration that makes parseLong throw, shows 00:00.
		// release runs in finally, so the retriever is freed either way.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, Uri.parse(path));
			String duration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			holder.duration.setText(AppConfig.formatDuration(Long.parseLong(duration)));

		} catch (Exception e) {
			holder.duration.setText("00:00");
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		holder.title.setText(file.getName());

		// Glide decodes the video file as a bitmap for the thumbnail.
		Glide.with(context).load(path)
				.asBitmap().into(holder.thumbnail);
		
		return rowView;
	}
}
