/*
 * Shows one of four legal documents, built entirely in code, chosen by a string key carried on the
 * launching intent. abrir puts the key under TIPO and starts the screen. onCreate reads the key
 * back into tipo, defaulting to TERMINOS, and only then builds the view. Every text source
 * (titulo, resumen, bloques, urlCompleta) switches on that same field, so none may run before
 * onCreate sets it. A key matching no case falls to the default branch and shows the general
 * terms.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Contenido legal resumido y legible en la app. */
public class LegalActivity extends Activity {

    /**
     * Document keys compared by string switch, so callers must pass these exact values to abrir to
     * get anything but the general terms.
     */
    public static final String TERMINOS = "terminos";
    public static final String PRIVACIDAD = "privacidad";
    public static final String COOKIES = "cookies";
    public static final String CHOFER = "chofer";
    /**
     * Intent extra name under which the document key travels from abrir to onCreate.
     */
    public static final String TIPO = "muve_legal_tipo";

    /**
     * Assigned once in onCreate and never null afterwards, which the switches below rely on
     * because switching on a null String throws NullPointerException.
     */
    private String tipo;

    /**
     * The key is passed through unchecked, so null or an unknown value is accepted here and
     * resolved in onCreate or by the default branches.
     */
    public static void abrir(Activity origen, String tipo) {
        Intent intent = new Intent(origen, LegalActivity.class);
        intent.putExtra(TIPO, tipo);
        origen.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle estado) {
        super.onCreate(estado);
        tipo = getIntent().getStringExtra(TIPO);
        // An intent started without this extra yields null, so the default here keeps every later
        // switch from failing.
        if (tipo == null) {
            tipo = TERMINOS;
        }
        // Must come after tipo is settled because building the screen reads it through titulo,
        // resumen and bloques.
        setContentView(construirPantalla());
    }

    private View construirPantalla() {
        LinearLayout columna = Vistas.columna(this);
        columna.setBackgroundColor(Vistas.color(this, R.color.muve_bg));

        // One padding value shared by the bar sides, the content sides and the inset call below,
        // so the horizontal edges line up.
        int pad = Vistas.dp(this, 20);
        LinearLayout barra = Vistas.columna(this);
        barra.setBackgroundColor(Vistas.color(this, R.color.muve_topbar));
        // These exact paddings are repeated in the array passed to Vistas.insetsSistema at the
        // end, so changing one without the other makes them disagree.
        barra.setPadding(pad, Vistas.dp(this, 12), pad, Vistas.dp(this, 18));

        // The colour is ARGB white with alpha 0xCC, dimmer than the title. Tapping finishes the
        // activity and returns to the screen that called abrir.
        TextView volver = Vistas.texto(this, "‹  Volver", 15, 0xCCFFFFFF, true);
        volver.setPadding(0, 0, 0, Vistas.dp(this, 10));
        volver.setOnClickListener(v -> finish());
        barra.addView(volver);

        TextView titulo = Vistas.texto(this, titulo(), 24, Color.WHITE, true);
        titulo.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        barra.addView(titulo);
        TextView fecha = Vistas.texto(this, "Última actualización: noviembre de 2026", 12, 0x99FFFFFF, false);
        fecha.setPadding(0, Vistas.dp(this, 6), 0, 0);
        barra.addView(fecha);
        columna.addView(barra);

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        // Height 0 with weight 1 lets the scroll take whatever height the bar leaves free.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        scroll.setBackgroundColor(Vistas.color(this, R.color.muve_bg));

        LinearLayout contenido = Vistas.columna(this);
        contenido.setPadding(pad, pad, pad, Vistas.dp(this, 28));

        // The summary card always comes first, followed by one card per block in array order.
        contenido.addView(seccion("Resumen", resumen()));
        for (String[] bloque : bloques()) {
            // Each block is a two-element array: index 0 is the card title and index 1 its body.
            contenido.addView(seccion(bloque[0], bloque[1]));
        }

        TextView abrirWeb = Vistas.botonSecundario(this, "Leer el documento completo en línea");
        Vistas.margen(abrirWeb, 0, 12, 0, 0);
        // The URL is computed when the button is tapped, from tipo and Sesion.base(), and opened
        // through Sesion.abrirFuera.
        abrirWeb.setOnClickListener(v -> Sesion.abrirFuera(this, urlCompleta()));
        contenido.addView(abrirWeb);

        TextView nota = Vistas.texto(this, "MuVe es operado por Servicios Ejemplo. "
                + "Para dudas sobre tus datos escribe a info@legal.example.", 12,
                Vistas.color(this, R.color.muve_muted), false);
        nota.setPadding(0, Vistas.dp(this, 16), 0, 0);
        contenido.addView(nota);

        scroll.addView(contenido);
        columna.addView(scroll);
        // Hands the bar and the scroll view to Vistas.insetsSistema together with base paddings;
        // the bar's array matches the padding set on it earlier and the scroll gets zeros.
        Vistas.insetsSistema(columna, barra, new int[] {pad, Vistas.dp(this, 12), pad, Vistas.dp(this, 18)},
                scroll, new int[] {0, 0, 0, 0});
        return columna;
    }

