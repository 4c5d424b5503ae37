/*
 * Fans each coordinate out to registered listeners held in one static list; subscribe,
 * unsubscribe, clear and publish all synchronize on the single instance, and publish calls
 * listeners in registration order.
 */
package com.garvotro.lib.location;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.location.interfaces.OnLocationChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes location information to subscribers.
 */
public final class LocationPublisher {

    private static LocationPublisher sInstance;
    private static List<OnLocationChangedListener> sSubscriberList;

    private LocationPublisher() {
        sSubscriberList = new ArrayList<OnLocationChangedListener>();
    }

    public static LocationPublisher getInstance() {
        if (sInstance == null) {
            sInstance = new LocationPublisher();
        }
        return sInstance;
    }

    protected synchronized void subscribe(OnLocationChangedListener subscriber) {
        // Removing first keeps each listener at most once and moves a re-subscribed one to the
        // end.
        sSubscriberList.remove(subscriber);
        sSubscriberList.add(subscriber);
    }

    protected synchronized void unSubscribe(OnLocationChangedListener subscriber) {
        sSubscriberList.remove(subscriber);
    }

    public synchronized void publish(Coordinate coordinate) {
        // Iterating a copy lets a listener unsubscribe during its callback; an exception from one
        // listener is swallowed so the rest still receive the coordinate.
        for (OnLocationChangedListener subscriber : new ArrayList<OnLocationChangedListener>(sSubscriberList)) {
            if (subscriber != null) {
                try {
                    subscriber.onLocationChanged(coordinate);
                } catch (Exception e) {
                }
            }
        }
    }

    protected synchronized void clear() {
        sSubscriberList.clear();
    }
}
