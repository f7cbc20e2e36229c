package com.lormelia.muve.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DemoActivityTest extends PruebaMuVe {

    @Test
    public void recorridoDeLaDemo() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertTrue(muestra(demo, "Bienvenido a MuVe"));
        String[] acciones = {"Empezar el recorrido", "Ver la tarifa", "Solicitar viaje (demo)",
                "El conductor llegó", "Finalizar viaje"};
        for (int paso = 1; paso <= 5; paso++) {
            tocar(demo, acciones[paso - 1]);
            assertTrue(muestra(demo, "Paso " + paso + " de 5"));
        }
        tocar(demo, "Atrás");
        assertTrue(muestra(demo, "Paso 4 de 5"));
        tocar(demo, "Botón de emergencia");
        AlertDialog emergencia = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(emergencia.isShowing());
        emergencia.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        tocar(demo, "Finalizar viaje");
        List<TextView> estrellas = textos(demo.getWindow().getDecorView()).stream()
                .filter(t -> t.getText().toString().equals("★")).collect(Collectors.toList());
        assertEquals(5, estrellas.size());
        estrellas.get(2).performClick();
        int ambar = demo.getColor(R.color.muve_amber);
        int linea = demo.getColor(R.color.muve_line);
        int[] esperados = {ambar, ambar, ambar, linea, linea};
        for (int i = 0; i < 5; i++) assertEquals(esperados[i], estrellas.get(i).getCurrentTextColor());
        assertTrue(muestra(demo, "Bueno · 3 de 5"));

        tocar(demo, "Volver a empezar");
        assertTrue(muestra(demo, "Bienvenido a MuVe"));
        tocar(demo, "Cerrar");
        assertTrue(demo.isFinishing());
    }
}
