/*
 * Downloads and prepares profile photos. url accepts only http(s) addresses or relative paths
 * under assets/uploads/. cargar first looks in a small memory cache keyed by address and size; on
 * a miss it downloads on a new thread, sending the WebView's cookies only to the base origin.
 * recortar decodes with power-of-two subsampling, crops the centre square and scales it to the
 * target. The result is cached and handed to the listener on the main thread, and circular later
 * masks it into a circle. Failures are logged and the listener is never called.
 */
package com.lormelia.muve.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Carga nativa de fotos con la sesión propia de la WebView y caché liviana. */
final class Fotos {
    private static final String TAG = "MuVeFotos";
    private static final int LADO_MAXIMO = 512;
    /**
     * Without an overridden sizeOf, LruCache counts entries, so it holds at most 24 bitmaps
     * whatever their byte size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(24);
    /**
     * Posts results back to the main thread.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private Fotos() { }

    interface Listener {
        void listo(Bitmap bitmap);
    }

    static String url(String valor) {
        if (valor == null) return "";
        String limpia = valor.trim();
        if (limpia.isEmpty()) return "";
        if (limpia.startsWith("http://") || limpia.startsWith("https://")) return limpia;
        // Upload paths are joined to the base address with a slash. Any other value, such as other
        // relative paths or other schemes, gives "", which cancels the load.
        if (limpia.startsWith("assets/uploads/")) {
            return Sesion.base() + "/" + limpia.replaceAll("^/+", "");
        }
        return "";
    }

    static void cargar(Context appContext, String valor, int lado, Listener listener) {
        String url = url(valor);
        if (url.isEmpty() || listener == null) return;
        // Side is clamped to 1..512: 80 stays 80, 2000 becomes 512, 0 becomes 1.
        int objetivo = Math.max(1, Math.min(LADO_MAXIMO, lado));
        // The size is part of the key, so one photo at two sizes is cached twice, e.g.
        // "…/a.jpg#80" and "…/a.jpg#160".
        String clave = url + "#" + objetivo;
        Bitmap cache = CACHE.get(clave);
        // On a hit the listener runs synchronously on the calling thread, before cargar returns.
        if (cache != null) {
            listener.listo(cache);
            return;
        }

        new Thread(() -> {
            HttpURLConnection conexion = null;
            try {
                conexion = (HttpURLConnection) new URL(url).openConnection();
                conexion.setConnectTimeout(8000);
                conexion.setReadTimeout(10000);
                conexion.setInstanceFollowRedirects(true);
                // Session cookies are attached only when scheme, host and port match the base, so
                // other hosts never receive them.
                String cookies = mismoOrigen(url)
                        ? CookieManager.getInstance().getCookie(Sesion.base())
                        : null;
                if (cookies != null && !cookies.isEmpty()) {
                    conexion.setRequestProperty("Cookie", cookies);
                }
                Bitmap recorte = recortar(leer(conexion.getInputStream()), objetivo);
                // Undecodable data ends the thread without a callback; the finally block still
                // disconnects.
                if (recorte == null) return;
                CACHE.put(clave, recorte);
                UI.post(() -> listener.listo(recorte));
            } catch (Exception e) {
                Log.w(TAG, "No se pudo cargar la foto " + url, e);
            } finally {
                if (conexion != null) conexion.disconnect();
            }
        }).start();
    }

    private static boolean mismoOrigen(String url) {
        try {
            URL destino = new URL(url);
            URL base = new URL(Sesion.base());
            int puertoDestino = destino.getPort() == -1 ? destino.getDefaultPort() : destino.getPort();
            int puertoBase = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            return destino.getProtocol().equalsIgnoreCase(base.getProtocol())
                    && destino.getHost().equalsIgnoreCase(base.getHost())
                    && puertoDestino == puertoBase;
        } catch (Exception e) {
            // An unparseable address counts as a different origin, so no cookies are sent.
            return false;
        }
    }

    private static Bitmap recortar(byte[] bytes, int objetivo) {
        if (bytes == null || bytes.length == 0) return null;
        BitmapFactory.Options medida = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        medida.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, medida);
        if (medida.outWidth <= 0 || medida.outHeight <= 0) return null;
        int muestra = 1;
        int objetivoSeguro = Math.max(1, Math.min(LADO_MAXIMO, objetivo));
        // Doubles the sample size while both halved edges still reach the target. For 2000×1500
        // with target 160, the size goes 2, 4, then 8, and stops because 2000/16 = 125 < 160,
        // decoding about 250×187.
        while (medida.outWidth / (muestra * 2) >= objetivoSeguro
                && medida.outHeight / (muestra * 2) >= objetivoSeguro) {
            muestra *= 2;
        }
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inSampleSize = muestra;
        Bitmap origen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opciones);
        if (origen == null) return null;
        // Centre square from the shorter edge: for 250×187 the side is 187, with x offset
        // (250−187)/2 = 31 and y offset 0.
        int lado = Math.min(origen.getWidth(), origen.getHeight());
        Bitmap cuadrada = Bitmap.createBitmap(origen,
                (origen.getWidth() - lado) / 2,
                (origen.getHeight() - lado) / 2,
                lado, lado);
        Bitmap escalada = Bitmap.createScaledBitmap(cuadrada, objetivoSeguro, objetivoSeguro, true);
        // createBitmap and createScaledBitmap can return their input unchanged, so each
        // intermediate is recycled only when it is a separate object.
        if (escalada != cuadrada) cuadrada.recycle();
        if (origen != cuadrada && origen != escalada) origen.recycle();
        return escalada;
    }

    static Drawable circular(Bitmap bitmap, int lado) {
        if (bitmap == null) return null;
        // Output side is the smallest of the requested side and the bitmap's shorter edge, and
        // never below 1.
        int tamaño = Math.max(1, Math.min(lado, Math.min(bitmap.getWidth(), bitmap.getHeight())));
        Bitmap salida = Bitmap.createBitmap(tamaño, tamaño, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(salida);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the bitmap so its shorter edge spans the output; the shader is anchored at the
        // top-left, so a non-square input shows its top-left square.
        float escala = tamaño / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(escala, escala);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float centro = tamaño / 2f;
        canvas.drawCircle(centro, centro, centro, paint);
        return new BitmapDrawable(null, salida);
    }

    static byte[] leer(InputStream stream) throws Exception {
        // A null stream gives an empty array, which recortar treats as no image.
        if (stream == null) return new byte[0];
        try (InputStream entrada = stream;
             ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams.
            byte[] data = new byte[8192];
            int leidos;
            while ((leidos = entrada.read(data)) != -1) {
                salida.write(data, 0, leidos);
            }
            return salida.toByteArray();
        }
    }
}
