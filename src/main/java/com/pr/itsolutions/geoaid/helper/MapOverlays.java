/*
 * Builds osmdroid tile overlays backed by Geoportal WMS services, one for land parcels and one for
 * utility networks. Both public factories delegate to createLayer, which adds the overlay to the
 * map's overlay list and returns it, so the caller keeps the reference it needs to toggle the
 * layer.
 */
package com.pr.itsolutions.geoaid.helper;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.wms.WMSTileSource;

/**
 * Warstwy WMS Geoportalu nakładane na mapę: ewidencja gruntów i uzbrojenie terenu. Każda jest
 * dodana do mapy wyłączona; włącza ją menu warstw.
 */
public final class MapOverlays {

    private static final String CADASTRE_URL =
            "https://integracja.gugik.gov.pl/cgi-bin/KrajowaIntegracjaEwidencjiGruntow?";
    /**
     * Comma-separated WMS layer names, all drawn into one image per tile request.
     */
    private static final String CADASTRE_LAYERS = "dzialki,numery_dzialek,budynki";
    private static final String UTILITIES_URL =
            "https://integracja.gugik.gov.pl/cgi-bin/KrajowaIntegracjaUzbrojeniaTerenu?";
    private static final String UTILITIES_LAYERS = "przewod_wodociagowy,przewod_kanalizacyjny,"
            + "przewod_cieplowniczy,przewod_gazowy,przewod_elektroenergetyczny,przewod_telekomunikacyjny";

    private MapOverlays() {}

    public static TilesOverlay createCadastreLayer(MapView mapView, Context context) {
        return createLayer(mapView, context, "Ewidencja Gruntów", CADASTRE_URL, CADASTRE_LAYERS);
    }

    public static TilesOverlay createUtilitiesLayer(MapView mapView, Context context) {
        return createLayer(mapView, context, "Uzbrojenie terenu", UTILITIES_URL, UTILITIES_LAYERS);
    }

    private static TilesOverlay createLayer(MapView mapView, Context context, String name, String url, String layers) {
        // Requests WMS 1.1.1 in the web-mercator code EPSG:900913, which matches osmdroid's tile
        // grid, with 256-pixel tiles.
        WMSTileSource source = new WMSTileSource(name, new String[]{url}, layers, "1.1.1", "EPSG:900913", "", 256);
        TilesOverlay overlay = new TilesOverlay(new MapTileProviderBasic(context, source), context);
        // A transparent loading background and transparent grid lines keep the base map visible
        // under tiles that are still loading.
        overlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        overlay.setLoadingLineColor(Color.TRANSPARENT);
        overlay.setEnabled(false);
        mapView.getOverlays().add(overlay);
        return overlay;
    }
}
