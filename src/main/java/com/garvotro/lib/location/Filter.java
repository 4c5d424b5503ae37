/*
 * Smooths a batch of position fixes with a trimmed mean: the list is sorted by each coordinate's
 * value, the lowest and highest entries are dropped, and the X and Y of the rest are averaged into
 * a copy of the last entry passed in.
 */
package com.garvotro.lib.location;

import com.garvotro.lib.bean.Coordinate;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Filter algorithm for smoothing data
 */
public class Filter {

    private static final String TAG = Filter.class.getSimpleName();

    public static Coordinate medianAverage(LinkedList<Coordinate> allCoordinates) {

        int size = allCoordinates.size();
        // Cloned before sorting so the result keeps the newest fix's other fields.
        Coordinate result = allCoordinates.get(size - 1).clone();
        Collections.sort(allCoordinates, new Comparator<Coordinate>() {
            @Override
            public int compare(Coordinate arg0, Coordinate arg1) {
                int p0 = (int) arg0.getValue();
                int p1 = (int) arg1.getValue();
                return p0 - p1;
            }
        });

        float avgX = 0;
        float avgY = 0;

        for (int i = 1; i < size - 1; i++) {
            Coordinate tmp = allCoordinates.get(i);
            avgX += tmp.getX();
            avgY += tmp.getY();
        }

        avgX /= (size - 2);
        avgY /= (size - 2);
        result.setX(avgX);
        result.setY(avgY);
        return result;
    }
}
