package com.engine;

import android.content.Context;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays sound effects. A path names an asset of the app unless it is an absolute file path.
 * After end() every call does nothing.
 */
public class EngineSound {

	private static final int MAX_STREAMS = 8;
	private final Context context;
	private SoundPool soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	// The pool plays at most MAX_STREAMS streams at once, so only the latest ones can still play.
	private final ArrayList<Integer> streamIds = new ArrayList<Integer>();
	private float volume = 1.0f;

	public EngineSound(Context context) {
		this.context = context;
	}

	/**
	 * Returns the sound id, or 0 when the effect can't be loaded.
	 */
	public int preloadEffect(String path) {
		if (soundPool == null)
			return 0;
		Integer soundId = soundIds.get(path);
		if (soundId == null) {
			try {
				soundId = path.startsWith("/") ? soundPool.load(path, 1)
						: soundPool.load(context.getAssets().openFd(path), 1);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			soundIds.put(path, soundId);
		}
		return soundId;
	}

	public int playEffect(String path, boolean isLoop) {
		int soundId = preloadEffect(path);
		if (soundId == 0)
			return 0;
		int streamId = soundPool.play(soundId, volume, volume, 1, isLoop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			streamIds.add(streamId);
			if (streamIds.size() > MAX_STREAMS)
				streamIds.remove(0);
		}
		return streamId;
	}

	public void stopEffect(int streamId) {
		if (soundPool != null) {
			soundPool.stop(streamId);
			streamIds.remove(Integer.valueOf(streamId));
		}
	}

	public void stopAllEffect() {
		if (soundPool != null) {
			for (int streamId : streamIds)
				soundPool.stop(streamId);
			streamIds.clear();
		}
	}

	public void pauseAllEffect() {
		if (soundPool != null)
			soundPool.autoPause();
	}

	public void resumeAllEffect() {
		if (soundPool != null)
			soundPool.autoResume();
	}

	public float getEffectsVolume() {
		return volume;
	}

	public void setEffectsVolume(float volume) {
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (soundPool != null)
			for (int streamId : streamIds)
				soundPool.setVolume(streamId, this.volume, this.volume);
	}

	public void unloadEffect(String path) {
		Integer soundId = soundIds.remove(path);
		if (soundPool != null && soundId != null)
			soundPool.unload(soundId);
	}

	public void end() {
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
		soundIds.clear();
		streamIds.clear();
	}
}
