/*
 * Room data access for the projects table: it inserts a project, reads one project by id or all of
 * them, updates a project's descriptive fields and reads its master email. Room generates the
 * implementation, so each method runs one SQL statement.
 */
package com.pr.itsolutions.geoaid.types.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pr.itsolutions.geoaid.types.Project;

import java.util.List;

@Dao
public interface ProjectDao {

    /** @return id nowego projektu albo -1, gdy wiersz nie został dodany. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertProject(Project project);

    @Query("SELECT * FROM projects WHERE id = :id")
    List<Project> getProject(long id);

    /** Norma, autor i e-mail projektu pozostają bez zmian. */
    @Query("UPDATE projects SET nazwa = :nazwa, inwestor = :inwestor, zleceniodawca = :zleceniodawca, "
            + "rejon = :rejon, miasto = :miejscowosc, gmina = :gmina, powiat = :powiat, "
            + "projectDate = :date, projectType = :projectType WHERE id = :id")
    void updateProject(String nazwa, String inwestor, String zleceniodawca, String rejon,
                       String miejscowosc, String gmina, String powiat, String date,
                       String projectType, long id);

    @Query("SELECT masterEmail FROM projects WHERE id = :projectId")
    String getMasterEmail(long projectId);

    /**
     * NOCASE folds only ASCII letters, so names that start with Polish letters such as Ś sort by
     * their code points.
     */
    @Query("SELECT * FROM projects ORDER BY nazwa COLLATE NOCASE")
    List<Project> getAllProjects();
}
