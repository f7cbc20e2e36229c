/*
 * Wraps a WebView so the app's web service runs inside the activity. The constructor sets up
 * settings, cookies and two client callbacks, and cargar loads paths relative to the base URL.
 * Every navigation goes through decidir. It keeps http(s) pages on the base host or the Google
 * sign-in hosts in the view, blocks admin paths with a dialog that closes the activity, and hands
 * everything else to other apps. Geolocation and file-chooser requests park their callbacks in
 * fields until the activity forwards the matching result method, which answers once and clears the
 * field.
 */
package com.lormelia.muve.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

/** Contiene el WebView de MuVe: dominios validos, Google OAuth, geolocalizacion y admin. */
final class WebMuve {

    private static final String TAG = "MuVeWeb";
    /**
     * These request codes let the forwarded result methods recognise their own requests. Each
     * method returns false for any other code, so the activity can handle those itself.
     */
    private static final int REQ_GEO = 201;
    private static final int REQ_FILE = 202;

    private final Activity actividad;
    private final WebView web;
    private final String baseUrl;
    /**
     * Runs when a page becomes visible, when it finishes, and when a main-frame load fails, so it
     * can run more than once per load.
     */
    private final Runnable alTerminarCarga;

    /**
     * Holds a pending location prompt while the runtime permission dialog is open. The origin and
     * callback are always set and cleared together.
     */
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigen;
    /**
     * At most one chooser request is pending. A new request first answers the old one with null,
     * so that page input is not left waiting.
     */
    private ValueCallback<Uri[]> archivoCallback;
    /**
     * Kept so that repeated admin links do not stack a second dialog over the first.
     */
    private AlertDialog dialogoAdmin;

    @SuppressLint("SetJavaScriptEnabled")
    WebMuve(Activity actividad, WebView web, Runnable alTerminarCarga) {
        this.actividad = actividad;
        // The base URL is read once here. Later host checks and loads all use this stored value.
        this.baseUrl = Sesion.base();
        this.alTerminarCarga = alTerminarCarga;
        this.web = web;
        configurar(web);
    }

