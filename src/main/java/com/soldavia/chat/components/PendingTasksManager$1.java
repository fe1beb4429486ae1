/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldavia.chat.components;

class PendingTasksManager$1 {
}
