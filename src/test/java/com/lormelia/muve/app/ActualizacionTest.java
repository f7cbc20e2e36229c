package com.lormelia.muve.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActualizacionTest extends PruebaMuVe {

    private HomeActivity abrirInicio() {
        HomeActivity inicio = Robolectric.buildActivity(HomeActivity.class).setup().get();
        esperarRed();
        return inicio;
    }

    private void comprobarAMano(HomeActivity inicio) {
        tocar(inicio, "Buscar actualización");
        esperarRed();
    }

    @Test
    public void versionNuevaOfreceDescargarYNoSeVuelveAPreguntarEnDoceHoras() throws Exception {
        servidor("2.0.0", base + "/descargas/muve-2.0.0.apk");
        LoginActivity login = abrirLogin();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva versión disponible", shadowOf(dialogo).getTitle().toString());
        Button descargar = dialogo.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Descargar", descargar.getText().toString());
        descargar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fuera = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals(base + "/descargas/muve-2.0.0.apk", fuera.getDataString());

        abrirLogin();
        assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mismaVersionCallaSolaYAManoDiceEstasAlDia() {
        HomeActivity inicio = abrirInicio();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        comprobarAMano(inicio);
        assertEquals("Estás al día", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sinRedOVersionMalaSoloAvisaAMano() throws Exception {
        servidor.detener();
        servidor = null;
        HomeActivity inicio = abrirInicio();
        assertNull(ShadowToast.getLatestToast());
        comprobarAMano(inicio);
        assertEquals("No se pudo comprobar. Revisa tu internet.", ShadowToast.getTextOfLatestToast());

        servidor("1.9.x", null);
        comprobarAMano(inicio);
        assertEquals("No se pudo comprobar la versión. Inténtalo más tarde.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
