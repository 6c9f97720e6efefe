package com.solnonor.app.fragment.bean;

/**
 * A picture of a FolderInfo; nothing reads its members yet.
 */
public class ImageInfo {
}