    /**
     * Builds one card: a bold 16 sp title, then a muted 14 sp body with an 8 dp top gap and 4 dp
     * of extra line spacing. The 12 dp top margin separates consecutive cards.
     */
    private LinearLayout seccion(String titulo, String cuerpoTexto) {
        LinearLayout card = Vistas.tarjeta(this);
        Vistas.margen(card, 0, 12, 0, 0);
        card.addView(Vistas.texto(this, titulo, 16, Vistas.color(this, R.color.muve_text), true));
        TextView cuerpo = Vistas.texto(this, cuerpoTexto, 14, Vistas.color(this, R.color.muve_muted), false);
        cuerpo.setPadding(0, Vistas.dp(this, 8), 0, 0);
        cuerpo.setLineSpacing(Vistas.dp(this, 4), 1f);
        card.addView(cuerpo);
        return card;
    }

    /**
     * The default branch covers TERMINOS and any unrecognised key; for example "abc" produces
     * "Términos de uso".
     */
    private String titulo() {
        switch (tipo) {
            case PRIVACIDAD:
                return "Política de privacidad";
            case CHOFER:
                return "Términos para conductores";
            case COOKIES:
                return "Política de cookies";
            default:
                return "Términos de uso";
        }
    }

    /**
     * Each case appends a fixed path to Sesion.base(); for example COOKIES gives base plus
     * "/cookies.php", and unknown keys get the general terms page.
     */
    private String urlCompleta() {
        switch (tipo) {
            case PRIVACIDAD:
                return Sesion.base() + "/privacidad.php";
            case CHOFER:
                return Sesion.base() + "/terminos_chofer.php";
            case COOKIES:
                return Sesion.base() + "/cookies.php";
            default:
                return Sesion.base() + "/terminos.php";
        }
    }

    /**
     * One short paragraph per document, shown in the first card under the heading "Resumen".
     */
    private String resumen() {
        switch (tipo) {
            case PRIVACIDAD:
                return "MuVe trata tus datos para que puedas pedir viajes, comunicarte con el conductor y mantener tu cuenta segura. No vendemos tus datos personales.";
            case CHOFER:
                return "Estas condiciones explican los requisitos para conducir con MuVe, la validación de documentos, los pagos y las causas de suspensión.";
            case COOKIES:
                return "MuVe usa una cookie técnica para mantener tu sesión y un almacenamiento local para recordar tus preferencias. No usamos cookies publicitarias.";
            default:
                return "Al usar MuVe aceptas estas condiciones: pedir viajes, respetar al conductor y usar la app de forma lícita. El PIN de 4 dígitos protege el inicio del viaje.";
        }
    }

