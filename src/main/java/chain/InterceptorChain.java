package chain;

import java.util.ArrayList;

import http.request.ResponseException;
import interceptor.Interceptor;

/** Hands a response through the interceptors from a given index on, each getting the last one's output. */
public final class InterceptorChain {
    public final ArrayList<Interceptor> interceptorList;

    public InterceptorChain(int capacity) {
        interceptorList = new ArrayList<>(capacity);
    }

    public String process(int index, String response) throws ResponseException {
        return index < interceptorList.size() ? process(index + 1, interceptorList.get(index).intercept(response)) : response;
    }
}
