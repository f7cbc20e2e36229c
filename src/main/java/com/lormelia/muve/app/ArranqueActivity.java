/*
 * Launch screen that builds its splash view in code, creates the notification channel and then
 * asks the server for the current session. When the reply holds a "usuario" object it opens
 * HomeActivity. With no user, or on any request failure, it opens LoginActivity. Every path calls
 * finish(), so the splash does not stay on the back stack.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

public class ArranqueActivity extends Activity {
    @Override
    protected void onCreate(Bundle estado) {
        super.onCreate(estado);
        setContentView(pantallaCarga());
        // Runs before the session request, whatever its outcome.
        Notificaciones.crearCanal(this);

        Sesion.get(this, "/api/movil_sesion.php", new Sesion.Respuesta() {
            @Override public void ok(JSONObject data) {
                // optJSONObject gives null when the key is absent or not an object, so both cases
                // count as signed out.
                JSONObject usuario = data.optJSONObject("usuario");
                if (usuario != null) {
                    startActivity(new Intent(ArranqueActivity.this, HomeActivity.class));
                } else {
                    startActivity(new Intent(ArranqueActivity.this, LoginActivity.class));
                }
                // Finishing after either start removes the splash from the back stack.
                finish();
            }

            // Any network or server failure leads to the login screen rather than an error view.
            @Override public void fallo(String mensaje, int codigo) {
                startActivity(new Intent(ArranqueActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /** Portada de carga con el logotipo y el nombre. */
    private ViewGroup pantallaCarga() {
        FrameLayout raiz = new FrameLayout(this);
        raiz.setBackgroundColor(Vistas.color(this, R.color.muve_topbar));
        Vistas.insetVertical(raiz);

        // The column fills the frame and centres its children vertically, stacked in the order
        // they are added: logo, name, tagline, progress bar, version label.
        LinearLayout columna = Vistas.columna(this);
        columna.setGravity(Gravity.CENTER);
        columna.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView imagen = new ImageView(this);
        imagen.setImageResource(R.drawable.logo_icono);
        imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The logo is a fixed 92 dp square, and CENTER_INSIDE scales the image to fit without
        // cropping.
        LinearLayout.LayoutParams imagenP = new LinearLayout.LayoutParams(
                Vistas.dp(this, 92), Vistas.dp(this, 92));
        imagenP.gravity = Gravity.CENTER_HORIZONTAL;
        imagen.setLayoutParams(imagenP);
        columna.addView(imagen);

        TextView nombre = Vistas.texto(this, "MuVe", 34, Color.WHITE, true);
        nombre.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        nombre.setLetterSpacing(0.03f);
        nombre.setGravity(Gravity.CENTER);
        nombre.setPadding(0, Vistas.dp(this, 16), 0, 0);
        columna.addView(nombre);

        TextView claim = Vistas.texto(this, "Tu viaje, a tu manera", 15, 0xB3FFFFFF, false);
        claim.setGravity(Gravity.CENTER);
        claim.setPadding(0, Vistas.dp(this, 6), 0, 0);
        columna.addView(claim);

        // Horizontal style in indeterminate mode shows a moving strip instead of a spinner. SRC_IN
        // keeps the drawable's shape but paints it in the accent colour.
        ProgressBar barra = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        barra.setIndeterminate(true);
        barra.getIndeterminateDrawable().setColorFilter(
                Vistas.color(this, R.color.muve_acento), PorterDuff.Mode.SRC_IN);
        // A thin 128 × 4 dp strip placed 26 dp below the tagline.
        LinearLayout.LayoutParams barraP = new LinearLayout.LayoutParams(
                Vistas.dp(this, 128), Vistas.dp(this, 4));
        barraP.gravity = Gravity.CENTER_HORIZONTAL;
        barraP.topMargin = Vistas.dp(this, 26);
        barra.setLayoutParams(barraP);
        columna.addView(barra);

        // Shows the installed version name under the bar.
        TextView version = Vistas.texto(this, "MuVe " + BuildConfig.VERSION_NAME, 11, 0x66FFFFFF, false);
        version.setGravity(Gravity.CENTER);
        version.setPadding(0, Vistas.dp(this, 10), 0, 0);
        columna.addView(version);

        raiz.addView(columna);
        return raiz;
    }
}
