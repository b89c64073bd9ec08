package com.veltario.toefl.data;

import android.content.Context;

import app.persistence.AdSettings;
import app.persistence.AdsData;
import app.persistence.EventsData;

/**
 * Loads the stored data that the app keeps in static fields, for a component that can start in a
 * fresh process before any screen has (the notification service). Settings are loaded by the
 * caller with AppSettings.load.
 */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void init(Context context) {
        AdsData.loadData(context);
        AdSettings.loadData(context);
        EventsData.loadData(context);
    }
}
