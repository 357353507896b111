/*
 * Reads the user name, email, id and mileage flag from the private user_settings preferences file,
 * returning defaults for absent keys. Each getter queries the preferences afresh, so stored
 * changes show up without creating a new instance.
 */
package com.pr.itsolutions.geoaid.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ustawienia zalogowanego użytkownika, zapisane we wspólnych preferencjach aplikacji. Dopóki ich
 * nie zapisano, obowiązują wartości domyślne.
 */
public class UserSettings {

    public static final String PREFERENCES_NAME = "user_settings";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MILEAGE_ENABLED = "mileage_enabled";

    private final SharedPreferences preferences;

    public UserSettings(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "uzytkownik");
    }

    public String getUserEmail() {
        return preferences.getString(KEY_USER_EMAIL, "");
    }

    public int getUserId() {
        // Returns 0 when no id has been stored.
        return preferences.getInt(KEY_USER_ID, 0);
    }

    /** Czy przy elementach projektu podaje się kilometraż. */
    public boolean isMileageEnabled() {
        return preferences.getBoolean(KEY_MILEAGE_ENABLED, false);
    }
}
