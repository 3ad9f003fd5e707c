/*
 * Checks both branches of the launcher's FIRSTRUN flag: a fresh install copies every frame and
 * overlay and clears the flag, while a later launch copies nothing and shows no toast. It also
 * checks that the two buttons start the wallpaper picker and the cat screen.
 */
package pl.oblevia.catdancer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.conf.Consts;
import pl.oblevia.catdancer.wallpaper.TalkingCatService;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void firstRunCopiesFilesAndButtonsOpenPickerAndCat() {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

		// Each test starts with empty preferences, so this launch was a first run.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FIRSTRUN", true));
		assertEquals(activity.getString(R.string.app_files_scaleandcrop_finished), ShadowToast.getTextOfLatestToast());
		for (int[][] table : new int[][][] {Consts.appAnimationFrames, Consts.wallpaperAnimationFrames}) {
			for (int[] frames : table) {
				for (int frame : frames) {
					// A length above zero shows the asset content was really copied, not just an
					// empty file created.
					assertTrue(new File(activity.getFilesDir(), "_" + frame + ".jpg").length() > 0);
				}
			}
		}
		// These are the expected overlay values from the headdress and neck lists.
		for (String overlay : new String[] {"crown.png", "party_hat.png", "bow_tie.png", "bell_collar.png"}) {
			assertTrue(overlay, new File(activity.getFilesDir(), overlay).length() > 0);
		}

		activity.findViewById(R.id.set_wallpaper).performClick();
		// Robolectric records started intents instead of launching them, so they can be read back
		// in order.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(activity, TalkingCatService.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		activity.findViewById(R.id.launch_application).performClick();
		assertEquals(TalkingCatActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunsLeaveTheFilesAlone() {
		// commit is synchronous, so the flag is stored before the activity reads it in onCreate.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("FIRSTRUN", false).commit();
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		assertFalse(new File(activity.getFilesDir(), "_1.jpg").exists());
		// Null means no toast at all was shown during the launch.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
