package com.lormelia.muve.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends PruebaMuVe {

    private HomeActivity abrir(Intent intent) {
        HomeActivity inicio = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        esperarRed();
        return inicio;
    }

    @Test
    public void insigniaMuestraLasInicialesYLuegoLaFotoDelUsuario() {
        HomeActivity inicio = abrir(abierta(iniciarSesion(), HomeActivity.class));
        Avatar avatar = buscar(inicio, Avatar.class);
        ImageView foto = (ImageView) avatar.getChildAt(0);
        esperar(() -> foto.getVisibility() == View.VISIBLE);
        assertNotNull(foto.getDrawable());
        assertEquals("AM", ((TextView) avatar.getChildAt(1)).getText().toString());
    }

    @Test
    public void serviciosDentroEnlacesAjenosFueraYAdminBloqueado() {
        HomeActivity inicio = abrir(null);
        WebView web = buscar(inicio, WebView.class);
        assertEquals(base + "/", shadowOf(web).getLastLoadedUrl());
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        ProgressBar carga = buscar(inicio, ProgressBar.class);
        assertEquals(View.VISIBLE, carga.getVisibility());
        cliente.onPageCommitVisible(web, base + "/");
        assertEquals(View.GONE, carga.getVisibility());

        assertFalse(cliente.shouldOverrideUrlLoading(web, base + "/viajes.php"));
        assertFalse(cliente.shouldOverrideUrlLoading(web, "https://accounts.google.com/o/oauth2/auth"));
        assertNull(shadowOf(inicio).getNextStartedActivity());
        for (String fuera : new String[] {"https://mapas.example/ruta", "mailto:info@legal.example"}) {
            assertTrue(cliente.shouldOverrideUrlLoading(web, fuera));
            Intent intent = shadowOf(inicio).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(fuera, intent.getDataString());
        }

        assertTrue(cliente.shouldOverrideUrlLoading(web, base + "/panel_admin/usuarios.php"));
        AlertDialog bloqueo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(inicio.getString(R.string.admin_bloqueado), shadowOf(bloqueo).getMessage().toString());
        assertNull(shadowOf(inicio).getNextStartedActivity());
        bloqueo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void ubicacionYArchivosSeRespondenConLosResultadosDeLaActividad() {
        HomeActivity inicio = abrir(null);
        WebChromeClient cromo = shadowOf(buscar(inicio, WebView.class)).getWebChromeClient();
        boolean[] permitido = {false};
        cromo.onGeolocationPermissionsShowPrompt(base, (origen, permitir, recordar) -> permitido[0] = permitir);
        ShadowActivity.PermissionsRequest pedido = shadowOf(inicio).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
        assertFalse(permitido[0]);
        inicio.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permitido[0]);

        Uri[][] elegidos = {null};
        cromo.onShowFileChooser(null, valor -> elegidos[0] = valor, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent selector = shadowOf(inicio).getNextStartedActivityForResult().intent;
        Uri foto = Uri.parse("content://fotos/perfil.png");
        shadowOf(inicio).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(foto));
        assertArrayEquals(new Uri[] {foto}, elegidos[0]);
    }
}
