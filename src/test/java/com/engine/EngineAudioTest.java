/*
 * Tests the music and effect calls that EngineActive exposes. Robolectric's MediaPlayer shadow is
 * given two known track paths, and a SoundPool shadow records the calls it would otherwise ignore.
 * A create listener keeps the latest MediaPlayer so a test can check the looping, volume and state
 * of the player EngineMusic built. The effects test compares the recorded SoundPool calls in
 * order.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Background music, sound effects and end(). */
@Config(shadows = EngineAudioTest.RecordingSoundPool.class)
public class EngineAudioTest extends EngineActiveTestBase {

	/** Records the SoundPool calls that Robolectric leaves without effect. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static so it collects calls from every SoundPool; it is cleared before each test.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			calls.add("play " + soundId + " " + left + " " + loop);
			// play is recorded and then passed on so the shadow still returns a stream id; the
			// other overrides only record.
			return super._play(soundId, left, right, priority, loop, rate);
		}

		@Implementation
		protected void stop(int streamId) {
			calls.add("stop " + streamId);
		}

		@Implementation
		protected void autoPause() {
			calls.add("autoPause");
		}

		@Implementation
		protected void autoResume() {
			calls.add("autoResume");
		}

		@Implementation
		protected void setVolume(int streamId, float left, float right) {
			calls.add("setVolume " + streamId + " " + left);
		}

		@Implementation
		protected boolean unload(int soundId) {
			calls.add("unload " + soundId);
			return true;
		}
	}

	MediaPlayer player;

	@Before
	public void registerMedia() {
		RecordingSoundPool.calls.clear();
		for (String path : new String[] {"/music/theme.mp3", "/music/jingle.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	@Test
	public void backgroundMusicPlaysPausesResumesStopsAndRewinds() {
		// A volume of 2 is clamped to 1.0 before 0.25 is set, and the new player then receives
		// 0.25.
		EngineActive.setBackgroundMusicVolume(2);
		assertEquals(1.0f, EngineActive.getBackgroundMusicVolume(), 0);
		EngineActive.setBackgroundMusicVolume(0.25f);
		EngineActive.playBackgroundMusic("/music/theme.mp3", true);
		MediaPlayer theme = player;
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		assertTrue(theme.isLooping());
		assertEquals(0.25f, ((ShadowMediaPlayer) Shadow.extract(theme)).getLeftVolume(), 0);

		// Pausing the activity must pause the music, and resuming must start it again.
		controller.pause();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		controller.resume();
		assertTrue(EngineActive.isBackgroundMusicPlaying());

		EngineActive.stopBackgroundMusic();
		EngineActive.resumeBackgroundMusic();
		assertFalse("resume restarts only a paused track", EngineActive.isBackgroundMusicPlaying());
		EngineActive.rewindBackgroundMusic();
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		// Rewind seeks to 0 and starts playing, even from a stopped track.
		assertEquals(0, theme.getCurrentPosition());

		EngineActive.playBackgroundMusic("/music/jingle.mp3", false);
		assertFalse(player.isLooping());
		assertTrue(player.isPlaying());
		assertTrue("a new track replaces the old one", player != theme);
		// Switching to another path releases the old player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END,
				((ShadowMediaPlayer) Shadow.extract(theme)).getState());
	}

	@Test
	public void effectsPlayStopPauseResumeAndUnload() {
		EngineActive.setEffectsVolume(0.5f);
		EngineActive.preloadEffect("/sfx/hit.wav");
		int streamId = EngineActive.playEffect("/sfx/hit.wav", true);
		assertTrue(streamId != 0);
		EngineActive.stopEffect(streamId);
		EngineActive.playEffect("/sfx/hit.wav", false);
		EngineActive.pauseAllEffects();
		EngineActive.resumeAllEffects();
		EngineActive.setEffectsVolume(0.75f);
		EngineActive.stopAllEffects();
		EngineActive.unloadEffect("/sfx/hit.wav");
		assertEquals(0.75f, EngineActive.getEffectsVolume(), 0);
		// Sound id 1 comes from the first load, with loop recorded as -1 or 0 and the volume as
		// 0.5. stopEffect drops the first stream, so only the second remains, whose id the list
		// gives as 1. setVolume and stopAllEffects therefore each touch only that stream.
		assertEquals(List.of("play 1 0.5 -1", "stop " + streamId, "play 1 0.5 0", "autoPause", "autoResume",
				"setVolume 1 0.75", "stop 1", "unload 1"), RecordingSoundPool.calls);
	}

	@Test
	public void endStopsBothPlayersAndLaterCallsDoNothing() {
		EngineActive.playBackgroundMusic("/music/theme.mp3", true);
		EngineActive.end();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.playBackgroundMusic("/music/jingle.mp3", true);
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		// After end, play returns 0 and stopAllEffects must not throw.
		assertEquals(0, EngineActive.playEffect("/sfx/hit.wav", false));
		EngineActive.stopAllEffects();
	}
}
