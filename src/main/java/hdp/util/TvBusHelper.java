/*
 * Wraps one TVCore engine behind a process-wide singleton. iniTvBusService starts it once through
 * restartService, which configures the engine, attaches the listener and starts TVService. getUrl
 * restarts playback on a new URL, stopCurrent stops it, and release also drops the engine and
 * clears hasIni so that the next init runs again. mTVCore and hasIni are static and shared by all
 * callers.
 */
package hdp.util;

import android.content.Context;
import android.content.Intent;

import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

/**
 * 外部启动或关闭tvbus
 */
public class TvBusHelper {

    public final static String STATE_PREPARE = "onPrepared";
    public final static String STATE_UPDATE = "onInfo";
    public final static String STATE_INI = "onInited";
    public final static String STATE_BEGIN = "onStart";
    public final static String STATE_STOP = "onStop";
    public final static String STATE_QUIT = "onQut";
    public static TvBusHelper instance = new TvBusHelper();
    /**
     * When this is false, iniTvBusService only stores the listener, so getmTVCore keeps returning
     * null.
     */
    public static boolean isOpenTvBus = true;//是否启动tvbus
    public static boolean hasIni = false;
    private static TVCore mTVCore = null;
    TVListener callBackTv = null;

    private TvBusHelper() {
    }

    public TVListener getCallBackTv() {
        return callBackTv;
    }

    /**
     * The listener is applied now if an engine exists; otherwise restartService attaches it later.
     */
    public void setCallBackTv(TVListener callBackTv) {
        this.callBackTv = callBackTv;
        if (this.callBackTv != null && mTVCore != null) {
            mTVCore.setTVListener(this.callBackTv);
        }
    }

    /**
     * 停止当前播放
     */
    public void stopCurrent() {
        try {
            if (mTVCore != null) {
                mTVCore.stop();
            }
        } catch (Exception e) {

        }
    }

    public static TvBusHelper getInstance() {
        return instance;
    }

    /**
     * Initializes lazily, but can still return null if tvbus is disabled, or if hasIni is true
     * while the engine is null.
     */
    public TVCore getmTVCore(Context ctx) {
        if (mTVCore == null) {
            iniTvBusService(ctx, null);
        }
        return mTVCore;
    }

    /**
     * Stops before starting so that only one stream runs; with no engine this does nothing.
     */
    public void getUrl(String url) {
        if (mTVCore != null) {
            mTVCore.stop();
            mTVCore.start(url);
        }
    }

    public void setmTVCore(TVCore mTVCore) {
        TvBusHelper.mTVCore = mTVCore;
    }

    /**
     * 初始化tvbus服务，只执行一次
     * @param ctx
     */
    public void iniTvBusService(Context ctx, TVListener callBackTv) {
        if (callBackTv != null) {
            setCallBackTv(callBackTv);
        }
        if (TvBusHelper.isOpenTvBus) {
            // hasIni blocks repeated starts until release resets it.
            if (TvBusHelper.hasIni == false) {
                HdpLog.d("--open--tvbus-->>>", "--ok---->");
                restartService(ctx);

                TvBusHelper.hasIni = true;//防止重复调用
            } else {
                HdpLog.d("--has-been-opened--tvbus-->>>", "--not ini again,ok---->");
            }
        }
    }

    public void restartService(Context ctx) {
        HdpLog.d("--restartService-开启tvbus服务-->>>", "-ok--->");
        // The broker and domain suffix are set before the service starts.
        mTVCore = TVCore.getInstance();
        if (mTVCore != null) {
            mTVCore.setMKBroker("http://hdp.mkb.binstream.live:3916/v1/caches");
            mTVCore.setDomainSuffix(".easetuner.com");

            if (callBackTv != null && mTVCore != null) {
                mTVCore.setTVListener(callBackTv);
            }
            // The service is started only when TVCore.getInstance returned an engine.
            ctx.startService(new Intent(ctx, TVService.class));
        }
    }

    public static void release(Context ctx) {
        try {
            // If stop throws, the assignments below are skipped, so the engine and hasIni keep
            // their values.
            if (mTVCore != null) {
                mTVCore.stop();
            }
            mTVCore = null;
            TvBusHelper.hasIni = false;
        } catch (Exception e) {
        }
    }

}
