/*
 * Renders a list of AppInfo as rows, each with a name and an icon loaded by Glide. Constructor
 * flags pick one of three row layouts, and getView reuses recycled rows through a holder kept in
 * each row's tag.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	/**
	 * Caches a row's views so findViewById runs only when the row is first inflated.
	 */
	static class AppHolder {
		ImageView icon;
		TextView name;
        LinearLayout card;
	}

	private static LayoutInflater inflater = null;
	private Activity activity;
	ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	SparseBooleanArray selection;
    boolean useAltLayout;
    boolean isExit;
	/**
	 * The list is stored by reference, not copied, so later changes to it appear on the next
	 * refresh.
	 */
	public AppListAdapter(Activity activity, ArrayList<AppInfo> appInfo, boolean useAltLayout, boolean isExit) {
		this.items = appInfo;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selection = new SparseBooleanArray(appInfo.size());
        this.useAltLayout = useAltLayout;
        this.isExit = isExit;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AppInfo, so callers that need the item must index
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		AppHolder holder = null;
		View row;
		// Layout choice: isExit takes precedence and uses the exit layout; otherwise useAltLayout
		// picks the alternate splash layout over the default one. A recycled row keeps the layout
		// it was first inflated with.
		if(arg1 == null) {
            if(!isExit){
                    if(useAltLayout){
                        row = LayoutInflater.from(activity).inflate(R.layout.splash_list_item1, arg2,false);
                    }else{
                        row = LayoutInflater.from(activity).inflate(R.layout.splash_list_item, arg2,false);
                    }
            }
            else{
                row = LayoutInflater.from(activity).inflate(R.layout.exit_list_item, arg2,false);
            }
            holder = new AppHolder();
            holder.icon = row.findViewById(R.id.ivApp);
            holder.name = row.findViewById(R.id.txtName);
            holder.card = row.findViewById(R.id.card_view);
            row.setTag(holder);
        }
        else{
            holder = (AppHolder) arg1.getTag();
            row = arg1;
        }
        holder.name.setText(items.get(position).getName());
        holder.name.setSelected(true);

		// The launcher icon is shown as a placeholder until the remote icon loads into the row.
		Glide.with(activity).load(items.get(position).getIconLink()).placeholder(R.mipmap.ic_launcher).into(holder.icon);
        // Clipping to the outline needs API 21, hence the TargetApi annotation on this method.
        holder.icon.setClipToOutline(true);
        System.gc();
		return row;
	}
}
