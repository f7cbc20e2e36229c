package com.lormelia.muve.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: opens the launcher screen, follows it to the
 * screen it opens and prints each one's texts. Not part of the test run: the README's start command
 * names it, with muve.base pointing at a running stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class Arrancar {

    @Test
    public void arrancar() throws Exception {
        Activity arranque = Robolectric.buildActivity(ArranqueActivity.class).setup().get();
        imprimir(arranque);
        PruebaMuVe.esperar(arranque::isFinishing);
        Intent siguiente = shadowOf(arranque).getNextStartedActivity();
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente)
                .setup().get();
        PruebaMuVe.esperarRed();
        imprimir(pantalla);
    }

    private static void imprimir(Activity pantalla) {
        System.out.println("== Pantalla abierta: " + pantalla.getClass().getSimpleName()
                + " (servidor " + Sesion.base() + ")");
        for (TextView texto : PruebaMuVe.textos(pantalla.getWindow().getDecorView())) {
            if (!texto.isShown()) continue;
            String visible = texto.getText().length() > 0 ? texto.getText().toString()
                    : texto.getHint() == null ? "" : "[" + texto.getHint() + "]";
            if (!visible.isEmpty()) System.out.println("   " + visible);
        }
    }
}
