/*
 * The app's notification channel. Android 8 (API 26) and later show no notification without one;
 * creating it again with the same id only updates its name and description.
 */
package com.lormelia.muve.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

final class Notificaciones {
    static final String CANAL = "muve_viajes";

    private Notificaciones() { }

    static void crearCanal(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel canal = new NotificationChannel(CANAL, "Viajes MuVe",
                NotificationManager.IMPORTANCE_HIGH);
        canal.setDescription("Avisos de tus viajes: conductor asignado, llegada y mensajes.");
        context.getSystemService(NotificationManager.class).createNotificationChannel(canal);
    }
}
