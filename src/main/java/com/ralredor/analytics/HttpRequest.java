package com.ralredor.analytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Fluent wrapper around {@link HttpURLConnection} for building a request,
 * writing its body and reading the response.
 */
class HttpRequest {

    private static final String[] emptyArray = new String[0];
    /**
     * This is static, so every request in the process opens its connections through this one
     * factory.
     */
    private static ConnectionFactory connectionFactory = ConnectionFactory.DEFAULT;

    /**
     * 'UTF-8' charset name
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * A null or empty charset falls back to UTF-8, so charsetOrDefault("") returns "UTF-8".
     */
    private static String charsetOrDefault(String charset) {
        return charset != null && charset.length() > 0 ? charset : CHARSET_UTF8;
    }

    /**
     * Creates {@link HttpURLConnection HTTP connections} for {@link URL URLs}.
     */
    public interface ConnectionFactory {
        /**
         * Open an {@link HttpURLConnection} for the specified {@link URL}.
         *
         * @throws IOException
         */
        HttpURLConnection open(URL url) throws IOException;

        /**
         * Open an {@link HttpURLConnection} for the specified {@link URL} and
         * {@link Proxy}.
         *
         * @throws IOException
         */
        HttpURLConnection open(URL url, Proxy proxy) throws IOException;

        /**
         * A {@link ConnectionFactory} which uses the built-in
         * {@link URL#openConnection()}
         */
        ConnectionFactory DEFAULT = new ConnectionFactory() {

            public HttpURLConnection open(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            public HttpURLConnection open(URL url, Proxy proxy)
                    throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };
    }

    /**
     * Default size of buffers used to copy information
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * GZIP encoding
     */
    private static final String ENCODING_GZIP = "gzip";

    private final URL url;
    private final String method;

    private HttpURLConnection connection = null;
    private boolean closeQuietly = true;
    private boolean gzipEnabled = false;
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    /**
     * The value -1 means the total size is unknown. It is passed to the listener as the total on
     * every progress callback.
     */
    private long totalSize = -1;
    /**
     * This is a running byte count kept by copy(). It grows across every copy made by the same
     * request.
     */
    private long transferred = 0;
    private ProgressListener progress = ProgressListener.NONE;

    /**
     * Callback interface for reporting transfer progress.
     */
    public interface ProgressListener {

        /**
         * Callback invoked as data is transferred
         *
         * @param uploaded  the number of bytes that have been transferred so far
         * @param total     the total size in bytes of the data. This
         *                  will be -1 if the total size is unknown
         */
        public void onProgress(long uploaded, long total);

        /**
         * No-op implementation of {@link ProgressListener}
         */
        public static final ProgressListener NONE = new ProgressListener() {

            public void onProgress(long uploaded, long total) {
                // No-op
            }
        };

    }

    /**
     * Creates a {@link HttpRequest} object.
     *
     * @throws HttpRequestException
     */
    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }


