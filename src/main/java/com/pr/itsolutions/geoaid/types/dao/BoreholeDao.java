package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.Borehole;

import java.util.List;

@Dao
public interface BoreholeDao {

    @Query("SELECT * FROM borehole WHERE project_id = :projectId ORDER BY id")
    List<Borehole> getAllProjectBoreholesSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE borehole SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM borehole WHERE project_id = :projectId AND name = :newName)")
    int renameBorehole(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateBoreholeName(long projectId, String previousName, String newName) {
        return renameBorehole(projectId, previousName, newName) > 0;
    }

    @Query("UPDATE borehole SET mileage = :mileage WHERE project_id = :projectId AND name = :name")
    void updateMileage(long projectId, String name, String mileage);

    @Delete
    void deleteBorehole(Borehole borehole);
}
