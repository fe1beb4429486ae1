package com.soldavia.chat.ui;

/**
 * A screen part that enables or disables its controls as the chat server connection changes.
 */
public interface ConnectionStateDependent {

    /**
     * uiState is the connection state; 1 means connected.
     */
    void toggleUIState(int uiState);
}
