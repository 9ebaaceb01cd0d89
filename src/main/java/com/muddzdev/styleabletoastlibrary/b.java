/*
 * Declares an interface whose single method a takes no arguments and returns nothing.
 */
package com.muddzdev.styleabletoastlibrary;

public interface b {
    void a();
}