    /** Bloques de texto por documento: {título, cuerpo}. */
    private String[][] bloques() {
        // Each call builds a fresh array: privacy, driver and general terms have five blocks each,
        // cookies has four. Every branch returns, so nothing follows the switch.
        switch (tipo) {
            case PRIVACIDAD:
                return new String[][] {
                    {"Qué datos usamos", "Nombre, correo, teléfono, cédula cuando corresponde, foto de perfil, ubicación durante el viaje, historial de viajes y calificaciones. En conductores también guardamos licencia, seguro, vehículo y placa."},
                    {"Para qué los usamos", "Crear tu cuenta, asignar viajes, calcular tarifas, mostrar tu posición al conductor o al pasajero, procesar pagos, prevenir fraudes y enviarte avisos del servicio."},
                    {"Con quién los compartimos", "Con el conductor o pasajero del viaje, con proveedores de mapas y notificaciones, y con autoridades cuando la ley lo exige. No se venden a terceros."},
                    {"Cuánto tiempo", "Mientras tu cuenta esté activa y el tiempo necesario para cumplir obligaciones legales y contables. Luego se eliminan o se anonimizan."},
                    {"Tus derechos", "Puedes consultar, corregir o pedir la eliminación de tus datos escribiendo a info@legal.example. También puedes retirar el permiso de ubicación o de notificaciones desde Ajustes."}
                };
            case CHOFER:
                return new String[][] {
                    {"Requisitos", "Ser mayor de edad, tener licencia vigente, vehículo en buen estado, seguro y documentos aprobados por el equipo de MuVe."},
                    {"Viajes y PIN", "Acepta solo viajes que puedas completar. Valida el PIN del pasajero antes de iniciar; sin PIN válido no se inicia el recorrido."},
                    {"Pagos", "El cobro se registra en la app. La comisión y los bonos por nivel se muestran antes de aceptar. No se permite cobrar fuera de la app."},
                    {"Conducta", "Trato respetuoso, ruta segura y respeto a las normas de tránsito. El acoso, la discriminación o el uso indebido de datos causan baja."},
                    {"Suspensión", "La cuenta puede suspenderse por documentos vencidos, calificaciones muy bajas, fraude o incumplimiento de estas condiciones."}
                };
            case COOKIES:
                return new String[][] {
                    {"Cookie de sesión", "MUVESESSID2 mantiene tu sesión iniciada. Es necesaria para el funcionamiento de la app y no requiere consentimiento."},
                    {"Preferencias locales", "La app guarda tu último correo, el tema y otros ajustes en el propio teléfono. Nunca guarda tu contraseña."},
                    {"Sin publicidad", "MuVe no usa cookies de publicidad ni rastreadores de terceros. La analítica es interna y se calcula en el servidor."},
                    {"Cómo borrarlas", "Puedes cerrar sesión desde Perfil y borrar los datos de la app desde Ajustes de Android."}
                };
            // Reached for TERMINOS and for any key that matches none of the cases above.
            default:
                return new String[][] {
                    {"El servicio", "MuVe conecta pasajeros con conductores para traslados dentro de las zonas habilitadas. La tarifa se muestra antes de confirmar."},
                    {"PIN de seguridad", "Cada viaje genera un PIN de 4 dígitos. El pasajero lo ve en su pantalla y el conductor lo valida antes de iniciar."},
                    {"Pagos y cancelaciones", "El costo se calcula con la tarifa vigente. Cancelar puede generar un cargo si el conductor ya se desplazó."},
                    {"Convivencia", "Trata con respeto al conductor y al pasajero. Está prohibido el acoso, el fraude y el uso de la app para actividades ilícitas."},
                    {"Cuentas de administración", "Las cuentas de panel no están disponibles en la app móvil; se usan únicamente en el sitio web."}
                };
        }
    }
}
