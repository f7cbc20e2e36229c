/*
 * Circular profile badge that shows a loaded photo, or else initials from the name. setFoto starts
 * an asynchronous load through Fotos and bumps a generation counter. The callback applies the
 * image only if no later setFoto or limpiar has run, so a slow earlier download never replaces a
 * newer one. The accent variant keeps one colour with a border, while the other changes colour
 * through setActivo.
 */
package com.lormelia.muve.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

final class Avatar extends FrameLayout {
    private final boolean acento;
    private final int ladoPx;
    private final TextView iniciales;
    private final ImageView foto;
    private String nombre = "";
    private String ruta = "";
    /**
     * Raised on every new photo request and on limpiar; each callback compares its captured value
     * with this to tell whether it is stale.
     */
    private int generacion = 0;

    Avatar(Context context, int lado, boolean acento) {
        super(context);
        this.acento = acento;
        ladoPx = Vistas.dp(context, lado);
        setLayoutParams(new LayoutParams(ladoPx, ladoPx));
        setBackground(forma(true));

        foto = new ImageView(context);
        foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        foto.setVisibility(GONE);
        addView(foto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iniciales = new TextView(context);
        iniciales.setGravity(Gravity.CENTER);
        // Text size follows the side with a floor of 9: side 40 gives 15.2, and side 20 gives 7.6,
        // raised to 9.
        iniciales.setTextSize(Math.max(9f, lado * 0.38f));
        iniciales.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        iniciales.setTextColor(acento ? 0xFF0F172A : Color.WHITE);
        iniciales.setText("M");
        addView(iniciales, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setNombre(String nombre) {
        this.nombre = nombre == null ? "" : nombre;
        // While a photo shows, only the stored name changes; setFoto uses it the next time it
        // resets the initials.
        if (foto.getVisibility() != VISIBLE) iniciales.setText(Vistas.iniciales(this.nombre));
    }

    void setActivo(boolean activo) {
        // Accent avatars keep one fixed look, so the active state is ignored.
        if (acento) return;
        setBackground(forma(activo));
        iniciales.setTextColor(activo
                ? Color.WHITE
                : Vistas.color(getContext(), R.color.muve_green_dark));
    }

    void setFoto(String valor) {
        String limpia = valor == null ? "" : valor.trim();
        // Null and blank both become "". Repeating the current path does nothing, which avoids
        // reloading and a flash of initials.
        if (limpia.equals(ruta)) return;
        ruta = limpia;
        int actual = ++generacion;
        // The old photo goes at once and the initials show while the new one loads, or for good
        // when the path is empty.
        foto.setImageDrawable(null);
        foto.setVisibility(GONE);
        iniciales.setVisibility(VISIBLE);
        iniciales.setText(Vistas.iniciales(nombre));
        if (limpia.isEmpty()) return;
        // Asks for twice the pixel side; Fotos caps the size at 512.
        Fotos.cargar(getContext(), limpia, ladoPx * 2, new Fotos.Listener() {
            @Override public void listo(Bitmap bitmap) {
                // Runs on the main thread. It is dropped if generacion has moved on since this
                // request or no bitmap came back.
                if (actual != generacion || bitmap == null) return;
                Drawable imagen = Fotos.circular(bitmap, ladoPx);
                if (imagen == null) return;
                foto.setImageDrawable(imagen);
                foto.setVisibility(VISIBLE);
                iniciales.setVisibility(GONE);
            }
        });
    }

    void limpiar() {
        // Bumping the counter makes any load still in flight stale.
        generacion++;
        ruta = "";
        nombre = "";
        foto.setImageDrawable(null);
        foto.setVisibility(GONE);
        iniciales.setVisibility(VISIBLE);
        iniciales.setText("M");
    }

    private GradientDrawable forma(boolean activo) {
        int color = acento
                ? Vistas.color(getContext(), R.color.muve_acento)
                : activo
                ? Vistas.color(getContext(), R.color.muve_green)
                : Vistas.color(getContext(), R.color.muve_soft_green);
        GradientDrawable dibujo = new GradientDrawable();
        dibujo.setShape(GradientDrawable.OVAL);
        dibujo.setColor(color);
        if (acento) dibujo.setStroke(Vistas.dp(getContext(), 1.5f), 0x66FFFFFF);
        return dibujo;
    }
}
