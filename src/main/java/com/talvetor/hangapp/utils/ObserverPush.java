/*
 * Lets callers mark this Observable changed; notifyObservers must still follow.
 */
package com.talvetor.hangapp.utils;

import java.util.Observable;

public class ObserverPush extends Observable {
    public void notificarCambio(){
        setChanged();
    }
}
