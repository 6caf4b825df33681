/*
 * Shows one ad in a host screen: an AirPushView fills the content, VastCreator loads a creative
 * from the ad server, and onCreative hands that creative, the view and an events listener to
 * showInContainer. Loading reports through the AdLoader listener and showing through the
 * AirPushView listener, and both only print what happens.
 */
package com.airpush.injector.example;

import android.app.Activity;
import android.os.Bundle;

import com.airpush.injector.internal.ads.types.vast.VastCreator;
import com.airpush.injector.internal.common.AirPushView;
import com.airpush.injector.internal.parser.Delay;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.skeleton.AdCreator;
import com.airpush.injector.internal.skeleton.AdLoader;

/**
 * The host's part: a screen holding an AirPushView that shows the ad server's VAST ad, printing
 * each callback.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must exist before loadCreative runs, because the anonymous load listener
        // below captures it to show the creative in.
        final AirPushView adView = new AirPushView(this);
        setContentView(adView);

        final AdCreator.IAirPushViewEventsListener adListener = new AdCreator.IAirPushViewEventsListener() {
            @Override
            public void onClose() {
                System.out.println("example: onClose");
            }

            @Override
            public void onClick() {
                System.out.println("example: onClick");
            }

            @Override
            public void onError(Exception e) {
                System.out.println("example: onError " + e);
            }

            @Override
            public boolean onFullyLoaded() {
                System.out.println("example: onFullyLoaded, the ad was shown");
                return true;
            }
        };

        final VastCreator creator = new VastCreator(this);
        creator.loadCreative(new AdLoader.IAdLoaderListener() {
            @Override
            public void onError(Exception e) {
                System.out.println("example: load failed " + e);
            }

            @Override
            public void onCreative(ICreative creative) {
                System.out.println("example: creative of type " + creative.getAdTypeId() + " loaded");
                // The same creator that loaded the creative also shows it, and adListener then
                // receives the shown ad's close, click, error and fully-loaded callbacks.
                creator.showInContainer(adView, creative, adListener);
            }

            @Override
            public void onDelay(Delay delay) {
                // A delay comes instead of a creative when the server has no ad now, and this
                // example does not ask again.
                System.out.println("example: no ad now, ask again in " + delay.getDelay() + " s");
            }
        });
    }
}
