/*
 * Helpers for the Robolectric tests. storeProject saves a project through its DAO, while
 * storeElement writes element rows directly through SQL. count reads values back, and the looper
 * helpers drive the paused main thread. After each test the database singleton is closed and
 * cleared by reflection, so every helper reaches it through RoomDBInstance.getInstance().
 */
package com.pr.itsolutions.geoaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pr.itsolutions.geoaid.app.AppController;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.Project;

import constants.Constants;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: each test starts on a fresh database, and rows are stored the
 * way the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GeoAidTest {

    /**
     * These aliases index into PROJECT_TYPES, so they follow that array's order; index 5 is the
     * cores type, and indices 3 and 4 are not aliased.
     */
    protected static final String BOREHOLES = Constants.PROJECT_TYPES[0];
    protected static final String DPL = Constants.PROJECT_TYPES[1];
    protected static final String CPT = Constants.PROJECT_TYPES[2];
    protected static final String CORES = Constants.PROJECT_TYPES[5];

    @After
    public void closeDatabase() throws Exception {
        // The singleton field is private, so reflection reads it and then clears it; after this,
        // the closed database can no longer be reached through the field.
        Field instance = RoomDBInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RoomDBInstance db = (RoomDBInstance) instance.get(null);
        if (db != null) db.close();
        instance.set(null, null);
    }

    /**
     * The insert runs on its own single-thread executor, and get() blocks until the new id is
     * returned. Room DAO calls refuse the main thread unless the database allows it. A failure
     * comes back wrapped by get().
     */
    protected static long storeProject(String name, String type, String masterEmail) throws Exception {
        Project project = new Project(name, "Jan", "Inwestor", "Zleceniodawca", "Rejon", "Miasto",
                "Gmina", "Powiat", "01.02.2026", "jan@example.com", type, masterEmail, true, null, null);
        return Executors.newSingleThreadExecutor()
                .submit(() -> RoomDBInstance.getInstance().projectDao().insertProject(project)).get();
    }

    /** Stores an element row; pairs are column names and values. */
    protected static long storeElement(String table, long projectId, String name, Object... columns) {
        // Writes through the open helper rather than a DAO, so a test can fill any column by name;
        // project_id, a fixed projectName and name are always set. Pairs are read two at a time,
        // so an odd count fails at columns[i + 1].
        ContentValues values = new ContentValues();
        values.put("project_id", projectId);
        values.put("projectName", "Projekt");
        values.put("name", name);
        for (int i = 0; i < columns.length; i += 2) {
            Object value = columns[i + 1];
            if (value == null) values.putNull((String) columns[i]);
            else if (value instanceof Double) values.put((String) columns[i], (Double) value);
            else if (value instanceof Integer) values.put((String) columns[i], (Integer) value);
            else values.put((String) columns[i], value.toString());
        }
        return RoomDBInstance.getInstance().getOpenHelper().getWritableDatabase()
                .insert(table, SQLiteDatabase.CONFLICT_ABORT, values);
    }

    /**
     * Reads the first column of the first row, so the query must return at least one row.
     */
    protected static long count(String sql) {
        try (var cursor = RoomDBInstance.getInstance().getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** Runs the main looper until the condition holds, while the app's worker threads finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 200 rounds of 10 ms, about two seconds. Each round idles the main looper
        // so posted results get handled, and then the final assertion runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so identical states show
     * that the icon came from resId.
     */
    protected static boolean isDrawable(int resId, Drawable drawable) {
        return AppController.appContext.getDrawable(resId).getConstantState() == drawable.getConstantState();
    }

    protected static void touch(View view, int action, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
