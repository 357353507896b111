/*
 * Room database holding projects and the six element tables, reached through one lazily built
 * instance. CPT level lists pass through CPTLevel.Converter on their way to and from their column.
 * Room's generated subclass implements each DAO accessor.
 */
package com.pr.itsolutions.geoaid.helper;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.pr.itsolutions.geoaid.app.AppController;
import com.pr.itsolutions.geoaid.types.Borehole;
import com.pr.itsolutions.geoaid.types.CPT;
import com.pr.itsolutions.geoaid.types.CPTLevel;
import com.pr.itsolutions.geoaid.types.Core;
import com.pr.itsolutions.geoaid.types.DPX;
import com.pr.itsolutions.geoaid.types.LPD;
import com.pr.itsolutions.geoaid.types.Project;
import com.pr.itsolutions.geoaid.types.VSS;
import com.pr.itsolutions.geoaid.types.dao.BoreholeDao;
import com.pr.itsolutions.geoaid.types.dao.CoreDao;
import com.pr.itsolutions.geoaid.types.dao.CptDao;
import com.pr.itsolutions.geoaid.types.dao.DpxDao;
import com.pr.itsolutions.geoaid.types.dao.LpdDao;
import com.pr.itsolutions.geoaid.types.dao.ProjectDao;
import com.pr.itsolutions.geoaid.types.dao.VssDao;

/**
 * Baza danych aplikacji. Zapytania nie mogą biec w wątku UI: ekrany uruchamiają je na własnych
 * wykonawcach i czekają na wynik.
 */
@Database(entities = {Project.class, CPT.class, DPX.class, VSS.class, LPD.class, Borehole.class, Core.class},
        version = 1, exportSchema = false)
@TypeConverters(CPTLevel.Converter.class)
public abstract class RoomDBInstance extends RoomDatabase {

    private static final String DATABASE_NAME = "geoaid.db";

    // Created on the first getInstance call and then kept in this static field.
    private static RoomDBInstance instance;

    // synchronized, so concurrent first calls from several executor threads build only one
    // database. It needs AppController.appContext, which the application's onCreate sets.
    public static synchronized RoomDBInstance getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(AppController.appContext, RoomDBInstance.class, DATABASE_NAME)
                    .build();
        }
        return instance;
    }

    public abstract ProjectDao projectDao();

    public abstract CptDao cptDao();

    public abstract DpxDao dpxDao();

    public abstract VssDao vssDao();

    public abstract LpdDao lpdDao();

    public abstract BoreholeDao boreholeDao();

    public abstract CoreDao coreDao();
}
