/*
 * Runs a six-screen walkthrough of a ride inside one activity, built entirely in code from fixed
 * sample values with no network calls. onCreate builds a fixed frame once: a header, a scrolling
 * column and a bottom button bar. Every screen change then goes through pintar, which empties the
 * column, draws the screen that paso selects and rebuilds the bar. Only the bar's two buttons move
 * paso, one step back or forward, and the forward button wraps from the last screen to the first.
 * The final screen keeps its star views in a list so that taps can recolor them and rewrite the
 * rating label. The chosen rating survives moving between screens.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo interactiva del recorrido del viaje.
 *
 * <p>Esta pantalla NO usa la API: recorre un flujo simulado (con datos de
 * ejemplo) paso a paso. Nunca solicita un viaje de verdad ni aparenta
 * haberlo hecho: es una demostración, y se etiqueta como tal en todo momento.
 */
public class DemoActivity extends Activity {

    /**
     * pintarBarra compares paso against this to decide when the main button wraps back to 0, and
     * pintar's default case draws this screen.
     */
    private static final int ULTIMO = 5;// Última pantalla del recorrido (cierre/calificación).
    // Palabra de cada calificación, de 1 a 5 estrellas.
    private static final String[] NIVELES = {"Malo", "Regular", "Bueno", "Muy bueno", "Excelente"};

    /**
     * Holds contenido; pintar scrolls it back to the top after every repaint.
     */
    private ScrollView desplazamiento;
    /**
     * Column that pintar empties and refills for each step; it is created once in construirBase
     * and never replaced, so all screens draw into the same container.
     */
    private LinearLayout contenido;
    private LinearLayout barra;       // Barra inferior con "Atrás" / acción principal.

    private int paso = 0;             // Pantalla actual del recorrido (0..5).

