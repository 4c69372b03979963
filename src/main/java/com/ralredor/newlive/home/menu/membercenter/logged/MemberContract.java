/*
 * Declares the member page contract. MemberPresenter implements MemberDataSource and answers
 * through a MemberPresenterContract, which it calls only from a Handler on the main looper. Most
 * results arrive there as paired success and failure calls.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import androidx.fragment.app.FragmentManager;

import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.coin.entity.TempCoinInfo;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.entity.TaskInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Groups the member page interfaces: the data source that a view calls into, the callbacks the
 * presenter reports results on, and the view operations.
 */
public class MemberContract {
    public interface MemberDataSource {

        /**
         * MemberPresenter claims the task, then fetches coins before calling showTaskExecuted; a
         * failed claim calls showTaskFailed.
         */
        void executeTask(String taskCode);

        /**
         * Only an updated task fetches coins and ends in showCoinsUpdated; an unchanged task
         * reports nothing.
         */
        void completeTask(String taskCode);

        HashMap<String, TaskInfo> getTaskMap();

        CoinInfo getCoinInfo();

        void submitTempCoins(List<TempCoinInfo> tempCoinList);

        void requestLogin();

        /**
         * Refreshes the user, then the coins; null coin info, failure and error all end in
         * showRefreshFailed.
         */
        void refresh();

        /**
         * Starts the first load of grid, tasks and coins.
         */
        void loadAll();
    }

    public interface MemberPresenterContract {

        /**
         * Called after the grid, task and coin loads have all finished, with groups already
         * filtered by completed tasks.
         */
        void showGroups(List<MemberAdGroup> groups);

        void showCoinsUpdated();

        void showUserRefreshed();

        void showTempCoinsClaimFailed();

        void showTempCoinsClaimed();

        void showTaskExecuted();

        void showTaskFailed();

        void showUserRefreshFailed();

        void onRefreshStart();

        void showRefreshed();

        void showRefreshFailed();

        void onItemClicked(MemberAdGroup adGroup, MemberAdItem adItem, CoinInfo coinInfo, TaskInfo taskInfo);

    }

    public interface MemberViewContract {
        void showCoins(CoinInfo coinInfo);

        void showTasks(HashMap<String, TaskInfo> taskInfoMap);

        void showGrid(List<MemberAdGroup> groups, CoinInfo cache, HashMap<String, TaskInfo> taskInfoHashMap);

        void showCoinUpdate(CoinInfo info);

        void showLoading();

        void requestLogout();

        void showTasksDone();

        void showError();

        void showEmpty();

        FragmentManager getFragmentManager();
    }
}
