/*
 * Builds a multipart/form-data request body and parses the JSON reply with Gson into the response
 * type. Callers fill dataParts and fileParts after construction and before Volley asks for the
 * body. getBody then runs writeBody into an in-memory buffer: text parts first, then file parts,
 * then a closing delimiter. getBodyContentType advertises boundaryTimestamp as the boundary, and
 * the body lines carry it with the "--" prefix kept in boundary. Volley calls parseNetworkResponse
 * to turn the reply into a typed object and deliverResponse to hand that object to the listener.
 */
package app.net.request;

import app.net.multipart.MultipartPart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Request class with multipart-request implementation.
 *
 * @param <T> Response Type
 */
public class MultipartRequest<T> extends Request<T> {

    /**
     * Unique id for body boundary.
     *
     * Timestamp-based.
     */
    public int boundaryTimestamp;
    /**
     * Gson Parser instance.
     */
    public final Gson gson;
    /**
     * Custom headers.
     */
    public final Map<String, String> headers;
    /**
     * Response listener.
     */
    public final Response.Listener<T> listener;
    /**
     * Response type.
     */
    public final Class<T> responseType;
    /**
     * Delimiter line written before each part: "--" followed by boundaryTimestamp, so a timestamp
     * of 12345 gives "--12345" here and "--12345--" as the closing line.
     */
    public String boundary;
    /**
     * Files part with key:path.
     */
    public Map<String, String> fileParts;
    /**
     * String part with key:value.
     */
    public Map<String, MultipartPart> dataParts;

    /**
     * Constructor.
     *
     * @param url     Request URL
     * @param headers Manual request headers
     * @param method  Request method
     */
    public MultipartRequest(String url, Class<T> responseType, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener, int method) {
        super(method, url, errorListener);
        this.responseType = responseType;
        this.listener = listener;
        this.headers = headers;
        // HashMap iteration order decides part order in the body, so parts are not written in the
        // order they were added.
        dataParts = new HashMap<>();
        fileParts = new HashMap<>();
        // Seconds since the epoch cast to int, so two requests built within the same second share
        // the same boundary.
        boundaryTimestamp = (int) (System.currentTimeMillis() / 1000);
        boundary = "--" + boundaryTimestamp;
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * Reading string (data) or file from given source and appends it to body object.
     *
     * @param dataOutputStream Stream object with written body.
     */
    public final void writeBody(DataOutputStream dataOutputStream) throws IOException {
        // Each text part is written as: delimiter, CRLF, Content-Disposition with the key as name,
        // CRLF, the part's Content-Type, a blank line, the content, CRLF.
        Iterator<Map.Entry<String, MultipartPart>> dataIterator = dataParts.entrySet().iterator();
        Map.Entry<String, MultipartPart> next;
        String key;
        MultipartPart value;
        while (dataIterator.hasNext()) {
            next = dataIterator.next();
            value = next.getValue();
            key = next.getKey();
            dataOutputStream.writeBytes(boundary);
            dataOutputStream.writeBytes("\r\n");
            // writeBytes keeps only the low eight bits of each char, so header lines are written
            // one byte per char; only the content line below is UTF-8 encoded.
            dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", key));
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("Content-Type: " + value.contentType);
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("\r\n");
            // Content is encoded as UTF-8 to match the charset declared in getBodyContentType.
            dataOutputStream.write(value.content.getBytes(StandardCharsets.UTF_8));
            dataOutputStream.writeBytes("\r\n");
        }
        Iterator<Map.Entry<String, String>> fileIterator = fileParts.entrySet().iterator();
        Map.Entry<String, String> fileEntry;
        File file;
        FileInputStream fileInputStream;
        int bytesAvailable, maxBufferSize = 1024 * 1024;
        byte[] buffer;
        int bytesRead;
        while (fileIterator.hasNext()) {
            fileEntry = fileIterator.next();
            file = new File(fileEntry.getValue());
            // A missing path or a directory aborts the whole body with an IOException, which
            // getBody turns into an AuthFailureError; bytes already written are dropped with the
            // buffer.
            if (!file.exists()) {
                throw new IOException(String.format("File not found: %s", file.getAbsolutePath()));
            }
            if (file.isDirectory()) {
                throw new IOException(String.format("File is a directory: %s", file.getAbsolutePath()));
            }
            key = fileEntry.getKey();
            dataOutputStream.writeBytes(boundary);
            dataOutputStream.writeBytes("\r\n");
            // Only the last path segment from File.getName is sent as filename, so
            // "/a/b/photo.jpg" is sent as "photo.jpg".
            dataOutputStream.writeBytes(
                    String.format("Content-Disposition: form-data; name=\"%s\"; " +
                            "filename=\"%s\"", key, file.getName()));
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("Content-Type: application/octet-stream");
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("Content-Transfer-Encoding: binary");
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("\r\n");
            fileInputStream = new FileInputStream(file);
            try {
                bytesAvailable = fileInputStream.available();
                // Each read asks for min(available, 1 MiB) bytes. A 300 KB file fills its 300 KB
                // buffer in one read; then available gives 0, the read of length 0 returns 0, and
                // the loop ends.
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                // Read file
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // The loop also stops when read returns -1 at end of stream.
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            } finally {
                // Closing in finally releases the file even when writing to the body stream
                // throws.
                fileInputStream.close();
            }
            dataOutputStream.writeBytes("\r\n");
        }
        // The closing delimiter has "--" appended and ends the body after the last file part, or
        // after the last text part if there are no files.
        dataOutputStream.writeBytes(boundary + "--");
        dataOutputStream.writeBytes("\r\n");
    }

    /**
     * Passes the parsed response to the listener, if any.
     *
     * @param response Server response
     */
    @Override
    public void deliverResponse(T response) {
        // With no listener the parsed response is dropped without error.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Returns multipart body object; if writing it fails, the request fails with that error.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, including every file, is held in memory before it is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            writeBody(dos);
            return bos.toByteArray();
        } catch (IOException e) {
            // AuthFailureError is the checked type getBody may declare; it keeps the original
            // message and cause.
            throw new AuthFailureError(e.getMessage(), e);
        }
    }

    /**
     * Returns multipart-form content type with the body boundary.
     */
    @Override
    public String getBodyContentType() {
        // The boundary parameter is the bare timestamp; body lines prefix it with "--" through the
        // boundary field, as multipart delimiters require.
        return String.format("multipart/form-data; charset=%s; boundary=%s",
                "utf-8", boundaryTimestamp);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers the request falls back to the defaults from Request.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type header, with Volley's default when
            // that header names none.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is derived from the response's caching headers.
            return Response.success(
                    gson.fromJson(json, responseType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Bad JSON and an unknown charset both reach the error listener as ParseError.
            return Response.error(new ParseError(e));
        }
    }

}
