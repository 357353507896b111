/*
 * Room entity in table vss with only the shared element fields.
 */
package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

@Entity(tableName = "vss")
public class VSS extends ProjectElementBase {
}
