package com.lormelia.muve.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorMuve;

/** The stub server on a free local port, pointed at by muve.base, and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaMuVe {
    static final String EMAIL = "ana@muve.example";
    static final String CLAVE = "viaje123";

    ServidorMuve servidor;
    String base;

    @Before
    public void iniciarServidor() throws IOException {
        try (ServerSocket libre = new ServerSocket(0)) {
            base = "http://127.0.0.1:" + libre.getLocalPort() + "/muve";
        }
        System.setProperty("muve.base", base);
        servidor("1.9.8", null);
    }

    @After
    public void detenerServidor() {
        if (servidor != null) servidor.detener();
        System.clearProperty("muve.base");
    }

    /** (Re)starts the stub at the same address: its sessions and tokens start anew. */
    void servidor(String version, String apk) throws IOException {
        if (servidor != null) servidor.detener();
        servidor = ServidorMuve.iniciar(base, version, apk);
    }

    /** Runs the main looper until the condition holds. */
    static void esperar(BooleanSupplier listo) {
        long limite = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (listo.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) fail("la condición no se cumplió a tiempo");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every Sesion request has answered and its callback has run. */
    static void esperarRed() {
        BooleanSupplier sinPeticiones = () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(hilo -> hilo.getName().equals("MuVeSesion"));
        boolean[] antes = {false};
        esperar(() -> {
            boolean ahora = sinPeticiones.getAsBoolean();
            // Quiet through two rounds: the callbacks posted before the first check have run.
            boolean listo = antes[0] && ahora;
            antes[0] = ahora;
            return listo;
        });
    }

    /** Every TextView under the view, EditTexts included. */
    static List<TextView> textos(View vista) {
        List<TextView> lista = new ArrayList<>();
        if (vista instanceof TextView) lista.add((TextView) vista);
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                lista.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return lista;
    }

    /** The first view of this class on the screen. */
    static <T extends View> T buscar(Activity actividad, Class<T> clase) {
        List<View> pendientes = new ArrayList<>(List.of(actividad.getWindow().getDecorView()));
        while (!pendientes.isEmpty()) {
            View vista = pendientes.remove(0);
            if (clase.isInstance(vista)) return clase.cast(vista);
            for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
                pendientes.add(((ViewGroup) vista).getChildAt(i));
            }
        }
        throw new AssertionError("no está en pantalla: " + clase.getSimpleName());
    }

    /** The view on screen whose text or hint is exactly this. */
    static TextView vista(Activity actividad, String texto) {
        for (TextView t : textos(actividad.getWindow().getDecorView())) {
            if (texto.equals(t.getText().toString()) || (t.getHint() != null && texto.equals(t.getHint().toString()))) {
                return t;
            }
        }
        throw new AssertionError("no está en pantalla: " + texto);
    }

    static boolean muestra(Activity actividad, String texto) {
        return textos(actividad.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals(texto));
    }

    static void tocar(Activity actividad, String texto) {
        vista(actividad, texto).performClick();
    }

    /** The next screen the activity opened, checked against the expected class. */
    static Intent abierta(Activity actividad, Class<?> clase) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(clase.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the login screen and waits for its token request. */
    static LoginActivity abrirLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        esperarRed();
        return login;
    }

    /** Types the credentials and taps "Entrar". */
    static void entrar(LoginActivity login, String email, String clave) {
        vista(login, "tucorreo@ejemplo.com").setText(email);
        vista(login, "Tu contraseña").setText(clave);
        tocar(login, "Entrar");
        esperarRed();
    }

    /** Signs the session in through the login screen. */
    static LoginActivity iniciarSesion() {
        LoginActivity login = abrirLogin();
        entrar(login, EMAIL, CLAVE);
        return login;
    }
}
