package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Stand-in for the video player library's view (not served by a registry): the members that
 * SelectVideo calls. Android's own VideoView does the playing; it draws no controls of its own.
 */
public class BetterVideoPlayer extends VideoView {

	public BetterVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in reports no player events. */
	public void setCallback(BetterVideoCallback callback) {
	}

	public void setSource(Uri source) {
		setVideoURI(source);
	}

	/** VideoView starts playing once the source is prepared. */
	public void setAutoPlay(boolean autoPlay) {
		if (autoPlay) {
			start();
		}
	}

	public void setBottomProgressBarVisibility(boolean visible) {
	}

	public void enableSwipeGestures() {
	}

	public void toggleControls() {
	}

	public void showControls() {
	}

	public void stop() {
		stopPlayback();
	}
}
