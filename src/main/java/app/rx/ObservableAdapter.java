package app.rx;

import functions.Consumer;

import hooks.Hooks;

import operators.ObservableWrapper;

import reactive.Observable;

/**
 * Subclasses implement subscribeActual to deliver events to each subscribing Consumer.
 */
public abstract class ObservableAdapter extends Observable {
    public abstract void subscribeActual(Consumer observer);

    // Wraps this adapter and passes the wrapper through the global hooks.
    public Observable reactiveX() {
        return Hooks.apply(new ObservableWrapper(self()));
    }

    /**
     * Returns this instance, so the wrapper is built around the adapter itself.
     */
    private ObservableAdapter self() {
        return this;
    }
}