    // Estrellas de la pantalla final: se guardan para poder repintarlas al tocar.
    private final List<TextView> estrellas = new ArrayList<>();
    // Etiqueta de la calificación: se repinta junto con las estrellas.
    private TextView etiquetaCalificacion;
    /**
     * Current star rating, kept in 1..5 and used as calificacion - 1 to index NIVELES. It starts
     * at 5 and is never reset by pintar, so leaving the final screen and coming back keeps the
     * earlier choice.
     */
    private int calificacion = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // construirBase must run before pintar, because pintar writes into contenido,
        // desplazamiento and barra, which exist only once the frame is built.
        setContentView(construirBase());
        pintar();
    }

    private View construirBase() {
        // Vertical root whose children are, in the order of the addView calls below, the header,
        // the scrolling area and the bottom bar.
        LinearLayout raiz = Vistas.columna(this);
        raiz.setBackgroundColor(Vistas.color(this, R.color.muve_bg));

        // Cabecera: marca + indicador de modo demo + botón para salir.
        LinearLayout cabecera = Vistas.columna(this);
        cabecera.setBackgroundColor(Vistas.color(this, R.color.muve_topbar));
        // One horizontal padding value shared by the header, the scroll content and the bar, so
        // their left and right edges line up.
        int pad = Vistas.dp(this, 18F);
        // The same four values are passed again to the insets helper at the end of this method, so
        // edit both places together.
        cabecera.setPadding(pad, Vistas.dp(this, 12F), pad, Vistas.dp(this, 16F));

        LinearLayout fila = Vistas.fila(this);
        fila.addView(Vistas.marcaLogo(this, 28));
        TextView marca = Vistas.texto(this, "MuVe", 18F, Color.WHITE, true);
        marca.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        marca.setPadding(Vistas.dp(this, 9F), 0, 0, 0);
        fila.addView(marca);
        // An empty view with zero width and weight 1 takes all the spare width in the row, pushing
        // the chip and Cerrar to the right end after the logo and brand name.
        View relleno = new View(this);
        fila.addView(relleno, new LinearLayout.LayoutParams(0, 0, 1F));
        // The header is built once and never repainted, so this demo chip and the sample-data
        // notice below stay visible on every step.
        fila.addView(Vistas.chip(this, "MODO DEMO",
                Vistas.color(this, R.color.muve_acento),
                0xFF0F172A));
        // Salida real de la demo: vuelve a la pantalla anterior.
        TextView salir = Vistas.texto(this, "Cerrar", 14F, 0xCCFFFFFF, true);
        salir.setPadding(Vistas.dp(this, 12F), Vistas.dp(this, 4F), 0,
                Vistas.dp(this, 4F));
        // Leaves the walkthrough without touching paso; this is the only control here that exits
        // rather than moving between steps.
        salir.setOnClickListener(v -> finish());
        fila.addView(salir);
        cabecera.addView(fila);

        TextView subtitulo = Vistas.texto(this, "Así se vive un viaje en MuVe", 20F,
                Color.WHITE, true);
        subtitulo.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        subtitulo.setPadding(0, Vistas.dp(this, 14F), 0, 0);
        cabecera.addView(subtitulo);
        TextView aviso = Vistas.texto(this,
                "Datos de ejemplo. No se solicita, cobra ni realiza ningún viaje real.",
                12F, 0x99FFFFFF, false);
        aviso.setPadding(0, Vistas.dp(this, 5F), 0, 0);
        cabecera.addView(aviso);
        raiz.addView(cabecera);

        desplazamiento = new ScrollView(this);
        // setFillViewport stretches the content to at least the visible height even when a step is
        // short.
        desplazamiento.setFillViewport(true);
        // A height of 0 with weight 1 gives it all the height left between header and bar.
        desplazamiento.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
        contenido = Vistas.columna(this);
        contenido.setPadding(pad, Vistas.dp(this, 16F), pad, Vistas.dp(this, 20F));
        desplazamiento.addView(contenido);
        raiz.addView(desplazamiento);

        // Left empty here; pintarBarra fills it on every repaint.
        barra = Vistas.fila(this);
        // These four values reappear in the second array given to the insets helper below; keep
        // them identical.
        barra.setPadding(pad, Vistas.dp(this, 10F), pad, Vistas.dp(this, 14F));
        barra.setBackgroundColor(Vistas.color(this, R.color.muve_card));
        barra.setElevation(Vistas.dp(this, 6F));
        raiz.addView(barra);

        // Insets del sistema: la cabecera evita la barra de estado;
        // la barra inferior evita la barra de navegación.
        Vistas.insetsSistema(raiz, cabecera, new int[]{pad,
                Vistas.dp(this, 12F), pad, Vistas.dp(this, 16F)},
                barra, new int[]{pad, Vistas.dp(this, 10F), pad,
                        Vistas.dp(this, 14F)});
        return raiz;
    }

    private void pintar() {
        contenido.removeAllViews();
        // The list must hold only the current screen's stars. Without clearing it,
        // actualizarEstrellas would recolor detached views from an earlier visit, and the list
        // would grow by five each time the final screen is drawn.
        estrellas.clear();
        // Each case draws one step. The default covers paso 5, the final screen, and would also
        // catch any value above it.
        switch (paso) {
            case 0: pintarBienvenida(); break;
            case 1: pintarSolicitud(); break;
            case 2: pintarTarifa(); break;
            case 3: pintarConductor(); break;
            case 4: pintarEnViaje(); break;
            default: pintarFinal(); break;
        }
        // The bar is rebuilt after the content because its buttons and labels depend on the same
        // paso.
        pintarBarra();
        // The scroll is posted to the view's queue rather than run at once, so it happens after
        // the current change and each step opens at its top instead of keeping the previous step's
        // scroll offset.
        desplazamiento.post(() -> desplazamiento.scrollTo(0, 0));
    }

    // ---------------- pantallas del recorrido (datos simulados) ----------------

    private void pintarBienvenida() {
        // Step 0 is a welcome card of feature highlights, followed by a numbered list of the five
        // steps that come next.
        LinearLayout tarjeta = Vistas.tarjeta(this);
        tarjeta.setBackground(Vistas.fondo(this,
                Vistas.color(this, R.color.muve_soft_green), 18F));
        tarjeta.addView(Vistas.titulo(this, "Bienvenido a MuVe"));
        TextView texto = Vistas.subtitulo(this,
                "Pide un viaje, sigue el recorrido y paga desde el teléfono. "
                        + "Este recorrido te muestra las pantallas reales de la app con datos de ejemplo.");
        texto.setPadding(0, Vistas.dp(this, 6F), 0, Vistas.dp(this, 12F));
        tarjeta.addView(texto);

        // Each beneficio call adds one check-marked row with a bold title over a muted detail
        // line.
        tarjeta.addView(beneficio("PIN de 4 dígitos",
                "El conductor lo valida antes de arrancar."));
        tarjeta.addView(beneficio("Mapa en vivo",
                "Ves el vehículo acercarse y la ruta del viaje."));
        tarjeta.addView(beneficio("Pago claro",
                "La tarifa se calcula antes de confirmar."));
        tarjeta.addView(beneficio("Club MuVe",
                "Puntos, niveles y recompensas por viajar."));
        contenido.addView(tarjeta);

        LinearLayout instruccion = Vistas.tarjeta(this);
        Vistas.margen(instruccion, 0, 12, 0, 0);
        instruccion.addView(Vistas.texto(this, "El recorrido tiene 5 pasos", 16F,
                Vistas.color(this, R.color.muve_text), true));
        // The five labels match, in order, steps 1 to 5, drawn by pintarSolicitud through
        // pintarFinal. The chip shows i + 1, so index 0 is labelled 1.
        String[] pasos = {"Pedir el viaje", "Ver la tarifa",
                "Conocer al conductor", "Seguir el viaje", "Calificar y terminar"};
        for (int i = 0; i < pasos.length; i++) {
            LinearLayout filaPaso = Vistas.fila(this);
            filaPaso.setPadding(0, Vistas.dp(this, 8F), 0, 0);
            filaPaso.addView(Vistas.chip(this, String.valueOf(i + 1),
                    Vistas.color(this, R.color.muve_soft_green),
                    Vistas.color(this, R.color.muve_green_dark)));
            filaPaso.addView(Vistas.texto(this, "  " + pasos[i], 14F,
                    Vistas.color(this, R.color.muve_muted), false));
            instruccion.addView(filaPaso);
        }
        contenido.addView(instruccion);
    }

    /**
     * Builds a row with a green check mark on the left, then a column with the title above the
     * detail. The row is returned unattached and the caller adds it to its card.
     */
    private LinearLayout beneficio(String titulo, String detalle) {
        LinearLayout fila = Vistas.fila(this);
        fila.setPadding(0, Vistas.dp(this, 6F), 0, 0);
        TextView marca = Vistas.texto(this, "✓", 15F,
                Vistas.color(this, R.color.muve_green), true);
        marca.setPadding(0, 0, Vistas.dp(this, 8F), 0);
        fila.addView(marca);
        LinearLayout bloque = Vistas.columna(this);
        bloque.addView(Vistas.texto(this, titulo, 14F,
                Vistas.color(this, R.color.muve_text), true));
        bloque.addView(Vistas.texto(this, detalle, 12F,
                Vistas.color(this, R.color.muve_muted), false));
        fila.addView(bloque);
        return fila;
    }

    /**
     * Step 1 shows sample pickup and destination fields, three vehicle choices and a distance
     * summary; nothing here accepts input.
     */
    private void pintarSolicitud() {
        contenido.addView(cabeceraPaso("Paso 1 de 5", "¿A dónde vamos?",
                "Elige el punto de partida, el destino y el tipo de vehículo."));

        LinearLayout ruta = Vistas.tarjeta(this);
        ruta.addView(etiqueta("Recogida"));
        ruta.addView(campoDemo("Av. Bolívar, Torre Delta"));
        ruta.addView(etiqueta("Destino"));
        ruta.addView(campoDemo("Centro Comercial Sambil"));

        ruta.addView(etiqueta("Vehículo"));
        // Each row holds name, description and price. The first row's price matches the total
        // shown on the fare and final screens.
        String[][] vehiculos = {
                {"MuVe Car", "4 pasajeros · aire acondicionado", "3,50 $"},
                {"MuVe Moto", "1 pasajero · casco incluido", "1,80 $"},
                {"MuVe XL", "6 pasajeros · equipaje", "5,20 $"},
        };
        // Only index 0 is drawn as selected. The rows get no click listeners, so the selection
        // cannot change.
        for (int i = 0; i < vehiculos.length; i++) {
            ruta.addView(opcionVehiculo(vehiculos[i][0], vehiculos[i][1],
                    vehiculos[i][2], i == 0));
        }
        contenido.addView(ruta);

        LinearLayout mapa = Vistas.tarjeta(this);
        Vistas.margen(mapa, 0, 12, 0, 0);
        mapa.setBackground(Vistas.fondoBorde(this,
                Vistas.color(this, R.color.muve_soft_green), 16F,
                Vistas.color(this, R.color.muve_green), 1F));
        mapa.addView(Vistas.texto(this, "Distancia estimada: 6,4 km · 18 min",
                14F, Vistas.color(this, R.color.muve_green_dark), true));
        mapa.addView(Vistas.texto(this,
                "El tiempo puede variar según el tráfico.", 12F,
                Vistas.color(this, R.color.muve_muted), false));
        contenido.addView(mapa);
    }

    /**
     * seleccionado switches three things together: a soft green fill instead of white, a green
     * border instead of the line color, and a border width of 2 instead of 1. Name and detail take
     * the spare width, so the price sits at the right edge.
     */
    private LinearLayout opcionVehiculo(String nombre, String detalle,
                                        String precio, boolean seleccionado) {
        LinearLayout fila = Vistas.fila(this);
        fila.setPadding(Vistas.dp(this, 12F), Vistas.dp(this, 12F),
                Vistas.dp(this, 12F), Vistas.dp(this, 12F));
        Vistas.margen(fila, 0, 8, 0, 0);
        fila.setBackground(Vistas.fondoBorde(this,
                seleccionado ? Vistas.color(this, R.color.muve_soft_green) : Color.WHITE,
                14F,
                Vistas.color(this, seleccionado ? R.color.muve_green : R.color.muve_line),
                seleccionado ? 2F : 1F));
        LinearLayout textos = Vistas.columna(this);
        textos.addView(Vistas.texto(this, nombre, 15F,
                Vistas.color(this, R.color.muve_text), true));
        textos.addView(Vistas.texto(this, detalle, 12F,
                Vistas.color(this, R.color.muve_muted), false));
        fila.addView(textos, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        fila.addView(Vistas.texto(this, precio, 15F,
                Vistas.color(this, R.color.muve_green_dark), true));
        return fila;
    }

    /**
     * Step 2 shows the sample fare with its breakdown, followed by the payment choices.
     */
    private void pintarTarifa() {
        contenido.addView(cabeceraPaso("Paso 2 de 5", "Revisa tu tarifa",
                "El costo se calcula antes de confirmar. No hay sorpresas al final."));

        LinearLayout tarjeta = Vistas.tarjeta(this);
        tarjeta.addView(Vistas.texto(this, "MuVe Car · 6,4 km", 13F,
                Vistas.color(this, R.color.muve_muted), true));
        TextView total = Vistas.texto(this, "3,50 $", 34F,
                Vistas.color(this, R.color.muve_text), true);
        total.setPadding(0, Vistas.dp(this, 4F), 0, Vistas.dp(this, 10F));
        tarjeta.addView(total);

        // The breakdown adds up to the total: 1,20 + 1,85 + 0,45 = 3,50, and the discount row
        // subtracts nothing. If any figure changes, the 3,50 $ strings on this card and on later
        // steps must change with it.
        tarjeta.addView(filaDato("Tarifa base", "1,20 $"));
        tarjeta.addView(filaDato("Distancia (6,4 km)", "1,85 $"));
        tarjeta.addView(filaDato("Tiempo (18 min)", "0,45 $"));
        tarjeta.addView(Vistas.separador(this));
        tarjeta.addView(filaDato("Nivel MuVe 2 · descuento", "−0,00 $"));
        tarjeta.addView(filaDato("Total a pagar", "3,50 $"));
        contenido.addView(tarjeta);

        LinearLayout pago = Vistas.tarjeta(this);
        Vistas.margen(pago, 0, 12, 0, 0);
        pago.addView(Vistas.texto(this, "Método de pago", 16F,
                Vistas.color(this, R.color.muve_text), true));
        // Efectivo is the only option passed true, which matches the cash wording on the final
        // screen's summary.
        pago.addView(opcionPago("Efectivo", "Paga al conductor al terminar", true));
        pago.addView(opcionPago("Pago móvil", "Transferencia bancaria", false));
        pago.addView(opcionPago("Punto de venta", "Tarjeta débito o crédito", false));
        contenido.addView(pago);
    }

    /**
     * Follows the same fill and border rule as opcionVehiculo, with a filled circle on the right
     * for the chosen option and an empty one otherwise. No listener is attached, so the choice is
     * fixed.
     */
    private LinearLayout opcionPago(String titulo, String detalle, boolean elegido) {
        LinearLayout fila = Vistas.fila(this);
        fila.setPadding(Vistas.dp(this, 12F), Vistas.dp(this, 12F),
                Vistas.dp(this, 12F), Vistas.dp(this, 12F));
        Vistas.margen(fila, 0, 8, 0, 0);
        fila.setBackground(Vistas.fondoBorde(this,
                elegido ? Vistas.color(this, R.color.muve_soft_green) : Color.WHITE,
                14F,
                Vistas.color(this, elegido ? R.color.muve_green : R.color.muve_line),
                elegido ? 2F : 1F));
        LinearLayout textos = Vistas.columna(this);
        textos.addView(Vistas.texto(this, titulo, 15F,
                Vistas.color(this, R.color.muve_text), true));
        textos.addView(Vistas.texto(this, detalle, 12F,
                Vistas.color(this, R.color.muve_muted), false));
        fila.addView(textos, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        fila.addView(Vistas.texto(this, elegido ? "●" : "○", 18F,
                Vistas.color(this, elegido ? R.color.muve_green : R.color.muve_line),
                true));
        return fila;
    }

    /**
     * Step 3 shows the sample driver card, the PIN panel and a short chat.
     */
    private void pintarConductor() {
        contenido.addView(cabeceraPaso("Paso 3 de 5", "Tu conductor va en camino",
                "Revisa los datos del vehículo y comparte el PIN al subir."));

        LinearLayout tarjeta = Vistas.tarjeta(this);
        LinearLayout perfil = Vistas.fila(this);
        perfil.addView(Vistas.avatar(this, "Luis Pérez"));
        LinearLayout textos = Vistas.columna(this);
        textos.setPadding(Vistas.dp(this, 12F), 0, 0, 0);
        textos.addView(Vistas.texto(this, "Luis Pérez", 17F,
                Vistas.color(this, R.color.muve_text), true));
        textos.addView(Vistas.texto(this, "★ 4,9 · 1.284 viajes", 13F,
                Vistas.color(this, R.color.muve_amber), true));
        // The name column takes zero width with weight 1, so the status chip is pushed to the
        // right end of the profile row.
        perfil.addView(textos, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        perfil.addView(Vistas.chip(this, "En camino",
                Vistas.color(this, R.color.muve_soft_green),
                Vistas.color(this, R.color.muve_green_dark)));
        tarjeta.addView(perfil);

        tarjeta.addView(Vistas.separador(this));
        tarjeta.addView(filaDato("Vehículo", "Toyota Corolla · Gris"));
        tarjeta.addView(filaDato("Placa", "AB123CD"));
        tarjeta.addView(filaDato("Llega en", "4 minutos"));
        contenido.addView(tarjeta);

        LinearLayout pin = Vistas.tarjeta(this);
        Vistas.margen(pin, 0, 12, 0, 0);
        // Fill and border use the same dark green, so the border does not show as a separate edge.
        pin.setBackground(Vistas.fondoBorde(this,
                Vistas.color(this, R.color.muve_green_dark), 18F,
                Vistas.color(this, R.color.muve_green_dark), 1F));
        pin.addView(Vistas.texto(this, "TU PIN DE SEGURIDAD", 12F, 0xFF9FD8B3, true));
        // The digits already have spaces between them, and the wider letter spacing spreads them
        // further apart so the PIN reads digit by digit.
        TextView numero = Vistas.texto(this, "4 8 2 1", 40F, Color.WHITE, true);
        numero.setLetterSpacing(0.18F);
        numero.setPadding(0, Vistas.dp(this, 6F), 0, Vistas.dp(this, 6F));
        pin.addView(numero);
        pin.addView(Vistas.texto(this,
                "Díselo al conductor cuando estés dentro del vehículo. "
                        + "Sin este PIN no puede iniciar el viaje.", 12F, 0xFFD7EFE0, false));
        contenido.addView(pin);

        LinearLayout chat = Vistas.tarjeta(this);
        Vistas.margen(chat, 0, 12, 0, 0);
        chat.addView(Vistas.texto(this, "Chat del viaje", 15F,
                Vistas.color(this, R.color.muve_text), true));
        chat.addView(burbuja("Conductor", "Estoy llegando a la Torre Delta.", false));
        chat.addView(burbuja("Tú", "Perfecto, te espero en la entrada.", true));
        contenido.addView(chat);
    }

    /**
     * When propio is true, the bubble is aligned to the end of the row with the soft green fill;
     * otherwise it sits at the start with a light gray fill. The sender name is placed above the
     * message text inside the bubble.
     */
    private LinearLayout burbuja(String quien, String texto, boolean propio) {
        LinearLayout fila = Vistas.fila(this);
        fila.setGravity(propio ? Gravity.END : Gravity.START);
        fila.setPadding(0, Vistas.dp(this, 8F), 0, 0);
        LinearLayout caja = Vistas.columna(this);
        caja.setPadding(Vistas.dp(this, 12F), Vistas.dp(this, 9F),
                Vistas.dp(this, 12F), Vistas.dp(this, 9F));
        caja.setBackground(Vistas.fondo(this,
                propio ? Vistas.color(this, R.color.muve_soft_green) : 0xFFF1F3F5, 14F));
        caja.addView(Vistas.texto(this, quien, 11F,
                Vistas.color(this, R.color.muve_muted), true));
        caja.addView(Vistas.texto(this, texto, 14F,
                Vistas.color(this, R.color.muve_text), false));
        fila.addView(caja);
        return fila;
    }

    /**
     * Step 4 shows a text-only route panel, the trip summary, messages and an emergency button
     * that only opens an explanation dialog.
     */
    private void pintarEnViaje() {
        contenido.addView(cabeceraPaso("Paso 4 de 5", "Estás en camino",
                "Sigue la ruta en el mapa y usa el botón de emergencia si lo necesitas."));

        LinearLayout mapa = Vistas.tarjeta(this);
        // The card's padding is cleared so the inner lienzo column supplies the only inset around
        // the map text.
        mapa.setPadding(0, 0, 0, 0);
        mapa.setBackground(Vistas.fondo(this, 0xFFE7EFEA, 18F));
        LinearLayout lienzo = Vistas.columna(this);
        lienzo.setPadding(Vistas.dp(this, 18F), Vistas.dp(this, 22F),
                Vistas.dp(this, 18F), Vistas.dp(this, 22F));
        lienzo.addView(Vistas.texto(this, "Mapa del viaje", 12F,
                Vistas.color(this, R.color.muve_muted), true));
        // The route is drawn as text, with the arrow on its own line between the two place names,
        // not as a map view.
        TextView trazado = Vistas.texto(this,
                "Torre Delta\n   ↓\nSambil", 16F,
                Vistas.color(this, R.color.muve_green_dark), true);
        trazado.setPadding(0, Vistas.dp(this, 8F), 0, Vistas.dp(this, 8F));
        lienzo.addView(trazado);
        lienzo.addView(Vistas.texto(this, "Llegada estimada: 12:42 · 9 min restantes",
                13F, Vistas.color(this, R.color.muve_text), false));
        mapa.addView(lienzo);
        contenido.addView(mapa);

        LinearLayout detalle = Vistas.tarjeta(this);
        Vistas.margen(detalle, 0, 12, 0, 0);
        detalle.addView(Vistas.texto(this, "Toyota Corolla · AB123CD", 15F,
                Vistas.color(this, R.color.muve_text), true));
        detalle.addView(Vistas.texto(this, "Luis Pérez · ★ 4,9", 13F,
                Vistas.color(this, R.color.muve_muted), false));
        detalle.addView(Vistas.separador(this));
        detalle.addView(filaDato("Recorrido", "6,4 km"));
        detalle.addView(filaDato("Total", "3,50 $"));
        contenido.addView(detalle);

        LinearLayout chat = Vistas.tarjeta(this);
        Vistas.margen(chat, 0, 12, 0, 0);
        chat.addView(Vistas.texto(this, "Mensajes", 15F,
                Vistas.color(this, R.color.muve_text), true));
        chat.addView(burbuja("Conductor", "Vamos por la avenida principal.", false));
        chat.addView(burbuja("Tú", "Gracias, voy atento.", true));
        contenido.addView(chat);

        TextView emergencia = Vistas.boton(this, "Botón de emergencia");
        // A translucent white ripple drawn over a red rounded background. With a null mask,
        // RippleDrawable clips the ripple to that background layer.
        emergencia.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x33FFFFFF),
                Vistas.fondo(this, Vistas.color(this, R.color.muve_red), 14F), null));
        Vistas.margen(emergencia, 0, 12, 0, 0);
        // The tap only opens an explanation; avisoEmergencia sends nothing.
        emergencia.setOnClickListener(v -> avisoEmergencia());
        contenido.addView(emergencia);
    }

    /**
     * Shows the explanation in a dialog with a single button. That button's listener is null, and
     * AlertDialog then simply dismisses the dialog when it is tapped.
     */
    private void avisoEmergencia() {
        TextView texto = Vistas.texto(this,
                "En la app real este botón comparte tu ubicación y los datos del viaje "
                        + "con tus contactos de emergencia. En la demo no se envía nada.",
                14F, Vistas.color(this, R.color.muve_text), false);
        new AlertDialog.Builder(this)
                .setTitle("Botón de emergencia (demo)")
                .setView(texto)
                .setPositiveButton("Entendido", null)
                .show();
    }

    /**
     * Step 5 shows the payment summary, the star rating, tip buttons and a closing note.
     */
    private void pintarFinal() {
        contenido.addView(cabeceraPaso("Paso 5 de 5", "Viaje completado",
                "Califica a tu conductor y suma puntos para tu próximo viaje."));

        LinearLayout resumen = Vistas.tarjeta(this);
        resumen.addView(Vistas.texto(this, "Total pagado en efectivo", 13F,
                Vistas.color(this, R.color.muve_muted), true));
        TextView total = Vistas.texto(this, "3,50 $", 36F,
                Vistas.color(this, R.color.muve_text), true);
        total.setPadding(0, Vistas.dp(this, 4F), 0, Vistas.dp(this, 6F));
        resumen.addView(total);
        resumen.addView(Vistas.texto(this, "+35 puntos Club MuVe", 14F,
                Vistas.color(this, R.color.muve_green), true));
        contenido.addView(resumen);

        LinearLayout calificar = Vistas.tarjeta(this);
        Vistas.margen(calificar, 0, 12, 0, 0);
        calificar.addView(Vistas.texto(this, "¿Cómo estuvo tu viaje?", 16F,
                Vistas.color(this, R.color.muve_text), true));
        LinearLayout fila = Vistas.fila(this);
        fila.setPadding(0, Vistas.dp(this, 8F), 0, 0);
        // There are five stars, matching the five entries of NIVELES. Each tap sets calificacion
        // to a value from 1 to 5, so NIVELES[calificacion - 1] stays in range.
        for (int i = 0; i < 5; i++) {
            // The loop index is copied into a final local so the click lambda can capture it. Star
            // 0 sets a rating of 1, and star 4 sets a rating of 5.
            final int posicion = i;
            TextView estrella = Vistas.texto(this, "★", 34F,
                    Vistas.color(this, R.color.muve_amber), true);
            estrella.setPadding(0, 0, Vistas.dp(this, 6F), 0);
            estrella.setOnClickListener(v -> {
                calificacion = posicion + 1;
                actualizarEstrellas();
            });
            // Stars are added to estrellas in display order, so list index i is the i-th star from
            // the left, which is what actualizarEstrellas relies on.
            estrellas.add(estrella);
            fila.addView(estrella);
        }
        calificar.addView(fila);
        // actualizarEstrellas fills the label from calificacion, here and on every star tap, and
        // colors the stars for a rating kept from an earlier visit.
        etiquetaCalificacion = Vistas.texto(this, "", 13F,
                Vistas.color(this, R.color.muve_muted), false);
        etiquetaCalificacion.setPadding(0, Vistas.dp(this, 4F), 0, 0);
        calificar.addView(etiquetaCalificacion);
        // This call must come after etiquetaCalificacion is assigned above, because
        // actualizarEstrellas writes to it.
        actualizarEstrellas();
        contenido.addView(calificar);

        LinearLayout propina = Vistas.tarjeta(this);
        Vistas.margen(propina, 0, 12, 0, 0);
        propina.addView(Vistas.texto(this, "¿Quieres dejar propina?", 15F,
                Vistas.color(this, R.color.muve_text), true));
        LinearLayout montos = Vistas.fila(this);
        montos.setPadding(0, Vistas.dp(this, 8F), 0, 0);
        // The tip buttons share the row equally, each with zero width, weight 1 and a gap on its
        // right. They have no listeners, so choosing one changes nothing.
        String[] opciones = {"0,25 $", "0,50 $", "1,00 $"};
        for (int i = 0; i < opciones.length; i++) {
            TextView op = Vistas.botonSecundario(this, opciones[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
            lp.rightMargin = Vistas.dp(this, 8F);
            op.setLayoutParams(lp);
            montos.addView(op);
        }
        propina.addView(montos);
        contenido.addView(propina);

        LinearLayout cierre = Vistas.tarjeta(this);
        Vistas.margen(cierre, 0, 12, 0, 0);
        cierre.setBackground(Vistas.fondoBorde(this,
                Vistas.color(this, R.color.muve_soft_green), 16F,
                Vistas.color(this, R.color.muve_green), 1F));
        cierre.addView(Vistas.texto(this, "Fin del recorrido de demostración", 15F,
                Vistas.color(this, R.color.muve_green_dark), true));
        cierre.addView(Vistas.texto(this,
                "Estos eran datos de ejemplo. Crea tu cuenta para pedir un viaje real o vuelve a recorrer la demo cuando quieras.",
                13F, Vistas.color(this, R.color.muve_muted), false));
        contenido.addView(cierre);
    }

    /**
     * Stars before calificacion are amber and the rest line-colored. For example, a rating of 3
     * colors indices 0..2 amber and 3..4 line-colored, and the label reads "Bueno · 3 de 5".
     */
    private void actualizarEstrellas() {
        for (int i = 0; i < estrellas.size(); i++) {
            estrellas.get(i).setTextColor(i < calificacion
                    ? Vistas.color(this, R.color.muve_amber)
                    : Vistas.color(this, R.color.muve_line));
        }
        // Requires calificacion in 1..5; any other value would index outside NIVELES.
        etiquetaCalificacion.setText(NIVELES[calificacion - 1] + " · " + calificacion + " de 5");
    }

    // ---------------- navegación inferior ----------------

    private void pintarBarra() {
        // The bar is rebuilt from scratch each time, since both the presence of Atrás and the
        // action label depend on paso.
        barra.removeAllViews();
        // There is no back button on the first screen, so tapping Atrás can never take paso below
        // 0.
        if (paso > 0) {
            TextView atras = Vistas.botonSecundario(this, "Atrás");
            atras.setOnClickListener(v -> {
                // Decrements and then repaints, so each tap moves back exactly one step.
                paso--;
                pintar();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
            lp.rightMargin = Vistas.dp(this, 10F);
            atras.setLayoutParams(lp);
            barra.addView(atras);
        }
        String texto;
        // Each label names what the tap leads to. At paso 2 the label reads like a ride request,
        // but the tap only advances to the driver screen.
        switch (paso) {
            case 0: texto = "Empezar el recorrido"; break;
            case 1: texto = "Ver la tarifa"; break;
            case 2: texto = "Solicitar viaje (demo)"; break;
            case 3: texto = "El conductor llegó"; break;
            case 4: texto = "Finalizar viaje"; break;
            default: texto = "Volver a empezar"; break;
        }
        TextView accion = Vistas.boton(this, texto);
        accion.setOnClickListener(v -> {
            // From the last screen the button wraps to 0: at paso 5, labelled Volver a empezar, it
            // returns to the welcome screen. Below 5 it advances one step, so paso stays within
            // 0..5.
            if (paso >= ULTIMO) {
                paso = 0;
            } else {
                paso++;
            }
            pintar();
        });
        // When Atrás is present, the action takes weight 1.4 against 1, which gives it about 58%
        // of the width the two buttons share. Alone on step 0, it fills the row.
        accion.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, paso > 0 ? 1.4F : 1F));
        barra.addView(accion);
    }

    // ---------------- utilidades de maquetación ----------------

    private LinearLayout cabeceraPaso(String indicador, String titulo, String detalle) {
        // Builds the block at the top of steps 1 to 5: a chip with the step counter, then a title,
        // then the detail line.
        LinearLayout bloque = Vistas.columna(this);
        bloque.addView(Vistas.chip(this, indicador,
                Vistas.color(this, R.color.muve_soft_green),
                Vistas.color(this, R.color.muve_green_dark)));
        TextView t = Vistas.titulo(this, titulo);
        t.setPadding(0, Vistas.dp(this, 10F), 0, Vistas.dp(this, 4F));
        bloque.addView(t);
        bloque.addView(Vistas.subtitulo(this, detalle));
        // The header spans the full width and ends with a 4dp gap below it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Vistas.dp(this, 4F);
        bloque.setLayoutParams(lp);
        return bloque;
    }

    /**
     * Bold small label placed above each sample field on step 1, with a little space above and
     * below.
     */
    private TextView etiqueta(String texto) {
        TextView e = Vistas.texto(this, texto, 13F,
                Vistas.color(this, R.color.muve_text), true);
        e.setPadding(0, Vistas.dp(this, 6F), 0, Vistas.dp(this, 5F));
        return e;
    }

    /** "Campo" sólo de muestra: no es editable en la demo. */
    private TextView campoDemo(String valor) {
        // Styled like an input, white with a line-colored rounded border, but it is a plain
        // TextView with no listener. It spans the full width, and the gap below it separates
        // stacked fields.
        TextView campo = Vistas.texto(this, valor, 15F,
                Vistas.color(this, R.color.muve_text), false);
        campo.setPadding(Vistas.dp(this, 14F), Vistas.dp(this, 12F),
                Vistas.dp(this, 14F), Vistas.dp(this, 12F));
        campo.setBackground(Vistas.fondoBorde(this, Color.WHITE, 12F,
                Vistas.color(this, R.color.muve_line), 1F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Vistas.dp(this, 6F);
        campo.setLayoutParams(lp);
        return campo;
    }

    /**
     * Two-column row used for fare lines and vehicle data. The name takes the spare width with
     * zero width and weight 1, which pushes the bold value to the right edge.
     */
    private LinearLayout filaDato(String nombre, String valor) {
        LinearLayout fila = Vistas.fila(this);
        fila.setPadding(0, Vistas.dp(this, 5F), 0, Vistas.dp(this, 5F));
        fila.addView(Vistas.texto(this, nombre, 14F,
                Vistas.color(this, R.color.muve_muted), false),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        fila.addView(Vistas.texto(this, valor, 14F,
                Vistas.color(this, R.color.muve_text), true));
        return fila;
    }
}
