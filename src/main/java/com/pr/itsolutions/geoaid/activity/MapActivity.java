/*
 * Shows a project's measurement points on an osmdroid map. onCreate reads the project id, name and
 * type from the launching intent and turns the type into a study type. It then loads that type's
 * point list from the Room database on a worker thread while the UI thread waits. Each point whose
 * coordinates fall in the accepted bands is converted to latitude and longitude and drawn as an
 * icon marker plus a text label; the other points are named in one toast. When no point is usable,
 * the map centres on the first GPS fix instead. Two tile overlays can be switched on and off from
 * a popup menu.
 */
package com.pr.itsolutions.geoaid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.helper.CoordinateConverter;
import com.pr.itsolutions.geoaid.helper.MapOverlays;
import com.pr.itsolutions.geoaid.helper.ProjectUtils;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.ProjectElementBase;

import constants.Constants;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Activity zawierajaca mape z naniesionymi punktami pomiarowymi.
 * Mape dodano przy pomocy biblioteki OsmDroid
 */
@SuppressWarnings("FieldCanBeLocal")
public class MapActivity extends AppCompatActivity {

    @BindView(R.id.mTopToolbar)
    public Toolbar mTopToolbar;
    @BindView(R.id._jumpToProject)
    public ImageView _jumpToProject;
    @BindView(R.id.wmsLayersButton)
    public ImageView wmsLayersButton;
    @BindView(R.id._projectNameTV)
    public TextView _projectNameTV;

    /**
     * Set by resolveStudyType in onCreate before the query runs; queryProjectElements picks the
     * DAO from it.
     */
    private Constants.StudyType studyType;

    /**
     * Written by queryProjectElements on the worker thread and read later by createMarkerIcon on
     * the UI thread. Future.get in fetchProjectElements makes the write visible before any marker
     * is built.
     */
    private Boolean hasMasterEmail = false;

    /**
     * Taken from the intent, falling back to Constants.INVALID_PROJECT_ID when the extra is
     * absent.
     */
    private Long projectId;
    private String projectName;

    MapView mapView;
    /**
     * Created in onCreate by MapOverlays; their enabled flags are what the layers menu shows as
     * checked and toggles.
     */
    private TilesOverlay cadastreLayer;
    private TilesOverlay utilitiesLayer;

    /**
     * Runs the query on a one-off single-thread executor and blocks the calling thread in get
     * until it finishes, so onCreate has the list, or the failure, before building the map.
     * Calling shutdown right after execute still lets the queued task run and only releases the
     * thread afterwards. An exception thrown by the query arrives as ExecutionException.
     */
    List<?extends ProjectElementBase> fetchProjectElements() throws InterruptedException, ExecutionException {
        var db = RoomDBInstance.getInstance();
        var executor = Executors.newSingleThreadExecutor();
        var pointsTask = new FutureTask<>(() -> queryProjectElements(db));
        executor.execute(pointsTask);
        executor.shutdown();
        return pointsTask.get();
    }

    /**
     * Besides returning the list, records whether the project has a non-empty master email, which
     * decides the marker icons. Returns null when studyType matches none of the six types, and
     * onCreate treats null as no points.
     */
    private List<?extends ProjectElementBase> queryProjectElements(RoomDBInstance db) {
        String masterEmail = db.projectDao().getMasterEmail(projectId);
        hasMasterEmail = masterEmail != null && !masterEmail.isEmpty();
        if(studyType.equals(Constants.StudyType.CPT))
            return db.cptDao().getAllProjectCPTsSimpleList(projectId);
        else if(studyType.equals(Constants.StudyType.DPL))
            return db.dpxDao().getAllProjectDPXsSimpleList(projectId);
        else if(studyType.equals(Constants.StudyType.VSS))
            return db.vssDao().getAllProjectVSSsSimpleList(projectId);
        else if(studyType.equals(Constants.StudyType.LPD))
            return db.lpdDao().getAllProjectLPDsSimpleList(projectId);
        else if(studyType.equals(Constants.StudyType.SL))
            return db.boreholeDao().getAllProjectBoreholesSimpleList(projectId);
        else if(studyType.equals(Constants.StudyType.RL))
            return db.coreDao().getAllProjectCoresSimpleList(projectId);
        return null;
    }

    /**
     * The back-to-project icon only closes the map, returning to the activity that opened it.
     */
    private void onJumpToProjectClick(View v) {
        finish();
    }

    /**
     * Used with allMatch in onCreate to detect that no point can be drawn.
     */
    private boolean hasNoValidCoordinates(ProjectElementBase e) {
        return !isValidGeoCoordinate(e.szerokosc_geo, e.dlugosc_geo);
    }

    /**
     * getMyLocation returns null until the location provider has a position, and in that case the
     * map is left as it is.
     */
    private void centerOnUserLocation(MyLocationNewOverlay locationOverlay) {
        GeoPoint myLocationGeoPoint = locationOverlay.getMyLocation();
        if(myLocationGeoPoint != null) {
            mapView.getController().setZoom(18.5);
            mapView.getController().setCenter(myLocationGeoPoint);
        }
    }

