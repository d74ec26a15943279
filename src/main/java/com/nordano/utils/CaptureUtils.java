package com.nordano.utils;

import com.nordano.common.Configs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照工具
 */
public class CaptureUtils {

    /**
     * Full path of a new photo file in Configs.FILE_PATH, named after the current time, e.g.
     * ".../Pictures/fleetpictures/IMG_20240307_123005.jpg". The folder is created if missing.
     */
    public static String getPhotoFileName() {
        File dir = new File(Configs.FILE_PATH);
        dir.mkdirs();
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        return new File(dir, name).getPath();
    }
}
