// Stand-in for com.akexorcist.localizationactivity.ui.LocalizationActivity (Localization Activity
// library, served by no registry here): an AppCompatActivity that keeps the language given to
// setLanguage, applies it to its resources on every create, and recreates itself when it changes.
package com.akexorcist.localizationactivity.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFS = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLanguage(getCurrentLanguage());
        super.onCreate(savedInstanceState);
    }

    /** The language last given to setLanguage; the system's until then. */
    public String getCurrentLanguage() {
        return prefs().getString(KEY_LANGUAGE, Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    public void setLanguage(String language) {
        if (language.equals(getCurrentLanguage())) {
            return;
        }
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
        applyLanguage(language);
        recreate();
    }

    private void applyLanguage(String language) {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(language));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
