package com.galbenia.vangogh.util;

/** The base of the device-token clients. */
public abstract class DVClient {
}
