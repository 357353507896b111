package com.pr.itsolutions.geoaid.types;

import androidx.room.PrimaryKey;

/**
 * Wspólne pola elementów projektu (otworów, rdzeni i sondowań). Każdy typ ma własną tabelę.
 * Współrzędne są w układzie PL-2000: szerokosc_geo to x (północ), dlugosc_geo to y (wschód).
 */
public abstract class ProjectElementBase {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String name;
    public Double szerokosc_geo;
    public Double dlugosc_geo;
    public Double rzedna_geo;
    public String komentarz;
    /** Użytkownik, który wykonał badanie; null, gdy niczyje. */
    public Integer global_user_id;
    public int project_id;
    public String projectName;
    public String mileage;
}
