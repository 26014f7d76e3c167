/*
 * Stand-in for MNImageBrowser's ImageBrowserConfig: the option values the app passes. The stand-in
 * has no page transitions, so the transform type only names the default; the portrait orientation
 * locks the browser upright.
 */
package com.maning.imagebrowserlibrary.model;

public class ImageBrowserConfig {

    public enum TransformType {
        Transform_Default
    }

    public enum ScreenOrientationType {
        ScreenOrientation_Portrait
    }
}
