/*
 * Groups exit recommendations by background image URL and turns them into the grid's cell items.
 * setData indexes each recommendation under every non-empty URL it lists. removeInvalid drops
 * entries the filter rejects, along with URLs left with no entries. buildItems shuffles the URLs
 * and picks one recommendation per URL, up to six, padding a short list to six. The synchronized
 * methods share bgPicUrls and recommendsByUrl; hasData is not synchronized.
 */
package com.ralredor.tvcore.ad.exit;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.ad.model.ExitRecommend;
import com.ralredor.tvcore.util.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 退出广告推荐位管理器
 * 管理背景图地址到推荐位的映射
 */
public class ExitRecommendManager {
    private List<String> bgPicUrls;
    private Map<String, List<ExitRecommend>> recommendsByUrl;
    private ExitAdRepository.ExitAdFilter removeChecker;

    public ExitRecommendManager(ExitAdRepository.ExitAdFilter checker) {
        removeChecker = checker;
    }

    public boolean hasData() {
        return bgPicUrls != null && !bgPicUrls.isEmpty();
    }

    public synchronized void setData(List<ExitRecommend> datas) {
        // Null or empty input leaves any previous data in place.
        if (datas == null || datas.isEmpty()) return;

        bgPicUrls = new ArrayList<String>();
        recommendsByUrl = new HashMap<String, List<ExitRecommend>>();
        for (ExitRecommend data : datas) {
            if (data == null || data.getBgPicUrlList() == null ||data.getBgPicUrlList().isEmpty()) {
                continue;
            }

            for (String url : data.getBgPicUrlList()) {
                if (TextUtils.isEmpty(url)) continue;
                List<ExitRecommend> temp = recommendsByUrl.get(url);
                if (temp == null) {
                    temp = new ArrayList<ExitRecommend>();
                }

                // A recommendation that lists the same URL twice is added twice under that key.
                temp.add(data);
                recommendsByUrl.put(url, temp);
            }
        }

        // The order comes from the HashMap, and buildItems shuffles it before use.
        bgPicUrls.addAll(recommendsByUrl.keySet());
    }

    public synchronized void removeInvalid() {
        if (recommendsByUrl == null || recommendsByUrl.isEmpty()) {
            return;
        }

        if (removeChecker == null) {
            return;
        }

        Iterator<Map.Entry<String, List<ExitRecommend>>> iterator = recommendsByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ExitRecommend>> entry = iterator.next();
            List<ExitRecommend> values = entry.getValue();

            if (values != null && !values.isEmpty()) {
                Iterator<ExitRecommend> item = values.iterator();
                while (item.hasNext()) {
                    ExitRecommend recommend = item.next();
                    if (recommend == null || removeChecker.isFilteredOut(recommend)) {
                        item.remove();
                    }
                }
            }

            // After this pass every remaining URL maps to a list with at least one non-null,
            // unfiltered recommendation.
            if (values == null || values.isEmpty()) {
                iterator.remove();
            }
        }

        // bgPicUrls is non-null here, because setData creates it together with recommendsByUrl.
        bgPicUrls.clear();
        bgPicUrls.addAll(recommendsByUrl.keySet());
    }

    public synchronized List<CollectionExitView.CollectionItem> buildItems(Context context) {
        if (bgPicUrls == null || bgPicUrls.size() <= 0) return null;

        List<CollectionExitView.CollectionItem> items = new ArrayList<CollectionExitView.CollectionItem>();
        // The shuffle reorders the stored list itself, so each call starts from a fresh random
        // order.
        Collections.shuffle(bgPicUrls);

        int count = 0;
        for (String url : bgPicUrls) {
            if (TextUtils.isEmpty(url)) continue;

            ExitRecommend needShow = null;
            List<ExitRecommend> temp = recommendsByUrl.get(url);
            if (temp != null && !temp.isEmpty()) {
                ExitRecommend firstUninstalled = null;
                ExitRecommend firstInstalled = null;
                for (ExitRecommend item : temp) {
                    if (item == null) continue;

                    // The first installed recommendation wins, with the first uninstalled one as
                    // the fallback. For example, [A not installed, B installed, C installed] picks
                    // B.
                    if (AppManager.isAppInstalled(context, item.getJumpApkName())) {
                        if (firstInstalled == null) {
                            firstInstalled = item;
                        }
                        continue;
                    }

                    if (firstUninstalled == null) {
                        firstUninstalled = item;
                    }
                }

                if ((needShow = firstInstalled) == null) {
                    needShow = firstUninstalled;
                }
            }

            if (needShow == null) {
                continue;
            }

            ++ count;
            CollectionExitView.CollectionItem item = new CollectionExitView.CollectionItem();
            item.bgUrl = url;
            item.recommend = needShow;
            items.add(item);
            // Stops at six, the number of cells the grid's key handling expects.
            if (count == 6) {
                break;
            }
        }

        if (items != null) {
            // A short list is padded to six with one shared empty item. For example, 4 picks gain
            // 2 references to the same filler. If every URL was skipped, the result is an empty
            // list, while no URLs at all returns null.
            if (items.size() > 0 && items.size() < 6) {
                int fillCount = 6 - items.size();
                CollectionExitView.CollectionItem item = new CollectionExitView.CollectionItem();
                for (int i = 0; i < fillCount; i++) {
                    items.add(item);
                }
            }
        }

        return items;
    }
}
