package com.selnera;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads one location fix and returns it under "dv_latitude" and "dv_longitude", or a status marker
 * ("no_permission", "empty", "exception") in both keys. Blocks the caller for up to 3000 ms.
 */
public class LocationFetcher {
    public static Map<String, String> fetchLocation(final Context context) {
        final Map<String, String> result = new HashMap<>();
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // Updates are delivered on this thread's looper, so the calling thread can block on the
        // latch without starving the callback.
        final HandlerThread handlerThread = new HandlerThread("dv-location-thread");
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();

        try {
            // Either coarse or fine permission is enough; the lookup is skipped only when both are
            // denied.
            if (PermissionHelper.isPermissionDenied(context, Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionHelper.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.logInfo("no location permission");
                result.put("dv_latitude", "no_permission");
                result.put("dv_longitude", "no_permission");
                looper.quitSafely();
                countDownLatch.countDown();
                return result;
            }

            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // The second argument limits the choice to enabled providers.
            final String bestLocationProvider = locationManager.getBestProvider(criteria, true);
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    try {
                        // The listener writes into result from the handler thread while the caller
                        // may also write after a timeout, so a late fix can overwrite "empty"; each
                        // writes both keys under the map's lock.
                        synchronized (result) {
                            if (newLocation != null) {
                                result.put("dv_latitude", String.valueOf(newLocation.getLatitude()));
                                result.put("dv_longitude", String.valueOf(newLocation.getLongitude()));
                            } else {
                                Logger.logInfo("newLocation is null");
                                result.put("dv_latitude", "empty");
                                result.put("dv_longitude", "empty");
                            }
                        }
                    } catch (Throwable t) {
                        Logger.logError(t);
                        result.put("dv_latitude", "exception");
                        result.put("dv_longitude", "exception");
                    } finally {
                        // Removing the listener after the first callback makes this a one-shot
                        // fetch; counting down releases the waiting caller.
                        try {
                            locationManager.removeUpdates(this);
                            countDownLatch.countDown();
                            looper.quitSafely();
                        } catch (Throwable t) {
                            // do nothing
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            try {
                // Zero minimum time and distance ask for the first fix as soon as one arrives.
                locationManager.requestLocationUpdates(bestLocationProvider, 0, 0, locationListener, looper);
            } catch (SecurityException e) {
                Logger.logError(e);
                result.put("dv_latitude", "exception");
                result.put("dv_longitude", "exception");
                countDownLatch.countDown();
                looper.quitSafely();
            }

            // A false result means no callback arrived within 3 seconds, so the pending request is
            // cancelled here.
            if (!countDownLatch.await(3000, TimeUnit.MILLISECONDS)) {
                Logger.logInfo("get location overtime");
                synchronized (result) {
                    result.put("dv_latitude", "empty");
                    result.put("dv_longitude", "empty");
                }
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (Throwable t) {
                    // do nothing
                }
                looper.quitSafely();
            }
        } catch (Throwable t) {
            Logger.logError(t);
            result.put("dv_latitude", "exception");
            result.put("dv_longitude", "exception");
            looper.quitSafely();
        }

        return result;
    }
}
