package com.pr.itsolutions.geoaid.activity.core_src;

import com.pr.itsolutions.geoaid.activity.borehole_src.BoreholeActivity;

/**
 * Odwiert rdzeniowy wybrany z listy elementów projektu; dostaje te same parametry co otwór.
 */
public class CoreActivity extends BoreholeActivity {
}
