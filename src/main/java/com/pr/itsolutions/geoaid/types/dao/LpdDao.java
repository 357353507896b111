package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.LPD;

import java.util.List;

@Dao
public interface LpdDao {

    @Query("SELECT * FROM lpd WHERE project_id = :projectId ORDER BY id")
    List<LPD> getAllProjectLPDsSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE lpd SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM lpd WHERE project_id = :projectId AND name = :newName)")
    int renameLPD(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateLPDName(long projectId, String previousName, String newName) {
        return renameLPD(projectId, previousName, newName) > 0;
    }

    @Query("UPDATE lpd SET mileage = :mileage WHERE project_id = :projectId AND name = :name")
    void updateMileage(long projectId, String name, String mileage);

    @Delete
    void deleteLPD(LPD lpd);
}
