/*
 * Brings up and tears down a native embedded runtime as process-wide static state. StartUp builds
 * a file loader and log bridge for the native side, prepares a cache directory, reads display
 * metrics and initialises input, then starts native. Only when native returns 0 does it begin a
 * main-looper tick that drives RunTick until ShutDown cancels it. Font, page and message calls
 * forward to PxEbdNative, most after checking they run on the main thread. Engine events come back
 * through OnEngineMessage to a single registered callback, and a lazily built meta script VM
 * serves HotUpdate until ShutDown destroys it.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/*********************************************************************************
 * 嵌入式环境管理类，是嵌入式环境提供服务的管理中转单元。您也可作为全局单件，管理您的插件
 * 与嵌入式环境之间建立联系
 ********************************************************************************/
@Keep
public class PxEmbeddedMgr {
    /**
     * Set in StartUp just before native startup, so the asset loader can open files while native
     * is starting. It is cleared only by a successful ShutDown and is read by PxInputSystem
     * through GetMainContext.
     */
    private static Context g_context = null;
    /**
     * Main-looper handler and the task it reposts. Both exist only after a native-mode start and
     * are removed together in ShutDown.
     */
    private static Handler g_tickTimer = null;
    private static Runnable g_runnable = null;
    /**
     * Tick period in milliseconds. It stays 20 until StartUp replaces it with the caller's value,
     * which is raised to 16 when below 10.
     */
    private static int g_nInterval = 20;
    /**
     * 0 until StartUp has run.
     */
    private static float g_dpiRatio = 0;
    /**
     * True only from a native start that returned 0 until a successful ShutDown; engine mode
     * leaves it false.
     */
    private static boolean g_bStartUp = false;

    /**
     * Loader and log bridge handed to native startup; each StartUp attempt that gets past the
     * repeat check builds a new one.
     */
    private static PxEbdNativeListener g_PxEbdNativeImp = null;

    /**
     * Result of the last StartUp: Native for 0, Engine for 1, and Error for any other value or
     * after a successful ShutDown.
     */
    public static PxEmbeddedType g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;

    /**
     * Single receiver for engine events; SetOnEngineMessageDelegate replaces it rather than adding
     * another.
     */
    private static EngineCallBack g_engineCallBack;

    /**
     * Stays empty until SetDefaultFont(String) is given a name that AddNativeFontByPath
     * registered.
     */
    private static String g_defaultFontPath = "";
    static public String GetDefaultFontPath(){
        return g_defaultFontPath;
    }

    /**
     * Null until StartUp, then the activity cache path with /pelronix appended; ShutDown does not
     * reset it.
     */
    private static String g_cachePath = null;
    public static String GetCachePath(){
        return g_cachePath;
    }

    //设置字体路径对应的映射表
    private static Map<String, String> g_customFontMap = null;

    /**
     * Meta VM shared by getMetaVM and HotUpdate. It is null until first built, after a failed
     * ready handshake, and after ShutDown.
     */
    private static PxEmbdScriptVM g_pxMetaVM = null;



