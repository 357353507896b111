/*
 * Robolectric tests for the project form, covering both its new-project mode (no intent) and its
 * edit mode (an intent with PROJECT_ID). Results are checked through SQL counts on the projects
 * table, the latest toast, the next started intent and whether the activity is finishing. The
 * validation order is exercised step by step: empty name, forbidden characters, the reserved "(g)"
 * suffix and the missing study type.
 */
package com.pr.itsolutions.geoaid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.GeoAidTest;

import constants.Constants;
import constants.DateFormats;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class NewProjectActivityTest extends GeoAidTest {

    /**
     * A null intent opens an empty form. An intent with PROJECT_ID loads that project for editing.
     */
    private static NewProjectActivity open(Intent intent) {
        return Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(NewProjectActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(NewProjectActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    private static void save(NewProjectActivity activity) {
        activity.findViewById(R.id.projectSave).performClick();
    }

    /** A filled form with the first type and the ISO norm is stored and its project opens. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void savesNewProjectAndOpensIt() throws Exception {
        NewProjectActivity activity = open(null);
        Button save = activity.findViewById(R.id.projectSave);
        // The text size must be 45% of the button height, truncated to an int, so a 100 px button
        // would need 45 px text.
        assertEquals((int) (save.getHeight() * 0.45), save.getTextSize(), 0);
        // A new form starts with today's date in DATE_FORMAT.
        assertEquals(DateFormats.DATE_FORMAT.get().format(new Date()), text(activity, R.id.DataET));
        // The leading space and trailing newline must be trimmed, because the stored row is
        // matched on the bare name.
        type(activity, R.id.nazwaET, " Most na Wiśle\n");
        type(activity, R.id.inwestorET, "GDDKiA");
        type(activity, R.id.miejscowoscET, "Toruń");
        ((Spinner) activity.findViewById(R.id.projectTypeSpinner)).setSelection(0);
        // Running the posted selection callback is what makes the norm button clickable, since a
        // form with no type leaves it unclickable.
        idleFor(0);
        Button norm = activity.findViewById(R.id.changeNorm);
        assertTrue(norm.isClickable());
        // One click on the norm button is expected to store iso = 1.
        norm.performClick();
        save(activity);

        assertEquals(1, count("SELECT COUNT(*) FROM projects WHERE nazwa = 'Most na Wiśle' AND inwestor = 'GDDKiA'"
                + " AND miasto = 'Toruń' AND projectType = '" + BOREHOLES + "' AND iso = 1 AND masterEmail = ''"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Most na Wiśle", next.getStringExtra(Constants.PROJECT_NAME));
        assertEquals(BOREHOLES, next.getStringExtra(Constants.PROJECT_TYPE));
        // The table holds exactly one row, so count() on the id query yields the new project's id,
        // which must match the id extra.
        assertEquals(count("SELECT id FROM projects"), next.getLongExtra(Constants.PROJECT_ID, -1));
        assertTrue(activity.isFinishing());
    }

    /** Each refused form leaves a toast, the form open and no row. */
    @Test
    public void refusesInvalidProjects() {
        NewProjectActivity activity = open(null);
        // An empty name is refused first, before any other check.
        save(activity);
        assertEquals("Proszę podać nazwę projektu!", ShadowToast.getTextOfLatestToast());
        // Double quote, single quote, backtick and backslash are each refused. Only the start of
        // the message is compared.
        for (String name : new String[]{"Most \"A\"", "Most 'A'", "Most `A`", "Most\\A"}) {
            type(activity, R.id.nazwaET, name);
            save(activity);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nazwa projektu nie może zawierać znaków"));
        }
        type(activity, R.id.nazwaET, "Most (g)");
        save(activity);
        assertEquals("Końcówka nazwy(g) jest zarezerwowana dla projektów grupowych.", ShadowToast.getTextOfLatestToast());
        // A valid name with no type selected is refused, and the norm button stays unclickable.
        type(activity, R.id.nazwaET, "Most");
        save(activity);
        assertEquals("Brak typu badania", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.changeNorm).isClickable());
        // None of the refusals wrote a row or closed the form.
        assertEquals(0, count("SELECT COUNT(*) FROM projects"));
        assertFalse(activity.isFinishing());
    }

    /** The date picked in the calendar is written into the date field. */
    @Test
    public void datePickerWritesPickedDate() {
        NewProjectActivity activity = open(null);
        activity.findViewById(R.id.DataET).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 appears as 05 in the field.
        picker.updateDate(2025, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("12.05.2025", text(activity, R.id.DataET));
    }

    /** The stored project fills the form, name and type stay locked, and save updates the row. */
    @Test
    public void editsStoredProject() throws Exception {
        // The investor and date in the form come from the values that storeProject writes.
        long id = storeProject("Wiadukt", DPL, "");
        NewProjectActivity activity = open(new Intent().putExtra(Constants.PROJECT_ID, id));
        assertEquals("Wiadukt", text(activity, R.id.nazwaET));
        assertEquals("Inwestor", text(activity, R.id.inwestorET));
        assertEquals("01.02.2026", text(activity, R.id.DataET));
        // In edit mode the name field and the type spinner are disabled. Spinner position 1
        // corresponds to DPL.
        assertFalse(activity.findViewById(R.id.nazwaET).isEnabled());
        Spinner type = activity.findViewById(R.id.projectTypeSpinner);
        assertEquals(1, type.getSelectedItemPosition());
        assertFalse(type.isEnabled());
        // The norm button shows the stored norm. Saving must keep iso = 1 and the stored author.
        assertEquals("ISO", ((Button) activity.findViewById(R.id.changeNorm)).getText().toString());

        type(activity, R.id.powiatED, "Toruński");
        save(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM projects WHERE id = " + id
                + " AND powiat = 'Toruński' AND nazwa = 'Wiadukt' AND iso = 1 AND autor = 'Jan'"));
        // Still one row, so the save updated the row rather than inserting a new one.
        assertEquals(1, count("SELECT COUNT(*) FROM projects"));
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra(Constants.PROJECT_ID, -1));
    }

    /** An invalid id gives a toast; an id with no row goes back to the project list. */
    @Test
    public void editWithoutProjectIsRefused() {
        // The invalid id only produces a toast, and nothing else is checked for it.
        open(new Intent().putExtra(Constants.PROJECT_ID, Constants.INVALID_PROJECT_ID));
        assertEquals("Błąd podczas pozyskiwania projektu [N]", ShadowToast.getTextOfLatestToast());
        // Id 42 is a valid value with no row behind it, so the form sends the user to the project
        // list and closes.
        NewProjectActivity activity = open(new Intent().putExtra(Constants.PROJECT_ID, 42L));
        assertEquals(ProjectsSelector.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Back returns to the start screen, and a touch outside a focused field takes its focus. */
    @Test
    public void backAndOutsideTouch() {
        NewProjectActivity activity = open(null);
        EditText investor = activity.findViewById(R.id.inwestorET);
        investor.requestFocus();
        assertTrue(investor.isFocused());
        // A DOWN event at (1, 1), taken as outside the investor field, with down and event time 0.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        shadowOf(activity).setCurrentFocus(investor); // Robolectric does not track it
        // Dispatching the touch must clear the field's focus.
        activity.dispatchTouchEvent(outside);
        assertFalse(investor.isFocused());

        // Back starts MainActivity and finishes the form.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
