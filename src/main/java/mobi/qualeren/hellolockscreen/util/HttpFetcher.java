/*
 * Performs a blocking HTTP GET and returns the response body as one string, so it belongs off the
 * main thread. It asks for compressed transfer and picks a gzip, zlib-deflate or plain reader
 * according to Content-Encoding. Only a 200 response fills the result. Any other status has its
 * error body read just for logging to stderr. Failures are logged and give null, and the
 * connection is disconnected in every case.
 */
package mobi.qualeren.hellolockscreen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class HttpFetcher {
    // Returns the body of a 200 response with its lines joined without separators, or null otherwise.
    public static String fetchUrl(final String url) {
        // content starts empty, so an empty 200 body yields "" rather than null. result stays null
        // unless the 200 path reaches its end.
        String content = "";
        String result = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            // With caching off, each call goes to the network.
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            // Setting this header explicitly turns off HttpURLConnection's transparent gzip
            // handling on Android, so the stream arrives still encoded. That is why the decoders
            // below are needed.
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final String contentEncoding = httpURLConnection.getContentEncoding();
                BufferedReader bufferedReader = null;
                try {
                    // Encoding names are compared ignoring case, so "GZIP" still selects the gzip
                    // reader.
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                        // InputStreamReader without a charset decodes with the platform default,
                        // not with any charset the response declares.
                        bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(httpURLConnection.getInputStream())));
                    }
                    else if (contentEncoding != null && "deflate".equalsIgnoreCase(contentEncoding)) {
                        // HTTP's deflate is zlib-wrapped: a zlib header, the data and a checksum.
                        bufferedReader = new BufferedReader(new InputStreamReader(new InflaterInputStream(httpURLConnection.getInputStream(), new Inflater())));
                    }
                    else {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    }
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        content = content + line;
                    }
                }
                catch (IOException ex) {
                    System.err.println("Error: " + ex.getMessage());
                    // A body cut short is no answer.
                    content = null;
                }
                finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        }
                        catch (IOException closeEx) {
                            System.err.println("Error: " + closeEx.getMessage());
                        }
                    }
                }
                // This is reached after a read error too, and then gives null.
                result = content;
            }
            else {
                BufferedReader bufferedReader = null;
                try {
                    // The error body is read only to log it, and result stays null for every
                    // non-200 status.
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        content = content + line;
                    }
                }
                catch (IOException ex) {
                    System.err.println("Error: " + ex.getMessage());
                }
                finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        }
                        catch (IOException closeEx) {
                            System.err.println("Error: " + closeEx.getMessage());
                        }
                    }
                }
                System.err.println("Bad Response: " + content + "\n");
            }
        }
        catch (Exception ex) {
            // Malformed URLs, connection failures and errors from getResponseCode end up here and
            // leave result null.
            System.err.println("Error: " + ex.getMessage());
        }
        finally {
            if (httpURLConnection != null) {
                // disconnect runs on every path, after any reader has been closed.
                httpURLConnection.disconnect();
            }
        }
        return result;
    }
}
