package com.iqiyi.passportsdk.interflow.api;

/**
 * The passport endpoints of the login through a sibling app, registered with the other APIs at
 * init; it declares no endpoint that the SDK calls.
 */
public interface IInterflowApi {
}
