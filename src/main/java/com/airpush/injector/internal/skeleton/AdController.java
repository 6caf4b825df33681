package com.airpush.injector.internal.skeleton;

import android.view.View;

import com.airpush.injector.internal.common.AirPushViewContainer;
import com.airpush.injector.internal.parser.ICreative;

/**
 * Shows one creative's view in a container and handles its events.
 */
public abstract class AdController<V extends View, C extends ICreative> {
    private final AirPushViewContainer container;
    private final V view;
    private final C creative;
    private final AdCreator.IAdControllerEventsListener listener;

    public AdController(AirPushViewContainer container, V view, C creative, AdCreator.IAdControllerEventsListener listener) {
        this.container = container;
        this.view = view;
        this.creative = creative;
        this.listener = listener;
    }

    public AirPushViewContainer getContainer() {
        return container;
    }

    public V getView() {
        return view;
    }

    public C getCreative() {
        return creative;
    }

    public AdCreator.IAdControllerEventsListener getListener() {
        return listener;
    }

    /**
     * Puts the view in the container and starts the ad.
     */
    public abstract boolean setUp();

    /**
     * @return true when the ad can be shown now
     */
    public abstract boolean isReadyToSetUp();

    public abstract void destroyAndDetachViewFromContainer();
}
