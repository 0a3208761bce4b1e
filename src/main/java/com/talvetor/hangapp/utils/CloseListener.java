/*
 * A no-argument callback interface; implementers react in onCloseListener.
 */
package com.talvetor.hangapp.utils;

public interface CloseListener {

    void onCloseListener();
}
