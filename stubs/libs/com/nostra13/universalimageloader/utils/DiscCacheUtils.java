/* Stand-in for universal-image-loader's DiscCacheUtils (the served 1.9.3 jar names this class DiskCacheUtils): the one
   method this app calls, handed on to the served DiskCacheUtils.findInCache. */
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class DiscCacheUtils {

    private DiscCacheUtils() {
    }

    /** 磁盘缓存里该地址的文件；没有缓存时返回 null。 */
    public static File findInCache(String imageUri, DiskCache diskCache) {
        return DiskCacheUtils.findInCache(imageUri, diskCache);
    }
}
