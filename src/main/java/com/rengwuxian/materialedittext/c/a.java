/*
 * Declares an abstract method a that maps a character sequence to an int.
 */
package com.rengwuxian.materialedittext.c;

public abstract class a {
    public abstract int a(CharSequence text);
}
