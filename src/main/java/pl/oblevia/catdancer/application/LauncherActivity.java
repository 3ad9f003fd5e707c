/*
 * Runs once per install to copy every frame listed in Consts and every overlay named in the
 * headdress and neck lists from the assets into private app storage. It then wires two buttons:
 * one opens the system live wallpaper picker on TalkingCatService, the other opens
 * TalkingCatActivity. The FIRSTRUN flag in the default shared preferences gates the copy and is
 * cleared only after every file has copied, so a failed copy is tried again on the next launch.
 */
package pl.oblevia.catdancer.application;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.conf.Consts;
import pl.oblevia.catdancer.wallpaper.TalkingCatService;

/**
 * The app's entry. On first run it copies the animation frames and overlays from the assets into
 * the app's own files, where the cat and the wallpaper open them, and stores FIRSTRUN false.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as true, so a fresh install takes this branch.
		if (settings.getBoolean("FIRSTRUN", true)) {
			boolean prepared = prepareFiles();
			if (prepared) {
				settings.edit().putBoolean("FIRSTRUN", false).apply();
			}
			// The toast shows on every first-run attempt, success or failure; later runs show
			// none.
			Toast.makeText(this, prepared ? R.string.app_files_scaleandcrop_finished
					: R.string.app_files_scaleandcrop_problem, Toast.LENGTH_LONG).show();
		}

		findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra preselects this app's wallpaper service in the system picker instead
				// of leaving the user to find it in the list.
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(LauncherActivity.this, TalkingCatService.class));
				startActivity(intent);
			}
		});
		findViewById(R.id.launch_application).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LauncherActivity.this, TalkingCatActivity.class));
			}
		});
	}

	/** Copies every frame named in Consts and every overlay named in the settings' values. */
	private boolean prepareFiles() {
		// LinkedHashSet drops a name that appears twice and keeps the copy order stable. Frame 37,
		// for example, becomes "_37.jpg".
		Set<String> names = new LinkedHashSet<String>();
		for (int[][] table : new int[][][] {Consts.appAnimationFrames, Consts.wallpaperAnimationFrames}) {
			for (int[] frames : table) {
				for (int frame : frames) {
					names.add(String.format(Locale.getDefault(), "_%d.jpg", frame));
				}
			}
		}
		for (int array : new int[] {R.array.headdress_values, R.array.neck_values}) {
			for (String value : getResources().getStringArray(array)) {
				// The "none" entry means no overlay, so it has no asset to copy.
				if (!value.equalsIgnoreCase("none")) {
					names.add(value);
				}
			}
		}
		byte[] buffer = new byte[8192];
		try {
			for (String name : names) {
				InputStream in = getAssets().open(name);
				OutputStream out = openFileOutput(name, MODE_PRIVATE);
				try {
					// read returns -1 at the end of the stream, which ends the loop; each pass
					// writes only the bytes actually read.
					for (int read; (read = in.read(buffer)) > 0;) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
