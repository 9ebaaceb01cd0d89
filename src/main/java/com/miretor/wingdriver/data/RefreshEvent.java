/*
 * Empty class whose instances carry no data, only their type.
 */
package com.miretor.wingdriver.data;

public class RefreshEvent {
}
