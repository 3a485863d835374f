/*
 * Pairs an executor with a mode; the executor passes 0 when pinning a certificate, otherwise 1.
 */
package http.request;

/**
 * 客户端请求模式
 */
public final class ClientMode {
    public final int mode;

    public final HttpRequestExecutor client;

    public ClientMode(HttpRequestExecutor client, int mode) {
        this.mode = mode;
        this.client = client;
    }
}
