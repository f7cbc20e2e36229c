package com.lormelia.muve.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LegalActivityTest extends PruebaMuVe {

    private LegalActivity abrir(String tipo) {
        Intent intent = new Intent();
        if (tipo != null) intent.putExtra(LegalActivity.TIPO, tipo);
        return Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
    }

    @Test
    public void cadaTipoMuestraSuTextoYAbreSuPaginaFuera() {
        // {tipo, título, un bloque propio, página en línea}; sin tipo se muestran los términos.
        String[][] casos = {
            {LegalActivity.TERMINOS, "Términos de uso", "PIN de seguridad", "/terminos.php"},
            {LegalActivity.PRIVACIDAD, "Política de privacidad", "Qué datos usamos", "/privacidad.php"},
            {LegalActivity.COOKIES, "Política de cookies", "Cookie de sesión", "/cookies.php"},
            {LegalActivity.CHOFER, "Términos para conductores", "Requisitos", "/terminos_chofer.php"},
            {null, "Términos de uso", "Convivencia", "/terminos.php"},
        };
        for (String[] caso : casos) {
            LegalActivity legal = abrir(caso[0]);
            assertTrue(muestra(legal, caso[1]));
            assertTrue(muestra(legal, "Resumen"));
            assertTrue(muestra(legal, caso[2]));
            tocar(legal, "Leer el documento completo en línea");
            Intent fuera = shadowOf(legal).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, fuera.getAction());
            assertEquals(base + caso[3], fuera.getDataString());
        }
    }

    @Test
    public void volverCierraLaPantalla() {
        LegalActivity legal = abrir(LegalActivity.COOKIES);
        tocar(legal, "‹  Volver");
        assertTrue(legal.isFinishing());
    }
}
