/*
 * Opens the wallpaper's settings screen the way the system picker would, by reading the settings
 * activity from the wallpaper service's metadata, then checks its lists, icon rows, store link and
 * offer wall. A list must show the chosen entry's label as its summary and update it on change.
 * The free version shows the wall on opening and again on back, and the full version never shows
 * it.
 */
package pl.oblevia.catdancer.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.oblevia.catdancer.R;

/** The settings screen, opened as the wallpaper picker opens it: from the wallpaper's description. */
@RunWith(RobolectricTestRunner.class)
public class TalkingCatPreferenceActivityTest {

	final Context context = RuntimeEnvironment.getApplication();

	TalkingCatPreferenceActivity openFromPicker() throws Exception {
		// Finds this package's live wallpaper service with its metadata, so a wrong settings
		// activity in the wallpaper description makes this fail.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA).get(0);
		WallpaperInfo wallpaper = new WallpaperInfo(context, service);
		Intent settings = new Intent().setClassName(wallpaper.getPackageName(), wallpaper.getSettingsActivity());
		return Robolectric.buildActivity(TalkingCatPreferenceActivity.class, settings).setup().get();
	}

	@Test
	public void listsShowTheirEntriesAndIconRowsTheirIcons() throws Exception {
		// A stored value is shown by its entry label: "garden" appears as "Garden".
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("select_background", "garden").commit();
		TalkingCatPreferenceActivity activity = openFromPicker();
		// Each row holds the key, the summary on opening, the value to set and the summary after
		// the change.
		String[][] keyStoredNewValueLabel = {
				{"select_background", "Garden", "first", "Living room"},
				{"select_headdress", "None", "party_hat.png", "Party hat"},
				{"select_neck", "None", "bow_tie.png", "Bow tie"}};
		for (String[] row : keyStoredNewValueLabel) {
			ListPreference list = (ListPreference) activity.findPreference(row[0]);
			assertEquals(row[1], list.getSummary());
			// The listener must return true so that the new value is saved, and it must update the
			// summary itself.
			assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, row[2]));
			assertEquals(row[3], list.getSummary());
		}
		ListView rows = activity.getListView();
		for (String key : new String[] {"recommendedApps", "otherFunnyApps"}) {
			// Binding each row as the list would checks that the row got a drawable through
			// setIconPref.
			ImageView icon = activity.findPreference(key).getView(null, rows).findViewById(R.id.icon);
			assertNotNull(key, icon.getDrawable());
		}
	}

	@Test
	public void otherFunnyAppsOpensTheDevelopersStorePage() throws Exception {
		TalkingCatPreferenceActivity activity = openFromPicker();
		// Position 4 is the fifth row, the other apps link.
		activity.getListView().performItemClick(null, 4, 0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The row opens the store page with a view intent rather than an activity of this app.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"), store.getData());
	}

	@Test
	public void freeVersionShowsTheOfferWallOnOpenAndOnBackThenCloses() throws Exception {
		TalkingCatPreferenceActivity activity = openFromPicker();
		// Opening the screen shows one offer wall.
		assertEquals(1, ShadowToast.shownToastCount());
		// Back shows the wall once more and then finishes.
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullVersionShowsNoOfferWallAndBackCloses() throws Exception {
		// Set before opening, because the screen reads the flag when it is created.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("full_version", true).commit();
		TalkingCatPreferenceActivity activity = openFromPicker();
		activity.onBackPressed();
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}
}
