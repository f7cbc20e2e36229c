/*
 * Builds the login screen entirely in code and runs the credential login against the session
 * endpoint. onCreate builds the view tree, fills in the last saved email, then fetches a CSRF
 * token with a GET; if that reply already carries a user and is not flagged "solo_estado", the
 * screen skips straight to HomeActivity. When the user taps the button, entrar checks the fields
 * locally, refuses to send until a token exists, then posts the credentials with the token. A
 * successful post saves the email, syncs push and opens home; a failed one shows the server
 * message. The csrf and enviando fields are shared between the click handler and the asynchronous
 * callbacks, and they are what tie the two requests together.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pantalla de acceso a MuVe. La app envía el email y la contraseña al endpoint
 * /api/movil_sesion.php (acción "login"). El acceso con Google, el registro y
 * la recuperación de contraseña se abren como páginas web.
 */
public class LoginActivity extends Activity {

    /**
     * These are assigned inside construirPantalla, so onCreate must call it before the email
     * prefill reads campoEmail, or that line would hit a null field.
     */
    private EditText campoEmail;
    private EditText campoPassword;
    private TextView cajaError;
    /**
     * The button is disabled only logically: its text and alpha change while a request is in
     * flight, and the enviando flag does the actual blocking.
     */
    private TextView botonEntrar;

    /**
     * An empty string means no token is available yet; entrar will not post while csrf is empty
     * and asks for a new one instead.
     */
    private String csrf = "";
    /**
     * Set just before the login POST and cleared in both of its callbacks, so a second tap during
     * the request returns early.
     */
    private boolean enviando = false;
    /**
     * Starts false to match the masked transformation set on the password field.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the view must come first because it creates campoEmail, which the prefill below
        // writes into.
        setContentView(construirPantalla());
        Notificaciones.crearCanal(this);

        // Recuerda el último correo usado. La contraseña NO se guarda.
        String ultimoEmail = getSharedPreferences("muve_sesion", MODE_PRIVATE)
                .getString("email", "");
        // The preference read defaults to an empty string, so a first launch leaves the field
        // showing only its hint.
        if (!ultimoEmail.isEmpty()) {
            campoEmail.setText(ultimoEmail);
        }

        // Obtiene el token anti-CSRF (también sirve para detectar si ya hay
        // una sesión iniciada y saltar directo al inicio).
        pedirCsrf(false);
        Actualizacion.alAbrir(this);
    }

    /* -------------------------- Construcción de la UI -------------------------- */

