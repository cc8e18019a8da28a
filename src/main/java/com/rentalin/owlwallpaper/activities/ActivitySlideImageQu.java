package com.rentalin.owlwallpaper.activities;

/**
 * The slide screen for the pictures of a quote category, whose files sit with the wallpapers.
 */
public class ActivitySlideImageQu extends ActivitySlideImage {
}
