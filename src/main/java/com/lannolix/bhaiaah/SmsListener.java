/*
 * Callback that receives the text of an incoming message.
 */
package com.lannolix.bhaiaah;

public interface SmsListener{
    public void messageReceived(String messageText);
}
