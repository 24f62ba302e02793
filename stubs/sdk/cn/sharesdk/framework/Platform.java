// Stand-in for ShareSDK's Platform: share(ShareParams) hands the title and the text/comment/url to
// Android's ACTION_SEND (text/plain, new task, no chooser) and reports onComplete to the listener,
// or onError when no app takes the intent.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {

		private String text;
		private String title;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private String comment;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * onCancel is never called and onComplete gets an empty map as soon as the intent starts,
	 * whereas ShareSDK's share reports a cancel when the user backs out.
	 */
	public void share(ShareParams sp) {
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { sp.text, sp.comment, sp.url != null ? sp.url : sp.titleUrl }) {
			if (part != null && part.length() > 0) {
				if (body.length() > 0)
					body.append('\n');
				body.append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (sp.title != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (listener != null)
				listener.onError(this, ACTION_SHARE, e);
			return;
		}
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
