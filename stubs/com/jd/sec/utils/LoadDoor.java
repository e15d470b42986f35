// Stand-in for the maker's security SDK key loader (not served by any registry): it decodes
// nothing and returns a key text made plainly from the numbers it is given.
package com.jd.sec.utils;

public class LoadDoor {

    private static final LoadDoor INSTANCE = new LoadDoor();

    public static LoadDoor a() {
        return INSTANCE;
    }

    public String a(double[] numbers, int length) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length && i < numbers.length; i++) {
            key.append(numbers[i]).append(';');
        }
        return key.toString();
    }
}
