/*
 * Lets Html.fromHtml show remote pictures inside a TextView. getDrawable returns a 1x1 URLDrawable
 * at once and starts one thread per picture to download the bitmap. On the main looper the bitmap
 * is wrapped, sized and placed inside that same URLDrawable. Setting the TextView's text again
 * then makes it lay out anew, so the picture appears where the placeholder was.
 */
package com.elbemex.jrc.plantgame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.common.NetCenter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image getter for Html.fromHtml: hands back an empty drawable at once, loads the picture on a
 * background thread and then puts it in that drawable and redraws the TextView.
 */
public class URLImageParser implements Html.ImageGetter {
	private TextView container;
	private Context context;

	public URLImageParser(TextView container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// The 1x1 placeholder keeps the span in place while nothing is loaded; for an empty source
		// it stays for good.
		urlDrawable.setBounds(0, 0, 1, 1);
		if (source == null || source.length() == 0)
			return urlDrawable;
		// Paths starting with a slash get the host prefix, so "/Uploads/a.jpg" becomes SRCPATH +
		// "/Uploads/a.jpg"; full addresses pass unchanged.
		final String url = source.startsWith("/") ? NetCenter.SRCPATH + source : source;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the placeholder as it is.
				if (bitmap == null)
					return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
						urlDrawable.drawable = drawable;
						urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
						// Setting the same text again makes the TextView measure its spans anew,
						// which picks up the drawable's new bounds.
						container.setText(container.getText());
						container.invalidate();
					}
				});
			}
		}).start();
		return urlDrawable;
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream can return null for data that is not an image, and the caller
				// treats that like a failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("URLImageParser", url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Draws the loaded picture once there is one, nothing before. */
	class URLDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null)
				drawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
