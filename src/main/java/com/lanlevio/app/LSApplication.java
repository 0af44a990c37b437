/*
 * Sets up process-wide state once when the app process starts. RT is filled first with the
 * Application and two cache folder paths, so the later calls can already use RT. Dexter and the
 * NIM client are then initialized. Finally the saved user is restored and, if logged in, signed
 * into chat.
 */
package com.lanlevio.app;

import android.app.Application;

import com.karumi.dexter.Dexter;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.NetworkInterface;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 程序入口：初始化运行时信息、网络、数据库和各SDK
 */
public class LSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RT.application = this;
        RT.defaultImage = cacheFolder("image");
        RT.defaultCache = cacheFolder("cache");

        Dexter.initialize(this);
        // The callable reads the server domain from NetworkInterface each time NIM invokes it,
        // rather than once here.
        NIMClient.init(this, new Callable<String>() {
            @Override
            public String call() {
                return NetworkInterface.ins().getServerDomain();
            }
        });

        // Chat login must follow loadUserInfo so that isLogin and getUserId see the restored user.
        UserManager.ins().loadUserInfo(null);
        if (UserManager.ins().isLogin()) {
            UserManager.ins().loginChat(UserManager.ins().getUserId());
        }
    }

    /**
     * Returns getCacheDir()/name with a trailing slash, such as ".../cache/image/". The path is
     * returned even if mkdirs could not create the folder.
     */
    private String cacheFolder(String name) {
        File folder = new File(getCacheDir(), name);
        folder.mkdirs();
        return folder.getPath() + "/";
    }
}
