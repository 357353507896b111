package com.pr.itsolutions.geoaid.types;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Projekt badań: dane zlecenia i typ badania jego elementów.
 */
@Entity(tableName = "projects")
public class Project {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String nazwa;
    public String autor;
    public String inwestor;
    public String zleceniodawca;
    public String rejon;
    public String miasto;
    public String gmina;
    public String powiat;
    public String projectDate;
    public String email;
    public String projectType;
    /** Adres właściciela projektu grupowego; pusty w projekcie jednego użytkownika. */
    public String masterEmail;
    /** Norma ISO zamiast PN. */
    public boolean iso;
    /** Id projektu na serwerze; null, dopóki projekt nie jest tam zapisany. */
    public Integer globalId;
    /** Data ostatniej synchronizacji; null, dopóki jej nie było. */
    public String lastSync;
    /** Wersja projektu, część ścieżki folderu zdjęć jego elementów. */
    public int version = 1;

    public Project(String nazwa, String autor, String inwestor, String zleceniodawca, String rejon,
                   String miasto, String gmina, String powiat, String projectDate, String email,
                   String projectType, String masterEmail, boolean iso, Integer globalId,
                   String lastSync) {
        this.nazwa = nazwa;
        this.autor = autor;
        this.inwestor = inwestor;
        this.zleceniodawca = zleceniodawca;
        this.rejon = rejon;
        this.miasto = miasto;
        this.gmina = gmina;
        this.powiat = powiat;
        this.projectDate = projectDate;
        this.email = email;
        this.projectType = projectType;
        this.masterEmail = masterEmail;
        this.iso = iso;
        this.globalId = globalId;
        this.lastSync = lastSync;
    }
}
