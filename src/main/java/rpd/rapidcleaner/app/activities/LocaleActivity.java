/*
 * Base activity that wraps its base context through LocaleHelper, then, once attached so resources
 * exist, applies LocaleHelper's locale configuration to those resources for every subclass.
 */
package rpd.rapidcleaner.app.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import rpd.rapidcleaner.app.locale.LocaleHelper;

public class LocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        getResources().updateConfiguration(LocaleHelper.createLocaleConfiguration(this), getResources().getDisplayMetrics());
    }
}
