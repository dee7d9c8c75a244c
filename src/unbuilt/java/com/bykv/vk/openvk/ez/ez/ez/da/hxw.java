/*
 * A SurfaceView render surface that relays SurfaceHolder events to a callback set through ez(l).
 * The callback is held only through a weak reference, so this view never keeps it alive. Each
 * instance creates one da proxy and records it in a static list shared by all instances.
 * Registering a callback prunes stale entries from that list and attaches this instance's proxy to
 * the holder.
 */
package com.bykv.vk.openvk.ez.ez.ez.da;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 基于 surfaceView 渲染器实现
 */
public class hxw extends egr implements SurfaceHolder.Callback, wuh {
    private WeakReference<com.bykv.vk.openvk.ez.ez.ez.da.ez> ez;
    private wuh.ez agm;
    private da wuh;
    /**
     * 所有持有的 callback
     */
    private static final ArrayList<da> hxw = new ArrayList<>();

    public hxw(Context context) {
        super(context);
        ez();
    }

    /**
     * The shared static list grows with each new instance until some instance's ez(l) prunes it.
     */
    private void ez() {
        wuh = new da(this);
        hxw.add(wuh);
    }

    @Override
    public void ez(com.bykv.vk.openvk.ez.ez.ez.da.ez l) {
        this.ez = new WeakReference<>(l);
        final SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        // 清除已经释放的 Proxy
        Iterator<da> iterator = hxw.iterator();
        while (iterator.hasNext()) {
            da proxy = iterator.next();
            // A proxy whose ez() yields null is detached from this holder and removed through the
            // iterator, which avoids a ConcurrentModificationException during the loop.
            if (proxy != null && proxy.ez() == null) {
                holder.removeCallback(proxy);
                iterator.remove();
            }
        }
        holder.addCallback(wuh);
    }

    @Override
    public void ez(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The weak reference may have been cleared, so every event checks it and is dropped once
        // the callback is gone.
        if (ez != null && ez.get() != null) {
            ez.get().ez(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (ez != null && ez.get() != null) {
            ez.get().ez(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (ez != null && ez.get() != null) {
            ez.get().wuh(holder);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }


    @Override
    public View getView() {
        return this;
    }

    public void setWindowVisibilityChangedListener(wuh.ez listener) {
        this.agm = listener;
    }
}
