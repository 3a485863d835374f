package com.selnera;

/**
 * Device-specific OAID source. Results arrive through the callback rather than as a return value.
 */
public interface OaidProvider {
    void getOaid(OaidCallback callback);

    boolean isSupported();
}
