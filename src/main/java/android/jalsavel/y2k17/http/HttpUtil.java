/*
 * Static helpers that build an Apache HttpClient, send GET, form POST, JSON POST and multipart
 * upload requests, and turn responses into streams, files, strings, bytes or deserialized objects.
 * Most entry points share one lazily created client from getClient. They pass through
 * executeRequest, which encodes the parameter map, and executeRequestStream, which rejects any
 * status other than 200 and hands back the body stream. Failures are reported as HttpException2
 * with a category and, where a response exists, its status code. Callers own the returned streams
 * and must read or close them.
 */
package android.jalsavel.y2k17.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import android.jalsavel.util.HttpManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Shared client created on the first getClient call and kept for the life of the process; its
     * thread-safe connection manager lets concurrent requests use it.
     */
    private static HttpClient defaultClient;

    public static HttpClient createClient() throws HttpException2 {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        // Waits up to 20 s for a pooled connection, 30 s to connect, and 30 s between reads on the
        // socket.
        ConnManagerParams.setTimeout(httpParams, 20000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        try {
            // The empty store loaded here only satisfies the superclass constructor of
            // TlsSocketFactory; the sockets that factory returns come from its own SSLContext.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);

            HttpClient httpClient = new DefaultHttpClient(ccm, httpParams);
            // Allows redirect chains that revisit a URL, which the client would otherwise reject
            // as a circular redirect.
            httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            return httpClient;
        } catch (Exception ex) {
            // Any setup failure, including keystore or TLS initialisation, becomes a ClintError
            // with status -1.
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.ClintError, -1);
        }
    }

    /**
     * Returns the shared client, creating it under a lock on first use; if createClient throws,
     * the field stays null and the next call tries again.
     */
    public static HttpClient getClient() throws HttpException2 {
        if (defaultClient == null) {
            synchronized (HttpClient.class) {
                if (defaultClient == null)
                    defaultClient = createClient();
            }
        }

        return defaultClient;
    }

    /**
     * Builds one request from the parameter map and executes it on the given client, returning the
     * raw response whatever its status. Only IOException is wrapped, as RequestError with status
     * -1; runtime exceptions pass through.
     */
    public static HttpResponse executeRequest(HttpMethod method, String url, Map<String, Object> params, HttpClient client, boolean isForTip) throws HttpException2 {
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(buildParams(params), HTTP.UTF_8);

            HttpUriRequest request;
            if (method == HttpMethod.GET) {
                // For GET the form-encoded parameters become the query string: {a=1, b="x y"}
                // gives url?a=1&b=x+y, in the map's iteration order; an empty or null map leaves
                // the URL unchanged.
                String query = EntityUtils.toString(entity);
                if (query != null && !query.isEmpty())
                    url += ("?" + query);
                request = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                // With isForTip the body is the parameter map as a JSON object instead of a form,
                // and a JSON Content-type header is added below.
                if (isForTip) {
                    String jsonStr = new JSONObject(params).toString();
                    StringEntity jsonEntity = new StringEntity(jsonStr, HTTP.UTF_8);
                    post.setEntity(jsonEntity);
                } else {
                    post.setEntity(entity);
                }
                request = post;
            }

            // centerUrl is null before login and may be ""; neither may match every URL
            String centerUrl = HttpManager.getCenterUrl();
            // A URL containing centerUrl gets the map's "token" entry as its clientToken header; a
            // missing entry sets a null value, and a non-String value throws ClassCastException.
            if (centerUrl != null && centerUrl.length() > 0 && url.contains(centerUrl) && params != null) {
                request.setHeader("clientToken", (String) params.get("token"));
            }

            if (isForTip) {
                request.setHeader("Content-type", "application/json");
            }

            return client.execute(request);
        } catch (IOException ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.RequestError, -1);
        } finally {
            // Runs after execute returns but before the caller reads the body; it closes only idle
            // pooled connections whose keep-alive has expired, not the one still holding this
            // response.
            if (client != null)
                client.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Executes the request and returns the body stream only for status 200. Every other code,
     * including other 2xx codes, has its entity passed to consumeQuietly and is thrown as
     * HttpError with that code; for example, a 404 gives statusCode 404.
     */
    public static InputStream executeRequestStream(HttpMethod method, String url, Map<String, Object> params, HttpClient client, boolean isForTip) throws HttpException2 {
        HttpResponse response = executeRequest(method, url, params, client, isForTip);
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode != HttpStatus.SC_OK) {
            HttpManager.consumeQuietly(response.getEntity());
            throw new HttpException2("HTTP请求错误", HttpException2.ErrorType.HttpError, statusCode);
        }

        try {
            HttpEntity httpEntity = response.getEntity();
            // The caller must read this stream to the end or close it so the connection goes back
            // to the pool.
            return httpEntity.getContent();
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, statusCode);
        }
    }

    /**
     * Fetches url with the shared client and no parameters and writes the body to localPath. It
     * first creates any missing parent directories and the file itself; an existing file is
     * overwritten from the start.
     */
    public static void downloadFile(String url, String localPath) throws HttpException2 {
        HttpResponse response = executeRequest(HttpMethod.GET, url, null, getClient(), false);

        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode != HttpStatus.SC_OK) {
            HttpManager.consumeQuietly(response.getEntity());
            throw new HttpException2("HTTP请求错误", HttpException2.ErrorType.HttpError, statusCode);
        }

        File file = new File(localPath);
        if (!file.exists()) {
            // mkdirs() returns false when the directory already exists
            boolean invalid = !file.getParentFile().exists() && !file.getParentFile().mkdirs();
            if (!invalid) {
                try {
                    // Reached only when the parent directory exists; createNewFile returns false
                    // if the file appeared since the exists check, which is also treated as a path
                    // error.
                    invalid = !file.createNewFile();
                } catch (IOException e) {
                    throw new HttpException2("创建文件错误", HttpException2.ErrorType.LocalFileError, statusCode);
                }
            }

            if (invalid)
                throw new HttpException2("文件路径错误", HttpException2.ErrorType.LocalFileError, statusCode);
        }

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(file);
            is = response.getEntity().getContent();
            byte[] b = new byte[1024];
            int j = 0;
            // Copies in 1 KB chunks until read returns -1; an I/O failure here becomes IOError
            // carrying the 200 status, and the file may be left partly written.
            while ((j = is.read(b)) != -1) {
                fos.write(b, 0, j);
            }
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, statusCode);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends a multipart POST with one text part per parameter (null values as empty text),
     * followed by the file as a part named "file". It calls the shared client directly, so unlike
     * executeRequest it adds no clientToken header and does not close expired connections. A
     * missing file fails before any network access.
     */
    public static InputStream uploadFile(String filePath, String url, Map<String, Object> params) throws HttpException2 {
        File file = new File(filePath);
        if (!file.exists())
            throw new HttpException2("文件不存在", HttpException2.ErrorType.LocalFileError, -1);

        MultipartEntity reqEntity = new MultipartEntity();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                try {
                    reqEntity.addPart(key, new StringBody(value == null ? "" : value.toString(), Charset.forName(HTTP.UTF_8)));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException2(e.getMessage(), e, HttpException2.ErrorType.InternalError, -1);
                }
            }
        }
        reqEntity.addPart("file", new FileBody(file));

        HttpPost post = new HttpPost(url);
        post.setEntity(reqEntity);


        HttpClient client = getClient();
        HttpResponse response = null;

        try {
            response = client.execute(post);
        } catch (IOException e) {
            throw new HttpException2(e.getMessage(), e, HttpException2.ErrorType.RequestError, -1);
        }

        // Stays 0 when there is no response, which also fails the 200 check below and is reported
        // as HttpError 0.
        int statusCode = 0;
        if (response != null)
            statusCode = response.getStatusLine().getStatusCode();

        if (statusCode != HttpStatus.SC_OK) {
            if (response != null)
                HttpManager.consumeQuietly(response.getEntity());
            throw new HttpException2("HTTP请求错误", HttpException2.ErrorType.HttpError, statusCode);
        }

        try {
            HttpEntity httpEntity = response.getEntity();
            return httpEntity.getContent();
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, statusCode);
        }
    }

    /**
     * The open and post helpers below all end in executeRequestStream; those without a client
     * argument use the shared client, and only openJsonPostStream and openPostStream pass on a
     * caller-chosen isForTip.
     */
    public static InputStream openRequestStream(HttpMethod method, String url, Map<String, Object> params) throws HttpException2 {
        return executeRequestStream(method, url, params, getClient(), false);
    }

    public static InputStream openStream(String url) throws HttpException2 {
        return openStreamWithParams(url, null);
    }

    public static InputStream openStreamWithParams(String url, Map<String, Object> params) throws HttpException2 {
        return openStreamWithClient(url, params, getClient());
    }

    public static InputStream openStreamWithClient(String url, Map<String, Object> params, HttpClient client) throws HttpException2 {
        return executeRequestStream(HttpMethod.GET, url, params, client, false);
    }

    public static InputStream postStream(String url) throws HttpException2 {
        return postStreamWithParams(url, null);
    }

    public static InputStream postStreamWithParams(String url, Map<String, Object> params) throws HttpException2 {
        return openPostStream(url, params, getClient(), false);
    }

    public static InputStream openJsonPostStream(String url, Map<String, Object> params, boolean isForTip) throws HttpException2 {
        return openPostStream(url, params, getClient(), isForTip);
    }

    public static InputStream openPostStream(String url, Map<String, Object> params, HttpClient client, boolean isForTip) throws HttpException2 {
        return executeRequestStream(HttpMethod.POST, url, params, client, isForTip);
    }

    /**
     * Deserializes one Java object from the stream with ObjectInputStream; closing it also closes
     * is. Any failure, including an unknown class, becomes IOError with status -1.
     */
    public static Object readObject(InputStream is) throws HttpException2 {
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, -1);
        }
    }

    /**
     * Reads the stream to its end without closing it and decodes the bytes with the platform
     * default charset, which is UTF-8 on Android.
     */
    public static String readString(InputStream is) throws HttpException2 {
        try {
            // decode once at the end so multi-byte characters split across reads stay intact
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) != -1)
                baos.write(buffer, 0, length);
            return new String(baos.toByteArray());
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, -1);
        }
    }

    /**
     * Same loop as readString but returns the raw bytes; the stream is left open.
     */
    public static byte[] readBytes(InputStream is) throws HttpException2 {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) != -1)
                baos.write(buffer, 0, length);
            return baos.toByteArray();
        } catch (Exception ex) {
            throw new HttpException2(ex.getMessage(), ex, HttpException2.ErrorType.IOError, -1);
        }
    }

    /**
     * Turns the map into name/value pairs in iteration order, sending null values as empty
     * strings. A null map yields no pairs, so a GET gets no query and a form POST gets an empty
     * body.
     */
    private static List<NameValuePair> buildParams(Map<String, Object> rawParams) {
        List<NameValuePair> nvps = new ArrayList<>();
        if (rawParams != null)
            for (String key : rawParams.keySet()) {
                Object value = rawParams.get(key);
                nvps.add(new BasicNameValuePair(key, value == null ? "" : value.toString()));
            }
        return nvps;
    }

    public enum HttpMethod {
        GET,
        POST,
    }

    /**
     * Lets a JSSE SSLContext supply the TLS sockets while still fitting the Apache scheme
     * registry: both createSocket overrides bypass the superclass and use sslContext's factory.
     */
    private static class TlsSocketFactory extends SSLSocketFactory {
        /**
         * Initialised after super() returns and before the constructor body, so init below always
         * finds it; getInstance's NoSuchAlgorithmException surfaces through the constructor's
         * throws clause.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // null trust managers select the platform's default certificate validation
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket and checks the host name against the
            // certificate; verify throws on a mismatch, so a socket for the wrong host is never
            // returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket, which the connection manager connects afterwards.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
