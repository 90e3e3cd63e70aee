/*
 * Groups a Serializable pair of two strings, kept in package-visible fields with no accessors, so
 * the pair can travel through Java serialization.
 */
package com.obralix.videodownloader.data.models;

import java.io.Serializable;

public class StringPairHolder implements Serializable {

    public static class StringPair implements Serializable {
        String first, second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

    }
}
