/*
 * Callback for a tap on a list item, giving its name and position.
 */
package com.lannolix.bhaiaah;

public interface ListInterface {
    public void ListClick(String name, int pos);
}
