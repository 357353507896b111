/*
 * Room entity in table borehole, adding profile depth to the shared element fields.
 */
package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

@Entity(tableName = "borehole")
public class Borehole extends ProjectElementBase {

    /** Głębokość profilu w metrach. */
    public Double glebokoscProfilu;
}
