/*
 * Room entity in table lpd with only the shared element fields.
 */
package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

@Entity(tableName = "lpd")
public class LPD extends ProjectElementBase {
}
