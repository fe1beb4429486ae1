package com.soldavia.chat.model.remote;

/**
 * Carries the registration form together with a field index.
 */
public class XMPPChatServer$FormNotValidException
    extends Exception
{
    /**
     * The index is stored unchecked; its meaning comes from whoever throws.
     */
    XMPPChatServer$FormNotValidException(
    XMPPChatServer$RegistrationForm registrationForm,
                        int               fieldIndex)
    {
        this.registrationForm = registrationForm;
        this.fieldIndex       = fieldIndex;
    }

    public XMPPChatServer$RegistrationForm getRegistrationForm()
    {
        return registrationForm;
    }

    public int getFieldIndex()
    {
        return fieldIndex;
    }

    private final XMPPChatServer$RegistrationForm registrationForm;
    private final int               fieldIndex;
}
