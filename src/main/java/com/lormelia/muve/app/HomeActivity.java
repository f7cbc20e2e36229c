/*
 * Signed-in home: a top bar with the logo, the on-demand update check and the user's badge, and
 * below it the MuVe service in a WebView run by WebMuve. The page is the route given in the RUTA
 * extra (Sesion.abrirWeb sets it), or the base address when there is none. The badge is filled
 * from the session's "usuario" (nombre, foto); the photo is fetched by Fotos with the same cookies
 * as the WebView.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

public class HomeActivity extends Activity {
    /** The intent extra with the route to load, relative to the base address. */
    static final String RUTA = "muve_ruta";

    private WebMuve webMuve;
    private Avatar avatar;
    private ProgressBar carga;

    @Override
    protected void onCreate(Bundle estado) {
        super.onCreate(estado);
        WebView web = new WebView(this);
        setContentView(construirPantalla(web));
        webMuve = new WebMuve(this, web, () -> carga.setVisibility(View.GONE));
        webMuve.cargar(getIntent().getStringExtra(RUTA));
        cargarUsuario();
        Actualizacion.alAbrir(this);
    }

    private View construirPantalla(WebView web) {
        LinearLayout raiz = Vistas.columna(this);
        raiz.setBackgroundColor(Vistas.color(this, R.color.muve_bg));

        int pad = Vistas.dp(this, 14);
        LinearLayout barra = Vistas.fila(this);
        barra.setBackgroundColor(Vistas.color(this, R.color.muve_topbar));
        barra.setPadding(pad, Vistas.dp(this, 10), pad, Vistas.dp(this, 10));
        barra.addView(Vistas.marcaLogo(this, 28));
        TextView marca = Vistas.texto(this, "MuVe", 18, Color.WHITE, true);
        marca.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        marca.setPadding(Vistas.dp(this, 9), 0, 0, 0);
        barra.addView(marca, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView actualizar = Vistas.texto(this, "Buscar actualización", 13, 0xCCFFFFFF, true);
        actualizar.setPadding(Vistas.dp(this, 10), Vistas.dp(this, 6), Vistas.dp(this, 12), Vistas.dp(this, 6));
        actualizar.setOnClickListener(v -> Actualizacion.manual(this));
        barra.addView(actualizar);

        avatar = new Avatar(this, 36, true);
        barra.addView(avatar);
        raiz.addView(barra);

        carga = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        carga.setIndeterminate(true);
        carga.getIndeterminateDrawable().setColorFilter(
                Vistas.color(this, R.color.muve_green), PorterDuff.Mode.SRC_IN);
        raiz.addView(carga, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Vistas.dp(this, 4)));

        raiz.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // The array repeats the padding set on barra above.
        Vistas.insetsSistema(raiz, barra, new int[] {pad, Vistas.dp(this, 10), pad, Vistas.dp(this, 10)},
                web, new int[] {0, 0, 0, 0});
        return raiz;
    }

    private void cargarUsuario() {
        Sesion.get(this, "/api/movil_sesion.php", new Sesion.Respuesta() {
            @Override public void ok(JSONObject data) {
                JSONObject usuario = data.optJSONObject("usuario");
                if (usuario == null) return;
                avatar.setNombre(usuario.optString("nombre", ""));
                avatar.setFoto(usuario.optString("foto", ""));
            }

            // Without an answer the badge keeps its default initial.
            @Override public void fallo(String mensaje, int codigo) { }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!webMuve.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!webMuve.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        webMuve.destruir();
        super.onDestroy();
    }
}
