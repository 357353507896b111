/*
 * Loads every saved project once in onCreate, on a throwaway single-thread executor while the UI
 * thread waits. It lists the project names and opens the tapped project in ProjectActivity. The
 * adapter holds the names in the same order as the loaded list, so a click position indexes
 * straight back into that list.
 */
package com.pr.itsolutions.geoaid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.helper.ProjectUtils;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.Project;

import constants.Constants;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Lista zapisanych projektów; wybrany projekt otwiera się w ProjectActivity.
 */
public class ProjectsSelector extends AppCompatActivity {

    @BindView(R.id.projectsList)
    ListView projectsList;
    @BindView(R.id.emptyProjectsLabel)
    TextView emptyProjectsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_selector);
        ButterKnife.bind(this);
        // The label shows while the list has no adapter or an empty one, so it also shows when
        // loading fails and no adapter is ever set.
        projectsList.setEmptyView(emptyProjectsLabel);

        var executor = Executors.newSingleThreadExecutor();
        var projectsTask = new FutureTask<>(() -> RoomDBInstance.getInstance().projectDao().getAllProjects());
        executor.execute(projectsTask);
        // shutdown still lets the queued query run; it only stops the executor from taking more
        // work, and its thread ends after the task.
        executor.shutdown();
        List<Project> projects;
        try {
            projects = projectsTask.get();
        } catch (InterruptedException | ExecutionException e) {
            ProjectUtils.showToast("Błąd podczas pozyskiwania projektów użytkownika");
            e.printStackTrace();
            // Returning here leaves the list without an adapter or a click listener.
            return;
        }

        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Project project : projects) {
            names.add(project.nazwa);
        }
        projectsList.setAdapter(names);
        projectsList.setOnItemClickListener((parent, view, position, id) -> openProject(projects.get(position)));
    }

    private void openProject(Project project) {
        Intent intent = new Intent(this, ProjectActivity.class);
        // These are the same three keys ProjectActivity reads in onCreate.
        intent.putExtra(Constants.PROJECT_NAME, project.nazwa);
        intent.putExtra(Constants.PROJECT_TYPE, project.projectType);
        intent.putExtra(Constants.PROJECT_ID, project.id);
        startActivity(intent);
    }
}
