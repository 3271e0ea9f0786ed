/*
 * Public fields for an app list: a status code and each app's name, icon and package name.
 */
package com.example.object;

import java.util.List;

public class AppDataModel {
    public int status_code;
    public List<AppDataInfo> app_datas;

    public static class AppDataInfo {
        public String app_name;
        public String app_icon;
        public String app_package_name;
    }
}
