package com.lormelia.muve.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends PruebaMuVe {

    @Test
    public void credencialesCorrectasAbrenInicioRecuerdanCorreoYSincronizanPush() {
        LoginActivity login = iniciarSesion();
        abierta(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        SharedPreferences prefs = login.getSharedPreferences("muve_sesion", Context.MODE_PRIVATE);
        assertEquals(EMAIL, prefs.getString("email", ""));
        assertFalse(prefs.getAll().containsValue(CLAVE));
        String dispositivo = prefs.getString("dispositivo", "");
        assertFalse(dispositivo.isEmpty());
        assertEquals(dispositivo, servidor.dispositivo(EMAIL));

        // The remembered email fills the form; a signed-in session skips it.
        LoginActivity otra = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(EMAIL, vista(otra, "tucorreo@ejemplo.com").getText().toString());
        esperarRed();
        abierta(otra, HomeActivity.class);

        // A new session signing in another user sends the same device id.
        CookieManager.getInstance().removeAllCookies(null);
        entrar(abrirLogin(), "luis@muve.example", "ruta456");
        assertEquals(dispositivo, servidor.dispositivo("luis@muve.example"));
    }

    @Test
    public void cadaErrorDelFormularioSeMuestra() {
        LoginActivity login = abrirLogin();
        TextView boton = vista(login, "Entrar");
        entrar(login, "", CLAVE);
        assertTrue(muestra(login, "Ingresa tu correo y contraseña."));
        entrar(login, "ana.muve.example", CLAVE);
        assertTrue(muestra(login, "Escribe un correo electrónico válido."));
        entrar(login, EMAIL, "otra");
        assertTrue(muestra(login, "Correo o contraseña incorrectos."));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Entrar", boton.getText().toString());
    }

    @Test
    public void sinTokenTodaviaPideOtroYElSiguienteIntentoEntra() throws Exception {
        servidor.detener();
        servidor = null;
        LoginActivity login = abrirLogin();
        servidor("1.9.8", null);
        entrar(login, EMAIL, CLAVE);
        assertTrue(muestra(login, "Estamos preparando la sesión. Inténtalo de nuevo en un segundo."));
        assertNull(servidor.dispositivo(EMAIL));
        tocar(login, "Entrar");
        esperarRed();
        abierta(login, HomeActivity.class);
    }

    @Test
    public void tokenCaducadoMuestraElMensajeYPideOtro() throws Exception {
        LoginActivity login = abrirLogin();
        // A restarted server knows neither the session nor its token: the post gets 403.
        servidor("1.9.8", null);
        entrar(login, EMAIL, CLAVE);
        assertTrue(muestra(login, "Tu sesión expiró. Vuelve a intentarlo."));
        tocar(login, "Entrar");
        esperarRed();
        abierta(login, HomeActivity.class);
    }

    @Test
    public void verMuestraLaContraseñaYOcultarLaEnmascara() {
        LoginActivity login = abrirLogin();
        TextView clave = vista(login, "Tu contraseña");
        clave.setText(CLAVE);
        tocar(login, "Ver");
        assertTrue(clave.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tocar(login, "Ocultar");
        assertTrue(clave.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(muestra(login, "Ver"));
    }

    @Test
    public void paginasWebSeAbrenEnLaWebViewDeLaApp() {
        LoginActivity login = abrirLogin();
        String[][] enlaces = {
            {"¿Olvidaste tu contraseña?", "olvide.php"},
            {"Entrar con Google", "login.php"},
            {"Crear mi cuenta", "registro.php"},
        };
        for (String[] enlace : enlaces) {
            tocar(login, enlace[0]);
            Intent intent = abierta(login, HomeActivity.class);
            HomeActivity inicio = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            assertEquals(base + "/" + enlace[1], shadowOf(buscar(inicio, WebView.class)).getLastLoadedUrl());
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void demoYTextosLegalesSeAbrenDesdeElLogin() {
        LoginActivity login = abrirLogin();
        tocar(login, "Ver la app en modo demo");
        abierta(login, DemoActivity.class);
        tocar(login, "Términos");
        assertEquals(LegalActivity.TERMINOS, abierta(login, LegalActivity.class).getStringExtra(LegalActivity.TIPO));
        tocar(login, "Privacidad");
        assertEquals(LegalActivity.PRIVACIDAD, abierta(login, LegalActivity.class).getStringExtra(LegalActivity.TIPO));
    }
}
