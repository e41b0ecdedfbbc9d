/*
 * Pairs a display description with a code, and equality needs both to match. For example,
 * description "English" with code "en" prints as "English(en)".
 */
package com.pelvazo.common.twapi.model;

import java.io.Serializable;

public class Language implements Serializable {
    public static final long serialVersionUID = 1L;

    private String mDescription;
    private String mCode;

    public Language(String description, String code) {
        mDescription = description;
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(mDescription).append("(").append(mCode).append(")").toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;


        if (o instanceof Language) {
            Language to = (Language) o;

            // Two null codes count as equal here; the description is compared with its own equals.
            eq = (mCode == null ? to.mCode == null : mCode.equals(to.mCode))
              && mDescription.equals(to.mDescription);
        }

        return eq;
    }
}
