/*
 * Static helpers shared by the project screens: toasts through the application context, a date
 * picker that writes into a text field, name and soil validation, and mapping between project type
 * strings and their positions in Constants.PROJECT_TYPES. The type checks depend on the fixed
 * order of that array.
 */
package com.pr.itsolutions.geoaid.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.pr.itsolutions.geoaid.app.AppController;

import constants.Constants;
import constants.DateFormats;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Pomocnicze metody ekranów projektu.
 */
public final class ProjectUtils {

    /** Znaki niedozwolone w nazwach projektów i ich elementów. */
    private static final String FORBIDDEN_CHARS = "\"'`\\";

    private ProjectUtils() {}

    public static void showToast(String message) {
        // Uses AppController.appContext, so it works without an activity but only after the
        // application's onCreate has set that field.
        Toast.makeText(AppController.appContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(AppController.appContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Kalendarz otwarty na dacie z pola (albo dzisiejszej); wybrana data trafia do pola w formacie
     * DateFormats.DATE_FORMAT.
     */
    public static void showDatePicker(Activity activity, EditText dateField) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The field text is parsed with the same format the picker writes, so a previously
            // picked date reopens on that day.
            calendar.setTime(DateFormats.DATE_FORMAT.get().parse(dateField.getText().toString()));
        } catch (ParseException e) {
            // Pole bez poprawnej daty: kalendarz pokazuje dzisiejszą.
        }
        new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            // Calendar months and the dialog's month argument are both zero-based, so the values
            // pass through unchanged.
            calendar.set(year, month, dayOfMonth);
            dateField.setText(DateFormats.DATE_FORMAT.get().format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static boolean containsForbiddenChars(String text) {
        // A name containing an apostrophe, double quote, backtick or backslash returns true at
        // that character; an empty string returns false.
        for (char c : text.toCharArray()) {
            if (FORBIDDEN_CHARS.indexOf(c) >= 0) return true;
        }
        return false;
    }

    public static String projectTypeForPosition(int position) {
        // position must lie within the array, or an ArrayIndexOutOfBoundsException is thrown.
        return Constants.PROJECT_TYPES[position];
    }

    public static int positionForProjectType(String projectType) {
        // Inverse of projectTypeForPosition; returns -1 for a type that is not in the list.
        return indexOf(Constants.PROJECT_TYPES, projectType);
    }

    /** @return indeks wartości w tablicy albo -1, gdy jej tam nie ma. */
    public static int indexOf(String[] array, String value) {
        return Arrays.asList(array).indexOf(value);
    }

    public static boolean isBoreholeType(String projectType) {
        // Indexes 0 to 5 fix the array order as borehole, DPL, CPT, VSS, LPD, core. Calling equals
        // on the constant makes a null type simply false.
        return Constants.PROJECT_TYPES[0].equals(projectType);
    }

    public static boolean isDplType(String projectType) {
        return Constants.PROJECT_TYPES[1].equals(projectType);
    }

    public static boolean isCptType(String projectType) {
        return Constants.PROJECT_TYPES[2].equals(projectType);
    }

    public static boolean isVssType(String projectType) {
        return Constants.PROJECT_TYPES[3].equals(projectType);
    }

    public static boolean isLpdType(String projectType) {
        return Constants.PROJECT_TYPES[4].equals(projectType);
    }

    public static boolean isCoreType(String projectType) {
        return Constants.PROJECT_TYPES[5].equals(projectType);
    }

    public static boolean isBoreholeProject(String projectType) {
        // The Project variants only delegate to the matching Type checks.
        return isBoreholeType(projectType);
    }

    public static boolean isCoreProject(String projectType) {
        return isCoreType(projectType);
    }

    public static boolean isCptProject(String projectType) {
        return isCptType(projectType);
    }

    /** Poziom bez rozpoznanego gruntu nie jest poprawny. */
    public static boolean isSoilValid(String soil) {
        // Whitespace-only text counts as no soil.
        return soil != null && !soil.trim().isEmpty();
    }
}
