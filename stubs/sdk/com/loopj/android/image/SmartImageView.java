// Stand-in for loopj's SmartImageView: an ImageView whose setImageUrl(url) loads the picture off
// the main thread and shows it on the main thread, handing the work to universal-image-loader
// (set up with its defaults if the app has not set it up).
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SmartImageView extends ImageView {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private String imageUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		imageUrl = url;
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		loader.displayImage(url, this, OPTIONS);
	}

	/** The URL last given to setImageUrl, or null. */
	public String getImageUrl() {
		return imageUrl;
	}
}
