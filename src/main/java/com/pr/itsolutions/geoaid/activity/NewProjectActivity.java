/*
 * Shows a form for creating a project, or for editing one when the intent carries a project id. In
 * edit mode, onCreate loads the project on the single-thread executor, waits for it, fills the
 * fields and locks the name and study type. validateAndSave checks the name and type and gathers
 * the trimmed field values. It then inserts or updates through the Room DAO on the same executor,
 * waits for the resulting id and opens ProjectActivity with the name, type and id before closing.
 * The type spinner hides its last entry and uses it as a hint, and the PN/ISO norm button is
 * active only for the first type of a new project.
 */
package com.pr.itsolutions.geoaid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.app.AppController;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.helper.TouchUtils;
import com.pr.itsolutions.geoaid.helper.ProjectUtils;
import com.pr.itsolutions.geoaid.helper.UserSettings;
import com.pr.itsolutions.geoaid.types.Project;
import com.pr.itsolutions.geoaid.types.dao.ProjectDao;

import constants.Constants;
import constants.DateFormats;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Activity pozwalająca na tworzenie projektów w bazie danych
 */
public class NewProjectActivity extends AppCompatActivity {

    /**
     * True once onCreate finds a project id extra. It switches persistProject from insert to
     * update and keeps the norm button inactive.
     */
    private boolean isEditingProject;
    /**
     * The project loaded in edit mode; its id is the row persistProject updates.
     */
    private Project editedProject;

    /**
     * Runs each database call of this activity one at a time. It is created in onCreate and shut
     * down in onDestroy. Callers block on FutureTask.get, so the UI thread still waits for every
     * result.
     */
    private ExecutorService executor;

    private RoomDBInstance database;

    @BindView(R.id.nazwaET)
    EditText nazwaET;
    @BindView(R.id.DataET)
    EditText DataET;
    @BindView(R.id.inwestorET)
    EditText inwestorET;
    @BindView(R.id.zleceniodawcaET)
    EditText zleceniodawcaET;
    @BindView(R.id.rejonET)
    EditText rejonET;
    @BindView(R.id.miejscowoscET)
    EditText miejscowoscET;
    @BindView(R.id.gminaET)
    EditText gminaET;
    @BindView(R.id.powiatED)
    EditText powiatED;
    @BindView(R.id.projectTypeSpinner)
    Spinner projectTypeSpinner;
    @BindView(R.id.projectSave)
    Button projectSave;
    @BindView(R.id.changeNorm)
    Button changeNorm;

    private ArrayAdapter<String> projectTypeAdapter = null;

    /**
     * Supplies the user name and email stored in each new project.
     */
    UserSettings userSettings;

    /**
     * Obsługa kliknięcia przycisku do zmiany normy pomiarowej (ISO, PN)
     */
    private void onChangeNormClick(View v) {
        // Flips the label: "PN" becomes "ISO" and any other text becomes "PN". validateAndSave
        // later reads the label to set the project's iso flag.
        String str = changeNorm.getText().toString();
        changeNorm.setText(str.equals("PN") ? "ISO" : "PN");
    }

    /**
     * Wywoływane podczas naciśnięcia pola z datą.
     */
    private void onDateFieldClick(View v) {
        showDatePicker(); //Display date picker
    }

    /**
     * Returns every row the DAO finds for the id; onCreate accepts the result only if it holds
     * exactly one project.
     */
    private List<Project> loadProject(Long projectId) {
        return database.projectDao().getProject(projectId);
    }

