package com.elmetia.core;

/** Sizes (px) asked of the image server, and the JPEG quality of uploads. */
public class ImageSettings {
    public static int avatarSize = 180;
    public static int defaultSize = 180;
    public static int jpegQuality = 80;
}
