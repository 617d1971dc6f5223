/*
 * Throws a NullPointerException with the given message, so a call never returns normally.
 */
package com.pridanor.audiorecitation.helpers;

public class Preconditions {

    public static void throwNullPointer(String s) {
        throw new NullPointerException(s);
    }

}