    /**
     * Zapisuje dane projektu w bazie danych.
     *
     * @param projectDao - DAO bazy danych.
     * @param name_info - nazwa projektu.
     * @param inwestor_info - informacje o inwestorze.
     * @param zleceniodawca_info - informacje o zleceniodawcy.
     * @param rejon_info - rejon
     * @param miejscowosc_info - miejscowość
     * @param gmina_info - gmina
     * @param powiat_info - powiat
     * @param dateET_info - data zlecenia
     * @param projectType_info - typ projektu
     * @param project encja projektu
     * @return -1 kiedy nie udalo sie dodac projektu, w innym wypadku zwraca id w bazie danych.
     */
    private Long persistProject(ProjectDao projectDao,
                             String name_info,
                             String inwestor_info,
                             String zleceniodawca_info,
                             String rejon_info,
                             String miejscowosc_info,
                             String gmina_info,
                             String powiat_info,
                             String dateET_info,
                             String projectType_info,
                             Project project) {

        // In edit mode the update takes the separate field values plus editedProject.id, and the
        // returned id is editedProject.id itself. The project entity, with its user name, email
        // and iso flag, is used only for an insert.
        long id;

        if (isEditingProject) {
            projectDao.updateProject(
                    name_info,
                    inwestor_info,
                    zleceniodawca_info,
                    rejon_info,
                    miejscowosc_info,
                    gmina_info,
                    powiat_info,
                    dateET_info,
                    projectType_info,
                    editedProject.id);
            id = editedProject.id;
        } else {
            id = projectDao.insertProject(project);
        }
        return id;
    }

    private void validateAndSave() {
        // Sanitize user input
        String nameStr = nazwaET.getText().toString().trim().replaceAll("[\\r\\n\\t]", "");
        if(nameStr.isEmpty()) {
            ProjectUtils.showToast("Proszę podać nazwę projektu!");
            return;
        }

        if(ProjectUtils.containsForbiddenChars(nameStr)) {
            ProjectUtils.showToast("Nazwa projektu nie może zawierać znaków \" , ' oraz `");
            return;
        }

        // The suffix "(g)" is refused, so "Road(g)" fails while "Road (g) 2" passes.
        if(nameStr.endsWith("(g)")) {
            ProjectUtils.showToast("Końcówka nazwy(g) jest zarezerwowana dla projektów grupowych.");
            return;
        }

        // The adapter reports one entry fewer than Constants.PROJECT_TYPES holds, so a selected
        // position equal to its count means the hidden hint is still chosen. With eight entries,
        // for example, the count is 7 and position 7 is the hint. The type string is computed
        // before this check but used only after it passes.
        String projectType_info = ProjectUtils.projectTypeForPosition(projectTypeSpinner.getSelectedItemPosition());
        if(projectTypeSpinner.getSelectedItemPosition() == projectTypeSpinner.getAdapter().getCount()) {
            ProjectUtils.showLongToast("Brak typu badania");
            return;
        }
        String inwestor_info = inwestorET.getText().toString().trim();
        String zleceniodawca_info = zleceniodawcaET.getText().toString().trim();
        String rejon_info = rejonET.getText().toString().trim();
        String miejscowosc_info = miejscowoscET.getText().toString().trim();
        String gmina_info = gminaET.getText().toString().trim();
        String powiat_info = powiatED.getText().toString().trim();
        String DataET_info = DataET.getText().toString().trim();

        ProjectDao projectDao = database.projectDao();
        // The norm flag is taken from the button label at save time.
        final boolean iso = changeNorm.getText().equals("ISO");

        // Built for the insert path; persistProject ignores it when editing.
        Project project = new Project(
                nameStr,
                userSettings.getUserName(),
                inwestor_info,
                zleceniodawca_info,
                rejon_info,
                miejscowosc_info,
                gmina_info,
                powiat_info,
                DataET_info,
                userSettings.getUserEmail(),
                projectType_info,
                "",
                iso,
                null,
                null);

        // The DAO call is wrapped in a FutureTask so it runs on the activity's executor. The
        // lambda captures the already validated values.
        var dbInsertTransaction = new FutureTask<>(
                () -> persistProject(
                        projectDao,
                        nameStr,
                        inwestor_info,
                        zleceniodawca_info,
                        rejon_info,
                        miejscowosc_info,
                        gmina_info,
                        powiat_info,
                        DataET_info,
                        projectType_info,
                        project));

        if(ProjectUtils.containsForbiddenChars(nameStr)) {
            ProjectUtils.showToast("Nazwa projektu nie może zawierać znaków \" , \\, ' oraz `");
            return;
        }

        executor.execute(dbInsertTransaction);
        // Return id of created project
        Long dodany_id = Constants.INVALID_PROJECT_ID;
        try {
            // get blocks until the insert or update finishes. A negative id counts as a failed
            // save and keeps the form open.
            dodany_id = dbInsertTransaction.get();
            if(dodany_id < 0) {
                ProjectUtils.showToast("Zapis projektu nie powiódł się");
                return;
            }
        } catch (InterruptedException | ExecutionException e) {
            ProjectUtils.showToast("Błąd podczas dodawania projektu!");
            e.printStackTrace();
            return;
        }

        // On success, the new or edited project opens in ProjectActivity with its name, type and
        // id, and this form is closed so Back does not return to it.
        Intent intent = new Intent(getApplicationContext(), ProjectActivity.class);
        intent.putExtra(Constants.PROJECT_NAME, nameStr);
        intent.putExtra(Constants.PROJECT_TYPE, projectType_info);
        intent.putExtra(Constants.PROJECT_ID, dodany_id);
        startActivity(intent);

        finish();
    }

