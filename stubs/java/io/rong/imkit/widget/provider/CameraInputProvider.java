/*
 * Stand-in for RongCloud IMKit 2.x's io.rong.imkit.widget.provider.CameraInputProvider (no registry serves the SDK).
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
