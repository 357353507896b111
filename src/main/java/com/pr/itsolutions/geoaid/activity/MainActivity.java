/*
 * Start screen. When it is created, it asks for location permission if fine location has not been
 * granted. Its two buttons open either new-project creation or the list of saved projects.
 */
package com.pr.itsolutions.geoaid.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.itsolutions.geotech.R;

/**
 * Ekran startowy: nowy projekt albo lista zapisanych projektów.
 */
public class MainActivity extends AppCompatActivity {

    private static final int LOCATION_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come after setContentView, because ButterKnife attaches the @OnClick
        // methods to views of the inflated layout.
        ButterKnife.bind(this);

        // Mapa projektu pokazuje położenie użytkownika tylko za jego zgodą.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse location are requested together, although only fine location is
            // checked; the request code identifies this request in the permission result.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @OnClick(R.id.newProjectButton)
    void onNewProjectClick() {
        startActivity(new Intent(this, NewProjectActivity.class));
    }

    @OnClick(R.id.projectsButton)
    void onProjectsClick() {
        startActivity(new Intent(this, ProjectsSelector.class));
    }
}
