/*
 * Runnable that resends a reward S2S request with its saved inputs, first counting the attempt in
 * the shared RewardVerifyHelper.retryCount.
 */
package com.tornerel.ads.core.internal.rewardverify;

class S2sRetryTask implements Runnable {

    final RewardS2sCallback callback;

    S2sRetryTask(RewardS2sCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RewardVerifyHelper.retryCount += 1;
        callback.listener.requestRewardS2s(callback.header, callback.bodyBytes, callback.url);
    }
}
