/*
 * Null-tolerant collection helpers. They check for emptiness, join items into a separated string
 * through a converter, and find or remove the first item a Matcher pairs with a given element.
 * findFirst and removeMatching do nothing for a null element or an empty or null collection, and
 * both stop at the first match in iteration order.
 */
package com.dalsaria.euthenia.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.util.function.Function;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(@Nullable T[] array) {
        return array == null || array.length == 0;
    }

    @Nullable
    public static <T, R> String join(CharSequence separator, @Nullable Iterable<T> tokens, @NonNull Function<T, R> stringConverter) {
        // A null source gives null, while an empty one gives "".
        if (tokens == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<T> iterator = tokens.iterator();
        if (iterator.hasNext()) {
            // The separator goes only between items, never before the first or after the last. A
            // converter result of null is appended as the text "null".
            sb.append(stringConverter.apply(iterator.next()));
            while (iterator.hasNext()) {
                sb.append(separator);
                sb.append(stringConverter.apply(iterator.next()));
            }
        }
        return sb.toString();
    }

    @Nullable
    public static <T, R> String join(CharSequence separator, @Nullable T[] tokens, @Nullable Function<T, R> stringConverter) {
        if (tokens == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = tokens.length; i < len; ++i) {
            if (i != 0) {
                sb.append(separator);
            }
            T token = tokens[i];
            // With no converter, each token itself is appended using its string form.
            sb.append((stringConverter != null) ? stringConverter.apply(token) : token);
        }
        return sb.toString();
    }

    @Nullable
    public static <E, T> T findFirst(@Nullable E element, @Nullable Collection<T> list, @NonNull Matcher<E, T> matcher) {
        if (element != null && !isEmpty(list)) {
            for (T item : list) {
                // The matcher always receives the search element first and the collection item
                // second.
                if (matcher.matches(element, item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <E, T> void removeMatching(@Nullable E element, @Nullable Collection<T> list, @NonNull Matcher<E, T> matcher) {
        if (element != null && !isEmpty(list)) {

            Iterator<T> iterator = list.iterator();

            // 只移除第一个匹配的元素
            while (iterator.hasNext()) {
                if (matcher.matches(element, iterator.next())) {
                    // The collection's iterator must support remove, or this call throws.
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 用于判断两个元素是否为同一元素
     *
     */
    public interface Matcher<E, T> {
        boolean matches(E element, T element2);
    }
}
