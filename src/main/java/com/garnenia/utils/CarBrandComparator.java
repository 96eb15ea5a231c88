/*
 * Orders car brands by their initial: equal initials tie, "@" sorts before any other initial, "#"
 * after any other, and the remaining initials compare as strings.
 */
package com.garnenia.utils;

import com.garnenia.model.CarBrand;

import java.util.Comparator;

public class CarBrandComparator implements Comparator<CarBrand> {
    @Override
    public int compare(CarBrand o1, CarBrand o2) {
        if (o1.getInitial().equals(o2.getInitial()))
        {
            return 0;
        }
        else if (o1.getInitial().equals("@")|| o2.getInitial().equals("#"))
        {
            return -1;
        }
        else if (o1.getInitial().equals("#")|| o2.getInitial().equals("@"))
        {
            return 1;
        }
        else
        {
            return o1.getInitial().compareTo(o2.getInitial());
        }

    }
}
