package com.selnera;

import java.util.Map;

/** Keeps the endpoint address map last announced by EndpointManager. */
public class EventNotifier {
    private static volatile Map<String, String> ipMap;

    public static void publish(Map<String, String> map) {
        ipMap = map;
    }
}
