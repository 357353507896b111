package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.Core;

import java.util.List;

@Dao
public interface CoreDao {

    @Query("SELECT * FROM core WHERE project_id = :projectId ORDER BY id")
    List<Core> getAllProjectCoresSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE core SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM core WHERE project_id = :projectId AND name = :newName)")
    int renameCore(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateCoreName(long projectId, String previousName, String newName) {
        return renameCore(projectId, previousName, newName) > 0;
    }

    @Delete
    void deleteCore(Core core);

    @Query("UPDATE core SET srednica = :diameter, dlugoscKroku = :step, mileage = :mileage "
            + "WHERE project_id = :projectId AND name = :name")
    void updateCoreParams(long projectId, String name, String diameter, Double step, String mileage);
}
