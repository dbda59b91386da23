package com.calrovel.android.vrapp.testing;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.BitmapPoolType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoderOptions;

/**
 * Starts Fresco once, as React Native's FrescoModule does when the bridge starts (the JS side
 * can't run here), and leaves it running as the app does. Fresco keeps and scales its images in
 * Java (its native memory and transcoder are device libraries), and decodes into new bitmaps, not
 * pooled ones: Robolectric's BitmapFactory never decodes into a bitmap it is handed.
 */
public final class FrescoStart {
    private static boolean started;

    private FrescoStart() {
    }

    public static void ensure(Application app) {
        if (started && Fresco.hasBeenInitialized()) {
            return;
        }
        if (Fresco.hasBeenInitialized()) {
            // Another test's start, with the device's native code: its decoder fails every image.
            Fresco.shutDown();
        }
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setPoolFactory(new PoolFactory(PoolConfig.newBuilder().setBitmapPoolType(BitmapPoolType.DUMMY).build()));
        config.experiment().setPlatformDecoderOptions(new PlatformDecoderOptions(true, false));
        Fresco.initialize(app, config.build());
        started = true;
    }
}
