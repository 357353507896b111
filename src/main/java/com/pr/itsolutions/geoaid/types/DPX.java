/*
 * Room entity in table dpx with only the shared element fields.
 */
package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

@Entity(tableName = "dpx")
public class DPX extends ProjectElementBase {
}
