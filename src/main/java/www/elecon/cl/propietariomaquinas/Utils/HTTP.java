/*
 * Sends form-encoded POST requests and returns the response body as text. post builds the body
 * from the map and can move the request to the host held in a system property. It sends the
 * request with 15-second connect and read limits and turns any status other than 200 into an
 * IOException.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST to the backend. The system property "propietariomaquinas.servidor" (for
 * example http://127.0.0.1:8080), when set, replaces the scheme and host of every URL.
 */
public class HTTP {
    public static final String SERVIDOR = "propietariomaquinas.servidor";

    /**
     * Returns the response body. A failed connection or an HTTP error status throws IOException.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        // When the property is set, only the path and query of the given URL (getFile) are kept
        // and appended to the property value, so the property must hold the scheme, host and any
        // port.
        String servidor = System.getProperty(SERVIDOR, "");
        if (!servidor.equals("")) {
            URL original = new URL(url);
            url = servidor + original.getFile();
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 and joined with '&', and a null value is
            // sent empty: {rut=1, pass=null} becomes rut=1&pass=, in the map's iteration order.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Any other status, including other 2xx codes, throws before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder res = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Each line gets a '\n', so a non-empty body always ends with a newline and CRLF
                // line ends come back as '\n'.
                res.append(line).append('\n');
            }
            br.close();
            return res.toString();
        } finally {
            conn.disconnect();
        }
    }
}
