/*
 * Claims a reward for the signed-in user from a page. When the login check passes, it sends the
 * reward request behind the page's loading indicator. If the response contains the requested
 * reward, it copies the returned reward items into the shared app state and can show a
 * confirmation dialog. A failed request shows an error, and the caller's listener hears the
 * outcome last.
 */
package com.elmetia.reward;

import android.content.Context;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.alert.DialogHelper;
import com.elmetia.net.response.RewardResponse;
import com.elmetia.open.KTRewardItem;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;

import java.util.ArrayList;

public class RewardHelper {
    public static void claimReward(final BasePage page, final String rewardId, final boolean showResult, final KTNetRequestListener listener) {
        // When the login check fails nothing else runs, so the listener is never called.
        if (PageUtils.checkLogin(page)) {
            page.showLoading();
            RewardRequest.requestReward(rewardId, new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    // The loading indicator is hidden only while the page is not finishing,
                    // because the response can arrive after the page began closing.
                    if (!page.isFinishing())
                        page.hideLoading();
                    if (success) {
                        RewardResponse res = (RewardResponse) data;
                        if (res.containsReward(rewardId)) {
                            final ArrayList<KTRewardItem> list = new ArrayList<KTRewardItem>();
                            if (res != null) {
                                for (int i = 0; i < res.getRewards().size(); i++) {
                                    list.add(res.getRewards().get(i));
                                }
                            }
                            AppState.getInstance().addRewards(list);
                            Context context = AppContext.getContext();
                            if (showResult) {
                                DialogHelper.showDialog(context, null, context.getString(R.string.rewardClaimedMessage), R.string.dialogConfirm, R.string.dialogCancel, null, false);
                            }
                        } else {
                            // A successful response that lacks the requested reward reaches the
                            // listener as a failure, and no error is shown for it.
                            success = false;
                        }
                    } else {
                        //fail
                        PageUtils.showError(error);
                    }
                    if (listener != null) {
                        listener.onNetRequestComplete(request, success, data, error);
                    }
                }
            });
        }
    }
}
