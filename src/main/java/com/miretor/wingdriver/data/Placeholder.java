/*
 * Empty package-private class with no fields or methods.
 */
package com.miretor.wingdriver.data;

class Placeholder {
}
