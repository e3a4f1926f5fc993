/*
 * Receives the result of one update check, with at most one method called per check. A true flag
 * on onNoUpdateStatus means up to date, and false means the status could not be determined.
 */
package com.lanlanex.forceupdate;

import com.lanlanex.forceupdate.repo.model.CheckUpdateStatusResponse;

public interface OnUpdateStatusReceiveListener {

    void onForceUpdateStatus(CheckUpdateStatusResponse response);

    void onOptionalUpdateStatus(CheckUpdateStatusResponse response);

    void onNoUpdateStatus(Boolean isUpToDate);

}
