/*
 * A lazily created, process-wide object whose public mutable fields are shared between classes. It
 * holds login and UI flags, an angle string read by MainActivity.GetAngle, and the camera id and
 * credentials that MainActivity.SetVideoParam overwrites. getInstances creates it once using
 * double-checked locking.
 */
package com.lorvorio.dogclient;

public class GlobalData {

    /**
     * volatile ensures that the unlocked read in getInstances sees a fully constructed object.
     */
    public static volatile GlobalData instance;

    public static GlobalData getInstances() {
        if (instance == null) {
            synchronized (GlobalData.class) {
                if (instance == null)
                    instance = new GlobalData();
            }
        }
        return instance;
    }

    /*当前用户是否为超级用户*/
    public boolean isAdmin = false;

    //用于跟踪登录过程
    public int loginStep = 0;

    //当前用户id，或当前输入指纹id

    public int curFingerID = 0;

    // 用户账号有效性验证
    public boolean isGradeLeagal = false;

    //是否正在下载
    public boolean isDownloading = false;

    //服务器连接上
    public boolean isServerConnect = false;

    //进入页面的类型

    public int enterType = 0;

    //摇杆是否被触摸
    public boolean isRockerTouch = false;

    public String angle = "";

    /*摄像头id*/
    public String mCid  = "32617851";

    /*用于登录的账号*/
    public String username  = "admin";

    public String password  = "PASSWORD_PLACEHOLDER";
}
