/*
 * Declares checkoutFrom, which takes an entry and returns a boolean.
 */
package com.soldavia.chat.model;

public interface Originating <Entry> {

    boolean checkoutFrom(Entry entry);

}
