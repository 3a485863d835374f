package com.selnera;

/**
 * Receives the result of one OAID request. The providers shown pass "empty" instead of null.
 */
public interface OaidCallback {
    void onResult(String value);
}