    /** Configura el WebView para cargar y navegar dentro de la aplicacion MuVe. */
    @SuppressLint("SetJavaScriptEnabled")
    private void configurar(WebView w) {
        WebSettings s = w.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(actividad.getFilesDir().getAbsolutePath());
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(false);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends " MuVeAPK/" plus the build's version name to the stock user agent string.
        s.setUserAgentString(s.getUserAgentString() + " MuVeAPK/" + BuildConfig.VERSION_NAME);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(w, true);

        w.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // When permission is already granted, the prompt is answered at once with retain
                // set to false. The WebView therefore does not remember the origin and asks again
                // next time.
                if (actividad.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoOrigen = origin;
                    geoCallback = callback;
                    // Requests both fine and coarse location. The result handler only reads the
                    // first entry, which is fine location.
                    actividad.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_GEO);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                geoCallback = null;
                geoOrigen = null;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                if (archivoCallback != null) {
                    archivoCallback.onReceiveValue(null);
                }
                archivoCallback = callback;
                try {
                    // createIntent builds the picker from the page's input parameters. If
                    // launching fails, the callback is answered with null and cleared. Returning
                    // true still tells the WebView the request was taken.
                    actividad.startActivityForResult(params.createIntent(), REQ_FILE);
                } catch (Exception e) {
                    Log.e(TAG, "No se pudo abrir el selector de archivos", e);
                    archivoCallback.onReceiveValue(null);
                    archivoCallback = null;
                    Toast.makeText(actividad, R.string.error_archivo, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        w.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads share decidir. True means the app handled the URL and the WebView
                // will not load it.
                return decidir(request.getUrl());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return decidir(Uri.parse(url));
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                if (alTerminarCarga != null) alTerminarCarga.run();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (alTerminarCarga != null) alTerminarCarga.run();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Failed subresources are ignored. Only a failed main page ends the loading state.
                if (request != null && request.isForMainFrame() && alTerminarCarga != null) {
                    alTerminarCarga.run();
                }
            }
        });
    }

    /** Carga una ruta interna del servicio MuVe. */
    void cargar(String ruta) {
        // Strips leading slashes, so "/x", "//x" and "x" all load base + "/x". A null path loads
        // the base URL with a trailing slash.
        String clean = ruta != null ? ruta.replaceAll("^/+", "") : "";
        web.loadUrl(baseUrl + "/" + clean);
    }

    /**
     * Permite operar dentro del servicio y abre fuera solo enlaces ajenos o bloquea admin.
     */
    private boolean decidir(Uri uri) {
        // A URI without a scheme returns false, which leaves the WebView to load it normally.
        if (uri == null || uri.getScheme() == null) return false;
        String esquema = uri.getScheme().toLowerCase(Locale.ROOT);
        // Non-web schemes, such as mailto or tel, are passed to other apps.
        if (!esquema.equals("http") && !esquema.equals("https")) {
            abrirFuera(uri);
            return true;
        }
        // The admin check comes first because admin paths live on the base host, which
        // esDelServicio would otherwise allow.
        if (esAdmin(uri)) {
            bloquearAdmin();
            return true;
        }
        if (esDelServicio(uri)) return false;
        abrirFuera(uri);
        return true;
    }

    /** Permite el host de la app y login Google sin sacar al usuario del servicio. */
    private boolean esDelServicio(Uri uri) {
        // Hosts must match exactly, so a subdomain of the base host is opened outside.
        String host = (uri.getHost() == null) ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String base = Uri.parse(baseUrl).getHost();
        String baseHost = (base == null) ? "" : base.toLowerCase(Locale.ROOT);
        return host.equals(baseHost)
                || host.equals("accounts.google.com")
                || host.equals("www.google.com")
                || host.equals("google.com");
    }

    /** Identifica areas administrativas que no deben mostrarse desde la app. */
    private boolean esAdmin(Uri uri) {
        String host = (uri.getHost() == null) ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String base = Uri.parse(baseUrl).getHost();
        String baseHost = (base == null) ? "" : base.toLowerCase(Locale.ROOT);
        // Only paths on the base host are checked. Matching happens after lowercasing, so
        // "/Panel_Admin/x" is caught, and "/user_admin.php" matches the suffix rule.
        if (!host.equals(baseHost)) return false;
        String path = (uri.getPath() == null) ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        return path.contains("/panel_admin")
                || path.contains("/admin_")
                || path.endsWith("_admin.php")
                || path.contains("/admin/");
    }

    private void bloquearAdmin() {
        if (dialogoAdmin != null && dialogoAdmin.isShowing()) return;
        dialogoAdmin = new AlertDialog.Builder(actividad)
                .setTitle(R.string.app_name)
                .setMessage(R.string.admin_bloqueado)
                .setCancelable(false)
                .setPositiveButton(R.string.entendido, (d, w) -> actividad.finish())
                .show();
    }

    private void abrirFuera(Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the external app start in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            actividad.startActivity(i);
        } catch (Exception e) {
            Log.w(TAG, "No se pudo abrir " + uri, e);
            // When no app can handle the URI, the user gets a toast instead of a crash.
            Toast.makeText(actividad, R.string.error_enlace, Toast.LENGTH_SHORT).show();
        }
    }

    /** Entrega el resultado del permiso de GPS al WebView. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQ_GEO) return false;
        // An empty result array, as after an interrupted request, counts as denied.
        boolean permitido = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (geoCallback != null) {
            // The callback may already be null if the WebView hid the prompt first; the fields are
            // cleared either way.
            geoCallback.invoke(geoOrigen, permitido, false);
        }
        geoCallback = null;
        geoOrigen = null;
        return true;
    }

    /** Entrega el resultado del selector de archivos al input de la web. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity treat results it did not request from here.
        if (requestCode != REQ_FILE || archivoCallback == null) return false;
        Uri[] resultado = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A single pick arrives in getData and multiple picks in ClipData. A cancel or missing
            // data leaves resultado null, which the WebView reads as nothing chosen.
            if (data.getData() != null) {
                resultado = new Uri[]{data.getData()};
            } else if (data.getClipData() != null) {
                int total = data.getClipData().getItemCount();
                resultado = new Uri[total];
                for (int i = 0; i < total; i++) {
                    resultado[i] = data.getClipData().getItemAt(i).getUri();
                }
            }
        }
        // The callback is answered exactly once and then dropped, so the next chooser request
        // starts clean.
        archivoCallback.onReceiveValue(resultado);
        archivoCallback = null;
        return true;
    }

    /**
     * Drops pending callbacks without answering them, so no result reaches the page after this.
     */
    void destruir() {
        geoCallback = null;
        archivoCallback = null;
    }
}
