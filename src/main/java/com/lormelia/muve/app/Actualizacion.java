/*
 * Checks the server for a newer app version, either automatically on opening or on demand.
 * Automatic checks run at most once per ESPERA_MS, using a timestamp kept in private preferences.
 * comprobar saves the time, calls Sesion.get on /api/version.php, validates the reply with
 * esVersion and compares it to the installed VERSION_NAME with comparar. When the server is ahead,
 * a dialog offers a download link. Automatic checks stay silent on failure or when already
 * current, while manual checks always answer with a toast or dialog.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONObject;

final class Actualizacion {
    private static final String PREFS = "muve_actualizacion";
    private static final String CLAVE_ULTIMA = "ultima_comprobacion";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, i.e. 12 hours.
     */
    private static final long ESPERA_MS = 12L * 60L * 60L * 1000L;

    private Actualizacion() { }

    static void alAbrir(Activity activity) {
        comprobar(activity, false);
    }

    static void manual(Activity activity) {
        comprobar(activity, true);
    }

    private static void comprobar(Activity actividad, boolean manual) {
        // Preferences and the request use the application context; the activity is kept only for
        // showing dialogs and toasts from the callbacks.
        Context app = actividad.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long ahora = System.currentTimeMillis();

        // A missing key reads as 0, so the first automatic check always runs; manual checks bypass
        // the wait entirely.
        if (!manual && ahora - prefs.getLong(CLAVE_ULTIMA, 0L) < ESPERA_MS) return;
        // Saved before the request, so a failed or unanswered request still starts the 12-hour
        // wait.
        prefs.edit().putLong(CLAVE_ULTIMA, ahora).apply();

        Sesion.get(app, "/api/version.php", new Sesion.Respuesta() {
            @Override public void ok(JSONObject data) {
                String version = data.optString("version", "");
                // A missing field becomes "", which fails esVersion like any malformed value; only
                // a manual check tells the user.
                if (!esVersion(version)) {
                    if (manual) aviso(actividad, "No se pudo comprobar la versión. Inténtalo más tarde.");
                    return;
                }
                if (comparar(version, BuildConfig.VERSION_NAME) > 0) {
                    String apk = data.optString("apk", "");
                    // Target is the "apk" field when non-empty, else "descargas", which itself
                    // defaults to the base address plus /descargas/.
                    String descargas = data.optString("descargas", Sesion.base() + "/descargas/");
                    String destino = apk.isEmpty() ? descargas : apk;
                    dialogo(actividad, "Nueva versión disponible",
                            "Ya está disponible MuVe " + version + ". Tienes la " + BuildConfig.VERSION_NAME
                                    + ".\n\nActualiza para recibir las mejoras y los avisos del viaje.",
                            destino, "Descargar");
                } else if (manual) {
                    dialogo(actividad, "Estás al día", "Tienes la última versión de MuVe (" + BuildConfig.VERSION_NAME + ").", null, null);
                }
            }

            @Override public void fallo(String mensaje, int codigo) {
                if (manual) aviso(actividad, "No se pudo comprobar. Revisa tu internet.");
            }
        });
    }

    static boolean esVersion(String version) {
        return version != null && version.matches("\\d+(\\.\\d+){0,2}");
    }

    /**
     * Compares part by part as integers, treating missing parts as 0: "1.10" vs "1.9" gives 1
     * because 10 > 9, and "2" vs "2.0.0" gives 0. Both arguments must be digit-and-dot strings, or
     * parseInt throws.
     */
    static int comparar(String a, String b) {
        String[] partesA = a.split("\\.");
        String[] partesB = b.split("\\.");
        int total = Math.max(partesA.length, partesB.length);
        for (int i = 0; i < total; i++) {
            int na = i < partesA.length ? Integer.parseInt(partesA[i]) : 0;
            int nb = i < partesB.length ? Integer.parseInt(partesB[i]) : 0;
            if (na != nb) return na < nb ? -1 : 1;
        }
        return 0;
    }

    private static void dialogo(Activity activity, String titulo, String mensaje, String url, String boton) {
        // The reply can arrive after the activity has started finishing; no dialog is shown then.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensaje);
        // A URL plus a button label gives a download button and a dismiss button; otherwise only a
        // close button.
        if (url != null && !url.isEmpty() && boton != null) {
            builder.setPositiveButton(boton, (dialog, indice) -> Sesion.abrirFuera(activity, url));
            builder.setNegativeButton("Ahora no", null);
        } else {
            builder.setPositiveButton("Cerrar", null);
        }
        builder.show();
    }

    private static void aviso(Activity activity, String mensaje) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
        }
    }
}
