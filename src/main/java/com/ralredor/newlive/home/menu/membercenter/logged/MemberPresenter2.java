/*
 * Sits between the member view and a MemberPresenter instance that acts as its data source. It
 * turns item clicks into data-source calls or dialogs, and turns data-source callbacks into view
 * updates. The view is stored with setView and used without null checks everywhere except
 * showGroups, so it must be set before clicks or callbacks arrive. Clicks branch on the group's
 * adapter type, then on the item attribute's type, then on its URL and category type. An exchange
 * dialog is kept across clicks so refreshed coin data can be pushed into it.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.coin.entity.TempCoinInfo;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.home.menu.membercenter.logged.event.MemberQrcodeDialogFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.event.MemberTaskDialogFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.exchange.ExchangeDialogFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.exchange.ExchangeListener;
import com.ralredor.newlive.home.menu.membercenter.logged.gw.GatewayListener;
import com.ralredor.newlive.home.menu.membercenter.logged.gw.GwDialogFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.reward.RewardDialogFragment;
import com.ralredor.newlive.home.menu.membercenter.logged.reward.RewardListener;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.common.UserCenterReporter;
import com.ralredor.tvcore.ui.CancelCallback;

import java.util.ArrayList;
import java.util.List;

public class MemberPresenter2 implements MemberContract.MemberPresenterContract {

    /**
     * Created in the constructor with this presenter passed in, so the data source reports its
     * results back through the show* callbacks below.
     */
    private MemberContract.MemberDataSource dataSource;
    private MemberContract.MemberViewContract view;

    private Context context;

    public MemberPresenter2(Context context) {
        this.context = context;
        this.dataSource = new MemberPresenter(this);
    }

    public void setView(MemberContract.MemberViewContract view) {
        this.view = view;
    }

    @Override
    public void onRefreshStart() {
        // loadAll's results come back asynchronously through showGroups and the other callbacks,
        // not as a return value.
        if (dataSource != null) {
            dataSource.loadAll();
        }
    }

    @Override
    public void onItemClicked(MemberAdGroup group, MemberAdItem adItem, CoinInfo coinInfo, TaskInfo taskInfo) {
        // A null item ignores the click. The group is read without a null check, so it must not be
        // null when an item is given.
        if (adItem != null) {
            // Groups with adapter type 100 open no dialog. requestLogout on MemberView forwards
            // this as a logout click to the panel listener.
            if (100 == group.getAdapterType()) {
                view.requestLogout();
            } else if (adItem.getAttribute() != null) {
                if (adItem.getAttribute().getType() == 100) {

                    // With no coin data or an empty temp coin list, nothing is reported or
                    // submitted.
                    if (coinInfo == null || coinInfo.getTempCoin() == null || coinInfo.getTempCoin().size() <= 0) {
                        return;
                    }

                    // Only the first three non-null temp coins are submitted
                    List<TempCoinInfo> tempCoins = new ArrayList<>();
                    // Counts only non-null entries. Example: [a, null, b, c, d] adds a, b and c; d
                    // makes the count reach 4 and ends the loop.
                    int index = 0;

                    for (TempCoinInfo info : coinInfo.getTempCoin()) {
                        if (info == null) {
                            continue;
                        }
                        index++;
                        if (index > 3) {
                            break;
                        }
                        tempCoins.add(info);
                    }

                    if (tempCoins != null && tempCoins.size() > 0) {
                        UserCenterReporter.UserCenterEvents.reportItemClick(context, "tempCoin");
                        dataSource.submitTempCoins(tempCoins);
                    }
                } else if (adItem.getAttribute().getType() == 5) {
                    // Task clicks without a task are dropped silently. A task is checked as normal
                    // first, then receive, then day task, so only the first matching state acts.
                    if (taskInfo != null) {
                        UserCenterReporter.UserCenterEvents.reportItemClick(context, taskInfo.getName());
                        if (taskInfo.isNormal()) {
                            // Watch tasks open a new gateway dialog, whose start callback asks the
                            // view to show loading. Other normal tasks open a dialog only when
                            // they have a jump URL.
                            if (taskInfo.isWatchTask()) {
                                GwDialogFragment fragment = GwDialogFragment.newInstance(taskInfo, new GatewayListener() {
                                    @Override
                                    public void onStart() {
                                        view.showLoading();
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                                fragment.setTaskInfo(taskInfo);
                                fragment.showDialog(view.getFragmentManager(), "GwDialogFragment");
                            } else if (!TextUtils.isEmpty(taskInfo.getJumpUrl())) {
                                // An existing dialog instance is reused. Its cancel callback is
                                // set anew on each click, so it completes the task passed to
                                // this one.
                                MemberTaskDialogFragment fragment = MemberTaskDialogFragment.getInstance();
                                if (fragment == null) {
                                    fragment = MemberTaskDialogFragment.newInstance(taskInfo);
                                }
                                // Cancelling the task dialog marks the task complete through the
                                // data source.
                                fragment.setCancelCallback(new CancelCallback() {
                                    @Override
                                    public void onCancel() {
                                        dataSource.completeTask(taskInfo.getCode());
                                    }
                                });
                                fragment.setTaskInfo(taskInfo);
                                fragment.showDialog(view.getFragmentManager(), "MemberTaskDialogFragment");
                            }
                        } else if (taskInfo.isReceive()) {
                            // A receivable task is executed, and the data source answers through
                            // showTaskExecuted or showTaskFailed.
                            dataSource.executeTask(taskInfo.getCode());
                        } else if (taskInfo.isDayTask()) {
                            ToastUtils.showToast(context, context.getString(R.string.day_task_finish_tip, taskInfo.getGetCoin()), R.drawable.ic_positive, 0.0F);
                        }
                    }
                } else {
                    UserCenterReporter.UserCenterEvents.reportItemClick(context, adItem.getAttribute().getName());
                    // Items without a URL open a reward dialog when the category type is 6, and an
                    // exchange dialog otherwise. Items with a URL open a QR code dialog.
                    if (TextUtils.isEmpty(adItem.getAttribute().getUrl())) {
                        if (adItem.getAttribute().getCateType() == 6) {
                            RewardDialogFragment fragment = RewardDialogFragment.newInstance(adItem, rewardListener);
                            fragment.setAdItem(adItem);
                            fragment.setCoinInfo(coinInfo);
                            fragment.showDialog(view.getFragmentManager(), "RewardDialogFragment");
                        } else {
                            // The exchange dialog is created on the first such click and then
                            // reused. Later clicks only replace its item and coin info, and it
                            // keeps the listener it was built with.
                            if (exchangeDialog == null) {
                                exchangeDialog = ExchangeDialogFragment.newInstance(adItem, exchangeListener);
                            }

                            exchangeDialog.setAdItem(adItem);
                            exchangeDialog.setCoinInfo(coinInfo);
                            exchangeDialog.showDialog(view.getFragmentManager(), "ExchangeDialogFragment");
                        }
                    } else {
                        MemberQrcodeDialogFragment fragment = MemberQrcodeDialogFragment.newInstance(adItem);
                        fragment.setAdItem(adItem);
                        fragment.showDialog(view.getFragmentManager(), "MemberQrcodeDialogFragment");
                    }
                }
            }
        }
    }

    @Override
    public void showGroups(List<MemberAdGroup> groups) {
        if (view != null) {
            // The coin info and task map are read from the data source at this moment, so the grid
            // is built from the latest loaded values.
            view.showGrid(groups, dataSource.getCoinInfo(), dataSource.getTaskMap());
        }
    }

    @Override
    public void showCoinsUpdated() {
        // Coin changes, task runs and temp coin claims refresh the same three parts of the view.
        view.showCoins(dataSource.getCoinInfo());
        view.showCoinUpdate(dataSource.getCoinInfo());
        view.showTasks(dataSource.getTaskMap());
    }

    @Override
    public void showTaskExecuted() {
        view.showCoins(dataSource.getCoinInfo());
        view.showCoinUpdate(dataSource.getCoinInfo());
        view.showTasks(dataSource.getTaskMap());
    }

    @Override
    public void showTempCoinsClaimed() {
        view.showCoins(dataSource.getCoinInfo());
        view.showCoinUpdate(dataSource.getCoinInfo());
        view.showTasks(dataSource.getTaskMap());
    }

    @Override
    public void showTaskFailed() {
        // The view's showEmpty has an empty body, so a task failure currently changes nothing on
        // screen.
        view.showEmpty();
    }

    @Override
    public void showTempCoinsClaimFailed() {
        // After the failure toast, the view is told tasks are done so it can leave its waiting
        // state.
        ToastUtils.showToast(context, R.string.exchange_temp_coin_fail, R.drawable.ic_negative);
        view.showTasksDone();
    }

    @Override
    public void showUserRefreshed() {
        view.showCoins(dataSource.getCoinInfo());
        // An open or earlier exchange dialog gets the new balance and redraws, so it does not show
        // a stale coin count.
        if (exchangeDialog != null) {
            exchangeDialog.setCoinInfo(dataSource.getCoinInfo());
            exchangeDialog.refresh();
        }
    }

    @Override
    public void showUserRefreshFailed() {
        view.showError();
    }

    @Override
    public void showRefreshed() {
        view.showCoinUpdate(dataSource.getCoinInfo());
    }

    @Override
    public void showRefreshFailed() {

    }

    /**
     * Reloads through the data source. The outcome arrives through showRefreshed or
     * showRefreshFailed.
     */
    public void refresh() {
        dataSource.refresh();
    }

    private ExchangeDialogFragment exchangeDialog;

    /**
     * Both dialog listeners only ask the data source for a login.
     */
    private ExchangeListener exchangeListener = new ExchangeListener() {
        @Override
        public void onExchange() {
            dataSource.requestLogin();
        }
    };

    private RewardListener rewardListener = new RewardListener() {
        @Override
        public void onReward() {
            dataSource.requestLogin();
        }
    };
}
