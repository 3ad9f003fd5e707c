/*
 * Settings screen for the wallpaper: it inflates the preference XML, keeps the summaries of the
 * three list preferences showing the readable label of the chosen value, attaches icons to two
 * entries, and sends one of them to a Play Store developer page. A "full_version" flag read from
 * default shared preferences gates the MobileCore offerwall. For non-premium users the offerwall
 * is initialised and shown on creation and shown again on back press. Premium users get the normal
 * back behaviour.
 */
package pl.oblevia.catdancer.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.util.IconPreference;

public class TalkingCatPreferenceActivity extends PreferenceActivity{
	private IconPreference iconPreference;
	private IconPreference otherFunnyScreen;
	
	/**
	 * Read once in onCreate from the "full_version" key; onBackPressed relies on it, so it
	 * reflects the stored value at creation time only.
	 */
	Boolean isPremium = false;

	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
	        String link = "https://play.google.com/store/apps/developer?id=Example+Studio";
			// ACTION_VIEW on an https Uri lets the system pick a handler such as a browser or
			// store app; returning true marks the click as handled.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
			startActivity(browserIntent);		
			return true;
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);         
        addPreferencesFromResource(R.xml.talking_cat_wallpapper_settings);
        
        ListPreference selectBackgroundPreference = (ListPreference)getPreferenceScreen().findPreference("select_background");
        selectBackgroundPreference.setOnPreferenceChangeListener(selectBackgroundPreferenceListener);
        // getEntry returns the label matching the stored value, so the summary is correct before
        // any change; the listener only updates it on later changes.
        selectBackgroundPreference.setSummary(selectBackgroundPreference.getEntry());
        
        ListPreference selectHeaddressPreference = (ListPreference)getPreferenceScreen().findPreference("select_headdress");
        selectHeaddressPreference.setOnPreferenceChangeListener(selectHeaddressPreferenceListener);
        selectHeaddressPreference.setSummary(selectHeaddressPreference.getEntry());

        ListPreference selectNeckPreference = (ListPreference)getPreferenceScreen().findPreference("select_neck");
        selectNeckPreference.setOnPreferenceChangeListener(selectNeckPreferenceListener);
        selectNeckPreference.setSummary(selectNeckPreference.getEntry());

        
        iconPreference = (IconPreference) findPreference("recommendedApps");
        iconPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
        otherFunnyScreen = (IconPreference) findPreference("otherFunnyApps");
        otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
        otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
       
        // Defaults to false when the key is absent, so the ad path runs unless the flag was stored
        // as true.
        isPremium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("full_version", false);
        
        if(!isPremium){

        	// init has to run before showOfferWall; both calls are skipped for premium users.
        	MobileCore.init(this, getString(R.string.mobilecore_id), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);
            MobileCore.showOfferWall(this, null, true);
        }
	}

    private Preference.OnPreferenceChangeListener selectBackgroundPreferenceListener = new Preference.OnPreferenceChangeListener() {		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			CharSequence[] entries, values;
			String summaryValue = "";
			// Entries and entry values are parallel arrays, so index i of one matches index i of
			// the other. Example: with values {"first","second"} and newValue "SECOND", the
			// case-insensitive match hits i=1 and the summary becomes entries[1]. With no match
			// the summary is the empty string.
			values = ((ListPreference)preference).getEntryValues();
			entries = ((ListPreference)preference).getEntries();
			
			for (int i = 0; i < entries.length; i++){
				CharSequence entry = entries[i];
				CharSequence eValue = values[i];
				if (eValue.toString().equalsIgnoreCase( newValue.toString() )){
					summaryValue = entry.toString();
					break;
				}
			}
			preference.setSummary(summaryValue);
			// Returning true lets the new value be persisted; false would reject the change.
			return true;			
		}
	};

    private Preference.OnPreferenceChangeListener selectHeaddressPreferenceListener = new Preference.OnPreferenceChangeListener() {		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			setListPreferenceSummary(preference, newValue);
			return true;			
		}
	};

    private Preference.OnPreferenceChangeListener selectNeckPreferenceListener = new Preference.OnPreferenceChangeListener() {		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			setListPreferenceSummary(preference, newValue);
			return true;			
		}
	};

    @Override
    public void onBackPressed() {
    	if(!isPremium)
    	{
	    	// For non-premium users super.onBackPressed is not called; the activity finishes only
	    	// when the offerwall callback confirms.
	    	MobileCore.showOfferWall(TalkingCatPreferenceActivity.this, new CallbackResponse() {
				
				@Override
				public void onConfirmation(CallbackResponse.TYPE type) {
					TalkingCatPreferenceActivity.this.finish();
				}
			});
    	} else { super.onBackPressed(); }
    }

	@Override
	public View onCreateView (String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Shared by the headdress and neck listeners with the same lookup as the background listener.
	 * The preference must be a ListPreference or the casts throw ClassCastException. The first
	 * case-insensitive match wins; no match leaves an empty summary.
	 */
	private void setListPreferenceSummary(Preference preference, Object newValue)
	{
		CharSequence[] entries, values;
		String summaryValue = "";
		values = ((ListPreference)preference).getEntryValues();
		entries = ((ListPreference)preference).getEntries();
		
		for (int i = 0; i < entries.length; i++){
			CharSequence entry = entries[i];
			CharSequence eValue = values[i];
			if (eValue.toString().equalsIgnoreCase( newValue.toString() )){
				summaryValue = entry.toString();
				break;
			}
		}
			preference.setSummary(summaryValue);
	}
}
