package com.lormelia.muve.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArranqueActivityTest extends PruebaMuVe {

    private ArranqueActivity arrancar() {
        ArranqueActivity arranque = Robolectric.buildActivity(ArranqueActivity.class).setup().get();
        esperar(arranque::isFinishing);
        return arranque;
    }

    @Test
    public void sinSesionMuestraPortadaCreaCanalYAbreLogin() {
        ArranqueActivity arranque = Robolectric.buildActivity(ArranqueActivity.class).setup().get();
        assertTrue(muestra(arranque, "Tu viaje, a tu manera"));
        assertTrue(muestra(arranque, "MuVe " + BuildConfig.VERSION_NAME));
        assertNotNull(arranque.getSystemService(NotificationManager.class)
                .getNotificationChannel(Notificaciones.CANAL));
        esperar(arranque::isFinishing);
        abierta(arranque, LoginActivity.class);
    }

    @Test
    public void conSesionAbreInicio() {
        iniciarSesion();
        abierta(arrancar(), HomeActivity.class);
    }

    @Test
    public void servidorQueNoRespondeAbreLogin() {
        servidor.detener();
        servidor = null;
        abierta(arrancar(), LoginActivity.class);
    }
}
