package com.garnenia.model;

/**
 * A picture type of the car-picture pages; the pages hold one but read nothing from it.
 */
public class Type {
}