    /**
     * runOnFirstFix runs its task off the UI thread, so moving the map controller is posted back
     * to the UI thread here.
     */
    private void centerOnLocationOnUiThread(MyLocationNewOverlay locationOverlay) {
        this.runOnUiThread(() -> centerOnUserLocation(locationOverlay));
    }

    /**
     * Set as the click listener of the text labels, replacing the default marker click handling;
     * returning false reports the tap as not handled.
     */
    private static boolean onMarkerBubbleTap(Marker marker, MapView mapView) {
        return false;
    }

    private void onWmsLayersClick(View v) { showLayersMenu(v); }

    /**
     * Item ids 1 and 2 are the ones given in showLayersMenu, and any other id is left unhandled.
     * The chosen layer's enabled flag is flipped, and invalidate forces a redraw so the change
     * shows at once.
     */
    private boolean onLayerMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        Overlay layer;
        if (id == 1) {
            layer = cadastreLayer;
        } else if (id == 2) {
            layer = utilitiesLayer;
        } else {
            return false;
        }
        layer.setEnabled(!layer.isEnabled());
        mapView.invalidate();
        return true;
    }

    /**
     * Check marks are read from the layers' current enabled state each time the menu is built, so
     * reopening it reflects earlier toggles.
     */
    private void showLayersMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(Menu.NONE, 1, 0, "Ewidencja Gruntów")
                .setCheckable(true)
                .setChecked(cadastreLayer.isEnabled());
        popup.getMenu().add(Menu.NONE, 2, 1, "Uzbrojenie terenu")
                .setCheckable(true)
                .setChecked(utilitiesLayer.isEnabled());
        popup.setOnMenuItemClickListener(this::onLayerMenuItemSelected);
        popup.show();
    }

    /**
     * Picks one of four icons from two tests: whether the point has a non-empty comment, and
     * whether it has no global_user_id while the project has a master email. For example, a point
     * with comment "x", global_user_id null and hasMasterEmail true gets marker_clean_with_note;
     * the same point with a global_user_id gets marker_done_with_note. Without a master email,
     * every point gets a done icon.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    Drawable createMarkerIcon(ProjectElementBase element) {
        String comment = element.komentarz;
        if (comment != null && !comment.isEmpty()) {
            if (element.global_user_id == null && hasMasterEmail) {
                return getApplicationContext().getDrawable(R.drawable.marker_clean_with_note);
            }
            return getApplicationContext().getDrawable(R.drawable.marker_done_with_note);
        }
        if (element.global_user_id == null && hasMasterEmail) {
            return getApplicationContext().getDrawable(R.drawable.marker_clean);
        }
        return getApplicationContext().getDrawable(R.drawable.marker_done);
    }

    /**
     * Tests the ProjectUtils predicates in the order shown, so the first match wins. Returns false
     * and leaves studyType unchanged when none matches.
     */
    boolean resolveStudyType(String wzor) {
        if (ProjectUtils.isBoreholeType(wzor)) {
            studyType = Constants.StudyType.SL;
        } else if (ProjectUtils.isDplType(wzor)) {
            studyType = Constants.StudyType.DPL;
        } else if (ProjectUtils.isCptType(wzor)) {
            studyType = Constants.StudyType.CPT;
        } else if (ProjectUtils.isLpdType(wzor)) {
            studyType = Constants.StudyType.LPD;
        } else if (ProjectUtils.isVssType(wzor)) {
            studyType = Constants.StudyType.VSS;
        } else if (ProjectUtils.isCoreType(wzor)) {
            studyType = Constants.StudyType.RL;
        } else {
            return false;
        }
        return true;
    }

    /**
     * szerokosc_geo must lie between 5,000,000 and 6,500,000 and dlugosc_geo between 5,000,000 and
     * 9,000,000, bounds included. For example, 5,800,000 and 7,500,000 pass, while 0 or null for
     * either value fails. A failing point is listed in the missing-coordinates warning instead of
     * being drawn.
     */
    boolean isValidGeoCoordinate(Double szerokosc_geo, Double dlugosc_geo) {
        if (szerokosc_geo == null || dlugosc_geo == null) return false;
        if (szerokosc_geo < 5000000 || szerokosc_geo > 6500000) return false;
        if (dlugosc_geo < 5000000 || dlugosc_geo > 9000000) return false;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        ButterKnife.bind(this);

        setSupportActionBar(this.mTopToolbar);

        Intent intent = getIntent();
        projectId = intent.getLongExtra(Constants.PROJECT_ID, Constants.INVALID_PROJECT_ID);
        projectName = intent.getStringExtra(Constants.PROJECT_NAME);
        // An unresolved type closes the activity before any query runs, so queryProjectElements
        // always sees a set studyType.
        if (!resolveStudyType(intent.getStringExtra(Constants.PROJECT_TYPE))) {
            ProjectUtils.showToast("Nie udało sie określić typu badania!");
            finish();
            return;
        }
        _projectNameTV.setText(projectName);
        _jumpToProject.setOnClickListener(this::onJumpToProjectClick);

        Context context = this.getApplicationContext();

        // osmdroid settings are loaded from the default shared preferences, and a user agent is
        // set so tile downloads identify the app.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        Configuration.getInstance().setUserAgentValue("com.example.itsolutions.geotech");

        List<?extends ProjectElementBase> pointCollection = null;
        try {
            // Blocks the UI thread until the database query completes.
            pointCollection = fetchProjectElements();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            ProjectUtils.showLongToast("Błąd podczas otwierania mapy");
            finish();
            return;
        }

        // Sanity check
        if(pointCollection == null) {
            ProjectUtils.showLongToast("Nie znaleziono punktów dla tego projektu");
            finish();
            return;
        }

        //region: *** Map initializing ***
        mapView = findViewById(R.id.map);
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(18.5);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        MyLocationNewOverlay locationOverlay =
                new MyLocationNewOverlay(new GpsMyLocationProvider(context), mapView);
        // The location overlay is added first, so markers added later are drawn above it.
        mapView.getOverlays().add(locationOverlay);
        cadastreLayer = MapOverlays.createCadastreLayer(mapView, context);
        utilitiesLayer = MapOverlays.createUtilitiesLayer(mapView, context);
        mapView.invalidate();
        // Starts location updates. When every point lacks valid coordinates, including an empty
        // list (allMatch is then true), the map waits for the first fix and centres on the user.
        locationOverlay.enableMyLocation();
        //endregion

        // Points without valid coordinates are skipped below and listed in a warning
        if(pointCollection.stream().allMatch(this::hasNoValidCoordinates)) {
            //Entire collection clean -> There is no point on the map
            // Try to locate user if GPS is enable
            locationOverlay.runOnFirstFix(() -> centerOnLocationOnUiThread(locationOverlay));
        }
        else {
            // Collects the names of skipped points under one heading so they are reported in a
            // single toast after the loop.
            StringBuilder badPointsList = new StringBuilder("Brak współrzędnych dla punktów:");
            Boolean hasBadPoints = false;
            // For all elements in collection
            int plottedPoints = 0;
            // Each valid point produces two markers at the same position, while each invalid one
            // only adds its name to the warning.
            for(ProjectElementBase p : pointCollection) {
                if (!isValidGeoCoordinate(p.szerokosc_geo, p.dlugosc_geo)) {
                    badPointsList.append("\n").append(p.name);
                    hasBadPoints = true;
                    continue;
                }

                // Converts the stored szerokosc_geo, dlugosc_geo and rzedna_geo into the latitude
                // and longitude osmdroid needs.
                CoordinateConverter.ProjectedCoordinates xy = CoordinateConverter.toGeographic(p.szerokosc_geo, p.dlugosc_geo, p.rzedna_geo);
                GeoPoint geoPoint = new GeoPoint(xy.latitude, xy.longitude);
                // Runs only for the first drawn point: the compass overlay is added once and the
                // map is centred there, so later points do not move the view.
                if (plottedPoints == 0) {
                    CompassOverlay compassOverlay = new CompassOverlay(this, mapView);
                    compassOverlay.enableCompass();
                    mapView.getOverlays().add(compassOverlay);
                    // Focus to first marker
                    mapView.getController().setCenter(geoPoint);
                }
                // Add pin marker
                Marker bubble = new Marker(mapView);
                // The info window uses the marker_bubble layout and shows the title and snippet
                // set below.
                bubble.setInfoWindow(new MarkerInfoWindow(R.layout.marker_bubble, mapView));
                Drawable img = createMarkerIcon(p);
                bubble.setIcon(img);
                bubble.setTitle(p.name);
                bubble.setSnippet(p.komentarz);
                bubble.setPosition(geoPoint);
                // A right/bottom anchor puts the pin's bottom-right corner on the point, so the
                // icon sits above and to the left of it.
                bubble.setAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_BOTTOM);
                mapView.getOverlays().add(bubble);
                // Add on flat descriptor
                Marker flat = new Marker(mapView);
                flat.setTextIcon(p.name);
                flat.setPosition(geoPoint);
                // A right/top anchor puts the name label below and to the left of the same point,
                // under the pin.
                flat.setAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_TOP);
                flat.setOnMarkerClickListener(MapActivity::onMarkerBubbleTap);
                mapView.getOverlays().add(flat);
                plottedPoints++;
            }
            // The toast appears only when at least one point was skipped.
            if(hasBadPoints)
                ProjectUtils.showLongToast(badPointsList.toString());
        }
        // The layers button is wired last, so the early finish paths above never attach it.
        wmsLayersButton.setOnClickListener(this::onWmsLayersClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the map view. An activity finished inside onCreate does not reach
        // onResume, so mapView is set whenever this runs.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops GPS updates and the compass while the map is hidden; onResume starts them again.
        mapView.onPause();
    }
}
