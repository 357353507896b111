package com.pr.itsolutions.geoaid.app;

import android.app.Application;
import android.content.Context;

/**
 * Klasa aplikacji, udostępnia jej kontekst klasom, które nie mają własnego.
 */
public class AppController extends Application {

    public static Context appContext;
    public static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
