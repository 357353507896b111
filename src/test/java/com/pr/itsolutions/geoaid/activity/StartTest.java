/*
 * Walks the navigation chain from MainActivity to the project list, then to a stored project and
 * from there to its map and edit form. Each hop checks the class and extras of the next started
 * intent, and the next activity is built from that same intent.
 */
package com.pr.itsolutions.geoaid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.GeoAidTest;

import constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GeoAidTest {

    /** From the launcher to a stored project, and from there to its map and its form. */
    @Test
    public void launcherReachesProjectAndItsScreens() throws Exception {
        long projectId = storeProject("Most", DPL, "");
        // The permission is granted before any activity in the chain is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Only the started intent is checked. The new-project form itself is never built here.
        main.findViewById(R.id.newProjectButton).performClick();
        assertEquals(NewProjectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idleFor(0); // ButterKnife takes one click at a time
        main.findViewById(R.id.projectsButton).performClick();
        Intent selectorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectsSelector.class.getName(), selectorIntent.getComponent().getClassName());

        // Building the selector from the captured intent passes along whatever extras MainActivity
        // set.
        ProjectsSelector selector = Robolectric.buildActivity(ProjectsSelector.class, selectorIntent).setup().get();
        ListView projects = selector.findViewById(R.id.projectsList);
        // Position 0 is the only stored project. The clicked view is null because only the
        // position and id are used here.
        projects.performItemClick(null, 0, 0);
        Intent projectIntent = shadowOf(selector).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), projectIntent.getComponent().getClassName());
        assertEquals("Most", projectIntent.getStringExtra(Constants.PROJECT_NAME));
        assertEquals(DPL, projectIntent.getStringExtra(Constants.PROJECT_TYPE));
        assertEquals(projectId, projectIntent.getLongExtra(Constants.PROJECT_ID, -1));

        // The project screen is built from the selector's intent, so it receives the id, name and
        // type checked above.
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, projectIntent).setup().get();
        project.findViewById(R.id.mapButton).performClick();
        Intent mapIntent = shadowOf(project).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals(projectId, mapIntent.getLongExtra(Constants.PROJECT_ID, -1));
        assertEquals(DPL, mapIntent.getStringExtra(Constants.PROJECT_TYPE));
        assertEquals("Most", mapIntent.getStringExtra(Constants.PROJECT_NAME));
        // Idles between clicks, for the same reason given for the earlier pair of clicks.
        idleFor(0);
        project.findViewById(R.id.editProjectButton).performClick();
        Intent editIntent = shadowOf(project).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(projectId, editIntent.getLongExtra(Constants.PROJECT_ID, -1));
    }
}
