/*
 * The app's session with the MuVe server. get and post run the request on a background thread and
 * answer on the main thread: a 2xx reply with a JSON body gives ok with it; any other reply gives
 * fallo with the server's "error" text (or a generic one) and the status, and no connection gives
 * fallo with code 0. The session cookie lives in the WebView's CookieManager for base(): it is
 * sent with each request and every Set-Cookie is stored back, so the WebView and Fotos share the
 * same session.
 */
package com.lormelia.muve.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class Sesion {
    private static final String TAG = "MuVeSesion";
    private static final String SIN_CONEXION = "No se pudo conectar con MuVe. Revisa tu internet.";
    private static final String RESPUESTA_INVALIDA = "El servidor respondió algo inesperado. Inténtalo más tarde.";
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private Sesion() { }

    interface Respuesta {
        void ok(JSONObject data);
        void fallo(String mensaje, int codigo);
    }

    /** La dirección del servidor: la propiedad muve.base cuando está puesta, si no BASE_URL. */
    static String base() {
        return System.getProperty("muve.base", BuildConfig.BASE_URL);
    }

    static void get(Context context, String ruta, Respuesta respuesta) {
        pedir(ruta, null, respuesta);
    }

    static void post(Context context, String ruta, Map<String, String> campos, Respuesta respuesta) {
        pedir(ruta, campos, respuesta);
    }

    private static void pedir(String ruta, Map<String, String> campos, Respuesta respuesta) {
        String url = base() + ruta;
        new Thread(() -> {
            int codigo;
            String cuerpo;
            HttpURLConnection conexion = null;
            try {
                conexion = (HttpURLConnection) new URL(url).openConnection();
                conexion.setConnectTimeout(8000);
                conexion.setReadTimeout(10000);
                CookieManager cookies = CookieManager.getInstance();
                String enviadas = cookies.getCookie(base());
                if (enviadas != null && !enviadas.isEmpty()) {
                    conexion.setRequestProperty("Cookie", enviadas);
                }
                if (campos != null) {
                    StringBuilder formulario = new StringBuilder();
                    for (Map.Entry<String, String> campo : campos.entrySet()) {
                        if (formulario.length() > 0) formulario.append('&');
                        formulario.append(URLEncoder.encode(campo.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(campo.getValue(), "UTF-8"));
                    }
                    conexion.setRequestMethod("POST");
                    conexion.setDoOutput(true);
                    conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream salida = conexion.getOutputStream()) {
                        salida.write(formulario.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                codigo = conexion.getResponseCode();
                // Key 0 is the status line; every Set-Cookie header goes back to the shared store.
                String clave;
                for (int i = 1; (clave = conexion.getHeaderFieldKey(i)) != null; i++) {
                    if (clave.equalsIgnoreCase("Set-Cookie")) cookies.setCookie(base(), conexion.getHeaderField(i));
                }
                cookies.flush();
                cuerpo = new String(Fotos.leer(codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream()),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.w(TAG, "Sin respuesta de " + url, e);
                UI.post(() -> respuesta.fallo(SIN_CONEXION, 0));
                return;
            } finally {
                if (conexion != null) conexion.disconnect();
            }
            JSONObject json;
            try {
                json = new JSONObject(cuerpo);
            } catch (Exception e) {
                json = null;
            }
            final JSONObject data = json;
            UI.post(() -> {
                if (codigo >= 200 && codigo < 300 && data != null) {
                    respuesta.ok(data);
                } else {
                    respuesta.fallo(data == null ? RESPUESTA_INVALIDA : data.optString("error", RESPUESTA_INVALIDA), codigo);
                }
            });
        }, TAG).start();
    }

    /** Abre el enlace en otra app (navegador, correo…). */
    static void abrirFuera(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_enlace, Toast.LENGTH_SHORT).show();
        }
    }

    /** Abre una página del servicio dentro de la app, en la WebView de HomeActivity. */
    static void abrirWeb(Activity activity, String ruta) {
        activity.startActivity(new Intent(activity, HomeActivity.class).putExtra(HomeActivity.RUTA, ruta));
    }

    /** Registra este dispositivo para el usuario recién identificado; un fallo no se muestra. */
    static void sincronizarPush(Context context, JSONObject login) {
        Map<String, String> campos = new HashMap<>();
        campos.put("accion", "push");
        campos.put("_csrf", login.optString("csrf", ""));
        campos.put("dispositivo", dispositivo(context));
        post(context, "/api/movil_sesion.php", campos, new Respuesta() {
            @Override public void ok(JSONObject data) { }
            @Override public void fallo(String mensaje, int codigo) {
                Log.w(TAG, "No se sincronizó el push (" + codigo + "): " + mensaje);
            }
        });
    }

    /** Un identificador al azar de esta instalación, creado la primera vez y guardado. */
    private static String dispositivo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("muve_sesion", Context.MODE_PRIVATE);
        String id = prefs.getString("dispositivo", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("dispositivo", id).apply();
        }
        return id;
    }
}
