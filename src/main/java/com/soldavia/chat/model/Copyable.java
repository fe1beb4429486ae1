/*
 * Objects that copy themselves; Factory makes a new instance of the same runtime class through
 * Reflector with no arguments.
 */
package com.soldavia.chat.model;

import com.synolin.utilities.reflect.Reflector;

public interface Copyable {

    Object copy();

    Object copy(boolean empty);

    public static class Factory {

        public static <T extends Copyable> T createInstanceOf(T src) {
            return (T) Reflector.of(src.getClass()).newInstance(new Object[0]);
        }

    }

}
