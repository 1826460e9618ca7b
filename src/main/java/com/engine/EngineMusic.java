/*
 * Keeps at most one MediaPlayer for the current track, prepared synchronously from an absolute
 * file path or from an app asset. preload reuses the player when the path is unchanged; otherwise
 * it releases the player and builds a new one. play, stop, pause, resume and rewind act on
 * whatever player preload left and do nothing when loading failed. The volume persists across
 * tracks and is applied to each new player, while end() releases the player and blocks every later
 * load.
 */
package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one background track. A path names an asset of the app unless it is an absolute file path.
 * After end() every call does nothing.
 */
public class EngineMusic {

	private final Context context;
	private MediaPlayer player;
	private String currentPath;
	private boolean paused = false;
	private boolean ended = false;
	private float volume = 1.0f;

	public EngineMusic(Context context) {
		this.context = context;
	}

	public void preloadBackgroundMusic(String path) {
		// The same path keeps the current player and its position, so playing it again continues
		// rather than reloading.
		if (ended || path.equals(currentPath))
			return;
		releasePlayer();
		try {
			player = new MediaPlayer();
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = context.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.prepare();
			player.setVolume(volume, volume);
			currentPath = path;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while opening or preparing leaves no player and no current path, so the
			// later calls become no-ops.
			releasePlayer();
		}
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (player != null) {
			player.setLooping(isLoop);
			player.start();
			paused = false;
		}
	}

	/**
	 * Stops the track and takes it back to the start; play starts it again.
	 */
	public void stopBackgroundMusic() {
		if (player != null) {
			if (player.isPlaying())
				player.pause();
			player.seekTo(0);
			paused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (player != null) {
			player.seekTo(0);
			player.start();
			paused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return player != null && player.isPlaying();
	}

	public float getBackgroundVolume() {
		return volume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamped to the range 0 to 1: 2 becomes 1.0 and -0.5 becomes 0.0.
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (player != null)
			player.setVolume(this.volume, this.volume);
	}

	public void end() {
		releasePlayer();
		ended = true;
	}

	private void releasePlayer() {
		if (player != null)
			player.release();
		player = null;
		currentPath = null;
		paused = false;
	}
}