    private View construirPantalla() {
        ScrollView scroll = new ScrollView(this);
        // Fill-viewport stretches the column to the full screen height when content is short,
        // which lets the centered gravity of raiz place the card vertically in the middle.
        scroll.setFillViewport(true);
        // Degradado de marca como fondo de pantalla; la tarjeta queda encima.
        scroll.setBackground(Vistas.degradado(
                Vistas.color(this, R.color.muve_topbar),
                Vistas.color(this, R.color.muve_green)));
        Vistas.insetVertical(scroll);

        LinearLayout raiz = Vistas.columna(this);
        raiz.setGravity(Gravity.CENTER);
        raiz.setPadding(Vistas.dp(this, 20), Vistas.dp(this, 22), Vistas.dp(this, 20), Vistas.dp(this, 22));

        // Tarjeta de acceso, centrada y con un ancho máximo de 400dp.
        LinearLayout tarjeta = Vistas.columna(this);
        tarjeta.setPadding(Vistas.dp(this, 24), Vistas.dp(this, 26), Vistas.dp(this, 24), Vistas.dp(this, 24));
        tarjeta.setBackground(Vistas.fondo(this, Vistas.color(this, R.color.muve_card), 20));
        tarjeta.setElevation(Vistas.dp(this, 12));
        // The 40dp subtracted matches the 20dp left and right padding of raiz. Example: if
        // widthPixels is 1080 and Vistas.dp returns 120 for 40 and 1200 for 400, the card is
        // min(960, 1200) = 960 pixels wide. On a wider screen the 400dp cap wins.
        int ancho = Math.min(getResources().getDisplayMetrics().widthPixels - Vistas.dp(this, 40), Vistas.dp(this, 400));
        tarjeta.setLayoutParams(new LinearLayout.LayoutParams(ancho, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Logo de la marca MuVe.
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo_icono);
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A square 64dp box; CENTER_INSIDE scales the image down to fit without cropping.
        LinearLayout.LayoutParams pLogo = new LinearLayout.LayoutParams(
                Vistas.dp(this, 64), Vistas.dp(this, 64));
        pLogo.gravity = Gravity.CENTER_HORIZONTAL;
        logo.setLayoutParams(pLogo);
        tarjeta.addView(logo);

        TextView marca = Vistas.texto(this, "MuVe", 28, Vistas.color(this, R.color.muve_green), true);
        marca.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        marca.setLetterSpacing(0.02f);
        marca.setGravity(Gravity.CENTER);
        marca.setPadding(0, Vistas.dp(this, 4), 0, 0);
        tarjeta.addView(marca);

        TextView titulo = Vistas.texto(this, "Iniciar sesión", 20, Vistas.color(this, R.color.muve_text), true);
        titulo.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        titulo.setGravity(Gravity.CENTER);
        titulo.setPadding(0, Vistas.dp(this, 12), 0, 0);
        tarjeta.addView(titulo);

        TextView ayuda = Vistas.subtitulo(this,
                "Entra con tu correo y contraseña. Si eres nuevo, crea tu cuenta en un minuto.");
        ayuda.setGravity(Gravity.CENTER);
        ayuda.setPadding(0, Vistas.dp(this, 6), 0, Vistas.dp(this, 16));
        tarjeta.addView(ayuda);

        // Caja de error (oculta hasta que haya algo que avisar).
        cajaError = Vistas.texto(this, "", 13, Vistas.color(this, R.color.muve_red), true);
        cajaError.setBackground(Vistas.fondoBorde(this, Vistas.color(this, R.color.muve_red_bg), 12,
                Vistas.color(this, R.color.muve_red), 1));
        cajaError.setPadding(Vistas.dp(this, 12), Vistas.dp(this, 10), Vistas.dp(this, 12), Vistas.dp(this, 10));
        cajaError.setVisibility(View.GONE);
        Vistas.margen(cajaError, 0, 0, 0, 12);
        tarjeta.addView(cajaError);

        tarjeta.addView(etiqueta("Correo electrónico"));
        // The email variation asks the keyboard for an email layout; it does not validate
        // anything, which entrar does itself.
        campoEmail = campo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                "tucorreo@ejemplo.com");
        tarjeta.addView(campoEmail);

        tarjeta.addView(etiqueta("Contraseña"));

        // Campo de contraseña con botón para mostrar u ocultar lo escrito.
        campoPassword = campo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "Tu contraseña");
        campoPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Password input types make EditText switch to a monospace font, so the default typeface
        // is set back to keep the field matching the email field.
        campoPassword.setTypeface(Typeface.DEFAULT);
        // El campo y el botón de "ver" comparten un contenedor con el mismo fondo.
        LinearLayout filaPwd = Vistas.fila(this);
        filaPwd.setBackground(Vistas.fondoBorde(this, Color.WHITE, 12,
                Vistas.color(this, R.color.muve_line), 1));
        // The field's own border is removed so only the shared row border shows. Weight 1 with
        // zero width lets the field take all the space left beside the toggle text.
        campoPassword.setBackground(null);
        campoPassword.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        filaPwd.addView(campoPassword);