    /**
     * 启动嵌入式环境的方法，实现引擎的通用启动过程。这些过程包括初始化资源管理器，建立异步全局定时（闹钟），启动异步脚本调用等
     * 若您的App成功，你会得到Native侧的回调
     * @param mMainActivity context
     * @param nInterval 时钟的毫秒单位
     * @return 返回0，表示引擎管理器启动正确
     */
    public static int StartUp(@NonNull Activity mMainActivity, int nInterval) {
        // A repeat call after a native-mode start returns 0 and redoes nothing. Engine-mode and
        // failed starts leave IsStartUp false, so a later call runs the whole sequence again.
        if(IsStartUp()) {
            PxLog.Warn("PxEmbeddedMgr StartUp error already startup@!!!!!!!!!!!!!!!!!!!!");
            return 0;
        }

        g_PxEbdNativeImp = new PxEbdNativeListener(){
            @Override
            public boolean StartLoaderFile(@NonNull String pszUrl, PxEbdNativeFileLoaderListener loaderListener) throws IOException {
                // Returns true only when a non-http URL of at most 2048 characters names a
                // non-empty asset that was read and passed to the listener. http URLs, a null
                // context, empty assets and caught exceptions all give false.
                boolean bRet = false;
                if (g_context != null) {
                    InputStream inputStream = null;
                    try {
                        if (!pszUrl.startsWith("http")) {
                            if(pszUrl.length() > 2048){
                                //暂时长度大于2048的不处理，类型检查
                                return false;
                            }
                            String assetPrefix = "asset://";
                            //这里做特殊处理
                            if(pszUrl.startsWith(assetPrefix)){
                                pszUrl = pszUrl.substring(assetPrefix.length());
                            }
                            AssetManager assetManager = g_context.getAssets();
                            inputStream = assetManager.open(pszUrl);
                            if (inputStream != null) {
                                // The buffer is sized from available() and filled by a single read
                                // call. A zero-length asset skips the listener and leaves the
                                // result false.
                                int len = inputStream.available();
                                if (len > 0) {
                                    byte[] buffer = new byte[len];
                                    inputStream.read(buffer);
                                    loaderListener.OnLoadedCall(pszUrl, buffer);
                                    bRet = true;
                                    inputStream.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
                return bRet;
            }

            @Override
            public boolean StopLoaderFile(String pszUrl) {
                // Loads finish inside StartLoaderFile before it returns, and this reports false
                // for every URL.
                return false;
            }

            @Override
            public void OnPixPluginLog(int emLogGroup, int emLogLevel, String strLog) {
                // With the log switch off, the line reaches neither the platform log nor the
                // listeners.
                if(!PxLog.GetLogSwitch()){
                    return;
                }
                // Levels 0 to 3 map to Log, Warn, Error and Debug. Any other level skips the
                // platform log but is still passed to the listeners.
                switch (emLogLevel) {
                    case 0: {
                        PxLog.Log(strLog);
                        break;
                    }
                    case 1: {
                        PxLog.Warn(strLog);
                        break;
                    }
                    case 2: {
                        PxLog.Error(strLog);
                        break;
                    }
                    case 3: {
                        PxLog.Debug(strLog);
                        break;
                    }
                }
                PxLog.CallLogListener(emLogGroup,emLogLevel,strLog);
            }
        };

        // A base path of /x/cache gives /x/cache/pelronix. mkdir creates only that last level, and
        // its result is ignored.
        g_cachePath = PxUtil.getCachePath(mMainActivity) + "/pelronix";

        File file = new File(g_cachePath);
        if (!file.exists()) {
            file.mkdir();
        }

        //获取屏幕宽高
        PxLog.Error("need to set nScreenW nScreenH");
        // These defaults are overwritten from the display metrics below before they are used.
        int nScreenW = 1920, nScreenH = 1080;
        Resources resources = mMainActivity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int dpi = dm.densityDpi;

        nScreenW = dm.widthPixels;
        nScreenH = dm.heightPixels;

        // A densityDpi of 480 gives 480 / 72.0f ≈ 6.67; float division keeps the fraction.
        g_dpiRatio = dpi / 72.0f;


        // Stored before PxInputSystem.Init and native startup, because Init reads it through
        // GetMainContext and the loader needs it during startup.
        g_context = mMainActivity;

        PxInputSystem.Init();

        // A return of 0 selects native mode with a tick, 1 selects engine mode without one, and
        // any other value records Error. The code is returned unchanged.
        int nRet = PxEbdNative.PxNative_Startup(
            mMainActivity,
            g_PxEbdNativeImp,
            PxCanvasMgr.Ptr(),
            g_cachePath,
            nScreenW,
            nScreenH
        );
        if(nRet == 0) {
            g_tickTimer = new Handler(Looper.getMainLooper());
            g_runnable = new Runnable() {
                @Override
                public void run() {
                    PxEmbeddedMgr.RunTick();
                }
            };
            // Values under 10, including 0 and negatives, become 16, so StartUp(activity, 5) ticks
            // every 16 ms.
            if (nInterval < 10) {
                nInterval = 16;
            }
            g_nInterval = nInterval;
            // The first tick runs on a later main-looper turn, and RunTick then reposts itself.
            g_tickTimer.post(g_runnable);
            g_bStartUp = true;
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedNative;
            //设置字体路径对应的映射表
            g_customFontMap = new HashMap<String, String>();
        }else if(nRet == 1){
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedEngine;
            PxLog.Debug("PxEmbeddedMgr has been StartUp by engine, Use Engine Render.");
        }else{
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;
            PxLog.Error("PxEmbeddedMgr StartUp PxEbdNative.PxNative_Startup error ret:" + nRet);
        }
        return nRet;
    }

    public static String LoadAppletConfig(String strAppletAssetsPath, String strAppletName){
        // Off the main thread it logs and returns null without reaching native.
        if(!PxEbdNative.IsInMainThread()){
            PxLog.Error("SetDefautFont must cal InMainThread");
            return null;
        }
        return PxEbdNative.PxNative_LoadAppletConfig(strAppletAssetsPath, strAppletName);
    }
    public static float GetDPIRatio(){
        return g_dpiRatio;
    }

    public static boolean IsStartUp(){
        return g_bStartUp;
    }

    public static String Version(){
        if(IsStartUp()) {
            return PxEbdNative.nativeVersion();
        }else{
            PxLog.Warn("PxEmbeddedMgr Get Version error not startup");
            return "";
        }
    }

    /**
     * False while the map is still null, which is before a native-mode StartUp or any
     * AddNativeFontByPath.
     */
    public static boolean HasCustomFont(String fontName){
        if(g_customFontMap == null){
            return false;
        }
        return g_customFontMap.containsKey(fontName);
    }

    public static String GetCustomFontPath(String fontName){
        return g_customFontMap.get(fontName);
    }

    /**
     * Returns -2 off the main thread. Otherwise a registered name's path becomes the default font
     * path, and the name is forwarded to render index 0 whether or not it was registered; the
     * native result is returned.
     */
    public static int SetDefaultFont(String fontName){

        if(!PxEbdNative.IsInMainThread()){
            PxLog.Error("SetDefautFont must cal InMainThread");
            return -2;
        }

        if(HasCustomFont(fontName)){
            g_defaultFontPath = g_customFontMap.get(fontName);
        }
        return PxEbdNative.PxNative_SetDefaultFont(0,fontName);
    }


    public void OnStarted(Activity activity) {
        if(IsStartUp()) {
        }
    }

    public void OnResumed(Activity activity) {
        if(IsStartUp()) {
            //不在这里改变小程序的前后台状态
        }
    }

    public void OnPaused(Activity activity) {
        if(IsStartUp()) {
            //不在这里改变小程序的前后台状态
        }
    }

    public void OnStopped(Activity activity) {
        if(IsStartUp()) {
            //不在这里改变小程序的前后台状态
        }
    }


    /**
     * 嵌入环境凭借strFontName索引fontBuffer为系统字体，尚未实现
     * @param strFontName 字体名称
     * @param fontBuffer 字体数据Buffer
     * @return 非主线程调用返回-2，否则返回-1
     */
    static public int AddNativeFontByBuffer(String strFontName,byte[] fontBuffer){
        if(!PxEbdNative.IsInMainThread()){
            PxLog.Error("AddNativeFontByBuffer must cal InMainThread");
            return -2;
        }
        PxLog.Error("AddNativeFontByPath to do");
        return -1;
    }

    /**
     * 优先采用该方法进行自定义字体的添加，您要提前解压字体文件，然后获得文件路径，再传递给引擎。
     * 系统会在原始UI0中建立strFontName索引--fontPath为系统字体
     * @param strFontName 字体名称，用于字体选择索引
     * @param fontPath 字体文件路径
     * @param beAssets 是否是asset路径
     * @return 字体添加结果，-1表示成功，-2表示未在主线程调用
     */
    static public int AddNativeFontByPath(String strFontName, String fontPath, boolean beAssets){
        if(!PxEbdNative.IsInMainThread()) {
            PxLog.Error("AddNativeFontByPath must cal InMainThread");
            return -2;
        }
        // The native result is ignored and the name-to-path entry is stored anyway. A repeated
        // name overwrites its earlier path, which HasCustomFont and SetDefaultFont(String) later
        // read.
        PxEbdNative.PxNative_AddFontByPath(0,strFontName,fontPath,beAssets);
        //设置字体路径对应的映射表
        if (g_customFontMap == null) {
            // Created here when fonts are added before StartUp has built the map.
            g_customFontMap = new HashMap<String, String>();
        }
        g_customFontMap.put(strFontName,fontPath);
        return -1;
    }
    /**
     * 用于设定默认的字体索引，该索引为全局字体索引，各UI实例在未指定字体的时候将采用系统默认字体
     * @param nRenderIndex RenderId
     * @param fontName 字体名字
     */
    static public int  SetDefaultFont(int nRenderIndex, String fontName){
        // Unlike the other font calls, this one makes no main-thread check before reaching native.
        return PxEbdNative.PxNative_SetDefaultFont(nRenderIndex,fontName);
    }


    /**
     * 嵌入环境凭借strFontName索引fontBuffer为字型库数据
     * 注意本接口只提供给UiMgr模块，各ui实例应使用系统添加的方式
     * @param nRenderIndex RenderId
     * @param strFontName strFontName
     * @param fontBuffer fontBuffer
     * @return 0表示成功
     */
    static public int  AddFontByBuffer(int nRenderIndex,String strFontName,byte[] fontBuffer){
        if(!PxEbdNative.IsInMainThread()){
            PxLog.Error("AddFontByBuffer must cal InMainThread");
            return -2;
        }
        return PxEbdNative.PxNative_AddFontByBuffer(nRenderIndex,strFontName,fontBuffer);
    }

    /**
     * 向嵌入式环境添加字型库
     * 特注意本接口只提供给UiMgr模块，各ui实例应使用系统添加的方式
     * @param nRenderIndex RenderId
     * @param strFontName 字体名称
     * @param fontPath 字体路径
     * @param beAssets 是否为Assets文件
     * @return -1表示成功
     */
    static public int  AddFontByPath(int nRenderIndex,String strFontName,String fontPath,boolean beAssets){
        if(!PxEbdNative.IsInMainThread()){
            PxLog.Error("AddFontByPath must cal InMainThread");
            return -2;
        }
        return PxEbdNative.PxNative_AddFontByPath(nRenderIndex,strFontName,fontPath,beAssets);
    }

    /**
     * 关闭嵌入式环境，目前主要是处理vm资源、删除全局定时（闹钟）等
     * 您的App关闭的时候，需要调用该方法进行异步脚本执行环境的资源释放
     */
    public static int ShutDown() {
        // Proceeds when a native-mode start is active or when the last start chose engine mode;
        // otherwise it returns -3 without touching native.
        if(!IsStartUp() && g_pxEmbeddedType != PxEmbeddedType.PxEmbeddedEngine){
            PxLog.Warn("PxEmbeddedMgr IsStartUp error not startup !!!!!!!!!!!!!!!!!!!!");
            return -3;
        }

        // Script VMs, including the meta VM, are released before native shutdown is requested.
        PxEmbdScriptVM.ClearVM();
        if(g_pxMetaVM != null) {
            g_pxMetaVM.Destroy();
            g_pxMetaVM = null;
        }

        int nRet = PxEbdNative.PxNative_Shutdown();
        // State is reset only on 0. Any other result leaves the tick, fonts, context and flags as
        // they were, so ShutDown can be called again.
        if(nRet == 0) {
            if (g_tickTimer != null) {
                // Removing the pending task and nulling the handler ends the RunTick chain, which
                // also stops on a null handler.
                g_tickTimer.removeCallbacks(g_runnable);
                g_runnable = null;
                g_tickTimer = null;
            }
            PxCanvasMgr.Destroy();

            //设置字体路径对应的映射表
            if (g_customFontMap != null) {
                g_customFontMap.clear();
            }

            g_PxEbdNativeImp = null;
            g_bStartUp = false;
            g_context = null;
            // Resetting to Error means a second ShutDown after an engine-mode one returns -3.
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;
            // The process-wide log delegate and listeners are dropped here, so they must be
            // registered again after the next StartUp.
            PxLog.SetLogDelegate(null);
            PxLog.ClearListener();
        }else{
            PxLog.Error("PxEmbeddedMgr ShutDown PxEbdNative.PxNative_Startup error ret:" + nRet);
        }
        return nRet;
    }

    /**
     * 获取App的context，嵌入式环境常驻的context
     * @return App的context，嵌入式环境常驻的context
     */
    static public Context GetMainContext(){
        return g_context;
    }


    static public PxView CreatePxView(Context context, int w, int h) {
        return new PxView(context, w, h);
    }

    static public PxViewHD CreatePxViewHD(Context context, int w, int h) {
        return new PxViewHD(context, w, h);
    }

    /**
     * Page calls go straight to native with no thread or startup check and return its code.
     */
    static public int EngineOpenPage(int nViewId, String zipBundleUrl, String zipSavedPath, String presetAssetsPath, String entryName, String appletName){

        return PxEbdNative.nativeEngineOpenPage(nViewId, zipBundleUrl, zipSavedPath, presetAssetsPath, entryName, appletName);
    }
    static public int EngineClosePage(int nViewId){
        return PxEbdNative.nativeEngineClosePage(nViewId);
    }
    static public int EnginePostMessage(int nViewId, String strMsg){
        return PxEbdNative.nativeEnginePostMessage(nViewId, strMsg);
    }
    /**
     * Type 0 delivers a message, 1 a load result with nCode as error code and strMsg as entry
     * name, and 2 a close. Other types, and any call while no callback is set, are dropped. Off
     * the main thread, the call is handed to PxEbdNative.CallInMainThread instead of being made
     * directly.
     */
    public static void OnEngineMessage(int nViewId, int nType, int nCode, String strMsg){
        if(g_engineCallBack != null) {
            if (nType == 0) {
                if (PxEbdNative.IsInMainThread()) {
                    g_engineCallBack.onMessage(nViewId, strMsg);
                } else {
                    PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                        @Override
                        public int CallInMainUI() {
                            g_engineCallBack.onMessage(nViewId, strMsg);
                            return 0;
                        }
                    });
                }
            } else if (nType == 1) {
                if (PxEbdNative.IsInMainThread()) {
                    g_engineCallBack.onLoadComplete(nViewId, strMsg, nCode);
                } else {
                    PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                        @Override
                        public int CallInMainUI() {
                            g_engineCallBack.onLoadComplete(nViewId, strMsg, nCode);
                            return 0;
                        }
                    });
                }
            } else if (nType == 2) {
                if (PxEbdNative.IsInMainThread()) {
                    g_engineCallBack.onClose(nViewId);
                } else {
                    PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                        @Override
                        public int CallInMainUI() {
                            g_engineCallBack.onClose(nViewId);
                            return 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives engine events from OnEngineMessage, one method per event type 0, 1 and 2.
     */
    public static interface EngineCallBack{
        void onMessage(int nViewId, String strMsg);
        void onLoadComplete(int nViewId, String strEntryName, int nErrorCode);
        void onClose(int nViewId);
    }
    static public void  SetOnEngineMessageDelegate(EngineCallBack engineCallBack){
        g_engineCallBack = engineCallBack;
    }

    /**
     * 驱赶异步引擎主循环，主要包括ui的刷新和脚本节点callback的调用等
     */
    static private void RunTick(){
        // The next tick is scheduled g_nInterval ms after the native tick returns, so the period
        // runs from the end of one tick to the start of the next. A stopped manager or a null
        // handler ends the chain.
        if(IsStartUp()) {
            PxEbdNative.PxNative_Tick();

            if (g_tickTimer != null) {
                g_tickTimer.postDelayed(g_runnable, g_nInterval);
            }
        }
    }

    /**
     * Native means this manager drives the tick, Engine means native startup returned 1, and Error
     * covers failure and the shut-down state.
     */
    public static enum PxEmbeddedType{
        PxEmbeddedError,
        PxEmbeddedEngine,
        PxEmbeddedNative
    }

    /**
     * 创建一个嵌入式脚本环境vm
     * @return 创建一个嵌入式脚本环境vm
     */
    static public PxEmbdScriptVM CreatePxVM(PxEbdScriptVMListener pxEbdScriptVMListener){
        // Each call makes a new VM, separate from the shared meta VM.
        return new PxEmbdScriptVM(pxEbdScriptVMListener);
    }

    static public PxEmbdScriptVM getMetaVM(PxEbdScriptVMListener pxEbdScriptVMListener){
        // Built once: the listener is used only on first creation and is ignored while a VM
        // exists.
        if(g_pxMetaVM == null){
            g_pxMetaVM = new PxEmbdScriptVM(pxEbdScriptVMListener);

            //load metaEntrance
            String metaEntrance = "asset://metaJs/applet_loader_entrance";
            g_pxMetaVM.DoFile(metaEntrance);
            // The entrance script must answer the ready message with ok. Any other reply destroys
            // the VM so this returns null, and the next call tries again.
            String strVmRet = g_pxMetaVM.SendMessage("ready",5000);
            if(!strVmRet.equals("ok")){
                g_pxMetaVM.Destroy();
                g_pxMetaVM = null;
                PxLog.Error("Create MetaVM failed " + strVmRet);
            }
        }
        return g_pxMetaVM;
    }

    static public String HotUpdate(String loadArgJson, int waitTime){
        // Stays null when not started or when the meta VM cannot be built; otherwise it holds the
        // VM's reply to loadArgJson.
        String strRet = null;
        if(IsStartUp()){
            // A null listener is passed, so a meta VM first built here has none.
            PxEmbdScriptVM vm = PxEmbeddedMgr.getMetaVM(null);

            if(vm != null){
                strRet = vm.SendMessage(loadArgJson,waitTime);
            }
        }else{
            PxLog.Error("not startup!!!");
        }

        return strRet;
    }
}
