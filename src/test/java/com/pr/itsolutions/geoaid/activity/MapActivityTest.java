/*
 * Robolectric tests for the map screen of a project. Each test stores a project and its elements
 * through the shared base class, then builds MapActivity from an intent that carries the project
 * id, name and study type. The tests read back the osmdroid overlays, the map centre and the
 * toasts. They also call the activity's package-visible checks (coordinate bounds, marker icons,
 * study-type resolution) directly. A test that expects the map to close in onCreate stops at
 * create(), while the others run the full setup.
 */
package com.pr.itsolutions.geoaid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.GeoAidTest;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.DPX;
import com.pr.itsolutions.geoaid.types.ProjectElementBase;

import constants.Constants;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

public class MapActivityTest extends GeoAidTest {

    /**
     * Returns the controller without running any lifecycle step, so each caller picks how far the
     * activity goes: create() alone for screens that finish at once, or setup() otherwise.
     */
    private static ActivityController<MapActivity> controller(long projectId, String type) {
        Intent intent = new Intent().putExtra(Constants.PROJECT_ID, projectId)
                .putExtra(Constants.PROJECT_NAME, "Projekt").putExtra(Constants.PROJECT_TYPE, type);
        return Robolectric.buildActivity(MapActivity.class, intent);
    }

    /**
     * setup() drives create, start and resume, so the overlays and map centre already exist when
     * this returns.
     */
    private static MapActivity open(long projectId, String type) {
        return controller(projectId, type).setup().get();
    }

    /**
     * Keeps the Marker overlays in their overlay order, and the tests index into that order, so a
     * change to the order in which markers are added breaks the indices.
     */
    private static List<Marker> markers(MapActivity map) {
        return map.mapView.getOverlays().stream().filter(o -> o instanceof Marker)
                .map(o -> (Marker) o).collect(Collectors.toList());
    }

    /**
     * The tolerance is 1e-5 degrees on each axis, because the converted coordinates are compared
     * to six decimals.
     */
    private static void assertAt(double latitude, double longitude, IGeoPoint point) {
        assertEquals(latitude, point.getLatitude(), 1e-5);
        assertEquals(longitude, point.getLongitude(), 1e-5);
    }

    /** Each valid point becomes a marker and a label at its WGS84 position; the rest are left out. */
    @Test
    public void showsValidPointsAsMarkers() throws Exception {
        // P-1 and P-2 lie inside both bounds. P-3 has a latitude one below the inclusive lower
        // bound of 5,000,000, and P-4 stores no coordinates at all.
        long projectId = storeProject("Projekt", CPT, "");
        storeElement("cpt", projectId, "P-1", "szerokosc_geo", 5_800_000.0, "dlugosc_geo", 7_500_000.0,
                "komentarz", "woda na 2 m");
        storeElement("cpt", projectId, "P-2", "szerokosc_geo", 6_100_000.0, "dlugosc_geo", 6_500_000.0);
        storeElement("cpt", projectId, "P-3", "szerokosc_geo", 4_999_999.0, "dlugosc_geo", 7_500_000.0);
        storeElement("cpt", projectId, "P-4");
        MapActivity map = open(projectId, CPT);

        List<Marker> markers = markers(map);
        // Two valid points each add a pair of markers, first the point and then its label at the
        // same position, so 2 × 2 = 4. P-3 and P-4 add none.
        assertEquals(4, markers.size());
        assertEquals("P-1", markers.get(0).getTitle());
        assertEquals("woda na 2 m", markers.get(0).getSnippet());
        // The stored pair 5,800,000 / 7,500,000 converts to these WGS84 degrees. Markers 0 and 1
        // share the position because they are P-1's marker and its label.
        assertAt(52.333449, 21.0, markers.get(0).getPosition());
        assertAt(52.333449, 21.0, markers.get(1).getPosition());
        assertAt(55.029099, 18.0, markers.get(2).getPosition());
        assertEquals("P-2", markers.get(2).getTitle());
        // The project here has an empty master email. The icon rules under a set master email are
        // checked in markerIconFollowsNoteAndOwner.
        assertTrue(isDrawable(R.drawable.marker_done_with_note, markers.get(0).getIcon()));
        // Only the presence of the label's icon is checked, not which drawable it is.
        assertNotNull(markers.get(1).getIcon());
        // With valid points stored, the map centres on the first one.
        assertAt(52.333449, 21.0, map.mapView.getMapCenter());
    }

