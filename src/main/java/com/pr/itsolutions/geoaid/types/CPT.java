package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "cpt")
public class CPT extends ProjectElementBase {

    /** Poziomy sondowania, zapisane w bazie przez CPTLevel.Converter. */
    public List<CPTLevel> levels = new ArrayList<>();
}
