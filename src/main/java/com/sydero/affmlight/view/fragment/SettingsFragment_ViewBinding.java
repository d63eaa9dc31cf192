package com.sydero.affmlight.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.sydero.affmlight.R;

/**
 * Fills SettingsFragment's preference keys from string resources. Only strings are assigned, so
 * unbind has nothing to clear.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  @Deprecated
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    // Only the view's context is used.
    this(target, source.getContext());
  }

  public SettingsFragment_ViewBinding(SettingsFragment target, Context context) {
    Resources res = context.getResources();
      target.locationPrefKey = res.getString(R.string.pref_key_location_services);
      target.locationPrecisionPrefKey = res.getString(R.string.pref_key_location_precision);
      target.syncPrefKey = res.getString(R.string.pref_key_sync_frequency);
      target.themePrefKey = res.getString(R.string.pref_key_theme);
      target.syncTranslationsPrefKey = res.getString(R.string.pref_key_sync_translations);
      target.autoCapturePrefKey = res.getString(R.string.pref_key_auto_capture);
  }

  @Override
  public void unbind() {

  }
}
