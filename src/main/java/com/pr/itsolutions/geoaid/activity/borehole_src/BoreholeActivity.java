package com.pr.itsolutions.geoaid.activity.borehole_src;

import com.pr.itsolutions.geoaid.activity.ProbeActivity;

import constants.Constants;

/**
 * Otwór badawczy wybrany z listy elementów projektu.
 */
public class BoreholeActivity extends ProbeActivity {

    @Override
    protected String elementNameExtra() {
        return Constants.EXTRA_BOREHOLE_NAME;
    }
}
