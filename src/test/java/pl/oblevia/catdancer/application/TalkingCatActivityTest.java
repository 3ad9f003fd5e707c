/*
 * Drives the cat screen end to end: the launcher runs first so the frames are copied, then the cat
 * activity is opened from the launcher's intent, and the tests act through taps, strokes, buttons
 * and the activity lifecycle. Sounds are checked by matching each new MediaPlayer's data source
 * against the asset dzwiek<n>.mp3. The microphone is faked with fixed sample values, and played
 * audio is captured from AudioTrack. Main-looper time is advanced by hand, but the recorder's
 * thread runs in real time, so those tests poll.
 */
package pl.oblevia.catdancer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.util.InAppBillingActivity;

/** The cat's screen, opened from the launcher's button after the launcher's first run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkingCatActivityTest {

	/**
	 * Every fake media file claims this duration, so idling this long lets a sound finish.
	 */
	static final int SOUND_MS = 500;

	/**
	 * Every player the code creates, oldest first; the newest is the one playing now.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	ActivityController<TalkingCatActivity> controller;
	TalkingCatActivity activity;
	TalkingCatView cat;

	@Before
	public void openFromLauncher() {
		// Maps an asset descriptor to its start offset, which is what tells one sound from another
		// here; sound() builds the same string.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		launcher.findViewById(R.id.launch_application).performClick();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(TalkingCatActivity.class, open).setup();
		activity = controller.get();
		cat = activity.findViewById(R.id.catDrawableView);
		// Drops the launcher's first-run toast so toast counts start at zero.
		ShadowToast.reset();
	}

	DataSource sound(int n) throws IOException {
		try (AssetFileDescriptor asset = activity.getAssets().openFd("dzwiek" + n + ".mp3")) {
			return DataSource.toDataSource("asset@" + asset.getStartOffset());
		}
	}

	/** Asserts the animation and that the newest player plays one of the sounds from to to. */
	void assertPlays(int animation, int from, int to) throws IOException {
		// Runs posted work first, so that a sound started from a handler has begun.
		ShadowLooper.idleMainLooper();
		assertEquals(animation, cat.currentAnimation);
		MediaPlayer player = players.get(players.size() - 1);
		boolean inRange = false;
		// Example: from 1 to 5 accepts dzwiek1.mp3 through dzwiek5.mp3.
		for (int n = from; n <= to; n++) {
			inRange |= sound(n).equals(shadowOf(player).getDataSource());
		}
		assertTrue(inRange);
		assertTrue(player.isPlaying());
	}

	void assertPlays(int animation, int n) throws IOException {
		assertPlays(animation, n, n);
	}

	void touch(int action, double fx, double fy) {
		long now = SystemClock.uptimeMillis();
		// Positions are fractions of the view, so they hold at whatever size the view is laid out.
		MotionEvent event = MotionEvent.obtain(now, now, action, (float) (fx * cat.getWidth()), (float) (fy * cat.getHeight()), 0);
		cat.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(double fx, double fy) {
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		touch(MotionEvent.ACTION_UP, fx, fy);
		// Lets posted work up to 400 ms ahead run after the tap.
		idle(400);
	}

	void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	int pixelAfterDraw(double fx, double fy) {
		Bitmap bitmap = Bitmap.createBitmap(cat.getWidth(), cat.getHeight(), Bitmap.Config.ARGB_8888);
		cat.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (fx * cat.getWidth()), (int) (fy * cat.getHeight()));
	}

	@Test
	public void idleThenGreetingThenBackToIdleTellingTheAdListener() throws IOException {
		assertEquals(0, cat.currentAnimation);
		int pixel = pixelAfterDraw(0.33, 0.44); // frame _1.jpg: the idle colour, red
		assertTrue(Color.red(pixel) > 180 && Color.green(pixel) < 100);

		// Two seconds of idle bring the greeting: the talking animation with one of sounds 1 to 5.
		idle(2000);
		assertPlays(1, 1, 5);

		idle(SOUND_MS);
		assertEquals(0, cat.currentAnimation);
		// The test expects the offer wall's text as a toast once the greeting ends.
		assertEquals("Offer wall", ShadowToast.getTextOfLatestToast());
		// The finished player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	/** Waits, in real time, for the recorder's thread to read the microphone twice more. */
	static void awaitReads(AtomicInteger reads) throws InterruptedException {
		// Up to 5000 sleeps of one millisecond; on time-out it returns, and the next assertion
		// fails instead.
		for (int seen = reads.get(), waits = 0; reads.get() < seen + 2 && waits < 5000; waits++) {
			Thread.sleep(1);
		}
	}

	/** Feeds the recorder loud or quiet samples and counts the reads. */
	static AtomicInteger microphone(AtomicBoolean loud) {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
				// 12000 is loud and -100 is quiet; every sample of a read gets the same value.
				Arrays.fill(samples, offset, offset + size, (short) (loud.get() ? 12000 : -100));
				reads.incrementAndGet();
				// The sleep paces the recorder's thread at about one read per 3 ms.
				try { Thread.sleep(3); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				return size;
			}
		});
		return reads;
	}

	@Test
	public void voiceIsRecordedUntilQuietThenPlayedBackHigher() throws Exception {
		// Waits out the greeting so the tap lands on the idle cat.
		idle(2000 + SOUND_MS);
		assertEquals(0, cat.currentAnimation);
		AtomicBoolean loud = new AtomicBoolean(true);
		AtomicInteger reads = microphone(loud);
		List<ByteBuffer> played = new ArrayList<ByteBuffer>();
		List<Integer> rates = new ArrayList<Integer>();
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
			played.add(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
			rates.add(format.getSampleRate());
		});

		// A tap at this point starts listening, animation 2.
		tap(0.44, 0.3);
		assertEquals(2, cat.currentAnimation);
		// A 6 s recording: played back at 1.5 times the speed it lasts 4 s, 20 talking frames.
		Field started = TalkingCatView.class.getDeclaredField("startRecordingTime");
		started.setAccessible(true);
		// Backdating the start through reflection, since the field is private, makes the recording
		// 6 s long without waiting.
		started.set(cat, new Date(System.currentTimeMillis() - 6000));
		awaitReads(reads);
		// Loud input keeps the cat listening.
		idle(1000);
		assertEquals(2, cat.currentAnimation);
		loud.set(false);
		// Quiet input should end listening; up to ten rounds of reads and idle time allow for
		// thread timing.
		for (int i = 0; i < 10 && cat.currentAnimation == 2; i++) {
			awaitReads(reads);
			idle(100);
		}

		assertEquals(1, cat.currentAnimation);
		// No recording file remains in the app's files.
		assertFalse(new File(activity.getFilesDir(), "sound.wav").exists());
		// One track is played, at 66150 Hz, which is 44100 times 1.5.
		assertEquals(Arrays.asList(66150), rates);
		ByteBuffer pcm = played.get(0);
		// Samples come back scaled by 1.3: 12000 becomes 15600, and the last quiet -100 becomes
		// -130.
		assertEquals(15600, pcm.getShort(0));
		assertEquals(-130, pcm.getShort(pcm.limit() - 2));

		int talkingDraws = 0;
		// Each draw advances the talking animation; the cap of 400 draws makes a stuck animation
		// fail instead of hanging.
		while (cat.currentAnimation == 1 && talkingDraws < 400) {
			pixelAfterDraw(0.5, 0.5);
			talkingDraws++;
		}
		assertTrue(talkingDraws >= 20);
		assertEquals(0, cat.currentAnimation);
		idle(2000);
		// The next greeting uses sounds 6 to 10 instead of 1 to 5.
		assertPlays(1, 6, 10);
	}

	@Test
	public void hidingWhileRecordingFreesTheMicrophone() throws Exception {
		idle(2000 + SOUND_MS);
		AtomicInteger reads = microphone(new AtomicBoolean(true));
		tap(0.44, 0.3);
		assertEquals(2, cat.currentAnimation);
		awaitReads(reads);
		// Pausing must stop the reading thread, so the read count stays the same for 50 ms.
		controller.pause();
		int seen = reads.get();
		Thread.sleep(50);
		assertEquals(seen, reads.get());
	}

	@Test
	public void fullVersionShowsNoOfferWall() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("full_version", true).commit();
		// Button 7's ad request shows nothing once full_version is set.
		cat.onButtonPressed(7);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void bellyTapStrokeAndStrokeWhileLying() throws IOException {
		// A tap low in the middle is the belly: animation 3 with sound 11.
		tap(0.44, 0.66);
		assertPlays(3, 11);

		cat.onButtonPressed(7);
		// A down followed by a move on the right side is a stroke: animation 4 with sound 13.
		touch(MotionEvent.ACTION_DOWN, 0.85, 0.6);
		touch(MotionEvent.ACTION_MOVE, 0.86, 0.62);
		assertPlays(4, 13);
		touch(MotionEvent.ACTION_UP, 0.86, 0.62);
		// Lifting the finger ends the stroke at once and stops its sound.
		assertEquals(0, cat.currentAnimation);
		assertFalse(players.get(players.size() - 1).isPlaying());

		// Button 1 lays the cat down, animation 11, which stays until something changes it.
		activity.findViewById(R.id.button1).performClick();
		assertEquals(11, cat.currentAnimation);
		ShadowToast.reset();
		touch(MotionEvent.ACTION_DOWN, 0.5, 0.5);
		touch(MotionEvent.ACTION_MOVE, 0.52, 0.5);
		// Stroking while lying is animation 5 with sound 14.
		assertPlays(5, 14);
		idle(SOUND_MS);
		// When the sound ends, the cat returns to lying, not to idle, and no ad is requested.
		assertEquals(11, cat.currentAnimation);
		assertEquals(0, ShadowToast.shownToastCount());

		// A further move restarts the stroke sound.
		touch(MotionEvent.ACTION_MOVE, 0.54, 0.5);
		assertPlays(5, 14);
		touch(MotionEvent.ACTION_UP, 0.54, 0.5);
		assertEquals(11, cat.currentAnimation);
	}

	@Test
	public void buttonsPlayTheirAnimationsAndSounds() throws IOException {
		// Each row is button, expected animation, expected sound; pressing button 3 twice
		// alternates between animations 7 and 8.
		int[][] pressAnimationSound = {{2, 6, 15}, {3, 7, 16}, {3, 8, 17}, {4, 9, 18}, {5, 10, 19}, {3, 7, 16}};
		// Index 0 is unused, so a button's number is its index.
		int[] ids = {0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
		for (int[] step : pressAnimationSound) {
			activity.findViewById(ids[step[0]]).performClick();
			assertPlays(step[1], step[2]);
		}
		// Every earlier player has ended, so only one sound plays at a time.
		for (MediaPlayer earlier : players.subList(0, players.size() - 1)) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
		}
		activity.findViewById(R.id.button7).performClick();
		// Button 7 returns the cat to idle and asks for an ad.
		assertEquals(0, cat.currentAnimation);
		assertEquals("Offer wall", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hidingStopsPlaybackAndShowingRereadsTheSettings() throws IOException {
		cat.onButtonPressed(4);
		assertPlays(9, 18);
		controller.pause();
		// Pausing stops the current sound.
		assertFalse(players.get(players.size() - 1).isPlaying());

		// A stored volume of 20 must reach the player as 0.2.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("volume", 20).commit();
		controller.resume();
		// Resuming restarts the cat at idle and reads the settings again.
		assertEquals(0, cat.currentAnimation);
		cat.onButtonPressed(5);
		assertPlays(10, 19);
		assertEquals(0.2f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0.001f);
	}

	@Test
	public void milkOfferOpensTheFullVersionScreenInTheFreeVersion() {
		cat.onButtonPressed(2);
		// Button 2 and then a tap at the bottom centre trigger the milk offer.
		tap(0.5, 0.9);
		Intent offer = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBillingActivity.class.getName(), offer.getComponent().getClassName());
		// The extra selects the milk text on the purchase screen.
		assertEquals(R.string.getfullversionMilk_info, offer.getIntExtra("resourceID", 0));
	}

	@Test
	public void milkOfferSaysAlreadyOwnedInTheFullVersion() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("full_version", true).commit();
		// Pausing and resuming make the cat read full_version again.
		controller.pause().resume();
		cat.onButtonPressed(2);
		tap(0.5, 0.9);
		// No purchase screen opens; instead a toast says the version is already owned.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.arleady_owned), ShadowToast.getTextOfLatestToast());
	}
}
