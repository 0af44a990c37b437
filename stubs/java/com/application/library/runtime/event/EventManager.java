/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * the app-wide event bus. Listeners always get their events on the main thread.
 */
package com.application.library.runtime.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private static final EventManager instance = new EventManager();

    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();
    private Handler handler;

    public static EventManager ins() {
        return instance;
    }

    public synchronized void registListener(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void sendEvent(final int what, final int arg1, final int arg2, final Object obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(what, arg1, arg2, obj);
            return;
        }
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(what, arg1, arg2, obj);
            }
        });
    }

    private void dispatch(int what, int arg1, int arg2, Object obj) {
        List<EventListener> copy;
        synchronized (this) {
            List<EventListener> list = listeners.get(what);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            listener.handleMessage(what, arg1, arg2, obj);
        }
    }
}
