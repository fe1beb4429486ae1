/*
 * Builds an instance from an entry, or writes its state into one.
 */
package com.soldavia.chat.model;

public interface Convertible <EntryClass> {

    Convertible convertFrom(EntryClass entry);

    boolean convertTo(EntryClass dest);

}