        TextView verPwd = Vistas.texto(this, "Ver", 13, Vistas.color(this, R.color.muve_green_dark), true);
        verPwd.setPadding(Vistas.dp(this, 10), 0, Vistas.dp(this, 14), 0);
        verPwd.setContentDescription("Mostrar contraseña");
        // Only the transformation method is swapped, not the input type, so the keyboard stays the
        // same while the characters are shown or masked.
        verPwd.setOnClickListener(v -> {
            passwordVisible = !passwordVisible;
            campoPassword.setTransformationMethod(passwordVisible
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            verPwd.setText(passwordVisible ? "Ocultar" : "Ver");
            verPwd.setContentDescription(passwordVisible ? "Ocultar contraseña" : "Mostrar contraseña");
            campoPassword.setSelection(campoPassword.getText().length()); // conserva el cursor al final
        });
        filaPwd.addView(verPwd);
        Vistas.margen(filaPwd, 0, 0, 0, 10);
        tarjeta.addView(filaPwd);

        TextView olvide = Vistas.enlace(this, "¿Olvidaste tu contraseña?");
        olvide.setGravity(Gravity.END);
        // Forgotten-password, Google and registration all pass a page name to Sesion.abrirWeb,
        // which resolves and opens it outside this screen.
        olvide.setOnClickListener(v -> Sesion.abrirWeb(this, "olvide.php"));
        tarjeta.addView(olvide);

        botonEntrar = Vistas.boton(this, "Entrar");
        LinearLayout.LayoutParams lpEntrar = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpEntrar.topMargin = Vistas.dp(this, 6);
        botonEntrar.setLayoutParams(lpEntrar);
        botonEntrar.setOnClickListener(v -> entrar());
        tarjeta.addView(botonEntrar);

        // Separador
        LinearLayout sep = Vistas.fila(this);
        sep.setPadding(0, Vistas.dp(this, 14), 0, Vistas.dp(this, 14));
        View linea1 = new View(this);
        linea1.setBackgroundColor(Vistas.color(this, R.color.muve_line));
        View linea2 = new View(this);
        linea2.setBackgroundColor(Vistas.color(this, R.color.muve_line));
        TextView oText = Vistas.texto(this, "  o  ", 12, Vistas.color(this, R.color.muve_muted), false);
        // Both lines have weight 1 and a 1dp height, so they split the leftover width equally and
        // keep the "o" label centered between them.
        sep.addView(linea1, new LinearLayout.LayoutParams(0, Vistas.dp(this, 1), 1));
        sep.addView(oText);
        sep.addView(linea2, new LinearLayout.LayoutParams(0, Vistas.dp(this, 1), 1));
        tarjeta.addView(sep);

        TextView google = Vistas.botonContorno(this, "Entrar con Google");
        google.setOnClickListener(v -> Sesion.abrirWeb(this, "login.php"));
        tarjeta.addView(google);

        TextView registro = Vistas.botonSecundario(this, "Crear mi cuenta");
        LinearLayout.LayoutParams lpRegistro = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRegistro.topMargin = Vistas.dp(this, 10);
        registro.setLayoutParams(lpRegistro);
        registro.setOnClickListener(v -> Sesion.abrirWeb(this, "registro.php"));
        tarjeta.addView(registro);

        // --- Modo demostración ("prueba la app sin registrarte") ---------------
        // Abre DemoActivity con datos de ejemplo, sin pedir registro.
        LinearLayout bloqueDemo = Vistas.columna(this);
        bloqueDemo.setPadding(Vistas.dp(this, 14), Vistas.dp(this, 14), Vistas.dp(this, 14), Vistas.dp(this, 14));
        bloqueDemo.setBackground(Vistas.fondoBorde(this, Vistas.color(this, R.color.muve_soft_green), 14,
                0x3300A940, 1));
        Vistas.margen(bloqueDemo, 0, 18, 0, 0);

        bloqueDemo.addView(Vistas.chip(this, "MODO DEMO", Vistas.color(this, R.color.muve_acento), 0xFF0F172A));
        TextView tituloDemo = Vistas.texto(this, "Explorar sin cuenta", 16,
                Vistas.color(this, R.color.muve_text), true);
        tituloDemo.setPadding(0, Vistas.dp(this, 8), 0, 0);
        bloqueDemo.addView(tituloDemo);
        TextView descDemo = Vistas.texto(this,
                "Mira cómo se pide un viaje, el PIN de seguridad, el chat y el pago con datos de ejemplo. No necesitas registrarte.",
                13, Vistas.color(this, R.color.muve_muted), false);
        descDemo.setPadding(0, Vistas.dp(this, 4), 0, 0);
        bloqueDemo.addView(descDemo);
        TextView botonDemo = Vistas.botonAcento(this, "Ver la app en modo demo");
        Vistas.margen(botonDemo, 0, 12, 0, 0);
        // Unlike abrirInicio, this does not finish the login screen, so going back from the demo
        // returns here.
        botonDemo.setOnClickListener(v -> startActivity(new Intent(this, DemoActivity.class)));
        bloqueDemo.addView(botonDemo);
        tarjeta.addView(bloqueDemo);

        raiz.addView(tarjeta);

        // Pie legal / versión.
        TextView legal = Vistas.texto(this,
                "Al continuar aceptas los términos de uso y la política de privacidad de MuVe.", 12,
                0xCCFFFFFF, false);
        legal.setPadding(0, Vistas.dp(this, 18), 0, Vistas.dp(this, 6));
        legal.setGravity(Gravity.CENTER);
        raiz.addView(legal);

        // Acceso a Términos y Privacidad dentro de la app.
        LinearLayout filaLegal = Vistas.fila(this);
        filaLegal.setGravity(Gravity.CENTER);
        TextView enlaceTerminos = Vistas.texto(this, "Términos", 13, Color.WHITE, true);
        enlaceTerminos.setPadding(Vistas.dp(this, 10), Vistas.dp(this, 6), Vistas.dp(this, 10), Vistas.dp(this, 6));
        enlaceTerminos.setOnClickListener(v -> LegalActivity.abrir(this, LegalActivity.TERMINOS));
        TextView enlacePrivacidad = Vistas.texto(this, "Privacidad", 13, Color.WHITE, true);
        enlacePrivacidad.setPadding(Vistas.dp(this, 10), Vistas.dp(this, 6), Vistas.dp(this, 10), Vistas.dp(this, 6));
        enlacePrivacidad.setOnClickListener(v -> LegalActivity.abrir(this, LegalActivity.PRIVACIDAD));
        filaLegal.addView(enlaceTerminos);
        filaLegal.addView(enlacePrivacidad);
        raiz.addView(filaLegal);

        // The version label comes from the build configuration, so it always shows the installed
        // build's name.
        TextView version = Vistas.texto(this, "MuVe " + BuildConfig.VERSION_NAME + " · Ejemplo Labs", 11,
                0x99FFFFFF, false);
        version.setGravity(Gravity.CENTER);
        version.setPadding(0, Vistas.dp(this, 8), 0, 0);
        raiz.addView(version);

        scroll.addView(raiz);
        return scroll;
    }

