/*
 * Turns a DeviceState response into a Result subclass. The concrete Result type is read from the
 * subclass's generic type argument and created by reflection. It is then filled with the request
 * id, status code, headers and CRC64 values and passed to the subclass's parseBody. Any failure is
 * rethrown as IOException, and the response is closed afterwards unless shouldCloseStream is
 * overridden to return false.
 */
package app.touch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.zip.CheckedInputStream;

public abstract class ResponseParser<T extends Result> implements ParserFactory {

    /**
     * Close errors are swallowed so that the cleanup in create's finally block cannot replace the
     * exception already being thrown.
     */
    public static void closeQuietly(DeviceState closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) { }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create(final DeviceState response) throws IOException {
        T result = null;
        try {
            // The runtime class must extend ResponseParser directly with a concrete type argument,
            // and T needs an accessible no-argument constructor. Otherwise the cast or newInstance
            // fails, and the failure surfaces as IOException.
            ParameterizedType superClass = (ParameterizedType) this.getClass()
                    .getGenericSuperclass();
            Type[] args = superClass.getActualTypeArguments();
            Class<T> type = (Class<T>) args[0];

            result = type.newInstance();

            if (result != null) {
                result.setRequestId(response.getHeaders().get("x-oss-request-id"));
                result.setStatusCode(response.getStatusCode());
                result.setResponseHeaders(parseHeaders(response.getResponse()));
                applyChecksums(result, response);
                result = parseBody(response, result);
            }
        } catch (Exception e) {
            // Wrapping keeps the original exception as the cause, so callers handle only
            // IOException.
            IOException clientException = new IOException(e.getMessage(), e);
            e.printStackTrace();
            Log2.logThrowable(e);
            throw clientException;
        } finally {
            if (shouldCloseStream()) {
                closeQuietly(response);
            }
        }

        return result;
    }

    private HeaderMap<String, String>  parseHeaders(HttpResponse response) {
        HeaderMap<String, String> headers = new HeaderMap<String, String>();
        HttpHeaders responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            String key = responseHeaders.name(i);
            headers.put(key, responseHeaders.value(i));
        }
        return headers;
    }

    /**
     * Functions to get checksums(crc64) of requests and responds in the
     * response.
     */
    public <R extends Result> void applyChecksums(R result,
                                                  DeviceState response) {
        InputStream inputStream = response.getBody().byteStream();
        // The client CRC is recorded only when the body stream is a CheckedInputStream, and its
        // value covers only the bytes read through that stream so far.
        if (inputStream != null && inputStream instanceof CheckedInputStream) {
            CheckedInputStream checkedInputStream = (CheckedInputStream) inputStream;
            long clientSideCrc = checkedInputStream.getChecksum().getValue();
            result.setClientCrc(clientSideCrc);
        }

        String serverSideCrc = response.getHeaders().get("x-oss-hash-crc64ecma");
        if (serverSideCrc != null) {
            // The header is parsed as a decimal string, and longValue keeps the low 64 bits, so an
            // unsigned CRC above Long.MAX_VALUE comes out negative; 18446744073709551615 becomes
            // -1. A non-numeric header throws NumberFormatException, which create wraps as
            // IOException.
            BigInteger bi = new BigInteger(serverSideCrc);
            result.setServerCrc(bi.longValue());
        }

    }

    /**
     * 使用子类重写的方法解析body.<br>
     * 如果你打算自己管理http response stream需要重写shouldCloseStream()。
     * */
    abstract T parseBody(DeviceState response, T result);

    /**
     * 确定解析完成后，是否需要关闭response流。默认关闭。
     * */
    public boolean shouldCloseStream() {
        // Returning false leaves closing the DeviceState to the subclass or the caller.
        return true;
    }

}
