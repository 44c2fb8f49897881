/*
 * Holds one media entry's title, path, size and duration as strings in public fields, which
 * callers may read or write directly; only title and duration have getters, path and size only
 * setters, and a new instance starts with all four null.
 */
package creative.photo.video.tool.slowmotionvideomaker.slowmotionvideomaker.model;

/**
 * 
 * Model class holding title, path, size and duration strings
 * 
 *
 */
public class MediaItem {
	public String title;
	public String path;
	public String size;
	public String duration;

	public MediaItem() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
