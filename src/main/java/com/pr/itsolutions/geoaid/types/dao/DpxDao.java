package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.DPX;

import java.util.List;

@Dao
public interface DpxDao {

    @Query("SELECT * FROM dpx WHERE project_id = :projectId ORDER BY id")
    List<DPX> getAllProjectDPXsSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE dpx SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM dpx WHERE project_id = :projectId AND name = :newName)")
    int renameDPX(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateDPXName(long projectId, String previousName, String newName) {
        return renameDPX(projectId, previousName, newName) > 0;
    }

    @Query("UPDATE dpx SET mileage = :mileage WHERE project_id = :projectId AND name = :name")
    void updateMileage(long projectId, String name, String mileage);

    @Delete
    void deleteDPX(DPX dpx);
}
