// Stands in for the Facebook SDK's CallbackManager: a plain local stand-in for a host service that is not on this
// machine. It routes an activity result to the handler registered for its request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> mHandlers = new SparseArray<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
