package com.ralredor.tvcore.epg;

import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;

import java.util.List;

/**
 * A source of categories and their channels. Observers hear of changes (type 1, then type 2 after
 * every data change), of failures and of the end of a load.
 */
public interface IDataSource {

    List<Category> getCategoryList();

    List<Channel> getChannelList(Category category);

    List<Channel> getAllChannelList();

    void registerDataObserver(DataObserver observer);

    void unregisterDataObserver(DataObserver observer);

    void registerFailObserver(FailObserver observer);

    void unregisterFailObserver(FailObserver observer);

    void registerFinishObserver(FinishObserver observer);

    void unregisterFinishObserver(FinishObserver observer);

    void load();

    void removeAllDataObserver();

    void removeAllFailObserver();

    interface DataObserver {
        void onChange(int type);
    }

    interface FailObserver {
        void onLoadFail(int type);
    }

    interface FinishObserver {
        void onFinish();
    }
}
