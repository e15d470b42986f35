/*
 * The Flutter host activity, which adds the project's plugins to its engine in
 * configureFlutterEngine after super's setup. Most plugins go into the engine's plugin registry.
 * ImageCompressPlugin is registered through the registrar API, and VideoPlayerPlugin, ScanPlugin
 * and WWAuthPlugin are each given the engine and this activity. onDestroy detaches WWAuthPlugin
 * from this activity before super.onDestroy runs.
 */
package com.jd2025.xufujipark;

import com.belneza.jdf_container_plugin.JdfContainerPluginImpl;
import com.belneza.jdf_crash_plugin.JdfCrashPlugin;
import com.galvevo.image_compress_plugin.ImageCompressPlugin;
import com.jd.mrd.flutter.plugins.imagepicker.ImagePickerPlugin;
import com.jd2025.xufujipark.net.NetRequestByFlutterHepler;
import com.jd2025.xufujipark.qiyewx.WWAuthPlugin;
import com.jd2025.xufujipark.scan.ScanPlugin;
import com.jd2025.xufujipark.videoplayer.VideoPlayerPlugin;
import com.valratia.jdfloading.JdfloadingPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's start: the Flutter host activity with every plugin of the project.
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new JdfContainerPluginImpl());
        flutterEngine.getPlugins().add(new JdfCrashPlugin());
        flutterEngine.getPlugins().add(new JdfloadingPlugin());
        flutterEngine.getPlugins().add(new ImagePickerPlugin());
        ImageCompressPlugin.registerWith(registrarFor("com.galvevo.image_compress_plugin.ImageCompressPlugin"));
        VideoPlayerPlugin.registerWith(flutterEngine, this);
        ScanPlugin.registerWith(flutterEngine, this);
        WWAuthPlugin.registerWith(flutterEngine, this);
        NetRequestByFlutterHepler.getInstance().setup(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        WWAuthPlugin.detach(this);
        super.onDestroy();
    }
}