    /** A project type that is no study type closes the map. */
    @Test
    public void unknownStudyTypeClosesMap() throws Exception {
        // The activity finishes while still in onCreate, so create() alone is used. "Nieznany"
        // matches none of the study types.
        MapActivity map = controller(storeProject("Projekt", "Nieznany", ""), "Nieznany").create().get();
        assertEquals("Nie udało sie określić typu badania!", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    /** A failing query closes the map with its own message. */
    @Test
    public void failedQueryClosesMap() throws Exception {
        long projectId = storeProject("Projekt", CPT, "");
        // Dropping the table that the CPT type reads makes the element query throw. The expected
        // toast is the open-error message, not the unknown-type one, which shows that the type
        // still resolved.
        RoomDBInstance.getInstance().getOpenHelper().getWritableDatabase().execSQL("DROP TABLE cpt");
        MapActivity map = controller(projectId, CPT).create().get();
        assertEquals("Błąd podczas otwierania mapy", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    /** With no valid point the map centres on the first GPS fix. */
    @Test
    public void centresOnFirstFixWithoutPoints() throws Exception {
        // The permission is granted before the activity is built, because open() runs the whole
        // setup at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long projectId = storeProject("Projekt", BOREHOLES, "");
        // B-1 has no coordinates, so no marker exists and the centre can only come from a location
        // fix.
        storeElement("borehole", projectId, "B-1");
        MapActivity map = open(projectId, BOREHOLES);
        assertTrue(markers(map).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.06);
        fix.setLongitude(19.94);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to the listeners that the activity registered.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The centring may happen after the simulated fix returns, so waitFor polls until the
        // latitude matches within the tolerance.
        waitFor(() -> Math.abs(map.mapView.getMapCenter().getLatitude() - 50.06) < 1e-5);
        assertAt(50.06, 19.94, map.mapView.getMapCenter());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * After the click, idleFor(0) runs the posted work so that the popup window attaches. The
     * newest window is the last view in the window manager's list, and the popup's ListView is
     * searched for inside it.
     */
    private static ListView openLayersMenu(MapActivity map) {
        map.findViewById(R.id.wmsLayersButton).performClick();
        idleFor(0);
        ShadowWindowManagerImpl windows = Shadow.extract(map.getWindowManager());
        List<View> views = windows.getViews();
        return findList(views.get(views.size() - 1));
    }

    /** The layers menu switches each WMS layer, and its check mark follows. */
    @Test
    public void layersMenuSwitchesLayers() throws Exception {
        MapActivity map = open(storeProject("Projekt", DPL, ""), DPL);
        List<TilesOverlay> layers = map.mapView.getOverlays().stream().filter(o -> o instanceof TilesOverlay)
                .map(o -> (TilesOverlay) o).collect(Collectors.toList());
        // Two WMS tile layers are expected. Menu position i toggles layers.get(i), as the clicks
        // below show.
        assertEquals(2, layers.size());

        ListView menu = openLayersMenu(map);
        MenuItem cadastre = (MenuItem) menu.getAdapter().getItem(0);
        assertEquals("Ewidencja Gruntów", cadastre.getTitle().toString());
        assertEquals("Uzbrojenie terenu", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
        // Both layers start switched off, and their menu items start unchecked.
        assertFalse(cadastre.isChecked());
        // Clicking position 1 enables only the second layer, and the first stays disabled.
        menu.performItemClick(menu.getChildAt(1), 1, 2);
        assertTrue(layers.get(1).isEnabled());
        assertFalse(layers.get(0).isEnabled());

        // The menu is opened again to read the check state after the toggle. A second click on the
        // same item switches the layer back off.
        menu = openLayersMenu(map);
        assertTrue(((MenuItem) menu.getAdapter().getItem(1)).isChecked());
        menu.performItemClick(menu.getChildAt(1), 1, 2);
        assertFalse(layers.get(1).isEnabled());
    }

    /** The jump button closes the map. */
    @Test
    public void jumpButtonClosesMap() throws Exception {
        MapActivity map = open(storeProject("Projekt", DPL, ""), DPL);
        // A click on the jump button finishes the map.
        map.findViewById(R.id._jumpToProject).performClick();
        assertTrue(map.isFinishing());
    }

    /** Both bounds are inclusive; a null coordinate is no point. */
    @Test
    public void validCoordinateBounds() throws Exception {
        // The first argument must be in [5,000,000, 6,500,000] and the second in [5,000,000,
        // 9,000,000], with both ends included. Each edge and the value one past it is tried, plus
        // null on either side.
        MapActivity map = open(storeProject("Projekt", DPL, ""), DPL);
        assertTrue(map.isValidGeoCoordinate(5_000_000.0, 5_000_000.0));
        assertTrue(map.isValidGeoCoordinate(6_500_000.0, 9_000_000.0));
        assertFalse(map.isValidGeoCoordinate(4_999_999.0, 5_000_000.0));
        assertFalse(map.isValidGeoCoordinate(6_500_001.0, 5_000_000.0));
        assertFalse(map.isValidGeoCoordinate(5_000_000.0, 4_999_999.0));
        assertFalse(map.isValidGeoCoordinate(5_000_000.0, 9_000_001.0));
        assertFalse(map.isValidGeoCoordinate(null, 5_000_000.0));
        assertFalse(map.isValidGeoCoordinate(5_000_000.0, null));
    }

    /**
     * Builds a DPX with only a comment and an owner id set, which is all that the icon choice
     * below reads.
     */
    private static ProjectElementBase element(String comment, Integer userId) {
        DPX element = new DPX();
        element.komentarz = comment;
        element.global_user_id = userId;
        return element;
    }

    /** In a project with a master email, nobody's points and points with a note get their own icons. */
    @Test
    public void markerIconFollowsNoteAndOwner() throws Exception {
        // With a master email set, a null owner gives a "clean" icon and any owner id gives a
        // "done" icon. A non-empty comment adds the "with note" variant, while both "" and null
        // count as no note.
        MapActivity map = open(storeProject("Projekt", DPL, "kierownik@example.com"), DPL);
        assertTrue(isDrawable(R.drawable.marker_clean_with_note, map.createMarkerIcon(element("uwaga", null))));
        assertTrue(isDrawable(R.drawable.marker_done_with_note, map.createMarkerIcon(element("uwaga", 3))));
        assertTrue(isDrawable(R.drawable.marker_clean, map.createMarkerIcon(element("", null))));
        assertTrue(isDrawable(R.drawable.marker_done, map.createMarkerIcon(element(null, 3))));
    }

    /** Each study type reads its own table; the hint and unknown types are no study type. */
    @Test
    public void resolvesEachStudyType() throws Exception {
        long projectId = storeProject("Projekt", DPL, "");
        MapActivity map = open(projectId, DPL);
        // The array order must match PROJECT_TYPES indices 0 to 5. Each pass stores one element
        // named after its table, so a fetch that returns exactly that one name proves the type
        // read its own table.
        String[] tables = {"borehole", "dpx", "cpt", "vss", "lpd", "core"};
        for (int i = 0; i < tables.length; i++) {
            storeElement(tables[i], projectId, tables[i]);
            assertTrue(map.resolveStudyType(Constants.PROJECT_TYPES[i]));
            List<? extends ProjectElementBase> elements = map.fetchProjectElements();
            assertEquals(1, elements.size());
            assertEquals(tables[i], elements.get(0).name);
        }
        // Index 6 of PROJECT_TYPES, an unknown name and null all fail to resolve.
        assertFalse(map.resolveStudyType(Constants.PROJECT_TYPES[6]));
        assertFalse(map.resolveStudyType("Nieznany"));
        assertFalse(map.resolveStudyType(null));
    }
}
