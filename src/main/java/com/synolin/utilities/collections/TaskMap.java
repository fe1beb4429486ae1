package com.synolin.utilities.collections;

import java.util.HashMap;

/**
 * Running tasks, each with the value it was started for.
 *
 * @param <K> the type of the tasks
 * @param <V> the type of the values
 */
public class TaskMap<K, V> extends HashMap<K, V> {
}
