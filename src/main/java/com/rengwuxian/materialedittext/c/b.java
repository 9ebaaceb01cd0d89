/*
 * Holds a protected string returned by a(), plus abstract boolean method b.
 */
package com.rengwuxian.materialedittext.c;

public abstract class b {

    protected String a;

    public String a() {
        return a;
    }

    public abstract boolean b(CharSequence text, boolean isEmpty);
}