    /**
     * Creates a {@link HttpRequest} object.
     *
     * @throws HttpRequestException
     */
    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, "POST");
    }

    /**
     * Creates a {@link HttpRequest} object.
     *
     * @throws HttpRequestException
     */
    public HttpRequest(final CharSequence url, final String method) {
        // The URL is parsed here, so a malformed string fails as HttpRequestException at
        // construction. The connection itself is opened later, on first use.
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    private String proxyHost;
    private int proxyPort;

    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    private HttpURLConnection openConnection() {
        HttpURLConnection connection;
        try {
            // A proxy is used only when proxyHost is set. setRequestMethod rejects unknown methods
            // with an IOException, which is rethrown unchecked.
            if (proxyHost != null)
                connection = connectionFactory.open(url, createProxy());
            else
                connection = connectionFactory.open(url);
            connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }

        return connection;
    }

    @Override
    public String toString() {
        return getMethod() + ' ' + getUrl();
    }

    /**
     * @return underlying connection
     */
    public HttpURLConnection getConnection() {
        // The connection is opened lazily and cached. Every setter and getter goes through here,
        // so all of them act on the same connection.
        if (connection == null)
            connection = openConnection();
        return connection;
    }

    /**
     * @return the request {@link URL}
     */
    public URL getUrl() {
        // This reads from the connection, so toString() and getUrl() open the connection if it is
        // not open yet.
        return getConnection().getURL();
    }

    /**
     * @return the request method
     */
    public String getMethod() {
        return getConnection().getRequestMethod();
    }
    /**
     * Get status code of response
     *
     * @return response code
     * @throws com.ralredor.analytics.HttpRequest.HttpRequestException
     */
    public int getResponseCode() {
        try {
            // The body writer is closed first, writing the multipart trailer when set, so the full
            // request body is sent before the response code is requested.
            closeWriter();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Creates a {@link ByteArrayOutputStream} which can be used as a buffer
     * during a request
     */
    protected ByteArrayOutputStream createBuffer() {
        // The buffer is pre-sized only when Content-Length is positive. A missing header (-1) or 0
        // uses the default growable buffer.
        int size = getContentLength();
        if (size > 0)
            return new ByteArrayOutputStream(size);
        else
            return new ByteArrayOutputStream();
    }

    /**
     * Get response as {@link String} in given character set
     *
     * @return String
     * @throws HttpRequestException
     */
    public String getBody(String charset) {
        final ByteArrayOutputStream output = createBuffer();
        try {
            // copy() closes the response stream when it finishes, whether or not it succeeded.
            copy(getBufferedStream(), output);
            return output.toString(charsetOrDefault(charset));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }


    /**
     * Get response as {@link String} using character set returned from
     * {@link #getCharset()}
     *
     * @return String
     * @throws HttpRequestException
     */
    public String getBodyAsString() {
        return getBody(getCharset());
    }

    /**
     * Get the response body as a {@link java.io.BufferedInputStream}
     *
     * @return stream
     * @throws HttpRequestException
     */
    public BufferedInputStream getBufferedStream() {
        return new BufferedInputStream(getStream(), bufferSize);
    }

    /**
     * Get stream to response body
     *
     * @return stream
     * @throws HttpRequestException
     */
    public InputStream getStream() {
        InputStream stream;
        // Codes below 400 read the normal input stream. For 4xx and 5xx the error stream is tried
        // first.
        if (getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                stream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else {
            stream = getConnection().getErrorStream();
            if (stream == null)
                try {
                    stream = getConnection().getInputStream();
                } catch (IOException e) {
                    // If there is no error stream and no positive Content-Length, an empty stream
                    // stands in, so getBody returns "" instead of throwing.
                    if (getContentLength() > 0)
                        throw new HttpRequestException(e);
                    else
                        stream = new ByteArrayInputStream(new byte[]{});
                }
        }

        // The body is decompressed only when gzipEnabled is set and the response declares
        // Content-Encoding "gzip". gzipEnabled starts false.
        if (!gzipEnabled || !ENCODING_GZIP.equals(getContentEncoding()))
            return stream;
        try {
            return new GZIPInputStream(stream);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Set read timeout on connection to given value
     *
     * @param timeout
     * @return this request
     */
    public HttpRequest setReadTimeout(int timeout) {
        getConnection().setReadTimeout(timeout);
        return this;
    }

    /**
     * Set connect timeout on connection to given value
     *
     * @param timeout
     * @return this request
     */
    public HttpRequest setConnectTimeout(int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    /**
     * Set header name to given value
     *
     * @param name
     * @param value
     * @return this request
     */
    public HttpRequest header(String name, String value) {
        getConnection().setRequestProperty(name, value);
        return this;
    }

    /**
     * Set header name to given value
     *
     * @param name
     * @param value
     * @return this request
     */
    public HttpRequest header(String name, Number value) {
        return header(name, value != null ? value.toString() : null);
    }

    /**
     * Get a response header
     *
     * @param name
     * @return response header value
     * @throws HttpRequestException
     */
    public String getHeader(String name) {
        // Reading any response header first closes the writer, which ends the request body.
        // Further send() calls open a new writer.
        closeUnchecked();
        return getConnection().getHeaderField(name);
    }

    /**
     * Get an integer response header value falling back to -1 if the header
     * is missing or parsing fails
     *
     * @param name
     * @return response header value
     * @throws HttpRequestException
     */
    public int getIntHeader(String name) {
        return getIntHeader(name, -1);
    }

    /**
     * Get an integer response header value falling back to the given default
     * value if the header is missing or parsing fails
     *
     * @param name
     * @param defaultValue
     * @return response header value
     * @throws HttpRequestException
     */
    public int getIntHeader(String name, int defaultValue) {
        closeUnchecked();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Get parameter with given name from header value in response
     *
     * @param headerName
     * @param paramName
     * @return parameter value or null if missing
     */
    public String getHeaderParameter(String headerName, String paramName) {
        return getParameter(getHeader(headerName), paramName);
    }

    /**
     * Get parameter with given name from header value
     *
     * @param value
     * @param paramName
     * @return parameter value or null if missing
     */
    protected String getParameter(final String value, final String paramName) {
        // This parses values of the form "type; name=value; ...", skipping the part before the
        // first ';'. For example, "text/html; charset=\"utf-8\"" with "charset" gives utf-8. It
        // returns null when there is no ';', when ';' is the last character, or when no segment
        // matches.
        if (value == null || value.length() == 0)
            return null;

        final int length = value.length();
        int start = value.indexOf(';') + 1;
        if (start == 0 || start == length)
            return null;

        int end = value.indexOf(';', start);
        if (end == -1)
            end = length;

        while (start < end) {
            int nameEnd = value.indexOf('=', start);
            if (nameEnd != -1 && nameEnd < end
                    && paramName.equals(value.substring(start, nameEnd).trim())) {
                String paramValue = value.substring(nameEnd + 1, end).trim();
                int valueLength = paramValue.length();
                // An empty value does not return here; the search moves on to the next segment.
                // Surrounding quotes are removed only when the value is longer than 2 characters.
                if (valueLength != 0)
                    if (valueLength > 2 && '"' == paramValue.charAt(0)
                            && '"' == paramValue.charAt(valueLength - 1))
                        return paramValue.substring(1, valueLength - 1);
                    else
                        return paramValue;
            }

            // This steps past the ';' that ended the current segment.
            start = end + 1;
            end = value.indexOf(';', start);
            if (end == -1)
                end = length;
        }

        return null;
    }

    /**
     * Get 'charset' parameter from 'Content-Type' response header
     *
     * @return charset or null if missing
     */
    public String getCharset() {
        return getHeaderParameter("Content-Type", "charset");
    }

    /**
     * Set the 'User-Agent' header to given value
     *
     * @param userAgent
     * @return this request
     */
    public HttpRequest userAgent(String userAgent) {
        return header("User-Agent", userAgent);
    }

    /**
     * Get 'Content-Encoding' header from response
     *
     * @return header value
     */
    public String getContentEncoding() {
        return getHeader("Content-Encoding");
    }

    /**
     * Get 'Content-Length' header from response
     *
     * @return header value, -1 if missing
     */
    public int getContentLength() {
        return getIntHeader("Content-Length");
    }


    /**
     * Stream copy
     */
    protected HttpRequest copy(final InputStream input, final OutputStream output) {
        // The input is closed after copying, quietly by default. The output stream is left open
        // for the caller.
        return new CloseOnCompleteCallable<HttpRequest>(input, closeQuietly) {

            @Override
            protected HttpRequest execute() throws IOException {
                final byte[] buffer = new byte[bufferSize];
                int read;

                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    transferred += read;
                    // The listener runs on the copying thread, once per chunk of up to bufferSize
                    // bytes.
                    progress.onProgress(transferred, totalSize);
                }

                return HttpRequest.this;
            }
        }.call();
    }


    /**
     * Set the {@link com.ralredor.analytics.HttpRequest.ProgressListener} to invoke as data is copied.
     * <p>
     * The call to the {@link com.ralredor.analytics.HttpRequest.ProgressListener} will happen on the same thread that
     * the copy runs in. If executing on the main thread, the
     * {@link com.ralredor.analytics.HttpRequest.ProgressListener} should perform minimal work.
     *
     * @param listener null allowed
     *
     * @return this request
     */
    public HttpRequest setProgress(ProgressListener listener) {
        if (listener == null)
            progress = ProgressListener.NONE;
        else
            progress = listener;
        return this;
    }

    /**
     * Reset the progress listener and close the request body writer
     */
    protected HttpRequest closeWriter() throws IOException {
        // The listener is reset to NONE here, so any listener set earlier is dropped once the
        // writer is closed.
        setProgress(null);
        if (writer != null) {
            // When multipart is set, the closing boundary is written before the stream is closed.
            if (multipart)
                writer.writeString("\r\n--" + BOUNDARY + "--\r\n");
            if (closeQuietly) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            } else
                writer.close();
            // Clearing the field makes later closeWriter calls no-ops and lets openWriter create a
            // fresh stream.
            writer = null;
        }
        return this;
    }

    /**
     * Call {@link #closeWriter()} and re-throw {@link java.io.IOException}s as
     * {@link com.ralredor.analytics.HttpRequest.HttpRequestException}
     */
    protected HttpRequest closeUnchecked() {
        try {
            return closeWriter();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    private EncodingOutputStream writer;
    private boolean multipart;

    /**
     * Open output stream to connection for writing data to the request body.
     * <p>
     * The stream uses the charset from the 'Content-Type' request header,
     * UTF-8 if there is none.
     *
     * @throws IOException
     */
    protected HttpRequest openWriter() throws IOException {
        if (writer == null) {
            // Output must be enabled before getOutputStream. The charset comes from the request's
            // Content-Type header, so that header must be set before the first send.
            getConnection().setDoOutput(true);
            final String charset = getParameter(getConnection().getRequestProperty("Content-Type"), "charset");
            writer = new EncodingOutputStream(getConnection().getOutputStream(), charset,
                    bufferSize);
        }
        return this;
    }

    /**
     * Write the given value as a string to the request body
     *
     * @param value
     * @return this request
     */
    public HttpRequest send(final CharSequence value) {
        try {
            openWriter();
            // Each send appends to the same body until the writer is closed.
            writer.writeString(value.toString());
            return this;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

     /**
     * Buffered output stream that can write strings encoded in a given
     * charset.
     */
    public static class EncodingOutputStream extends BufferedOutputStream {
        private final CharsetEncoder encoder;

        public EncodingOutputStream(final OutputStream out, final String charsetName, int bufferSize) {
            super(out, bufferSize);
            this.encoder = Charset.forName(charsetOrDefault(charsetName)).newEncoder();
        }

        public EncodingOutputStream writeString(String str) throws IOException {
            // The encoder's backing array can be longer than the encoded data, so only bytes up to
            // limit() are written. Unmappable characters raise a CharacterCodingException, which
            // is an IOException.
            ByteBuffer byteBuffer = encoder.encode(CharBuffer.wrap(str));
            write(byteBuffer.array(), 0, byteBuffer.limit());
            return this;
        }
    }

    private static final String BOUNDARY = "00content0boundary00";

    /**
     * Task that flushes and closes the given resource once it has run.
     *
     * @param <V>
     */
    protected static abstract class CloseOnCompleteCallable<V> extends RequestTask<V> {

        private final Closeable resource;
        private final boolean closeQuietly;

        /**
         * Create closeable callable
         *
         * @param resource
         * @param closeQuietly
         */
        protected CloseOnCompleteCallable(final Closeable resource,
                                          final boolean closeQuietly) {
            this.resource = resource;
            this.closeQuietly = closeQuietly;
        }

        @Override
        protected void cleanup() throws IOException {
            // The resource is flushed before it is closed so buffered bytes reach the underlying
            // stream.
            if (resource instanceof Flushable)
                ((Flushable) resource).flush();
            if (closeQuietly) {
                try {
                    resource.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            } else
                resource.close();
        }
    }

    /**
     * Runs {@link #execute()} and always calls {@link #cleanup()}; a cleanup
     * failure is only rethrown when the task itself did not fail with an
     * I/O error.
     */
    protected static abstract class RequestTask<V> implements Callable<V> {

        /**
         * cleanup() always runs. If execute() failed with an I/O error, a cleanup failure is
         * dropped so the first error surfaces. Otherwise a cleanup failure is thrown, and it also
         * replaces any other runtime exception from execute().
         */
        public V call() {
            boolean thrown = false;
            try {
                return execute();
            } catch (HttpRequestException e) {
                thrown = true;
                throw e;
            } catch (IOException e) {
                thrown = true;
                throw new HttpRequestException(e);
            } finally {
                try {
                    cleanup();
                } catch (IOException e) {
                    if (!thrown)
                        throw new HttpRequestException(e);
                }
            }
        }

        protected abstract V execute() throws IOException;
        protected abstract void cleanup() throws IOException;
    }

    /**
     * Error thrown when a requested operation fails with an {@link IOException}.
     */
    public static class HttpRequestException extends RuntimeException {

        private static final long serialVersionUID = -1170466989781746231L;

        public HttpRequestException(final IOException cause) {
            super(cause);
        }

        @Override
        public Throwable getCause() {
            return getIOException();
        }

        /**
         * Get {@link java.io.IOException} that triggered this request exception
         *
         * @return IOException cause
         */
        public IOException getIOException() {
            return (IOException) super.getCause();
        }
    }

}
