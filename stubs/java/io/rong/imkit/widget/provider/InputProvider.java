/*
 * Stand-in for RongCloud IMKit 2.x's io.rong.imkit.widget.provider.InputProvider (no registry
 * serves the SDK): the old input-bar plugin base the older app version lists.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    private final RongContext mContext;

    protected InputProvider(RongContext context) {
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    /**
     * Unlike IMKit 2.x, this stub's ExtendProvider declares no plugin icon, title or click methods
     * for subclasses to fill in.
     */
    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
