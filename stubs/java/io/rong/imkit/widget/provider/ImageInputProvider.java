/*
 * Stand-in for RongCloud IMKit 2.x's io.rong.imkit.widget.provider.ImageInputProvider (no registry serves the SDK).
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
