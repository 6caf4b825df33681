/*
 * Supplies the view and controller for a VAST creative to the AdWithContainerCreator base. A
 * creative with a downloaded local video gets native playback and any other VAST creative gets the
 * web player, and the controller pairs that view with the creative and the events listener.
 */
package com.airpush.injector.internal.ads.types.vast;

import android.content.Context;
import android.view.View;

import com.airpush.injector.internal.ads.types.vast.nativ.VastNativeView;
import com.airpush.injector.internal.ads.types.vast.web.VastWebView;
import com.airpush.injector.internal.common.AirPushViewContainer;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.common.exceptions.AdInternalException;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.skeleton.AdController;
import com.airpush.injector.internal.skeleton.AdWithContainerCreator;

/**
 * Shows VAST video ads in a container: a downloaded video plays natively, a streamed one in a
 * web player.
 */
public class VastCreator extends AdWithContainerCreator {

    public VastCreator(Context ctx) {
        super(ctx);
    }

    @Override
    protected AdController getController(AirPushViewContainer container, View view, ICreative creative, IAdControllerEventsListener controllerEventListener) throws AdException {
        // The casts assume the view came from getView for this same creative, and any other type
        // throws ClassCastException.
        return new VastController(container, (VastViewBase) view, (VastCreative) creative, controllerEventListener);
    }

    @Override
    protected View getView(Context ctx, ICreative creative) throws AdException {
        // This check turns a wrong creative into an AdInternalException naming its ad type id,
        // rather than a failed cast.
        if (!(creative instanceof VastCreative)) {
            throw new AdInternalException("Not a VAST creative: type " + creative.getAdTypeId());
        }
        VastCreative vastCreative = (VastCreative) creative;
        // A non-null local URI selects native playback: a downloaded file path gives
        // VastNativeView, and null gives VastWebView.
        if (vastCreative.getDownloadedVideoLocalUri() != null) {
            return new VastNativeView(ctx, vastCreative);
        }
        return new VastWebView(ctx, vastCreative);
    }
}