    private TextView etiqueta(String texto) {
        // Shared label style for the email and password captions, with a little space above and
        // below.
        TextView t = Vistas.texto(this, texto, 13, Vistas.color(this, R.color.muve_text), true);
        t.setPadding(0, Vistas.dp(this, 6), 0, Vistas.dp(this, 5));
        return t;
    }

    private EditText campo(int inputType, String hint) {
        // Common styling for both input fields: single line, 16sp text, white bordered background
        // and a 10dp gap below. The password field later has its background and layout params
        // replaced to fit inside its row.
        EditText c = new EditText(this);
        c.setInputType(inputType);
        c.setHint(hint);
        c.setTextSize(16);
        c.setSingleLine(true);
        c.setHintTextColor(Vistas.color(this, R.color.muve_muted));
        c.setTextColor(Vistas.color(this, R.color.muve_text));
        c.setBackground(Vistas.fondoBorde(this, Color.WHITE, 12, Vistas.color(this, R.color.muve_line), 1));
        c.setPadding(Vistas.dp(this, 14), Vistas.dp(this, 12), Vistas.dp(this, 14), Vistas.dp(this, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Vistas.dp(this, 10);
        c.setLayoutParams(lp);
        return c;
    }

    /* -------------------------- Lógica de inicio de sesión -------------------------- */

    /** Obtiene (o refresca) el token anti-CSRF de la sesión. */
    private void pedirCsrf(final boolean trasError) {
        // The GET serves two purposes: it refreshes the token and reports whether a session
        // already exists. trasError is true when the call is a retry triggered from entrar.
        Sesion.get(this, "/api/movil_sesion.php", new Sesion.Respuesta() {
            @Override public void ok(JSONObject json) {
                // A reply without a "csrf" key leaves the token empty, which entrar then treats as
                // "not ready yet".
                csrf = json.optString("csrf", "");
                // Si ya hay una sesión iniciada, saltamos directo al inicio
                // sin volver a pedir la contraseña.
                JSONObject usuario = json.optJSONObject("usuario");
                // optBoolean returns false when "solo_estado" is absent, so any reply that has a
                // user object and lacks that flag counts as an active session and leaves this
                // screen.
                if (usuario != null && !json.optBoolean("solo_estado")) {
                    abrirInicio();
                }
            }
            @Override public void fallo(String mensaje, int codigo) {
                // Only the first fetch clears the token on failure. A failed retry keeps whatever
                // value was there, so after a 403 followed by a failed refresh the next attempt
                // posts the old token again.
                if (!trasError) csrf = "";
            }
        });
    }

    private void entrar() {
        // Ignores taps while a login POST is pending, so the same credentials are not sent twice.
        if (enviando) return;
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        final String email = campoEmail.getText().toString().trim();
        final String password = campoPassword.getText().toString();
        cajaError.setVisibility(View.GONE);

        // Checks run in order: empty fields, then a missing "@", then a missing token. For
        // example, "ana" with password "x" gets the email-format message and no request is sent.
        if (email.isEmpty() || password.isEmpty()) {
            mostrarError("Ingresa tu correo y contraseña.");
            return;
        }
        if (!email.contains("@")) {
            mostrarError("Escribe un correo electrónico válido.");
            return;
        }
        // This does not retry automatically. It starts a fresh token fetch and the user has to tap
        // again once the token has arrived.
        if (csrf.isEmpty()) {
            mostrarError("Estamos preparando la sesión. Inténtalo de nuevo en un segundo.");
            pedirCsrf(true);
            return;
        }

        // The flag and the button look are set only after every local check has passed, so a
        // validation error never leaves the button in its busy state.
        enviando = true;
        botonEntrar.setText("Entrando…");
        botonEntrar.setAlpha(0.7f);

        Map<String, String> campos = new HashMap<>();
        campos.put("accion", "login");
        campos.put("_csrf", csrf);
        campos.put("email", email);
        campos.put("password", password);

        // Both callbacks restore the button text, alpha and flag before doing anything else, so
        // the screen is usable again whatever the result.
        Sesion.post(this, "/api/movil_sesion.php", campos, new Sesion.Respuesta() {
            @Override public void ok(JSONObject json) {
                enviando = false;
                botonEntrar.setText("Entrar");
                botonEntrar.setAlpha(1f);
                // Recuerda el último correo (no la contraseña) para la próxima sesión.
                LoginActivity.this.getSharedPreferences("muve_sesion", MODE_PRIVATE)
                        .edit().putString("email", email).apply();
                // Sincroniza las notificaciones push con la sesión recién iniciada.
                Sesion.sincronizarPush(LoginActivity.this, json);
                // Goes last, after the preference write and push sync, because abrirInicio
                // finishes this activity.
                abrirInicio();
            }
            @Override public void fallo(String mensaje, int codigo) {
                enviando = false;
                botonEntrar.setText("Entrar");
                botonEntrar.setAlpha(1f);
                // The server-provided message is shown exactly as it is received.
                mostrarError(mensaje);
                // Con 403 pedimos un token nuevo para el siguiente intento.
                if (codigo == 403) pedirCsrf(true);
            }
        });
    }

    private void mostrarError(String mensaje) {
        // Each call overwrites the previous text; entrar hides the box at the start of every
        // attempt, so an old error does not linger next to a new one.
        cajaError.setText(mensaje);
        cajaError.setVisibility(View.VISIBLE);
    }

    private void abrirInicio() {
        // finish removes the login screen from the back stack, so pressing back from home does not
        // return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

}
