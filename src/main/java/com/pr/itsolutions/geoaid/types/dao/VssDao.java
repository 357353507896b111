package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.VSS;

import java.util.List;

@Dao
public interface VssDao {

    @Query("SELECT * FROM vss WHERE project_id = :projectId ORDER BY id")
    List<VSS> getAllProjectVSSsSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE vss SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM vss WHERE project_id = :projectId AND name = :newName)")
    int renameVSS(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateVSSName(long projectId, String previousName, String newName) {
        return renameVSS(projectId, previousName, newName) > 0;
    }

    @Query("UPDATE vss SET mileage = :mileage WHERE project_id = :projectId AND name = :name")
    void updateMileage(long projectId, String name, String mileage);

    @Delete
    void deleteVSS(VSS vss);
}
