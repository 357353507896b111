package com.pr.itsolutions.geoaid.activity;

import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.Project;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Zdjęcia badań: foldery zdjęć elementów projektu. Tu są tylko metody statyczne, z których
 * korzystają listy elementów.
 */
public class CameraActivity {

    /**
     * Wersja projektu, odczytana z bazy na osobnym wątku; null, gdy nie udało się jej odczytać.
     */
    public static Integer getProjectVersion(long projectId) {
        var executor = Executors.newSingleThreadExecutor();
        FutureTask<List<Project>> projectTask =
                new FutureTask<>(() -> RoomDBInstance.getInstance().projectDao().getProject(projectId));
        executor.execute(projectTask);
        executor.shutdown();
        try {
            List<Project> projects = projectTask.get();
            return projects.size() == 1 ? projects.get(0).version : null;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Folder zdjęć elementu: filesDir/zdjecia/użytkownik/projekt_id_vwersja/element.
     */
    public static String getPhotoFolderPath(File filesDir, String userName, String projectName,
                                            String elementName, String projectId, int version) {
        File projectFolder = new File(new File(new File(filesDir, "zdjecia"), userName),
                projectName + "_" + projectId + "_v" + version);
        return new File(projectFolder, elementName).getPath();
    }

    /** Usuwa folder razem z zawartością. */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return directory.delete();
    }
}