    /**
     * Wyświetla kalendarz do wyboru daty
     */
    void showDatePicker() {
        // Passes DataET to ProjectUtils as the field that receives the picked date.
        ProjectUtils.showDatePicker(this, DataET);
    }

    /**
     * Próba zdjęcia fokusa z komponentów EditText przy dotknięciu poza nimi.
     *
     * @param ev - Zdarzenie dotyku
     * @return Odpowiedź rodzica na metode.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Focus is cleared before the event is passed on, so the touch itself still reaches the
        // touched view.
        TouchUtils.clearFocusOnOutsideTouch(this, ev);
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity through a new intent instead of returning to the
        // previous screen.
        startActivity(new Intent(NewProjectActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // shutdown accepts no new tasks but lets an already queued one finish.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_project);
        ButterKnife.bind(this);

        this.database = RoomDBInstance.getInstance();
        // The executor must exist before the edit-mode load below submits its task.
        this.executor = Executors.newSingleThreadExecutor();
        userSettings = new UserSettings(AppController.appContext);

        // Generate adapter with disabled last entry
        projectTypeAdapter = new ArrayAdapter<>(
                NewProjectActivity.this,
                R.layout.spiner_element_layout_align_left,
                Constants.PROJECT_TYPES
        ) {
            @Override
            public int getCount() {
                // Hides the last PROJECT_TYPES entry from the list so that it can serve as the
                // hint.
                return super.getCount() - 1; /* don't display last item. It is used as hint */
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Position equals getCount only for the hidden hint item, which shows the hint
                // text in the closed spinner. Real entries get the primary text colour.
                if (position == getCount()) {
                    ((TextView)v.findViewById(R.id.spinner_element_textview))
                            .setText(getItem(getCount())); //"Hint to be displayed"
                    ((TextView)v.findViewById(R.id.spinner_element_textview))
                            .setHint(getItem(getCount())); //"Hint to be displayed"
                } else {
                    ((TextView)v.findViewById(R.id.spinner_element_textview)).setTextColor(
                            getResources().getColor(R.color.primary_text, null));
                }

