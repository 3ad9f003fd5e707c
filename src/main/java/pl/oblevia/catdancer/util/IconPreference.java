/*
 * Adds an icon to a preference row by using its own layout and filling the view with id icon on
 * every bind.
 */
package pl.oblevia.catdancer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pl.oblevia.catdancer.R;

/**
 * A preference row with an icon at its start, given by setIconPref.
 */
public class IconPreference extends Preference {

	private Drawable iconPref;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.icon_preference);
	}

	public void setIconPref(Drawable icon) {
		iconPref = icon;
		// notifyChanged makes the list rebind the row, so a new icon shows without reopening the
		// screen; a null drawable clears the image.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(iconPref);
	}
}
