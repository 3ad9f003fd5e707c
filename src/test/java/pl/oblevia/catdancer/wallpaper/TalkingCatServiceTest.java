/*
 * Drives the wallpaper engine of TalkingCatService under Robolectric with native graphics, then
 * checks what it drew and which activities it started. A test may first write the three chosen
 * options into the default shared preferences, then calls start. start builds the engine, sets the
 * system flags and surface, runs the create, size and visibility callbacks in that order, and lets
 * the main looper run for 600 ms. Assertions read the shared bitmap through shows or pixel loops,
 * and read started intents from the service's shadow.
 */
package pl.oblevia.catdancer.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pl.oblevia.catdancer.application.LauncherActivity;
import pl.oblevia.catdancer.application.TalkingCatActivity;

/** Starts the wallpaper as the system does; its surface is backed by a bitmap that the test reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkingCatServiceTest {

	/**
	 * Portrait size handed to the engine in onSurfaceChanged, also used for the bitmap and every
	 * pixel loop.
	 */
	static final int WIDTH = 360, HEIGHT = 640;

	TalkingCatService service;
	WallpaperService.Engine engine;
	/**
	 * JUnit makes a new instance per test, so each test starts from a fresh, fully transparent
	 * bitmap.
	 */
	final Bitmap surface = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	void start() {
		service = Robolectric.setupService(TalkingCatService.class);
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// What the system sets when it attaches an engine to a visible, drawable surface.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
		// Each lockCanvas wraps the same bitmap and nothing is posted, so the bitmap keeps
		// whatever the last frame left on it.
		ReflectionHelpers.setField(holder, "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(surface);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		// Advances the paused main looper's clock by 600 ms and runs every message due in that
		// time, so delayed frames get to draw.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** Whether at least 1000 pixels of the surface are near the colour. */
	boolean shows(int rgb) {
		int near = 0;
		// Samples every second pixel in each direction, a quarter of the surface, so near * 4
		// estimates the full count: 250 sampled matches give 1000.
		for (int y = 0; y < HEIGHT; y += 2) {
			for (int x = 0; x < WIDTH; x += 2) {
				int p = surface.getPixel(x, y);
				// Near means a summed RGB difference under 40, alpha ignored: 0xe6be0a against
				// 0xf0c800 gives 10 + 10 + 10 = 30, a match.
				if (Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb))
						+ Math.abs(Color.blue(p) - Color.blue(rgb)) < 40) {
					near++;
				}
			}
		}
		return near * 4 >= 1000;
	}

	void choose(String background, String headdress, String neck) {
		// The launcher is created and resumed before the options are written, so the commit comes
		// after anything it stores at start-up; commit is synchronous, so start reads the new
		// values.
		Robolectric.setupActivity(LauncherActivity.class);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("select_background", background).putString("select_headdress", headdress)
				.putString("select_neck", neck).commit();
	}

	@Test
	public void firstRunOpensTheLauncherAndShowsThePendingMessage() {
		start();
		// Returns null when nothing was started, which fails here as a NullPointerException rather
		// than an assertion.
		Intent launcher = shadowOf(service).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
		// A service has no task of its own, so an activity started from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		int drawn = 0;
		// The bitmap starts fully transparent, so any pixel with alpha above zero in the top half
		// was drawn by the engine.
		for (int y = 0; y < HEIGHT / 2; y++) {
			for (int x = 0; x < WIDTH; x++) {
				drawn += Color.alpha(surface.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue("the 0% and the pending text are drawn", drawn > 100);
	}

	@Test
	public void afterTheFirstRunItAnimatesTheChosenFramesWithOverlays() {
		choose("garden", "crown.png", "bow_tie.png");
		start();
		assertTrue(shows(0xc8e6be)); // the other background
		assertTrue(shows(0xe62e73)); // the cat of animation 3, headdress on the other background
		assertTrue(shows(0xf0c800)); // crown
		assertTrue(shows(0x1414a0)); // bow tie
		// sameAs compares size, config and every pixel, so a single changed pixel after another
		// 250 ms shows that a new frame was drawn.
		Bitmap before = surface.copy(Bitmap.Config.ARGB_8888, false);
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertFalse("the next frame is drawn", before.sameAs(surface));
	}

	@Test
	public void aNeckAloneOnTheOtherBackgroundShowsThatBackground() {
		choose("garden", "none", "bow_tie.png");
		start();
		assertTrue(shows(0xe62eb8)); // the cat of animation 2, the other background
		assertTrue(shows(0x1414a0));
		assertFalse(shows(0xf0c800));
	}

	@Test
	public void doubleTapOpensTheCat() {
		choose("first", "none", "none");
		start();
		long now = SystemClock.uptimeMillis();
		// Down, up, down at one point, 50 ms apart: the second down completes the double tap, and
		// no final up is sent.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
			engine.onTouchEvent(MotionEvent.obtain(now, now, action, 100, 300, 0));
			now += 50;
		}
		Intent cat = shadowOf(service).getNextStartedActivity();
		assertEquals(TalkingCatActivity.class.getName(), cat.getComponent().getClassName());
		assertTrue((cat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
