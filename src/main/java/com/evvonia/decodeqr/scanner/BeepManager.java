/*
 * Plays one sound on demand through a single MediaPlayer that is created lazily. prepare, playBeep
 * and close share that player under the object's lock, and after close a later beep creates the
 * player again.
 */
package com.evvonia.decodeqr.scanner;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the scan sound from a raw resource.
 */
public final class BeepManager {

	private final Context context;
	private int mediaResId;
	private MediaPlayer player;

	public BeepManager(Context context) {
		// The application context is kept so that the player does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public void setMediaResId(int mediaResId) {
		this.mediaResId = mediaResId;
	}

	/**
	 * Loads the sound so that the next beep does not wait for it.
	 */
	public synchronized void prepare() {
		// With no resource id set (0), nothing is loaded, and a failed create leaves player null,
		// so playBeep stays silent.
		if (player == null && mediaResId != 0) {
			player = MediaPlayer.create(context, mediaResId);
		}
	}

	public synchronized void playBeep() {
		prepare();
		if (player != null) {
			// Rewinding first lets a repeated beep start from the beginning.
			player.seekTo(0);
			player.start();
		}
	}

	public synchronized void close() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
