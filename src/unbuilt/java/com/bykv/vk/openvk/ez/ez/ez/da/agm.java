/*
 * A TextureView render surface that forwards SurfaceTexture events to the callback registered
 * through ez(callback). The view becomes its own SurfaceTextureListener only in that call, so
 * nothing is forwarded before it. While no callback is set, events are dropped. ez(width, height)
 * resizes the view through its layout params. Errors thrown on detach or on a window visibility
 * change are caught and passed to hxw.ez instead of propagating.
 */
package com.bykv.vk.openvk.ez.ez.ez.da;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基于 TextureView 渲染器实现
 */
public class agm extends TextureView implements TextureView.SurfaceTextureListener, wuh {

    private com.bykv.vk.openvk.ez.ez.ez.da.ez ez;
    private wuh.ez wuh;

    public agm(Context context) {
        this(context, null);
    }

    public agm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void ez(com.bykv.vk.openvk.ez.ez.ez.da.ez callback) {
        this.ez = callback;
        setSurfaceTextureListener(this);
    }

    @Override
    public void ez(int width, int height) {
        // Layout params must already exist, since getLayoutParams() is null until the view is
        // given some. For example, ez(640, 360) sets width 640 and height 360 in pixels and
        // reapplies the params to request a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    @Override
    public SurfaceHolder getHolder() {
        // A TextureView has no SurfaceHolder, so a caller using this view through the shared
        // interface gets null here.
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.uzo.hxw.ez(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7Un1YVE01ieB6ktTA==", "aN0fkA24bNW0T89JmQOlHlLrOg==",
                    "VOAJkBe9as+FTvFPgxyXIVXqIoI=", 69, "4b5e14c95c430ba2fd829a1219ce713a");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (ez != null) {
            ez.ez(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // 暂无实现
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself. With no callback this
        // returns false, so the view does not release the texture.
        if (ez != null) {
            return ez.ez(surface);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (ez != null) {
            ez.wuh(surface);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        try {
            super.onWindowVisibilityChanged(visibility);
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.uzo.hxw.ez(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7Un1YVE01ieB6ktTA==", "aN0fkA24bNW0T89JmQOlHlLrOg==",
                    "VOAanA24ZtC2Q8RUjhisIU/3Dp0Csm7ChA==", 129, "16ed611defcab19e17fb8d6a917aa124");
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void setWindowVisibilityChangedListener(wuh.ez listener) {
        this.wuh = listener;
    }
}
