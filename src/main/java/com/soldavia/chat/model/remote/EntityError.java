package com.soldavia.chat.model.remote;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * An error the server answered a request with.
 */
public class EntityError {

    private final XMPPError error;

    public EntityError(XMPPError error) {
        this.error = error;
    }

    public XMPPError getError() {
        return error;
    }
}
