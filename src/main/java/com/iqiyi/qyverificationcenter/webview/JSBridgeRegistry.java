/*
 * Maps message type strings to JSBridgeHandler objects in one shared registry, so the web view's
 * JavaScript bridge can find the handler for each incoming type. Registration is first-come: a
 * type must be unregistered before another handler can take it.
 */
package com.iqiyi.qyverificationcenter.webview;

import com.iqiyi.qyverificationcenter.interfaces.JSBridgeHandler;

import java.util.HashMap;

public class JSBridgeRegistry {
    private HashMap<String, JSBridgeHandler> handlers = new HashMap<>();

    private static JSBridgeRegistry instance;

    public static JSBridgeRegistry getInstance() {
        synchronized (JSBridgeRegistry.class) {
            if (instance == null) {
                synchronized (JSBridgeRegistry.class) {
                    instance = new JSBridgeRegistry();
                }
            }
            return instance;
        }
    }

    public JSBridgeHandler getHandler(String type) {

        if (type == null) {
            return null;
        }

        return handlers.get(type);
    }

    /**
     * 取消注册关闭处理器
     */
    public void unregisterClosePage() {
        unregister("JSBRIDGE_CLOSE_PAGE");
    }

    /**
     * Returns false and keeps the existing entry when type or handler is null or the type is
     * already taken. For example, a second JSBRIDGE_CLOSE_PAGE registration fails until
     * unregisterClosePage runs.
     */
    public boolean register(String type, JSBridgeHandler handler) {

        if (type == null || handler == null) {
            return false;
        }

        JSBridgeHandler oldHandler = handlers.get(type);

        if (oldHandler != null) {
            return false;
        }

        handlers.put(type, handler);
        return true;
    }

    public void unregister(String type) {
        if (handlers != null) {
            handlers.remove(type);
        }
    }
}
