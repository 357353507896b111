package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.CPT;

import java.util.List;

@Dao
public interface CptDao {

    @Query("SELECT * FROM cpt WHERE project_id = :projectId ORDER BY id")
    List<CPT> getAllProjectCPTsSimpleList(long projectId);

    /** @return liczba zmienionych wierszy: 0, gdy projekt ma już element o nazwie newName. */
    @Query("UPDATE cpt SET name = :newName WHERE project_id = :projectId AND name = :previousName "
            + "AND NOT EXISTS (SELECT 1 FROM cpt WHERE project_id = :projectId AND name = :newName)")
    int renameCPT(long projectId, String previousName, String newName);

    /** @return false, gdy projekt ma już element o nazwie newName; nic się wtedy nie zmienia. */
    default boolean updateCPTName(long projectId, String previousName, String newName) {
        return renameCPT(projectId, previousName, newName) > 0;
    }

    @Query("UPDATE cpt SET mileage = :mileage WHERE project_id = :projectId AND name = :name")
    void updateMileage(long projectId, String name, String mileage);

    @Delete
    void deleteCPT(CPT cpt);

    /** Sondowanie CPT z poziomami; null, gdy go nie ma. */
    @Query("SELECT * FROM cpt WHERE project_id = :projectId AND name = :name LIMIT 1")
    CPT getCPT(long projectId, String name);
}
