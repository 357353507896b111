package com.pr.itsolutions.geoaid.helper;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Przelicza współrzędne z układu PL-2000 na geograficzne WGS84.
 */
public final class CoordinateConverter {

    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final CoordinateReferenceSystem WGS84 = CRS_FACTORY.createFromParameters("WGS84",
            "+proj=longlat +datum=WGS84 +no_defs");
    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

    private CoordinateConverter() {}

    public static class ProjectedCoordinates {
        public final double latitude;
        public final double longitude;

        ProjectedCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * @param x współrzędna północna (m)
     * @param y współrzędna wschodnia (m); jej pierwsza cyfra (5 do 8) to numer strefy, np. 7 dla
     *          strefy o południku osiowym 21°E
     * @param h wysokość (m) albo null
     */
    public static ProjectedCoordinates toGeographic(double x, double y, Double h) {
        int zone = (int) (y / 1_000_000);
        CoordinateReferenceSystem pl2000 = CRS_FACTORY.createFromParameters("PL-2000 strefa " + zone,
                "+proj=tmerc +lat_0=0 +lon_0=" + zone * 3 + " +k=0.999923 +x_0=" + (zone * 1_000_000 + 500_000)
                        + " +y_0=0 +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs");
        ProjCoordinate geographic = new ProjCoordinate();
        TRANSFORMS.createTransform(pl2000, WGS84)
                .transform(new ProjCoordinate(y, x, h == null ? Double.NaN : h), geographic);
        return new ProjectedCoordinates(geographic.y, geographic.x);
    }
}
