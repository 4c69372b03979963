/*
 * Gathers the member page's data and reports results to a view through a main-looper Handler.
 * loadAll starts the grid, task and coin loads together, and a helper thread waits on a
 * three-count latch before posting message 1, which filters the model's groups and shows them.
 * Task claims, temp coin claims, login refresh and plain refresh each chain a server call with a
 * coin refetch and post a numbered message whose arg1 marks success. Task and coin data stay in
 * the TaskManager and CoinManager singletons, and the view reads them back through getTaskMap and
 * getCoinInfo.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralredor.newlive.coin.CoinCallback;
import com.ralredor.newlive.coin.CoinInfoCallback;
import com.ralredor.newlive.coin.CoinManager;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.coin.entity.TempCoinInfo;
import com.ralredor.newlive.home.menu.membercenter.grid.MemberGridCallback;
import com.ralredor.newlive.home.menu.membercenter.grid.MemberGridModel;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.TaskDoneCallback;
import com.ralredor.newlive.task.TaskListCallback;
import com.ralredor.newlive.task.TaskManager;
import com.ralredor.newlive.task.TaskWatchCallback;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.login.UserInfoCallback;
import com.ralredor.login.model.LoginProfile;
import com.ralredor.tvcore.login.LoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MemberPresenter implements MemberContract.MemberDataSource {

    /**
     * Package-private; the message 1 and 2 branches check it for null before use.
     */
    MemberContract.MemberPresenterContract view;
    private MemberGridModel gridModel;
    private CoinManager coinManager;
    private TaskManager taskManager;
    /**
     * Replaced on every loadAll call; the load callbacks count down whichever latch is current.
     */
    private CountDownLatch loadLatch;
    private Handler handler;

    public MemberPresenter(MemberContract.MemberPresenterContract view) {
        this.view = view;
        this.gridModel = new MemberGridModel();
        this.coinManager = CoinManager.getInstance();
        this.taskManager = TaskManager.getInstance();
        // Bound to the main looper, so every view call below runs on the main thread whatever
        // thread a manager callback used. Codes: 1 groups ready, 2 coins updated after a task
        // refresh, 3 task claim, 4 temp coin claim, 5 login refresh, 6 refresh. For 3 to 6, an
        // arg1 of 1 means success and any other value means failure.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<MemberAdGroup> groups = gridModel.getGroups();
                    // A null stored list yields a one-group list holding only the default group,
                    // so nothing is filtered. Otherwise removals hit the model's stored list and
                    // persist across later getGroups calls.
                    if (groups != null && groups.size() > 1) {
                        // Drop empty groups and groups without any item left to show
                        for (Iterator<MemberAdGroup> iterator = groups.iterator(); iterator.hasNext(); ) {
                            MemberAdGroup group = iterator.next();
                            if (group == null) {
                                iterator.remove();
                                continue;
                            }
                            List<MemberAdItem> items = group.getItems();
                            if (items == null || items.isEmpty()) {
                                iterator.remove();
                                continue;
                            }
                            // Groups of adapter type 100, the type the model gives its default
                            // group, are kept whenever they have items.
                            if (group.getAdapterType() != 100) {
                                // Only an item that is not a task, or a task that is a day task or
                                // not completed, keeps its group. Null items, items without an
                                // attribute, and type-5 items whose task is unknown keep nothing.
                                // Example: a group of one completed non-day task and one unknown
                                // task is removed; adding a day task keeps it.
                                boolean allTaskCompleted = true;
                                for (MemberAdItem adItem : items) {
                                    if (adItem == null || adItem.getAttribute() == null) {
                                        continue;
                                    }
                                    if (adItem.getAttribute().getType() == 5) {
                                        TaskInfo taskInfo = TaskManager.getInstance().getTask(adItem.getAttribute().getCode());
                                        if (taskInfo != null) {
                                            if (!taskInfo.isDayTask()
                                                    && taskInfo.isCompleted()) {
                                                continue;
                                            } else {
                                                allTaskCompleted = false;
                                            }
                                        }
                                    } else {
                                        allTaskCompleted = false;
                                    }
                                }
                                if (allTaskCompleted) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // Reads getGroups again, which returns the same filtered list when one is
                    // stored.
                    if (MemberPresenter.this.view != null) {
                        MemberPresenter.this.view.showGroups(MemberPresenter.this.gridModel.getGroups());
                    }
                }
                if (msg.what == 2) {
                    if (MemberPresenter.this.view != null) {
                        MemberPresenter.this.view.showCoinsUpdated();
                    }
                }
                if (msg.what == 3) {
                    if (msg.arg1 == 1) {
                        MemberPresenter.this.view.showTaskExecuted();
                    } else {
                        MemberPresenter.this.view.showTaskFailed();
                    }
                }
                if (msg.what == 4) {
                    if (msg.arg1 == 1) {
                        MemberPresenter.this.view.showTempCoinsClaimed();
                    } else {
                        MemberPresenter.this.view.showTempCoinsClaimFailed();
                    }
                }
                if (msg.what == 5) {
                    if (msg.arg1 == 1) {
                        MemberPresenter.this.view.showUserRefreshed();
                    } else {
                        MemberPresenter.this.view.showUserRefreshFailed();
                    }
                }
                if (msg.what == 6) {
                    if (msg.arg1 == 1) {
                        MemberPresenter.this.view.showRefreshed();
                    } else {
                        MemberPresenter.this.view.showRefreshFailed();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void loadAll() {
        // Groups are shown once the grid, the tasks and the coins have all been loaded
        this.loadLatch = new CountDownLatch(3);
        // The wait runs on its own thread so the caller is not blocked; an interrupt still falls
        // through to post message 1.
        new Thread() {
            @Override
            public void run() {
                try {
                    MemberPresenter.this.loadLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
        // The latch is created above, before these loads start, because each of their callbacks
        // counts it down.
        loadGrid();
        loadTasks();
        loadCoins();
    }

    /**
     * Without a task manager, nothing is posted. A successful claim refetches coins and then posts
     * success 3, whatever info comes back.
     */
    @Override
    public void executeTask(String taskCode) {
        if (this.taskManager != null) {
            this.taskManager.claimTask(taskCode, new TaskDoneCallback() {
                public void onSuccess() {
                    MemberPresenter.this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
                        public void onCoinInfoLoaded(CoinInfo info) {
                            MemberPresenter.this.postResult(3);
                        }
                    });
                }

                public void onFailure() {
                    MemberPresenter.this.postFailure(3);
                }
            });
        }
    }

    /**
     * Only an updated task leads to message 2, sent after the coins are refetched; an unchanged
     * task posts nothing.
     */
    @Override
    public void completeTask(final String taskCode) {
        this.taskManager.refreshTask(taskCode, new TaskWatchCallback() {
            public void onTaskUpdated(TaskInfo task) {
                MemberPresenter.this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
                    public void onCoinInfoLoaded(CoinInfo info) {
                        MemberPresenter.this.handler.sendEmptyMessage(2);
                    }
                });
            }

            public void onTaskUnchanged() {
            }
        });
    }

    @Override
    public HashMap<String, TaskInfo> getTaskMap() {
        // Reads straight from the TaskManager singleton rather than the taskManager field; both
        // come from getInstance.
        return TaskManager.getInstance().getTaskMap();
    }

    @Override
    public CoinInfo getCoinInfo() {
        return coinManager != null ? coinManager.getCoinInfo() : null;
    }

    /**
     * On a successful claim, the sign-in time is set to the server time before coins are
     * refetched. Message 4 succeeds only when the refetched info is not null.
     */
    @Override
    public void submitTempCoins(List<TempCoinInfo> tempCoinList) {
        if (this.coinManager != null) {
            this.coinManager.claimTempCoins(tempCoinList, new CoinCallback() {
                public void onSuccess() {
                    MemberLoginTip.getInstance().setSignInTime(ServerTime.getServerTime());
                    MemberPresenter.this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
                        public void onCoinInfoLoaded(CoinInfo info) {
                            if (info != null) {
                                MemberPresenter.this.postResult(4);
                            } else {
                                MemberPresenter.this.postFailure(4);
                            }
                        }
                    });
                }

                public void onFailure() {
                    MemberPresenter.this.postFailure(4);
                }
            });
        }
    }

    /**
     * Counts the latch down for any result, including null info. It must only run after loadAll
     * has created the latch.
     */
    public void loadCoins() {
        this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
            public void onCoinInfoLoaded(CoinInfo info) {
                MemberPresenter.this.loadLatch.countDown();
            }
        });
    }

    private void loadTasks() {
        // Counts down on both a loaded and an empty result. The returned map is not kept, since
        // getTaskMap reads the manager.
        this.taskManager.loadTasks("", new TaskListCallback() {
            public void onLoaded(HashMap<String, TaskInfo> map) {
                MemberPresenter.this.loadLatch.countDown();
            }

            public void onEmpty() {
                MemberPresenter.this.loadLatch.countDown();
            }
        });
    }

    private void loadGrid() {
        if (this.gridModel != null) {
            this.gridModel.loadGroups(new MemberGridCallback() {
                // The delivered list is ignored, because message 1 reads the model's stored groups
                // instead. A null delivery still counts down.
                public void onDataLoaded(List<MemberAdGroup> groupList) {
                    MemberPresenter.this.loadLatch.countDown();
                }
            });
        }
    }

    /**
     * After the profile refresh succeeds and coins come back non-null, official sources and ads
     * are requested before success 5 is posted. A failed refresh or null info posts failure 5.
     */
    @Override
    public void requestLogin() {
        LoginManager.getInstance().refreshUser(new UserInfoCallback() {
            public void onSuccess(LoginProfile loginProfile) {
                MemberPresenter.this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
                    public void onCoinInfoLoaded(CoinInfo info) {
                        if (info != null) {
                            ChannelManager.getInstance().loadOfficialSource();
                            AdManager.getInstance().requestAdFromNet();
                            MemberPresenter.this.postResult(5);
                        } else {
                            MemberPresenter.this.postFailure(5);
                        }
                    }
                });
            }

            public void onFailure() {
                MemberPresenter.this.postFailure(5);
            }

            public void onError(int errorType) {
            }
        });
    }

    /**
     * An arg1 of 1 marks success; postFailure uses 2, and the handler treats any value but 1 as
     * failure.
     */
    private void postResult(int what) {
        Message message = this.handler.obtainMessage();
        message.what = what;
        message.arg1 = 1;
        this.handler.sendMessage(message);
    }

    private void postFailure(int what) {
        Message message = this.handler.obtainMessage();
        message.what = what;
        message.arg1 = 2;
        this.handler.sendMessage(message);
    }

    /**
     * Like requestLogin, but it posts code 6, also reports failure on an error code, and requests
     * no sources or ads.
     */
    @Override
    public void refresh() {
        LoginManager.getInstance().refreshUser(new UserInfoCallback() {
            public void onSuccess(LoginProfile loginProfile) {
                MemberPresenter.this.coinManager.fetchCoinInfo(new CoinInfoCallback() {
                    public void onCoinInfoLoaded(CoinInfo info) {
                        if (info != null) {
                            MemberPresenter.this.postResult(6);
                        } else {
                            MemberPresenter.this.postFailure(6);
                        }
                    }
                });
            }

            public void onFailure() {
                MemberPresenter.this.postFailure(6);
            }

            public void onError(int errorType) {
                MemberPresenter.this.postFailure(6);
            }
        });
    }

}
