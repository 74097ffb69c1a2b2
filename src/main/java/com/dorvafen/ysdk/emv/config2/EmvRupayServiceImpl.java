/*
 * Binder-side implementation of the EmvRupayService AIDL interface. Each call logs a banner and
 * forwards to a single RuPayServiceDataManager, which has no fields of its own, so the stored
 * parameters live only in the native RuPay tables. One lazily created instance is handed to every
 * caller of getInstance.
 */
package com.dorvafen.ysdk.emv.config2;

import com.dorvafen.yapi.emv.EmvRupayService;
import com.dorvafen.ysdk.Logger;

import java.util.List;

/**
 * 本程序为Rupay服务实现类，主要用于管理和处理Rupay服务的数据与配置信息
 * <p>
 * - addPRMacqKeyParam：添加PR Macq Key参数<br/>
 * - addServiceParam：添加服务参数<br/>
 * - clearPRMacqKeyParam：清空PR Macq Key参数<br/>
 * - clearServiceParam：清空服务参数<br/>
 * - getRuPayPRMacqKeyParaList：获取所有的PR Macq Key参数<br/>
 * - getRuPayServiceParaList：获取所有的服务参数<br/>
 */
public class EmvRupayServiceImpl extends EmvRupayService.Stub {
    private static EmvRupayServiceImpl instance;
    /**
     * The manager is stateless, so holding one per service instance only saves allocations and
     * carries no cached data between calls.
     */
    RuPayServiceDataManager serviceManager = new RuPayServiceDataManager();

    private EmvRupayServiceImpl() {
    }

    public static EmvRupayServiceImpl getInstance() {
        // The instance is created on the first call and never replaced afterwards.
        if (instance == null) {
            instance = new EmvRupayServiceImpl();
        }
        return instance;
    }

    @Override
    public int addPRMacqKeyParam(String paramData) {
        Logger.debugLong("EmvRupayServiceImpl", "================addPRMacqKeyParam=================");
        return serviceManager.addPRMacqKeyParam(paramData);
    }

    @Override
    public int addServiceParam(String paramData) {
        Logger.debugLong("EmvRupayServiceImpl", "================addServiceParam=================");
        // Only this entry point rejects null with -2 before reaching the manager;
        // addPRMacqKeyParam passes null straight through to the manager.
        if (paramData == null) {
            return -2;
        }
        return serviceManager.addServiceParam(paramData);
    }

    @Override
    public void clearPRMacqKeyParam() {
        Logger.debugLong("EmvRupayServiceImpl", "================clearPRMacqKeyParam=================");
        // Wipes all stored PRMacq key records at once; this interface offers no way to remove a
        // single record.
        serviceManager.clearPRMacqKeyFile();
    }

    @Override
    public void clearServiceParam() {
        Logger.debugLong("EmvRupayServiceImpl", "================clearServiceParam=================");
        serviceManager.clearServiceFile();
    }

    @Override
    public List<String> getRuPayPRMacqKeyParaList() {
        Logger.debugLong("EmvRupayServiceImpl", "================getRuPayPRMacqKeyParaList=================");
        // Both list getters return whatever the manager returns, which is null rather than an
        // empty list when no record can be read.
        return serviceManager.getPRMacqKeyParaList();
    }

    @Override
    public List<String> getRuPayServiceParaList() {
        Logger.debugLong("EmvRupayServiceImpl", "================getRuPayServiceParaList=================");
        return serviceManager.getServiceParaList();
    }
}
