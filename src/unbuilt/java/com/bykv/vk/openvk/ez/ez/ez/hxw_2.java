/*
 * Process-wide static settings: a Context and cache directory installed by ez(ctx, cacheDir), a
 * lazily built tk config, and a public flag read through agm(). ez(ctx, cacheDir) must run before
 * wuh(), because wuh() derives the directory from that Context.
 */
package com.bykv.vk.openvk.ez.ez.ez;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.wuh.ez.tk;
import com.bytedance.sdk.openadsdk.uzo.hxw;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Sdk 配置 globals
 */
public class hxw_2 {
    public static boolean ez = false;
    private static tk agm;
    private static String hxw_3;

    private static Context wuh;

    public static String wuh() {
        try {
            // A non-empty cacheDir wins. Otherwise "ttad_dir" under the files directory is created
            // and cached. On any failure, such as an unset Context, the error goes to hxw.ez and
            // the current value, possibly null, is returned.
            if (TextUtils.isEmpty(hxw_3)) {
                File diskPath = new File(ez().getFilesDir(), "ttad_dir");
                if (!diskPath.exists()) {
                    diskPath.mkdirs();
                }
                hxw_3 = diskPath.getAbsolutePath();
            }
        } catch (Throwable e) {
            hxw.ez(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7U=", "becpkAyfZsmGQ9A=", "XOs5owq4bMikT9FcmR20HlLqKJontXs=", 40, "63b85535a64c57888a642f3e5c4e137c");
        }
        return hxw_3;
    }

    public static tk hxw() {
        if (agm == null) {
            // Built on first use with all three timeouts at 10000 ms, that is 10 s, and ez(tk) can
            // replace it.
            agm = new tk.ez("v_config")
                    .ez(10000L, TimeUnit.MILLISECONDS)
                    .wuh(10000L, TimeUnit.MILLISECONDS)
                    .hxw(10000L, TimeUnit.MILLISECONDS)
                    .ez();
        }
        return agm;
    }

    public static boolean agm() {
        return ez;
    }

    public static Context ez() {
        return wuh;
    }

    public static void ez(Context ctx, String cacheDir) {
        hxw_2.wuh = ctx;
        hxw_2.hxw_3 = cacheDir;
    }

    public static void ez(tk config) {
        hxw_2.agm = config;
    }
}
