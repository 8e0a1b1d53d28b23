/*
 * Downloads a URL's body as UTF-8 text, returning an empty string for a malformed URL or an I/O
 * failure. It blocks, so callers run it off the main thread.
 */
package app.cards;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlFetcher {
    private static String readStream(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        StringBuilder sb = new StringBuilder();

        try {


            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets "\n" back and CR LF endings
                    // become LF.
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Closing in finally releases the stream even when reading fails; a read error returns
            // the lines read so far.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String fetchText(String urlAddress) {
        String resultJson = "";
        try {
            URL url = new URL(urlAddress);
            URLConnection uc = url.openConnection();
            // Both connect and read time out after 30 seconds.
            uc.setConnectTimeout(30000);
            uc.setReadTimeout(30000);
            InputStream in = uc.getInputStream();
            resultJson = readStream(in);

        } catch (MalformedURLException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultJson;
    }
}
