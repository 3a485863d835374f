package config;

import java.util.ArrayList;

import interceptor.Interceptor;

/** Settings of one executor: the connect and read timeout, and the response interceptors in order. */
public final class RequestConfig {
    public int timeoutMillis;
    public final ArrayList<Interceptor> interceptors = new ArrayList<>();
}
