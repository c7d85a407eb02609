/*
 * Progress arrives as an int, and only a failure carries a message.
 */
package com.api.stream;

public interface IUpgradeListener {

    void onUpgradeStart();

    void onUpgradeProgress(int progress);

    void onUpgradeSuccess();

    void onUpgradeFail(String message);

    void onUpgradeTimeout();
}
