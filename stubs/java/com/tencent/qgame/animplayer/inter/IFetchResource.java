// Stand-in for the alpha-video player's source of mixed-in images and texts (see AnimView).
package com.tencent.qgame.animplayer.inter;

import android.graphics.Bitmap;

import java.util.List;

import com.tencent.qgame.animplayer.mix.Resource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IFetchResource {
    void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result);

    void fetchText(Resource resource, Function1<? super String, Unit> result);

    void releaseResource(List<Resource> resources);
}
