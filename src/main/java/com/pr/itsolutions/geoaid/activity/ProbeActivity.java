/*
 * Shows the project name and the selected element's name, both taken from the launching intent;
 * subclasses change only the extra key used for the element name.
 */
package com.pr.itsolutions.geoaid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.itsolutions.geotech.R;

import constants.Constants;

/**
 * Sondowanie (DPX, CPT, VSS, LPD) wybrane z listy elementów projektu.
 */
public class ProbeActivity extends AppCompatActivity {

    @BindView(R.id.projectNameTV)
    TextView projectNameTV;
    @BindView(R.id.elementNameTV)
    TextView elementNameTV;

    /** Klucz parametru z nazwą elementu. */
    protected String elementNameExtra() {
        // BoreholeActivity overrides this key, and CoreActivity inherits that override.
        return Constants.EXTRA_PROBE_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        projectNameTV.setText(intent.getStringExtra(Constants.EXTRA_PROJECT_NAME));
        // A missing extra gives null here.
        elementNameTV.setText(intent.getStringExtra(elementNameExtra()));
    }
}
