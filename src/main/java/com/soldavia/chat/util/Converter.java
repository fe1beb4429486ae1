package com.soldavia.chat.util;

/**
 * Turns a value of one type into another; the list adapters use it to turn avatar keys into
 * image URIs for their holders.
 *
 * @param <A> the type converted from
 * @param <B> the type converted to
 */
public interface Converter<A, B> {
    B convertFrom(A value);
}
