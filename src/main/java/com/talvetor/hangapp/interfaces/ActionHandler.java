package com.talvetor.hangapp.interfaces;

/**
 * Handler for an action event.
 */
public interface ActionHandler {
    // Generic on action call
    void onAction();
}
