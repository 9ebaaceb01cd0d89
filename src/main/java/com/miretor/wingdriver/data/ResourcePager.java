package com.miretor.wingdriver.data;

import android.os.Bundle;

import com.miretor.wingdriver.data.client.NoSuchPageException;
import com.miretor.wingdriver.data.client.PageIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager that loads resources page by page.
 *
 * @param <E> The type of resource the pager is loading.
 */
public abstract class ResourcePager<E> {

    /**
     * Keyed by getId, so a repeated element replaces the earlier one in its original slot.
     * Insertion order is kept for getResources.
     */
    protected final Map<Object, E> resources = new LinkedHashMap<Object, E>();

    protected int count = 0;
    protected int page = 0;
    protected int total;
    protected boolean hasMore;

    /**
     * Clear the resources.
     */
    public ResourcePager<E> clear() {
        page = 0;
        count = 0;
        total = 0;
        resources.clear();
        hasMore = true;
        return this;
    }

    /**
     * Create an iterator to load the next page.
     */
    public abstract PageIterator<E> createIterator(final int nextPage, Bundle args) throws Exception;

    protected abstract Object getId(E e);

    protected E register(final E element) {
        return element;
    }

    /**
     * Get the resources from the pager.
     */
    public List<E> getResources() {
        return new ArrayList<E>(resources.values());
    }

    /**
     * Has this pager loaded all possible pages from the iterator?
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Load the pager.
     * <p>
     * Page numbers start at 0
     *
     * @return true if more pages to iterate, false otherwise
     */
    public boolean next(Bundle args) throws Exception {
        // A null iterator throws before page advances, so the next call asks for the same page
        // again.
        final PageIterator<E> iterator = createIterator(page, args);
        if (iterator == null) {
            throw new IOException("Network not available");
        }
        // Advanced before items are read, so a page whose loading throws is not requested again.
        page++;

        total = iterator.getTotal();

        try {
            for (E element : iterator.getItems()) {
                final Object key = getId(element);
                resources.put(key, element);
            }
        } catch (NoSuchPageException e) {
            hasMore = false;
            throw e.getCause();
        }
        // size() counts distinct keys. With total 20 and 20 items loaded of which 2 repeat, size
        // is 18 and hasMore stays true.
        hasMore = total > size();
        return hasMore;
    }

    /**
     * Reset the pager.
     */
    public ResourcePager<E> reset() {
        return clear();
    }

    /**
     * Size of the backing list of resources.
     */
    public int size() {
        return resources.size();
    }

    public int getTotal() {
        return total;
    }


}
