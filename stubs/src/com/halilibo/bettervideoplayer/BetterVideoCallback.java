package com.halilibo.bettervideoplayer;

/**
 * Stand-in for the video player library's callback (not served by a registry): the members that
 * SelectVideo implements.
 */
public interface BetterVideoCallback {
	void onStarted(BetterVideoPlayer player);

	void onPaused(BetterVideoPlayer player);

	void onPreparing(BetterVideoPlayer player);

	void onPrepared(BetterVideoPlayer player);

	void onBuffering(int percent);

	void onError(BetterVideoPlayer player, Exception e);

	void onCompletion(BetterVideoPlayer player);

	void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
