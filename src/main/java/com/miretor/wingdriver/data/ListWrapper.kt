/*
 * Pairs a list with a total count that is set separately, not derived from the list's size.
 */
package com.miretor.wingdriver.data

import java.util.ArrayList

class ListWrapper<T> {

    var total: Int = 0
    private var list: ArrayList<T>? = null

    fun getList(): ArrayList<T>? {
        return list
    }

    fun setList(list: ArrayList<T>?) {
        this.list = list
    }
}
