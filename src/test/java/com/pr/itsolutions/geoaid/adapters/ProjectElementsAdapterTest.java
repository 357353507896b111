/*
 * Robolectric tests for the element list in ProjectActivity, driven by synthetic touch events on
 * RecyclerView rows. A single tap opens the element's screen. A double tap opens the edit dialog,
 * and a long press opens the removal dialog. Each test must set projectId through storeProject
 * before calling openProject, because openProject puts that id into the intent and rebuilds the
 * activity and list fields. Photo folders are created on disk so that removal and rename can be
 * checked to delete or move them.
 */
package com.pr.itsolutions.geoaid.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.GeoAidTest;
import com.pr.itsolutions.geoaid.activity.CameraActivity;
import com.pr.itsolutions.geoaid.activity.ProbeActivity;
import com.pr.itsolutions.geoaid.activity.ProjectActivity;
import com.pr.itsolutions.geoaid.activity.borehole_src.BoreholeActivity;
import com.pr.itsolutions.geoaid.activity.core_src.CoreActivity;
import com.pr.itsolutions.geoaid.app.AppController;
import com.pr.itsolutions.geoaid.helper.UserSettings;

import constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ProjectElementsAdapterTest extends GeoAidTest {

    /**
     * Reassigned by each openProject, so a test that reopens the project continues on the new
     * activity.
     */
    private ProjectActivity activity;
    private RecyclerView list;
    private long projectId;

    private void openProject(String type) {
        Intent intent = new Intent().putExtra(Constants.PROJECT_NAME, "Projekt")
                .putExtra(Constants.PROJECT_TYPE, type).putExtra(Constants.PROJECT_ID, projectId);
        activity = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.projectElementsList);
    }

    /**
     * Idling first lets the RecyclerView lay out. findViewByPosition returns null for a row that
     * has not been laid out.
     */
    private View row(int position) {
        idleFor(0);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.elementName)).getText().toString();
    }

    /**
     * A DOWN and an UP with the same down time and no delay between them make one short press.
     */
    private static void press(View row) {
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, down);
        touch(row, MotionEvent.ACTION_UP, down);
    }

    /**
     * The 400 ms wait lets any delayed single-tap handling run before the test reads the started
     * intent.
     */
    private void tap(int position) {
        press(row(position));
        idleFor(400);
    }

    /**
     * Two presses 100 ms apart, then the newest dialog is returned.
     */
    private Dialog doubleTap(int position) {
        View row = row(position);
        press(row);
        idleFor(100);
        press(row);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The row is held for 1000 ms, beyond the platform's default long-press timeout, before the UP
     * event.
     */
    private Dialog longPress(int position) {
        View row = row(position);
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, down);
        idleFor(1000);
        touch(row, MotionEvent.ACTION_UP, down);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the photo path from the files dir, the current user name, the project name, the
     * element name, the project id as text and 1, so it must match the path the adapter uses.
     */
    private File photoFolder(String element) {
        return new File(CameraActivity.getPhotoFolderPath(AppController.instance.getFilesDir(),
                new UserSettings(AppController.appContext).getUserName(), "Projekt", element,
                String.valueOf(projectId), 1));
    }

    /**
     * mkdirs is asserted to be true, so the folder must not exist beforehand. The photo is an
     * empty file.
     */
    private File storePhoto(String element) throws Exception {
        File folder = photoFolder(element);
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "zdjecie.jpg").createNewFile());
        return folder;
    }

    /** Rows show the names, and another user's element shows the locked icon. */
    @Test
    public void listsElementsWithLockedIcon() throws Exception {
        projectId = storeProject("Projekt", BOREHOLES, "");
        storeElement("borehole", projectId, "B-1");
        // B-2 stores an owner id of 7 and is shown as locked. B-1 keeps the default stored owner.
        storeElement("borehole", projectId, "B-2", "global_user_id", 7);
        openProject(BOREHOLES);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("B-1", rowName(0));
        assertEquals("B-2", rowName(1));
        ImageView own = row(0).findViewById(R.id.project_element_icon);
        ImageView locked = row(1).findViewById(R.id.project_element_icon);
        assertTrue(isDrawable(R.drawable.boreholes_list_element_icon, own.getDrawable()));
        assertTrue(isDrawable(R.drawable.boreholes_list_element_icon_locked, locked.getDrawable()));
    }

    /** A tap opens the element's screen with its extras and closes the project. */
    @Test
    public void tapOpensElementScreens() throws Exception {
        projectId = storeProject("Projekt", DPL, "");
        storeElement("dpx", projectId, "D-1");
        openProject(DPL);
        tap(0);
        Intent probe = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProbeActivity.class.getName(), probe.getComponent().getClassName());
        assertEquals("D-1", probe.getStringExtra(Constants.EXTRA_PROBE_NAME));
        // The id is read as an int extra, so the adapter must put it as an int. A long extra would
        // read back as -1.
        assertEquals(projectId, probe.getIntExtra(Constants.EXTRA_PROJECT_ID, -1));
        assertEquals(DPL, probe.getStringExtra(Constants.EXTRA_PROJECT_TYPE));
        assertTrue(probe.getBooleanExtra(Constants.EXTRA_PROBE_EXISTING, false));
        assertTrue(activity.isFinishing());

        // The same project id is reused with another study type. openProject builds a fresh
        // activity because the previous one finished.
        storeElement("borehole", projectId, "B-1", "glebokoscProfilu", 12.5);
        openProject(BOREHOLES);
        tap(0);
        Intent borehole = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoreholeActivity.class.getName(), borehole.getComponent().getClassName());
        assertEquals(12.5, borehole.getDoubleExtra(Constants.EXTRA_BOREHOLE_DEPTH, 0), 0);

        storeElement("core", projectId, "R-1", "glebokoscOdwiertu", 30.0);
        openProject(CORES);
        tap(0);
        Intent core = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), core.getComponent().getClassName());
        assertEquals("R-1", core.getStringExtra(Constants.EXTRA_BOREHOLE_NAME));
        assertEquals(30.0, core.getDoubleExtra(Constants.EXTRA_BOREHOLE_DEPTH, 0), 0);
        // The core screen is built from the captured intent to check that it shows the element and
        // project names.
        CoreActivity coreScreen = Robolectric.buildActivity(CoreActivity.class, core).setup().get();
        assertEquals("R-1", ((TextView) coreScreen.findViewById(R.id.elementNameTV)).getText().toString());
        assertEquals("Projekt", ((TextView) coreScreen.findViewById(R.id.projectNameTV)).getText().toString());
    }

    /** A CPT with a level of no soil does not open; one with all soils does. */
    @Test
    public void cptWithInvalidSoilDoesNotOpen() throws Exception {
        projectId = storeProject("Projekt", CPT, "");
        // C-1's levels hold a null entry, while C-2 names a soil for every level.
        storeElement("cpt", projectId, "C-1", "levels", "[\"piasek\",null]");
        storeElement("cpt", projectId, "C-2", "levels", "[\"piasek\",\"glina\"]");
        openProject(CPT);
        tap(0);
        // No intent is started for C-1, and the project stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        tap(1);
        assertEquals("C-2", shadowOf(activity).getNextStartedActivity().getStringExtra(Constants.EXTRA_PROBE_NAME));
    }

    /** Abort keeps the element; remove deletes its row and photos, and the list drops it. */
    @Test
    public void longPressRemovesElement() throws Exception {
        projectId = storeProject("Projekt", BOREHOLES, "");
        storeElement("borehole", projectId, "B-1");
        storeElement("borehole", projectId, "B-2");
        // The photo folder must exist before the list is opened, so that the removal has something
        // to delete.
        File photos = storePhoto("B-1");
        openProject(BOREHOLES);

        Dialog dialog = longPress(0);
        assertEquals("Czy chcesz usunąć odwiert B-1",
                ((TextView) dialog.findViewById(R.id.remove_name_label)).getText().toString());
        // Abort closes the dialog, and both rows remain.
        dialog.findViewById(R.id.abort_remove_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, count("SELECT COUNT(*) FROM borehole"));

        dialog = longPress(0);
        dialog.findViewById(R.id.remove_btn).performClick();
        assertFalse(dialog.isShowing());
        // Removing the element also deletes its photo folder.
        assertFalse(photos.exists());
        // The list refresh is asynchronous, so the test polls until one row remains.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("B-2", rowName(0));
        assertEquals(0, count("SELECT COUNT(*) FROM borehole WHERE name = 'B-1'"));
    }

    /** A double tap renames the element and its mileage, and its photos move with the name. */
    @Test
    public void doubleTapRenamesElement() throws Exception {
        // Mileage is switched on in the preferences before the activity opens, which makes the
        // dialog show the mileage field. commit() writes synchronously.
        AppController.appContext.getSharedPreferences(UserSettings.PREFERENCES_NAME, 0).edit()
                .putBoolean(UserSettings.KEY_MILEAGE_ENABLED, true).commit();
        projectId = storeProject("Projekt", DPL, "");
        storeElement("dpx", projectId, "D-1", "mileage", "km 1+100");
        File photos = storePhoto("D-1");
        openProject(DPL);

        Dialog dialog = doubleTap(0);
        assertEquals(activity.getString(R.string.zmien_dane_sondowania),
                ((TextView) dialog.findViewById(R.id.examination_change_name_label)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mileage_container_layout).getVisibility());
        EditText mileage = dialog.findViewById(R.id.mileage_value);
        assertEquals("km 1+100", mileage.getText().toString());
        ((EditText) dialog.findViewById(R.id.borehole_current_name_edit)).setText("D-9");
        mileage.setText("km 2+000");
        dialog.findViewById(R.id.change_borehole_name_btn).performClick();

        assertFalse(dialog.isShowing());
        // The folder is moved to the new name: the old path is gone and the photo sits under D-9.
        assertFalse(photos.exists());
        assertTrue(new File(photoFolder("D-9"), "zdjecie.jpg").exists());
        waitFor(() -> "D-9".equals(rowName(0)));
        // The database write may finish after the dialog closes, so the test polls for it.
        waitFor(() -> count("SELECT COUNT(*) FROM dpx WHERE name = 'D-9' AND mileage = 'km 2+000'") == 1);
    }

    /** For a core, the dialog also sets the diameter and the step length. */
    @Test
    public void doubleTapEditsCoreData() throws Exception {
        projectId = storeProject("Projekt", CORES, "");
        storeElement("core", projectId, "R-1", "srednica", "56 mm", "dlugoscKroku", 1.0, "mileage", "km 5");
        openProject(CORES);

        Dialog dialog = doubleTap(0);
        Spinner diameter = dialog.findViewById(R.id.diameter_spinner);
        // The spinner is preselected with the stored diameter, and the step is shown as Double
        // text, "1.0".
        assertEquals("56 mm", diameter.getSelectedItem());
        EditText step = dialog.findViewById(R.id.step);
        assertEquals("1.0", step.getText().toString());
        // Position 3 must store CORE_DIAMETERS[3]. The mileage is left untouched and must stay "km
        // 5".
        diameter.setSelection(3);
        step.setText("1.5");
        dialog.findViewById(R.id.change_borehole_name_btn).performClick();

        waitFor(() -> count("SELECT COUNT(*) FROM core WHERE name = 'R-1' AND srednica = '"
                + Constants.CORE_DIAMETERS[3] + "' AND dlugoscKroku = 1.5 AND mileage = 'km 5'") == 1);
    }

    /** A rename is refused for an empty name, a forbidden character, a taken name or another user's element. */
    @Test
    public void refusesInvalidRenames() throws Exception {
        projectId = storeProject("Projekt", DPL, "");
        storeElement("dpx", projectId, "D-1");
        storeElement("dpx", projectId, "D-2");
        storeElement("dpx", projectId, "D-3", "global_user_id", 7);
        openProject(DPL);

        Dialog dialog = doubleTap(0);
        EditText name = dialog.findViewById(R.id.borehole_current_name_edit);
        // A blank name counts as empty. Each refusal leaves the dialog open, so the same dialog is
        // reused for every try.
        String[][] refusals = {
                {" ", "Nazwa odwiertu nie może być pusta!"},
                {"D'1", "Nazwa otworu nie może zawierać znaków \" , ' oraz `"},
                {"D-2", "Sondowanie o nazwie D-2 już istnieje"}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            dialog.findViewById(R.id.change_borehole_name_btn).performClick();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Dismissed so that the next doubleTap returns its own new dialog.
        dialog.dismiss();

        // Row 2 is D-3, which is owned by user 7.
        dialog = doubleTap(2);
        ((EditText) dialog.findViewById(R.id.borehole_current_name_edit)).setText("D-4");
        dialog.findViewById(R.id.change_borehole_name_btn).performClick();
        assertEquals("Nie możesz edytować badań przeprowadzonych przez innego użytkownika.",
                ShadowToast.getTextOfLatestToast());
        // All three original names remain, so none of the refused renames reached the table.
        assertEquals(3, count("SELECT COUNT(*) FROM dpx WHERE name IN ('D-1', 'D-2', 'D-3')"));
    }
}
