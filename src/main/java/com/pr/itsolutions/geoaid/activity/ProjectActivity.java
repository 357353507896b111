/*
 * Reads the project name, type and id from the intent, then loads that project's elements from the
 * table matching its type and shows them through ProjectElementsAdapter. Each load runs on the
 * activity's single executor while the UI thread blocks on the result. This happens once at
 * creation and again whenever Room reports a change to any element table. onDestroy removes the
 * table observer before shutting the executor down, so refreshes stop once the activity is gone.
 * Buttons open the map, which gets name, type and id, or the project editor, which gets only the
 * id.
 */
package com.pr.itsolutions.geoaid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.InvalidationTracker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.adapters.ProjectElementsAdapter;
import com.pr.itsolutions.geoaid.helper.ProjectUtils;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.types.ProjectElementBase;

import constants.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Projekt: lista jego elementów (otworów, rdzeni albo sondowań, zależnie od typu badania), mapa i
 * edycja danych projektu.
 */
public class ProjectActivity extends AppCompatActivity {

    /** Typ badania projektu, jedna z Constants.PROJECT_TYPES; czyta go ProjectElementsAdapter. */
    public String projectType;
    private String projectName;
    /**
     * Falls back to Constants.INVALID_PROJECT_ID when the intent carries no id.
     */
    private long projectId;

    @BindView(R.id.projectNameTV)
    TextView projectNameTV;
    @BindView(R.id.projectElementsList)
    RecyclerView projectElementsList;

    /**
     * One thread serves every element query, so loads run one at a time; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ProjectElementsAdapter<ProjectElementBase> elementsAdapter;

    /** Odświeża listę po każdej zmianie w tabelach elementów, np. usunięciu albo zmianie nazwy. */
    private final InvalidationTracker.Observer elementsObserver =
            new InvalidationTracker.Observer("cpt", "dpx", "vss", "lpd", "borehole", "core") {
                // The table names given to the observer must match the tableName values of the
                // element entities; a change to any of them triggers a full reload.
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    // Room may call the observer off the UI thread, so the reload and the adapter
                    // update are posted to it.
                    runOnUiThread(() -> {
                        // Skipped after destruction, because onDestroy has by then shut the
                        // executor down and executing a new task on it would be rejected.
                        if (!isDestroyed()) elementsAdapter.updateElements(loadElements());
                    });
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        projectName = intent.getStringExtra(Constants.PROJECT_NAME);
        projectType = intent.getStringExtra(Constants.PROJECT_TYPE);
        projectId = intent.getLongExtra(Constants.PROJECT_ID, Constants.INVALID_PROJECT_ID);
        projectNameTV.setText(projectName);

        // This first load blocks onCreate until the query finishes.
        elementsAdapter = new ProjectElementsAdapter<>(loadElements(), this);
        projectElementsList.setLayoutManager(new LinearLayoutManager(this));
        projectElementsList.setAdapter(elementsAdapter);
        // Registered only after the adapter exists, since onInvalidated dereferences
        // elementsAdapter.
        RoomDBInstance.getInstance().getInvalidationTracker().addObserver(elementsObserver);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed first, so no refresh gets posted while the activity is torn
        // down.
        RoomDBInstance.getInstance().getInvalidationTracker().removeObserver(elementsObserver);
        projectElementsList.setAdapter(null);
        // Lets a running query finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    @OnClick(R.id.mapButton)
    void onMapClick() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra(Constants.PROJECT_NAME, projectName);
        intent.putExtra(Constants.PROJECT_TYPE, projectType);
        intent.putExtra(Constants.PROJECT_ID, projectId);
        startActivity(intent);
    }

    @OnClick(R.id.editProjectButton)
    void onEditProjectClick() {
        Intent intent = new Intent(this, NewProjectActivity.class);
        // Only the id is passed here, unlike the map intent.
        intent.putExtra(Constants.PROJECT_ID, projectId);
        startActivity(intent);
    }

    /**
     * Elementy projektu odczytane na wątku wykonawcy; wątek UI czeka na wynik.
     */
    private List<ProjectElementBase> loadElements() {
        // Typed as a wildcard list because each DAO returns its own element subclass.
        var elementsTask = new FutureTask<List<? extends ProjectElementBase>>(this::queryElements);
        executor.execute(elementsTask);
        try {
            // Copying into a new ArrayList turns the wildcard result into the
            // List<ProjectElementBase> the adapter takes; get() blocks the calling thread until
            // the query ends.
            return new ArrayList<>(elementsTask.get());
        } catch (InterruptedException | ExecutionException e) {
            // On failure the user sees a toast and an empty list is returned.
            ProjectUtils.showToast("Błąd podczas odczytu elementów projektu");
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private List<? extends ProjectElementBase> queryElements() {
        RoomDBInstance db = RoomDBInstance.getInstance();
        // Dispatches by projectType. Each check compares against a fixed index of
        // Constants.PROJECT_TYPES, so a null or unrecognised type matches none of them.
        if (ProjectUtils.isCptType(projectType))
            return db.cptDao().getAllProjectCPTsSimpleList(projectId);
        else if (ProjectUtils.isDplType(projectType))
            return db.dpxDao().getAllProjectDPXsSimpleList(projectId);
        else if (ProjectUtils.isVssType(projectType))
            return db.vssDao().getAllProjectVSSsSimpleList(projectId);
        else if (ProjectUtils.isLpdType(projectType))
            return db.lpdDao().getAllProjectLPDsSimpleList(projectId);
        else if (ProjectUtils.isBoreholeType(projectType))
            return db.boreholeDao().getAllProjectBoreholesSimpleList(projectId);
        else if (ProjectUtils.isCoreType(projectType))
            return db.coreDao().getAllProjectCoresSimpleList(projectId);
        // A null or unknown type leaves nothing to show.
        return Collections.emptyList();
    }
}
