/*
 * Adapts a banner record to BannerConfig.Banner: imageUrl returns url, and htmlUrl always returns
 * null; ordernum is not read here.
 */
package com.sollavio.apple.circle.model;

import com.sollavio.apple.view.BannerConfig;

import java.io.Serializable;

public class ItemBanner implements BannerConfig.Banner, Serializable {
    public int ordernum;
    public String url;

    @Override
    public String imageUrl() {
        return url;
    }

    @Override
    public String htmlUrl() {
        return null;
    }
}
