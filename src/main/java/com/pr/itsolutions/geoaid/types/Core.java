package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;

@Entity(tableName = "core")
public class Core extends ProjectElementBase {

    /** Głębokość odwiertu w metrach. */
    public Double glebokoscOdwiertu;
    /** Średnica rdzenia, jedna z Constants.CORE_DIAMETERS. */
    public String srednica;
    /** Długość kroku w metrach. */
    public Double dlugoscKroku;
}
