/*
 * Orders car brands by their initial string: equal initials tie, "@" sorts before everything and
 * "#" after everything, and other initials compare lexicographically, so "@" < "A" < "B" < "#".
 */
package com.garnenia.utils;

import com.garnenia.model.CarBrand;

import java.util.Comparator;

public class PinyinComparatorBrand implements Comparator<CarBrand> {
    @Override
    public int compare(CarBrand o1, CarBrand o2) {
        //@的排在最前面，#的排在最后面
        if (o1.getInitial().equals(o2.getInitial())) {
            return 0;
        } else if (o1.getInitial().equals("@") || o2.getInitial().equals("#")) {
            return -1;
        } else if (o1.getInitial().equals("#") || o2.getInitial().equals("@")) {
            return 1;
        } else {
            return o1.getInitial().compareTo(o2.getInitial());
        }
    }

}
