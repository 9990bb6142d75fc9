/*
 * Process-wide singleton that loads avatar images from URLs and keeps up to 50 of them for an hour
 * after loading. fetchAvatar picks a Retina or a normal icon type to match the display, caches it
 * under the raw URL, and wraps the icon together with the converted URL in an Avatar.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.util.AvatarUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.intellij.util.ui.UIUtil;

import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

public class AvatarService {
    private static volatile AvatarService instance;

    /**
     * The key is the original URL, not the converted one. The first icon loaded for a key is
     * reused until it expires or is evicted, even if the display's Retina state changes.
     */
    private volatile Cache<String, ImageIcon> cache = CacheBuilder.newBuilder()
            .maximumSize(50)
            .expireAfterWrite(60, TimeUnit.MINUTES)
            .build();

    private AvatarService() {
    }

    public static AvatarService getInstance() {
        if (instance == null) {
            synchronized (AvatarService.class) {
                if (instance == null) {
                    instance = new AvatarService();
                }
            }
        }
        return instance;
    }

    public Avatar fetchAvatar(String url) {
        boolean isRetina = UIUtil.isRetina();
        String finalUrl = AvatarUtil.convertUrl(url);
        ImageIcon avatar = null;
        try {
            if (isRetina) {
                avatar = cache.get(url, () -> new Avatar.RetinaIcon(new URL(finalUrl)));
            } else {
                avatar = cache.get(url, () -> new Avatar.NormalIcon(new URL(finalUrl)));
            }
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // Guava raises this when the loader returns null.
            throw new RuntimeException("fetchAvatar returns null", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("fetchAvatar error", e);
        }
        return Avatar.of(finalUrl, avatar);
    }

}
