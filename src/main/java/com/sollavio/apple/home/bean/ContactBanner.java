/*
 * Banner entry that satisfies BannerConfig.Banner by returning imgUrl as the image to show and
 * jumpLink as the page opened when the slide is clicked.
 */
package com.sollavio.apple.home.bean;

import com.sollavio.apple.view.BannerConfig;

public class ContactBanner implements BannerConfig.Banner {

    public int id;
    public String imgUrl;
    public String name;
    public String jumpLink;
    public String type;
    public String description;
    public int sequenceNum;

    @Override
    public String imageUrl() {
        return imgUrl;
    }

    @Override
    public String htmlUrl() {
        return jumpLink;
    }
}