                return v;
            }
        };

        projectTypeAdapter.setDropDownViewResource(R.layout.spinner_element_layout_soil);

        projectTypeSpinner.setAdapter(projectTypeAdapter);
        // Selects the hidden last entry, so the spinner shows the hint until the user picks a
        // type.
        projectTypeSpinner.setSelection(projectTypeAdapter.getCount()); // Start with the hint selected

        Intent intent = getIntent();

        // Sizes the text after the first layout, when view heights are known. The listener removes
        // itself, so this runs only once.
        nazwaET.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout(){
                    nazwaET.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Text size is 45% of the name field's height in pixels and is applied to
                    // every field; a 100 px field, for example, gives 45 px text. The save button
                    // uses 45% of its own height.
                    int textSize = (int)(nazwaET.getHeight() * 0.45);
                    nazwaET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    inwestorET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    zleceniodawcaET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    rejonET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    miejscowoscET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    gminaET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    powiatED.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    DataET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textSize = (int)(projectSave.getHeight() * 0.45);
                    projectSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                }
            });
        // New projects start with PN; edit mode overwrites this with the stored norm.
        this.changeNorm.setText("PN");

        // The presence of the id extra decides edit mode, not its value. An invalid value is
        // reported and the method stops there.
        if(intent.hasExtra(Constants.PROJECT_ID)) {
            // Editing project
            isEditingProject = true;

            Long projectId = intent.getLongExtra(Constants.PROJECT_ID, Constants.INVALID_PROJECT_ID);
            if(projectId == Constants.INVALID_PROJECT_ID) {
                ProjectUtils.showToast("Błąd podczas pozyskiwania projektu [N]");
                return;
            }
            
            // Loaded on the executor and awaited here, so the fields are filled before onCreate
            // returns.
            var projektTransaction = new FutureTask<>(() -> loadProject(projectId));
            executor.execute(projektTransaction);
            Project project ;
            try {
                List<Project> projects = projektTransaction.get();
                // Zero rows or several rows for the id send the user to ProjectsSelector instead
                // of the edit form.
                if(projects.size() != 1) {
                    ProjectUtils.showToast("Błąd podczas pozyskiwania projektu");
                    startActivity(new Intent(NewProjectActivity.this, ProjectsSelector.class));
                    finish();
                    return;
                }
                project = projects.get(0);
                editedProject = project;
            } catch (InterruptedException | ExecutionException e) {
                ProjectUtils.showToast("Błąd podczas pozyskiwania projektów użytkownika");
                e.printStackTrace();
                return;
            }

            nazwaET.setText(project.nazwa);
            // The name and type cannot be changed while editing, but the spinner still supplies
            // the type value passed to the update.
            nazwaET.setEnabled(false);
            nazwaET.setClickable(false);
            projectTypeSpinner.setSelection(ProjectUtils.positionForProjectType(
                    editedProject.projectType));
            nazwaET.setEnabled(false);
            nazwaET.setClickable(false);
            inwestorET.setText(editedProject.inwestor);
            zleceniodawcaET.setText(editedProject.zleceniodawca);
            rejonET.setText(editedProject.rejon);
            miejscowoscET.setText(editedProject.miasto);
            gminaET.setText(editedProject.gmina);
            powiatED.setText(editedProject.powiat);
            DataET.setText(editedProject.projectDate);
            projectTypeSpinner.setSelection(ProjectUtils
                    .positionForProjectType(editedProject.projectType));
            projectTypeSpinner.setEnabled(false);
            projectTypeSpinner.setClickable(false);
            // The norm button shows the stored norm, and the spinner listener keeps it inactive in
            // edit mode.
            changeNorm.setText(editedProject.iso ? "ISO" : "PN");
        }
        else { // Creating new project
            // A new project defaults to today's date, formatted with DateFormats.DATE_FORMAT.
            DataET.setText(DateFormats.DATE_FORMAT.get().format(new Date()));
        }

        projectSave.setOnClickListener((view) -> validateAndSave());

        DataET.setOnClickListener(this::onDateFieldClick);

        projectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The norm button is active only when the first project type is selected on a new
                // project. Any other type, edit mode or an empty selection makes it unclickable
                // and greys it with the secondary text colour.
                if (i == 0 && !isEditingProject) {
                    changeNorm.setClickable(true);
                    changeNorm.setBackgroundResource(R.color.primary);
                } else {
                    changeNorm.setClickable(false);
                    changeNorm.setBackgroundResource(R.color.secondary_text);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                changeNorm.setClickable(false);
                changeNorm.setBackgroundResource(R.color.secondary_text);
            }
        });

        this.changeNorm.setOnClickListener(this::onChangeNormClick);
    }
}
